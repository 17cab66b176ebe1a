/*
 * Builds a poll from JSON in one pass: id, name, an open-on-close flag, a page count, a filter,
 * and the questions, each holding its responses. Every read uses the throwing get methods, so a
 * missing key or a wrong type aborts the whole Poll constructor with JSONException. PollFilter,
 * PollQuestion and PollResponse are non-static inner classes, so each instance keeps a reference
 * to its enclosing Poll, and code outside Poll needs a Poll instance to create one.
 */
package es.galrobex.android.domain.entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {

    private String mId;
    private String mName;
    private boolean mOpenOnClose;
    private int mOpenAfterPages;
    private PollFilter mPollFilter;
    private List<PollQuestion> mPollQuestions;

    public Poll(final JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getString("id"));
        setName(jsonObject.getString("name"));
        // The "openOnClose" value goes into mOpenOnClose, despite the setter's name, and is read
        // back with getOpenOnClose.
        setOpenAfterClose(jsonObject.getBoolean("openOnClose"));
        setOpenAfterPages(jsonObject.getInt("openAfterPages"));
        JSONObject pollFilterJsonObject = jsonObject.getJSONObject("filters");
        setPollFilter(new PollFilter(pollFilterJsonObject));
        // Questions are parsed last, so a bad filter fails before any question is read.
        initPollQuestions(jsonObject);
    }


    private void initPollQuestions(final JSONObject jsonObject) throws JSONException {
        mPollQuestions = new ArrayList<>();

        JSONArray questionArray = jsonObject.getJSONArray("questions");
        for (int i = 0; i < questionArray.length(); i++) {
            // An element that is not an object makes this cast throw ClassCastException rather
            // than JSONException.
            JSONObject questionJsonObject = (JSONObject) questionArray.get(i);
            PollQuestion pollQuestion = new PollQuestion(questionJsonObject);
            // The list keeps the array's order; each question's "number" is stored but is not used
            // to sort or index the list.
            mPollQuestions.add(pollQuestion);
        }
    }

    private void setId(final String id) {
        mId = id;
    }

    private void setName(final String name) {
        mName = name;
    }

    private void setOpenAfterClose(final boolean openAfterClose) {
        mOpenOnClose = openAfterClose;
    }

    private void setOpenAfterPages(final int openAfterPages) {
        mOpenAfterPages = openAfterPages;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getOpenAfterPages() {
        return mOpenAfterPages;
    }

    public boolean getOpenOnClose() {
        return mOpenOnClose;
    }

    public PollFilter getPollFilter() {
        return mPollFilter;
    }

    /**
     * Returns the list itself rather than a copy, so changes a caller makes show up in this Poll.
     */
    public List<PollQuestion> getPollQuestions() {
        return mPollQuestions;
    }

    public void setPollFilter(final PollFilter pollFilter) {
        mPollFilter = pollFilter;
    }

    public class PollFilter {

        private List<String> mBrochureIds;
        private List<String> mRetailerIds;
        private int mMinimumBVs;

        public PollFilter(final JSONObject jsonObject) throws JSONException {
            mBrochureIds = new ArrayList<>();
            mRetailerIds = new ArrayList<>();

            // minimumBVs and both arrays are read before either loop runs, so a missing
            // "retailers" key throws before any brochure id is added.
            setMinimumBVs(jsonObject.getInt("minimumBVs"));
            JSONArray brochures = jsonObject.getJSONArray("brochures");
            JSONArray retailers = jsonObject.getJSONArray("retailers");

            for (int i = 0; i < brochures.length(); i++) {
                mBrochureIds.add(brochures.getString(i));
            }

            for (int i = 0; i < retailers.length(); i++) {
                mRetailerIds.add(retailers.getString(i));
            }
        }

        private void setMinimumBVs(final int minimumBVs) {
            mMinimumBVs = minimumBVs;
        }

        public List<String> getBrochureIds() {
            return mBrochureIds;
        }

        public int getMinimumBVs() {
            return mMinimumBVs;
        }

        public List<String> getRetailerIds() {
            return mRetailerIds;
        }
    }


    public class PollQuestion {

        private int mNumber;
        private String mText;
        private List<PollResponse> mPollResponses;

        public PollQuestion(final JSONObject jsonObject) throws JSONException {
            setNumber(jsonObject.getInt("number"));
            setText(jsonObject.getString("text"));
            mPollResponses = new ArrayList<>();

            JSONArray responseArray = jsonObject.getJSONArray("responses");

            for (int i = 0; i < responseArray.length(); i++) {
                // Responses keep their JSON array order, and an element that is not an object
                // fails the cast with ClassCastException.
                JSONObject pollResponseJsonObject = (JSONObject) responseArray.get(i);
                PollResponse pollResponse = new PollResponse(pollResponseJsonObject);
                mPollResponses.add(pollResponse);
            }
        }

        private void setNumber(final int number) {
            mNumber = number;
        }

        private void setText(final String text) {
            mText = text;
        }

        public int getNumber() {
            return mNumber;
        }

        public List<PollResponse> getResponses() {
            return mPollResponses;
        }

        public String getText() {
            return mText;
        }

    }


    public class PollResponse {

        private int mNumber;
        private String mText;
        private int mDelay;
        private int mNextQuestion;

        public PollResponse(final JSONObject jsonObject) throws JSONException {
            setNumber(jsonObject.getInt("number"));
            setText(jsonObject.getString("text"));
            setDelay(jsonObject.getInt("delay"));
            // nextQuestion is stored as a plain int; nothing here links it to a PollQuestion or
            // checks that such a question exists.
            setNextQuestion(jsonObject.getInt("nextQuestion"));
        }

        private void setDelay(final int delay) {
            mDelay = delay;
        }

        private void setNextQuestion(final int nextQuestion) {
            mNextQuestion = nextQuestion;
        }

        private void setNumber(final int number) {
            mNumber = number;
        }

        private void setText(final String text) {
            mText = text;
        }

        public int getDelay() {
            return mDelay;
        }

        public int getNextQuestion() {
            return mNextQuestion;
        }

        public int getNumber() {
            return mNumber;
        }

        public String getText() {
            return mText;
        }
    }
}
