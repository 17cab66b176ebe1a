/*
 * Reports the analytics session and pause/resume events for list activities; it stops the session
 * before super.onStop runs.
 */
package de.zenrorix.android.behaviour;

import de.zenrorix.android.utils.AnalyticsManager;

public class BaseListActivity extends ActionBarListActivity {

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsManager.onStartSession(this);
    }

    @Override
    public void onStop() {
        AnalyticsManager.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.onPauseAdeven();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManager.onResumeAdeven(this);
    }

}
