package es.galrobex.android.presentation.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import es.galrobex.android.R;
import es.galrobex.android.data.helper.WebHelper;
import es.galrobex.android.domain.entities.Brochure;
import es.galrobex.android.domain.entities.Poll;
import es.galrobex.android.presentation.receiver.PollAlarmReceiver;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Utility class to show internal polls, using a locally held {@link PollConfiguration}.
 * @see PollConfiguration
 */
public abstract class PollManager {


    /** String to identify poll screen calls. */
    public static final String MESSAGE = "PollManager";

    /** Broadcast for {@see PollAlarmReceiver} registering. */
    public static final String BROADCAST_POLL_REGISTER = "poll-broadcast";

    /** Tracking identifier for push action to show a push survey. */
    public static final String ACTION_SHOW_POLL = "pushShowPoll";

    /** Tracking identifier for poll id extra. */
    public static final String EXTRA_POLL_ID = "pushPollId";
    /** Tracking identifier for question number extra. */
    public static final String EXTRA_QUESTION_NUMBER = "pushQuestionNumber";
    /** Tracking identifier for question text extra. */
    public static final String EXTRA_QUESTION_TEXT = "pushQuestionText";

    /** Key for list of poll ids. */
    public static final String KEY_POLL_LIST = "internalPollList";

    /** Tracking identifier for poll started. */
    private static final String KEY_POLL_TRACK = "internalPollTrack";
    /** Tracking identifier for poll response recorded. */
    private static final String KEY_POLL_TRACK_RESPONSE = "internalPollResponseTrack";

    /** Identifier for {@link SharedPreferences} key to store the date a poll was last shown. */
    private static final String INTERNAL_POLLS_REFUSED_DATE = "es.galrobex.android.InternalPollRefusedDate";
    /** Default days to hide polls after one has been shown. */
    private static final int INTERNAL_POLLS_DAYS_TO_HIDE_DEFAULT = 15;
    /** Identifier for {@link SharedPreferences} to store internal poll handling data. */
    private static final String INTERNAL_POLLS_PREFS = "es.galrobex.android.InternalPollsHandled";

    /** Identifier for {@link SharedPreferences} key to store data of poll alerts. */
    private static final String PREFS_POLL_ALERT_SHOW = "prefsPollAlertShow";

    /**
     * The log tag reuses MESSAGE, so log lines and poll screen calls share one identifier.
     */
    private static final String TAG = MESSAGE;

    /** Parameter key for tracking urls. */
    private static final String KEY_POLL_UDID = "udid";
    /** Parameter key for tracking urls. */
    private static final String KEY_POLL_ID = "pollId";
    /** Parameter key for tracking urls. */
    private static final String KEY_POLL_QUESTION_NUMBER = "questionNumber";
    /** Parameter key for tracking urls. */
    private static final String KEY_POLL_RESPONSE_NUMBER = "responseNumber";

    /**
     * Shared by every caller; it is created lazily by checkPollConfiguration and recreated on the
     * next use after resetPollConfiguration sets it to null.
     */
    private static PollConfiguration pollConfiguration;


    /** Tracks the response given to a poll question. */
    public static void recordPollResponse(Context context, String pollId, int questionNumber, int responseNumber) {
        trackPollResponse(context, pollId, questionNumber, responseNumber);
    }

    /** Check if the {@link PollConfiguration} is created and then adds a BV view action (see {@link PollConfiguration#addBrochureViewFor(String, String)} */
    public static void addBrochureViewFor(Context context, Brochure brochure) {
        checkPollConfiguration(context);
        if (pollConfiguration != null && brochure != null) {
            pollConfiguration.addBrochureViewFor(brochure.getBrochureId(), brochure.getRetailerId());
        }
    }

    /** Schedules a delayed push notification to show poll. */
    public static void scheduleDelayedPollPush(final Context context, final String pollId, final int questionNumber, final int days, final String questionText) {
        PollManager.schedulePollPushNotification(context, pollId, questionNumber, days, questionText);
    }

    /**
     * Keeps an existing configuration; only a null one is rebuilt from the given context.
     */
    private static void checkPollConfiguration(final Context context) {
        if (pollConfiguration == null) pollConfiguration = new PollConfiguration(context);
    }

