/*
 * Decides whether and when to show in-app polls, shows poll questions as alert dialogs, and
 * reports shown polls and chosen answers to a server. A static PollConfiguration holds the poll
 * rules and brochure-view counts; most public methods create it on first use through
 * checkPollConfiguration, initPollConfiguration replaces it and resetPollConfiguration drops it.
 * Two preference files carry state between calls: one keeps the time a poll was last shown, which
 * holds back polls picked by shouldShowPollForBV for a configured number of days, and the other
 * queues one poll and question that scheduleShowPoll stores and showScheduledPoll later opens.
 * Answering a question that has a follow-up either opens it at once or sets an alarm for
 * PollAlarmReceiver after the answer's delay in days.
 */
package de.zenrorix.android.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import de.zenrorix.android.helper.WebHelper;
import de.zenrorix.android.lib.R;
import de.zenrorix.android.models.Brochure;
import de.zenrorix.android.models.Poll;
import de.zenrorix.android.receiver.PollAlarmReceiver;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;
import org.json.JSONException;

public abstract class PollManager {

	public static final String MESSAGE = "PollManager";

	/**
	 * Preference file that holds the single queued poll written by scheduleShowPoll and read by
	 * showScheduledPoll.
	 */
	private static final String PREFS_POLL_ALERT_SHOW = "prefsPollAlertShow";
	public static final String BROADCAST_POLL_REGISTER = "poll-broadcast";
	/**
	 * These three names are the keys in the queued-poll preferences and also the category and
	 * extras of the alarm intent built in schedulePollPushNotification.
	 */
	public static final String ACTION_SHOW_POLL = "pushShowPoll";
	public static final String EXTRA_POLL_ID = "pushPollId";
	public static final String EXTRA_QUESTION_NUMBER = "pushQuestionNumber";
	public static final String EXTRA_QUESTION_TEXT = "pushQuestionText";

	/**
	 * Shared by every static method here; it is null until first use and again after
	 * resetPollConfiguration.
	 */
	private static PollConfiguration pollConfiguration;

	/**
	 * Preference file holding the last poll-shown time in milliseconds since the epoch, under
	 * INTERNAL_POLLS_REFUSED_DATE.
	 */
	private static final String INTERNAL_POLLS_PREFS = "es.galrobex.android.InternalPollsHandled";
	private static final String INTERNAL_POLLS_REFUSED_DATE = "es.galrobex.android.InternalPollRefusedDate";
	//Default value. We will overwrite this value with the config json response
	private static final int INTERNAL_POLLS_DAYS_TO_HIDE_DEFAULT = 15;

	/**
	 * Keys of URL templates in BasicConfig, used by trackPollInit and trackPollResponse.
	 */
	private final static String KEY_POLL_TRACK = "internalPollTrack";
	private final static String KEY_POLL_TRACK_RESPONSE = "internalPollResponseTrack";
	public final static String KEY_POLL_LIST = "internalPollList";
	private static final String KEY_POLL_UDID = "udid";
	private static final String KEY_POLL_ID = "pollId";
	private static final String KEY_POLL_QUESTION_NUMBER = "questionNumber";
	private static final String KEY_POLL_RESPONSE_NUMBER = "responseNumber";

	private static final String TAG = PollManager.class.getSimpleName();

	/**
	 * Returns the poll ID the configuration picks for this brochure page, or -1 while inside the
	 * hiding period or when no configuration is available.
	 */
	public static int shouldShowPollForBV(Context context, Brochure b, int pageNumber, boolean isClosing) {

		int showPollId = -1;
		boolean shouldHidePoll = shouldHidePollByDaysToHide(context);

		if( shouldHidePoll == false && context != null ) {
			checkPollConfiguration(context);
			if( pollConfiguration != null ) {
				showPollId = pollConfiguration.shouldShowPollForBV(b.getId(), b.getRetailerId(), pageNumber, isClosing);
			}
		}

		return showPollId;
	}

	/**
	 * Will return true if time to recover NOT active is reached
	 */
	public static boolean shouldRecoverAlertPopupByBV(Context context, long lastBvBanDate, int numberBVToRecover) {

		boolean shouldRecover = false;

		if( context != null ) {
			checkPollConfiguration(context);
			if( pollConfiguration != null ) {
				// The rule itself lives in PollConfiguration; this only makes sure a configuration
				// exists first.
				shouldRecover = pollConfiguration.shouldRecoverAlertPopupByBV(lastBvBanDate, numberBVToRecover);
			}
		}
		return shouldRecover;
	}

