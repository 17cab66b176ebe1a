/*
 * Builds a poll from a JSON configuration. The constructor reads the top-level values first, then
 * the filter object, then the question list, and each question holds its own responses.
 * PollQuestion, PollResponse and PollFilter are inner (non-static) classes, so every instance
 * belongs to the Poll that creates it while parsing. Every value is read with the throwing
 * getters, so a missing or mistyped key stops construction with a JSONException and no partly
 * built poll is returned. After construction only the filter can be replaced, and the list getters
 * return the same lists the poll holds.
 */
package de.zenrorix.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {

    private int mId;
    private String mName;
    private boolean mOpenOnClose;
    private int mOpenAfterPages;
    private PollFilter mPollFilter;
	private List<PollQuestion> mPollQuestions;

    /**
     * One question, with its number, its text and the responses from its "responses" array, kept
     * in array order.
     */
    public class PollQuestion {

        private int mNumber;
        private String mText;
        private List<PollResponse> mPollResponses;

        public PollQuestion(JSONObject pollQuestionJSON) throws JSONException {

            setNumber(pollQuestionJSON.getInt("number"));
            setText(pollQuestionJSON.getString("text"));
            mPollResponses = new ArrayList<PollResponse>();

            JSONArray pollResponsesArray = pollQuestionJSON.getJSONArray("responses");
            for (int i = 0; i < pollResponsesArray.length(); i++) {
                // Each array element must be a JSON object, or this cast throws.
                JSONObject pollResponseJSON = (JSONObject) pollResponsesArray.get(i);
                mPollResponses.add(new PollResponse(pollResponseJSON));
            }
        }

        private void setNumber(int number) {
            mNumber = number;
        }

        public int getNumber() {
            return mNumber;
        }

        private void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        public List<PollResponse> getResponses() {
            return mPollResponses;
        }
    }

    /**
     * One answer. Besides its number and text it carries a delay and the number of a next
     * question. Both are stored as read, with no check against the poll's questions.
     */
    public class PollResponse {

        private int mNumber;
        private String mText;
        private int mDelay;
        private int mNextQuestion;

        public PollResponse(JSONObject pollResponseJSON) throws JSONException {

            setNumber(pollResponseJSON.getInt("number"));
            setText(pollResponseJSON.getString("text"));
            setDelay(pollResponseJSON.getInt("delay"));
            setNextQuestion(pollResponseJSON.getInt("nextQuestion"));
        }

        private void setNumber(int number) {
            mNumber = number;
        }

        public int getNumber() {
            return mNumber;
        }

        private void setText(String text) {
            mText = text;
        }

        public String getText() {
            return mText;
        }

        private void setDelay(int delay) {
            mDelay = delay;
        }

        public int getDelay() {
            return mDelay;
        }

        private void setNextQuestion(int nextQuestion) {
            mNextQuestion = nextQuestion;
        }

        public int getNextQuestion() {
            return mNextQuestion;
        }

    }

	/**
	 * Keys are read in this order, so the first missing one among id, name, openOnClose,
	 * openAfterPages, filters and questions is the one that raises the exception.
	 */
	public Poll(JSONObject pollConfigurationJSON) throws JSONException {

        setId(pollConfigurationJSON.getInt("id"));
		setName(pollConfigurationJSON.getString("name"));
        // The "openOnClose" value is stored through setOpenAfterClose and read back with
        // getOpenOnClose, and both use the same field.
        setOpenAfterClose(pollConfigurationJSON.getBoolean("openOnClose"));
        setOpenAfterPages(pollConfigurationJSON.getInt("openAfterPages"));

        JSONObject pollFilterJSON = pollConfigurationJSON.getJSONObject("filters");
        PollFilter pollFilter = new PollFilter(pollFilterJSON);
        setPollFilter(pollFilter);

        initPollQuestions(pollConfigurationJSON);
	}

    /**
     * Questions keep the order of the JSON array. An empty array gives an empty list, not null.
     */
    private void initPollQuestions(JSONObject pollConfigurationJSON) throws JSONException {
        mPollQuestions = new ArrayList<PollQuestion>();

        JSONArray pollQuestionsArray = pollConfigurationJSON.getJSONArray("questions");
        for (int i = 0; i < pollQuestionsArray.length(); i++) {
            // Each question entry must also be a JSON object, or this cast throws.
            JSONObject pollQuestionJSON = (JSONObject) pollQuestionsArray.get(i);
            PollQuestion pollQuestion = new PollQuestion(pollQuestionJSON);
            mPollQuestions.add(pollQuestion);
        }
    }

    private void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    private void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    private void setOpenAfterPages(int openAfterPages) {
        mOpenAfterPages = openAfterPages;
    }

    public int getOpenAfterPages() {
        return mOpenAfterPages;
    }

    private void setOpenAfterClose(boolean openAfterClose) {
        mOpenOnClose = openAfterClose;
    }

    public boolean getOpenOnClose() {
        return mOpenOnClose;
    }

    /**
     * This is the only public setter, and it replaces the filter that the constructor parsed.
     */
    public void setPollFilter(PollFilter filter) {
        mPollFilter = filter;
    }

    public PollFilter getPollFilter() {
        return mPollFilter;
    }

    /**
     * Returns the poll's own list, so a change made by a caller is seen by every later reader.
     */
    public List<PollQuestion> getPollQuestions() {
        return mPollQuestions;
    }

	/**
	 * Filter data from the "filters" object: a minimum count and two lists of integer ids. All
	 * three keys are required.
	 */
	public class PollFilter {

        private int mMinimumBVs;
        private List<Integer> mBrochureIds;
        private List<Integer> mRetailerIds;

        public PollFilter(JSONObject pollFilterJSON) throws JSONException {

            // The lists are created before parsing, so they exist even when both arrays are empty.
            mBrochureIds = new ArrayList<Integer>();
            mRetailerIds = new ArrayList<Integer>();

            setMinimumBVs(pollFilterJSON.getInt("minimumBVs"));

            JSONArray pollFilterBrochureIds = pollFilterJSON.getJSONArray("brochures");
            JSONArray pollFilterRetailerIds = pollFilterJSON.getJSONArray("retailers");

            for (int i = 0; i < pollFilterBrochureIds.length(); i++) {
                // getInt converts each element, so a non-numeric entry throws a JSONException.
                mBrochureIds.add(pollFilterBrochureIds.getInt(i));
            }

            for (int i = 0; i < pollFilterRetailerIds.length(); i++) {
                mRetailerIds.add(pollFilterRetailerIds.getInt(i));
            }
        }

        private void setMinimumBVs(int minimumBVs) {
            this.mMinimumBVs = minimumBVs;
        }

        public int getMinimumBVs() {
            return mMinimumBVs;
        }

        public List<Integer> getBrochureIds() {
            return mBrochureIds;
        }

        public List<Integer> getRetailerIds() {
            return mRetailerIds;
        }
	}
}