    /**
     * Builds the click handler for one response button. Here question is the question that follows
     * the response, and its text is used only as the text of a delayed push. A next question
     * number of 0 ends the poll, so that handler only records the response.
     */
    public static DialogInterface.OnClickListener getResponseListener(final Context context, final String pollId, final int questionNumber, Poll.PollResponse response, Poll.PollQuestion question) {
        final int nextQuestion = response.getNextQuestion();
        final String nextQuestionText = nextQuestion != 0 && question != null ? question.getText(): "";
        final Poll.PollResponse finalResponse = response;
        if (nextQuestion != 0) {
            return new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    PollManager.recordPollResponse(context, pollId, questionNumber, finalResponse.getNumber());

                    // Check if there is delay to schedule push
                    int delay = finalResponse.getDelay();
                    // A delay of 0 shows the next question at once; any other value is a number of
                    // days before a push notification.
                    if (delay == 0)
                        PollManager.showPollWithId(context, pollId, nextQuestion);
                    else {
                        PollManager.scheduleDelayedPollPush(context, pollId, nextQuestion, delay, nextQuestionText);
                    }
                }
            };
        } else {
            return new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    PollManager.recordPollResponse(context, pollId, questionNumber, finalResponse.getNumber());
                }
            };
        }
    }

    /** Instantiates the {@link PollConfiguration}. */
    public static void initPollConfiguration(Context context) {
        pollConfiguration = new PollConfiguration(context);
    }

    /** Sets {@link PollConfiguration} as null. */
    public static void resetPollConfiguration() {
        pollConfiguration = null;
    }

    /** Saves the current time in millis as listed date for last time the user has seen a poll. */
    public static void saveInternalPollShownDate(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(INTERNAL_POLLS_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(INTERNAL_POLLS_REFUSED_DATE, new Date().getTime());
        editor.apply();
    }

    /**
     * The extras carry the poll id, question number and question text to PollAlarmReceiver when
     * the alarm fires.
     */
    private static void schedulePollPushNotification(final Context context, final String pollId, final int questionNumber, final int days, final String questionText) {
        final Intent intent = new Intent(context, PollAlarmReceiver.class);
        intent.addCategory(ACTION_SHOW_POLL);
        intent.putExtra(EXTRA_POLL_ID, pollId);
        intent.putExtra(EXTRA_QUESTION_NUMBER, questionNumber);
        intent.putExtra(EXTRA_QUESTION_TEXT, questionText);

        // Convert delay days to milliseconds
        long futureInMillis = SystemClock.elapsedRealtime() + TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /** Calls {@link #scheduleShowPoll(Context, String, int)} with first question as default. */
    public static void scheduleShowPoll(final Context context, final String pollId) {
        // Question numbers start at 1, which is also the number that triggers start tracking in
        // showPollWithId.
        PollManager.scheduleShowPoll(context, pollId, 1);
    }

    /** Returns true if the {@link SharedPreferences} store a date for last time poll has been shown but the amount of days has not expired yet. */
    private static boolean shouldHidePollByDaysToHide(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(INTERNAL_POLLS_PREFS, Context.MODE_PRIVATE);
            if (preferences.contains(INTERNAL_POLLS_REFUSED_DATE)) {
                long now = new Date().getTime();
                // Both times become whole day counts since the epoch, in UTC. A poll shown at
                // 23:00 on day N already counts as one day old at 01:00 on day N+1.
                long currentDate = now / (1000 * 60 * 60 * 24);
                long refusedDate = preferences.getLong(INTERNAL_POLLS_REFUSED_DATE, now) / (1000 * 60 * 60 * 24);
                int daysToHide = INTERNAL_POLLS_DAYS_TO_HIDE_DEFAULT;
                try {
                    // If the configured value cannot be read, the default of 15 days stays in
                    // place.
                    daysToHide = BasicConfig.getInstance(context).getInternalPollDaysToHide();
                } catch (Exception e) { }
                if (currentDate - refusedDate < daysToHide)
                    return true;
                else
                    preferences.edit().remove(INTERNAL_POLLS_REFUSED_DATE).apply();
            }
        }
        return false;
    }

    /**
     * Returns null when polls are inside the days to hide window, when context is null, or when no
     * configuration exists. Otherwise the answer comes from PollConfiguration.
     */
    public static String shouldShowPollForBV(Context context, Brochure brochure, int page, boolean justCheck) {
        if (!shouldHidePollByDaysToHide(context) && context != null) {
            checkPollConfiguration(context);
            if (pollConfiguration != null) {
                return pollConfiguration.shouldShowPollForBV(brochure.getBrochureId(), brochure.getRetailerId(), page, justCheck);
            }
        }
        return null;
    }

    /** Shows a dialog with the given question of a poll and its responses. Returns true if it was shown. */
    public static boolean showPollWithId(final Context context, final String pollId, int questionNumber) {
        checkPollConfiguration(context);
        // Check if the question exists so we can get its content and responses.
        if (pollConfiguration != null) {
            // Returns false when the question is not found or has no responses; no dialog or
            // tracking happens then.
            Poll.PollQuestion question = pollConfiguration.getPollQuestionForPollId(pollId, questionNumber);
            if (question != null) {
                String questionText = question.getText();
                String responseText;
                Poll.PollResponse response;
                List<Poll.PollResponse> responses = question.getResponses();
                if (responses != null && !responses.isEmpty()) {
                    // Up to three responses map to the positive, negative and neutral buttons in
                    // list order. Any responses after the third get no button.
                    response = responses.get(0);
                    responseText = response.getText();
                    Poll.PollQuestion nextQuestion = pollConfiguration.getPollQuestionForPollId(pollId, response.getNextQuestion());
                    // Prepare the dialog
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.internal_poll_title));
                    // Not cancelable, so the dialog closes only through a response button, and
                    // each button records its response.
                    builder.setCancelable(false);
                    builder.setMessage(questionText);
                    builder.setPositiveButton(responseText, getResponseListener(context, pollId, questionNumber, response, nextQuestion));

                    // If there is more than one response
                    if (responses.size() > 1) {
                        // Second button
                        response = responses.get(1);
                        // Check next question number and, from that, the question (if it exists)
                        Poll.PollQuestion nextSecondaryQuestion = pollConfiguration.getPollQuestionForPollId(pollId, response.getNextQuestion());
                        builder.setNegativeButton(response.getText(), getResponseListener(context, pollId, questionNumber, response, nextSecondaryQuestion));
                        // If there are more than two responses
                        if (responses.size() > 2) {
                            // Third button
                            response = responses.get(2);
                            // Check next question number and, from that, the question (if it exists)
                            Poll.PollQuestion nextTernaryQuestion = pollConfiguration.getPollQuestionForPollId(pollId, response.getNextQuestion());
                            builder.setNeutralButton(response.getText(), getResponseListener(context, pollId, questionNumber, response, nextTernaryQuestion));
                        }
                    }

                    // Show created dialog
                    builder.show();
                    // Track Poll Init action only if it is the first question (the poll is being started)
                    if (questionNumber == 1) {
                        PollManager.trackPollInit(context, pollId);
                    }
                    // Any shown question starts a new days to hide window and marks the poll as
                    // completed, even if the user never answers.
                    PollManager.saveInternalPollShownDate(context);
                    if (pollConfiguration != null)
                        pollConfiguration.addCompletedPoll(pollId);
                    return true;
                }
            }
        }
        return false;
    }

    /** Shows the poll stored by {@link #scheduleShowPoll(Context, String, int)}, if any, and clears it once shown. */
    public static void showScheduledPoll(final Context context){
        // Stores the pending poll written by scheduleShowPoll.
        SharedPreferences accesses = context.getSharedPreferences(PollManager.PREFS_POLL_ALERT_SHOW, Context.MODE_PRIVATE);
        if(accesses.contains(PollManager.ACTION_SHOW_POLL) && accesses.getBoolean(PollManager.ACTION_SHOW_POLL, false)) {

            if (accesses.contains(PollManager.EXTRA_POLL_ID)) {

                try {
                    String pollId = accesses.getString(PollManager.EXTRA_POLL_ID, null);
                    int questionNumber = accesses.getInt(PollManager.EXTRA_QUESTION_NUMBER, 1);
                    // Only show poll if it has been found / set correctly
                    if (pollId != null && showPollWithId(context, pollId, questionNumber)) {
                        SharedPreferences.Editor editor = accesses.edit();
                        editor.putBoolean(PollManager.ACTION_SHOW_POLL, false);
                        editor.putString(PollManager.EXTRA_POLL_ID, "");
                        editor.apply();
                    }
                } catch (Exception e) { }
            }
        }
    }

    /** Tracks the start of a poll in the background. */
    private static void trackPollInit(final Context context, final String pollId) {

        // An empty poll id sends nothing. The request runs off the calling thread, and any failure
        // is dropped.
        if (!TextUtils.isEmpty(pollId)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Build params
                    HashMap<String, String> params = new HashMap<>();
                    params.put(KEY_POLL_UDID, ConfigurationUtil.getUdid(context));
                    params.put(KEY_POLL_ID, pollId);

                    try {
                        // Send request
                        WebHelper.sendRequest(BasicConfig.getInstance(context).getTemplateUrlForKey(KEY_POLL_TRACK, params));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /** Tracks a poll response in the background. */
    private static void trackPollResponse(final Context context, final String pollId, final int questionNumber, final int responseNumber) {

        // A response is tracked only when the poll id is non-empty and both numbers are 1 or more.
        if (!TextUtils.isEmpty(pollId) && questionNumber > 0 && responseNumber > 0) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Build params
                    HashMap<String, String> params = new HashMap<>();
                    params.put(KEY_POLL_UDID, ConfigurationUtil.getUdid(context));
                    params.put(KEY_POLL_ID, pollId);
                    params.put(KEY_POLL_QUESTION_NUMBER, Integer.toString(questionNumber));
                    params.put(KEY_POLL_RESPONSE_NUMBER, Integer.toString(responseNumber));

                    try {
                        // Send request
                        WebHelper.sendRequest(BasicConfig.getInstance(context).getTemplateUrlForKey(KEY_POLL_TRACK_RESPONSE, params));
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /** Stores a poll question to be shown later by {@link #showScheduledPoll(Context)}. */
    public static void scheduleShowPoll(final Context context, final String pollId, final int questionNumber) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PollManager.PREFS_POLL_ALERT_SHOW, Context.MODE_PRIVATE).edit();
        // These literal keys equal ACTION_SHOW_POLL, EXTRA_POLL_ID and EXTRA_QUESTION_NUMBER,
        // which showScheduledPoll reads; the two sets must stay identical.
        editor.putBoolean("pushShowPoll", true);
        editor.putString("pushPollId", pollId);
        editor.putInt("pushQuestionNumber", questionNumber);
        editor.apply();

    }
}