	/**
	 * This method will reset the date used to hide internal polls to the current date.
	 */
	public static void saveInternalPollShownDate( Context context ) {

		// Only one time is stored, so each call restarts the hiding period counted by
		// shouldHidePollByDaysToHide.
		SharedPreferences pollPrefs = context.getSharedPreferences(INTERNAL_POLLS_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = pollPrefs.edit();
		Date currentDate = new Date();
		long refusedDate = currentDate.getTime(); // long value
		prefsEditor.putLong(INTERNAL_POLLS_REFUSED_DATE, refusedDate);
		prefsEditor.commit();

	}

	/**
	 * Returns true while fewer than the configured number of whole days have passed since the
	 * stored time, and deletes the stored time once that period is over.
	 */
	private static boolean shouldHidePollByDaysToHide( Context context ) {

		SharedPreferences pollPrefs = context.getSharedPreferences(INTERNAL_POLLS_PREFS, Context.MODE_PRIVATE);
		if( pollPrefs.contains(INTERNAL_POLLS_REFUSED_DATE) ) {
			long now_long = new Date().getTime();
			// Integer division by 86,400,000 ms gives whole days since the epoch in UTC, so days
			// are counted by calendar day rather than by 24-hour span.
			long day_now = now_long / (24*60*60*1000);
			long day_refused = pollPrefs.getLong(INTERNAL_POLLS_REFUSED_DATE, now_long) / (24*60*60*1000);
			int daysToHide = INTERNAL_POLLS_DAYS_TO_HIDE_DEFAULT;
			// If BasicConfig throws a JSON or HTTP exception, the default of 15 days stays in
			// force.
			try {
				daysToHide = BasicConfig.getInstance(context, false).getInternalPollDaysToHide();
			}catch (JSONException e) {
			} catch (HttpException e) { }
			// Example: stored day 100 and 15 days to hide; on day 114, 14 < 15 so polls stay
			// hidden, while on day 115 the difference is 15, the stored time is removed and false
			// is returned.
			if( (day_now - day_refused) < daysToHide ) {
				return true;
			} else {
				//It is time to show it again, so delete the date we have.
				pollPrefs.edit().remove(INTERNAL_POLLS_REFUSED_DATE).commit();
			}
		}
		return false;
	}

	/**
	 * Counts one view of the brochure in the configuration; a null brochure is ignored.
	 */
	public static void addBrochureViewFor( Context context, Brochure b ) {

		checkPollConfiguration(context);
		if( pollConfiguration != null && b != null) {
			pollConfiguration.addBrochureViewFor(b.getId(), b.getRetailerId());
		}

	}

	/**
	 * Always builds a new configuration, discarding whatever the previous one held in memory.
	 */
	public static void initPollConfiguration(Context context) {

		pollConfiguration = new PollConfiguration(context);
	}

	private static void checkPollConfiguration(Context context) {

		if( pollConfiguration == null ) {
			pollConfiguration = new PollConfiguration(context);
		}

	}

	/**
	 * The next call that needs the configuration rebuilds it from its context.
	 */
	public static void resetPollConfiguration() {

		pollConfiguration = null;
	}

	/**
	 * Will schedule the show of the first question of a poll in the app, for the given poll ID.
	 */
	public static void scheduleShowPoll(Context context, int pollId) {

		// Question numbers start at 1, which is also the only number that triggers trackPollInit.
		scheduleShowPoll(context, pollId, 1);
	}

	/**
	 * Will schedule the show of a poll in the app, for the given pollID.
	 * @param questionNumber the question of the poll to show
	 */
	public static void scheduleShowPoll(Context context, int pollId, int questionNumber) {

		// There is a single slot, so a newer call overwrites an earlier poll that has not been
		// shown yet.
		SharedPreferences preferences = context.getSharedPreferences(PREFS_POLL_ALERT_SHOW, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(ACTION_SHOW_POLL, true);
		editor.putInt(EXTRA_POLL_ID, pollId);
		editor.putInt(EXTRA_QUESTION_NUMBER, questionNumber);
		editor.commit();
	}

	/**
	 * Will show the poll id scheduled by some push or local notification in the queue.
	 */
	public static void showScheduledPoll(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(PREFS_POLL_ALERT_SHOW, Context.MODE_PRIVATE);
		// The flag and poll ID are cleared only after a poll has been shown, so an attempt that
		// shows nothing is retried on the next call.
		if( preferences.contains(ACTION_SHOW_POLL) ) {
			boolean showPoll = preferences.getBoolean(ACTION_SHOW_POLL, false);
			if( showPoll && preferences.contains(EXTRA_POLL_ID) ) {
				int pollId = preferences.getInt(EXTRA_POLL_ID, -1);
				int questionNumber = preferences.getInt(EXTRA_QUESTION_NUMBER, 1);
				// -1 marks a slot already consumed; the stored question number is left in place
				// until the next scheduleShowPoll.
				if( pollId != -1 ) {
					boolean pollShown = showPollWithId(context, pollId, questionNumber);
					if( pollShown ) {
						//Reset the ID so it won't be shown again
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(ACTION_SHOW_POLL, false);
						editor.putInt(EXTRA_POLL_ID, -1);
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Will show a poll with the given ID, if it does not exist, nothing will be shown.
	 * @return true if the poll was shown
	 */
	public static boolean showPollWithId(Context context, int pollId, int questionNumberParam) {

		// A dialog appears only when the poll question exists and has at least one response.
		boolean pollShown = false;

		checkPollConfiguration(context);
		if( pollConfiguration != null ) {
			// Returns null when the poll ID or question number is unknown, in which case nothing
			// is shown and false is returned.
			Poll.PollQuestion pollQuestion = pollConfiguration.getPollQuestionForPollId(pollId, questionNumberParam);
			if( pollQuestion != null ) {
				final String pollQuestionText = pollQuestion.getText();
				final List<Poll.PollResponse> pollQuestionResponses = pollQuestion.getResponses();
				if( pollQuestionResponses != null && !pollQuestionResponses.isEmpty() ) {

					//Read first response
					final Poll.PollResponse firstResponse = pollQuestionResponses.get(0);
					// The follow-up question is looked up only for its text, which
					// getResponseListener puts into the alarm intent; a number of 0 means the
					// response ends the poll.
					int firstNextResponseNumber = firstResponse.getNextQuestion();
					Poll.PollQuestion firstNextQuestion = pollConfiguration.getPollQuestionForPollId(pollId, firstNextResponseNumber);

					AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(context.getString(R.string.internal_poll_title));

					// Not cancelable, so the dialog closes only through one of the answer buttons.
					builder.setCancelable(false);
					builder.setMessage(pollQuestionText);
					//This is always present
					builder.setPositiveButton(firstResponse.getText(), getResponseListener(context, pollId, questionNumberParam, firstResponse, firstNextQuestion));

					//If more than one, we put the second
					if( pollQuestionResponses.size() > 1 ) {
						//Read second response
						final Poll.PollResponse secondResponse = pollQuestionResponses.get(1);
						// AlertDialog has three button slots, so responses go to positive,
						// negative and neutral in list order and any response past the third gets
						// no button.
						int secondNextResponseNumber = secondResponse.getNextQuestion();
						Poll.PollQuestion secondNextQuestion = pollConfiguration.getPollQuestionForPollId(pollId, secondNextResponseNumber);
						builder.setNegativeButton(secondResponse.getText(), getResponseListener(context, pollId, questionNumberParam, secondResponse, secondNextQuestion) );
					}
					//If more than two, we put the third
					if( pollQuestionResponses.size() > 2 ) {
						//Read third response
						final Poll.PollResponse thirdResponse = pollQuestionResponses.get(2);
						int thirdNextResponseNumber = thirdResponse.getNextQuestion();
						Poll.PollQuestion thirdNextQuestion = pollConfiguration.getPollQuestionForPollId(pollId, thirdNextResponseNumber);
						builder.setNeutralButton(thirdResponse.getText(), getResponseListener(context, pollId, questionNumberParam, thirdResponse, thirdNextQuestion));
					}

					builder.show();
					//We track the show of the first question, not the following
					if( questionNumberParam == 1 ) {
						// Only opening the first question counts as a poll start; later questions
						// are tracked through their answers.
						trackPollInit(context, pollId);
					}
					//Save that date to avoid showing any polls while a new one is shown
					saveInternalPollShownDate(context);
					if( pollConfiguration != null ) {
						// The poll is marked as completed once its dialog has been opened, before
						// the user has answered.
						pollConfiguration.addCompletedPoll(pollId);
					}
					pollShown = true;
				}
			}
		}

		return pollShown;
	}

	/**
	 * Intents with the same receiver and category match, and extras are not compared. With request
	 * code 0, an existing PendingIntent is reused with its extras replaced, and set() replaces the
	 * earlier alarm.
	 */
	private static void schedulePollPushNotification(Context context, int pollId, int nextQuestionNumber, int delay, String nextQuestionText) {

		// The category, together with the receiver class, decides which alarm a new call replaces.
		Intent intent = new Intent(context, PollAlarmReceiver.class);
		intent.addCategory(PollManager.ACTION_SHOW_POLL);
		intent.putExtra(PollManager.EXTRA_POLL_ID, pollId);
		intent.putExtra(PollManager.EXTRA_QUESTION_NUMBER, nextQuestionNumber);
		intent.putExtra(PollManager.EXTRA_QUESTION_TEXT, nextQuestionText);
		
		//We set the date as the current date + the delay days
		long when = SystemClock.elapsedRealtime() + TimeUnit.MILLISECONDS.convert(delay, TimeUnit.DAYS);
		
		// FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set( AlarmManager.ELAPSED_REALTIME_WAKEUP, when, pendingIntent );
	}

	/**
	 * Builds the click handler for one answer; both variants report the answer, and only the one
	 * for a response with a non-zero next question continues the poll.
	 */
	public static DialogInterface.OnClickListener getResponseListener(Context context, int pollId, int questionNumber, final Poll.PollResponse questionResponse, Poll.PollQuestion nextQuestion) {

		int nextQuestionNumber = questionResponse.getNextQuestion();
		// Empty text when the response ends the poll or the follow-up question could not be found.
		final String nextQuestionText = nextQuestionNumber != 0 && nextQuestion != null ? nextQuestion.getText() : "";

		return nextQuestionNumber != 0 ? new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				PollManager.trackPollResponse(context, pollId, questionNumber, questionResponse.getNumber());

				int delay = questionResponse.getDelay();
				//If delay is zero, we show next poll
				if( delay == 0 ) {
					PollManager.showPollWithId(context, pollId, nextQuestionNumber);
				} else {
					PollManager.schedulePollPushNotification(context, pollId, nextQuestionNumber, delay, nextQuestionText );
				}

			}
		}
		: new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				PollManager.trackPollResponse(context, pollId, questionNumber, questionResponse.getNumber());
				//No more questions, we end.
			}
		};

	}

	/**
	 * Sends nothing unless the poll, question and response numbers are all positive; the request
	 * runs off the main thread and HTTP failures are dropped without notice.
	 */
	private static void trackPollResponse(final Context context, final int pollId, final int questionNumber, final int responseNumber) {
		if( pollId > 0 && questionNumber > 0 && responseNumber > 0 ) {

			AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {

					HashMap<String, String> pollRequestValues = new HashMap<String, String>();
					// The installation ID and the numbers are filled into the URL template stored
					// under KEY_POLL_TRACK_RESPONSE.
					pollRequestValues.put(KEY_POLL_UDID, Settings.getInstance(context).getInstallationId(context));
					pollRequestValues.put(KEY_POLL_ID, Integer.toString(pollId));
					pollRequestValues.put(KEY_POLL_QUESTION_NUMBER, Integer.toString(questionNumber));
					pollRequestValues.put(KEY_POLL_RESPONSE_NUMBER, Integer.toString(responseNumber));

					try {
						String url = BasicConfig.getInstance(context, false).getTemplateUrlForKey(KEY_POLL_TRACK_RESPONSE, pollRequestValues);
						WebHelper.sendRequest(url);

					} catch ( HttpException e ) { }

					return null;
				}
			};
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
			// executor is used; if that pool rejects the task, the tracking event is lost.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				try {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
				} catch ( RejectedExecutionException e ) { }
			} else {
				task.execute(new String[]{});
			}
		}
	}

	/**
	 * Same pattern as trackPollResponse, but it sends only the installation ID and poll ID to the
	 * template under KEY_POLL_TRACK.
	 */
	private static void trackPollInit(final Context context, final int pollId) {
		if( pollId > 0 ) {

			AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {

					HashMap<String, String> pollRequestValues = new HashMap<String, String>();
					pollRequestValues.put(KEY_POLL_UDID, Settings.getInstance(context).getInstallationId(context));
					pollRequestValues.put(KEY_POLL_ID, Integer.toString(pollId));

					try {
						String url = BasicConfig.getInstance(context, false).getTemplateUrlForKey(KEY_POLL_TRACK, pollRequestValues);
						WebHelper.sendRequest(url);

					} catch ( HttpException e ) { }

					return null;
				}
			};
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				try {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
				} catch ( RejectedExecutionException e ) { }
			} else {
				task.execute(new String[]{});
			}
		}
	}

}
