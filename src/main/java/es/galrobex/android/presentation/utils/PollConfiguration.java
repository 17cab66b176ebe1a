package es.galrobex.android.presentation.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.data.persistence.db.provider.PollProvider;
import es.galrobex.android.domain.entities.Poll;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the polls downloaded from the server and chooses which poll to show for a brochure view.
 * The download starts in the constructor.
 */
public class PollConfiguration {
    private static final int DEFAULT_DAYS_TO_REMOVE_POLL_BV = 30;
    private static final String TAG = "PollConfiguration";
    private Map<String, Poll> mPolls;
    private List<String> mCompletedPollIds;
    private Context mContext;
    private PollProvider mPollProvider;

    /**
     * With a null context nothing is set and no download starts, so lookups return null or false.
     */
    public PollConfiguration(final Context context) {
        if (context != null) {
            mContext = context;
            mPollProvider = new PollProvider(context);
            new PollDownloadTask().execute();
        }
    }

    public static void checkClearBrochureViews(PollConfiguration pollConfiguration) {
        pollConfiguration.checkClearBrochureViewsDB();
    }

    public static Context getContext(PollConfiguration pollConfiguration) {
        return pollConfiguration.mContext;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Removes brochure views older than the configured number of days. For example, 30 days
     * removes views from before today minus 30 days. Any failure is ignored.
     */
    private void checkClearBrochureViewsDB() {
        try {
            int days = BasicConfig.getInstance(mContext).getDBFrecuencyDays();
            Date from = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(from);
            calendar.add(Calendar.DAY_OF_YEAR, days * -1);
            mPollProvider.removeBrochureViewsPreviousTo(calendar.getTime());
        } catch (Exception ignore) {
        }
    }

    private boolean hasBrochureFilter(final Poll.PollFilter pollFilter, final String actualBrochureId) {
        boolean isBrochureFilter = false;
        if (pollFilter != null) {
            List<String> brochureIds = pollFilter.getBrochureIds();
            if (brochureIds != null && !brochureIds.isEmpty() && brochureIds.contains(actualBrochureId)) {
                isBrochureFilter = true;
            }
        }
        return isBrochureFilter;
    }

    private boolean hasRetailerFilter(final Poll.PollFilter pollFilter, final String actualRetailerId) {
        boolean isRetailerFilter = false;
        // get the retailer filter
        List<String> retailerIds = pollFilter.getRetailerIds();
        if (retailerIds != null && !retailerIds.isEmpty() && retailerIds.contains(actualRetailerId)) {
            isRetailerFilter = true;
        }
        return isRetailerFilter;
    }

    /**
     * Checks the in-memory list first, then the provider. A hit from the provider is added to the
     * list, which exists only after initPollConfiguration.
     */
    private boolean isPollCompleted(final String pollId) {
        boolean isCompleted = false;
        if (mCompletedPollIds != null && !mCompletedPollIds.isEmpty() && mCompletedPollIds.contains(pollId)) {
            isCompleted = true;
        } else if (mPollProvider != null && mPollProvider.isPollCompleted(pollId)) {
            // add it to our saved list to work faster next time
            if (mCompletedPollIds != null) {
                mCompletedPollIds.add(pollId);
            }
            isCompleted = true;
        }
        return isCompleted;
    }

    public void addBrochureViewFor(final String brochureId, final String retailerId) {
        if (mPollProvider != null) {
            mPollProvider.addBrochureViewFor(brochureId, retailerId);
        }
    }

    /**
     * Writes only to the provider. The in-memory list picks the poll up on its next
     * isPollCompleted lookup.
     */
    public void addCompletedPoll(final String pollId) {
        if (mPollProvider != null) {
            mPollProvider.addCompletedPoll(pollId);
        }
    }

    /**
     * pollOptionId is compared with the question number. Returns null when polls are not loaded,
     * the poll id is unknown, or no question matches.
     */
    public Poll.PollQuestion getPollQuestionForPollId(final String pollId, final int pollOptionId) {
        Poll.PollQuestion pollQuestion = null;
        if (mPolls != null) {
            Poll poll = mPolls.get(pollId);
            if (poll != null) {
                List<Poll.PollQuestion> pollQuestions = poll.getPollQuestions();
                if (pollQuestions != null) {
                    for (Poll.PollQuestion thisPollQues : pollQuestions) {
                        if (thisPollQues.getNumber() == pollOptionId) {
                            pollQuestion = thisPollQues;
                            break;
                        }
                    }
                }
            }
        }
        return pollQuestion;
    }

    @SuppressLint("UseSparseArrays")
    public void initPollConfiguration(final JSONArray pollArray) throws JSONException {
        mPolls = new HashMap<String, Poll>();
        mCompletedPollIds = new ArrayList<>();
        for (int iPoll = 0; iPoll < pollArray.length(); iPoll++) {
            JSONObject pollObject = pollArray.getJSONObject(iPoll);
            Poll poll = new Poll(pollObject);
            mPolls.put(poll.getId(), poll);
        }
        // after getting the poll list the initialization is complete, send success broadcast
        if (mContext != null) {
            Intent intent = new Intent("poll-broadcast");
            intent.putExtra("PollManager", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    /**
     * Check if should show the popup by BV when it's recovered
     * <p>
     * according to the following parameters
     *
     * @param minDate  the minimum date to check. Must be set according to the number of days limit
     *                 (we don't want to check all the views since ever)
     * @param minBVNum the minimum number of Brochure Views of the whole database saved, we consider
     *                 that we should show the poll.
     * @return true if we should show the poll.
     */
    public boolean shouldRecoverAlertPopupByBV(final long minDate, final int minBVNum) {
        boolean shouldShowPoll = false;
        // Always false without a provider. The count covers every brochure viewed since minDate.
        if (mPollProvider != null) {
            // get the total brochure views
            int totalBV = mPollProvider.getBrochureViewsNumberFrom(new Date(minDate));
            // check whether the poll should be open by number of BV
            if (totalBV >= minBVNum) {
                shouldShowPoll = true;
            }
        }
        return shouldShowPoll;
    }

    /**
     * Returns the id of the first matching poll, or null if none match. HashMap order is
     * unspecified, so when several polls match, which one is returned is not fixed.
     */
    public synchronized String shouldShowPollForBV(final String actualBrochureId, final String actualRetailerId, final int currentPageNumber, final boolean isOnClose) {
        String shouldShowPollForBV = null;
        if (mPollProvider != null && mPolls != null && !mPolls.isEmpty()) {
            for (Poll poll : mPolls.values()) {
                if (!isPollCompleted(poll.getId())) {
                    // Open-on-close polls match only when isOnClose is true. Other polls match
                    // only while the brochure is open and currentPageNumber equals openAfterPages;
                    // for example, openAfterPages 3 matches only on page 3.
                    boolean openOnClose = poll.getOpenOnClose();
                    int openAfterPages = poll.getOpenAfterPages();
                    // we check if it's the poll should be opened for the current state of the brochure
                    if ((openOnClose && !isOnClose) || (!openOnClose && isOnClose) ||
                            (!openOnClose && openAfterPages != currentPageNumber)) {
                        // One of the conditions above are true, so we don't open the questionary
                        continue;
                    }
                    // we are good so far, so let's check whether we have a filter set and decide
                    // wether we show the poll
                    Poll.PollFilter pollFilter = poll.getPollFilter();
                    // Polls without a filter are never returned.
                    if (pollFilter != null) {
                        boolean hasBrochureFilter = hasBrochureFilter(pollFilter, actualBrochureId);
                        boolean hasRetailerFilter = hasRetailerFilter(pollFilter, actualRetailerId);
                        // check if the brochure or the retailer matches the filter
                        if ((hasBrochureFilter || hasRetailerFilter)) {
                            // The view count for this brochure and retailer must reach the
                            // filter's minimum. For example, a minimum of 2 needs at least 2
                            // recorded views.
                            int minBVNum = pollFilter.getMinimumBVs();
                            // check whether the BV of this retailer/brochure are up to
                            // the limit for showing the poll
                            int numberBV = mPollProvider.getBrochureViewsFor(actualBrochureId, actualRetailerId);
                            if (numberBV >= minBVNum) {
                                // show the poll
                                shouldShowPollForBV = poll.getId();
                                // already found one for this (brochure, retailer) so stop
                                // the cycle and return this
                                break;
                            }
                        }
                    }
                }
            }
        }
        return shouldShowPollForBV;
    }

    /**
     * The constructor is private, so only the outer class creates this task. The download runs in
     * the background and the result is applied in onPostExecute.
     */
    public class PollDownloadTask extends AsyncTask<Void, Void, JSONArray> {

        private PollDownloadTask() {
        }

        public JSONArray fetchPollList() {
            JSONArray array = null;
            try {
                // Old brochure views are pruned before every download.
                checkClearBrochureViews(PollConfiguration.this);
                String alertPopupInfoUrl = BasicConfig.getInstance(getContext(PollConfiguration.this)).getRealUrlForKey("internalPollList");
                array = WebHelper.getHttpJsonArray(alertPopupInfoUrl);
            } catch (Exception ignore) {
                // PollManager is reset only if logging itself throws.
                try {
                    Log.e(PollConfiguration.getTag(), "Error trying to get poll list url from " +
                            "basic configuration");
                } catch (Exception ex) {
                    // reset the manager so it will try to restart on its own
                    PollManager.resetPollConfiguration();
                }
            }
            return array;
        }

        @Override
        protected JSONArray doInBackground(Void... path) {
            return fetchPollList();
        }

        @Override
        protected void onPostExecute(JSONArray pollJSONArray) {
            // A null array leaves mPolls unset, so shouldShowPollForBV returns null. JSON errors
            // are ignored.
            if (pollJSONArray != null) {
                try {
                    initPollConfiguration(pollJSONArray);
                } catch (JSONException ignore) {
                }
            }
        }
    }
}
