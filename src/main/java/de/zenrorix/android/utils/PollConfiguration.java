/*
 * Keeps the internal polls, downloaded in the background, and decides which poll a brochure view
 * should open. The constructor starts PollDownloadTask. That task first removes brochure views
 * older than the configured days, then loads the poll list as a JSON array. On the main thread it
 * builds a SparseArray keyed by poll id, publishes it in mPolls and sends a local
 * "poll-broadcast". Until then mPolls is null, so shouldShowPollForBV answers -1 and
 * getPollQuestionForPollId answers null.
 */
package de.zenrorix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.models.Poll;
import de.zenrorix.android.provider.PollProvider;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The internal polls of the configuration's internalPollList, and which of them to show for a
 * brochure view. The download starts in the constructor; "poll-broadcast" tells when it is done.
 */
public class PollConfiguration {

    private final Context mContext;
    private final PollProvider mPollProvider;
    private SparseArray<Poll> mPolls;

    public PollConfiguration(Context context) {
        // The application context is held rather than the caller's, because the background task
        // and the broadcast keep using it after the constructor returns.
        mContext = context.getApplicationContext();
        mPollProvider = new PollProvider(mContext);
        // Started here, so a poll can only be chosen after the broadcast; each new instance
        // downloads the list again.
        new PollDownloadTask().execute();
    }

    /**
     * The id of the first poll not completed yet whose moment (on close, or after a page) and
     * filter (brochure or retailer, minimum brochure views) match; -1 for none.
     */
    public synchronized int shouldShowPollForBV(int brochureId, int retailerId, int pageNumber, boolean isOnClose) {
        if (mPolls == null) {
            return -1;
        }
        // A SparseArray keeps its keys sorted ascending, so polls are checked by ascending id and
        // the lowest matching id wins.
        for (int i = 0; i < mPolls.size(); i++) {
            Poll poll = mPolls.valueAt(i);
            if (mPollProvider.isPollCompleted(poll.getId())) {
                continue;
            }
            boolean openOnClose = poll.getOpenOnClose();
            // A close poll is chosen only when isOnClose is true; any other poll is chosen only on
            // its page, e.g. openAfterPages 3 matches only pageNumber 3 with isOnClose false.
            if (openOnClose != isOnClose || (!openOnClose && poll.getOpenAfterPages() != pageNumber)) {
                continue;
            }
            Poll.PollFilter filter = poll.getPollFilter();
            if (filter == null) {
                continue;
            }
            // Either list is enough, e.g. a poll filtered to retailer 7 also fits brochure 12 when
            // that brochure's retailer is 7.
            boolean matches = contains(filter.getBrochureIds(), brochureId) || contains(filter.getRetailerIds(), retailerId);
            // The count covers the views stored for this brochure and retailer, e.g. a minimum of
            // 2 with 1 stored view skips the poll.
            if (matches && mPollProvider.getBrochureViewsFor(brochureId, retailerId) >= filter.getMinimumBVs()) {
                return poll.getId();
            }
        }
        return -1;
    }

    /** True when at least minBVNum brochures were viewed since minDate. */
    public boolean shouldRecoverAlertPopupByBV(long minDate, int minBVNum) {
        return mPollProvider.getBrochureViewsNumberFrom(new java.util.Date(minDate)) >= minBVNum;
    }

    public void addBrochureViewFor(int brochureId, int retailerId) {
        mPollProvider.addBrochureViewFor(brochureId, retailerId);
    }

    public void addCompletedPoll(int pollId) {
        mPollProvider.addCompletedPoll(pollId);
    }

    /** The question with that number of the poll, or null. */
    public Poll.PollQuestion getPollQuestionForPollId(int pollId, int questionNumber) {
        // Checked for null because the list may not have arrived yet.
        Poll poll = mPolls != null ? mPolls.get(pollId) : null;
        if (poll != null && poll.getPollQuestions() != null) {
            for (Poll.PollQuestion question : poll.getPollQuestions()) {
                if (question.getNumber() == questionNumber) {
                    return question;
                }
            }
        }
        return null;
    }

    private static boolean contains(List<Integer> ids, int id) {
        return ids != null && ids.contains(id);
    }

    private class PollDownloadTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... params) {
            try {
                BasicConfig config = BasicConfig.getInstance(mContext, false);
                // Brochure views older than the configured days are forgotten first.
                Calendar from = Calendar.getInstance();
                // Subtracting the days goes back from now, e.g. 30 removes views from before 30
                // days ago.
                from.add(Calendar.DAY_OF_YEAR, -config.getDBFrecuencyDays());
                mPollProvider.removeBrochureViewsPreviousTo(from.getTime());
                // Any failure, whether in the configuration, the request or the parsing, ends in
                // the catch and returns null, and then no broadcast is sent.
                return new JSONArray(WebHelper.getHttpString(config.getRealUrlForKey("internalPollList")));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray array) {
            if (array == null) {
                return;
            }
            // Filled in a local array and assigned whole, so a parse error part way through leaves
            // the earlier mPolls, null on the first run, untouched.
            SparseArray<Poll> polls = new SparseArray<>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    Poll poll = new Poll(array.getJSONObject(i));
                    polls.put(poll.getId(), poll);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            mPolls = polls;
            Intent intent = new Intent("poll-broadcast");
            intent.putExtra("PollManager", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
