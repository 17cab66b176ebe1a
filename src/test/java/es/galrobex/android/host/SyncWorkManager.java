package es.galrobex.android.host;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;

/**
 * The real WorkManager for this Application, running its work at once on the calling thread, with
 * its database in memory (what work-testing's WorkManagerTestInitHelper does; that artifact is not
 * served). WorkManager.initialize can run once per process, and Robolectric makes an Application
 * per test, so this sets the instance in its place.
 */
public final class SyncWorkManager {

    private SyncWorkManager() {
    }

    public static void start(Context app) {
        Executor now = Runnable::run;
        // Robolectric's process is the app's default process: WorkManager schedules work only there.
        Configuration configuration = new Configuration.Builder().setExecutor(now).setTaskExecutor(now)
                .setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(now), true));
    }
}
