package es.galrobex.android.host;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import es.galrobex.android.presentation.utils.DebugOptions;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the host (and the tests) do around the app: the stand-in server, the settings, settling. */
public final class Hosting {

    private static StubServer server;

    private Hosting() {
    }

    /**
     * Starts the stand-in server once per JVM and points the app's own settings at it. Each test
     * gets a server that has recorded nothing yet: the app keeps its device id in a static field,
     * so without this a test would see the alerts and inbox state of the tests before it.
     */
    public static synchronized StubServer startServer() {
        if (server == null) server = StubServer.start(Integer.getInteger("stub.port", 0));
        else server.reset();
        retrofitAsOnAndroid();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(DebugOptions.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(DebugOptions.PREF_API, server.url()).commit();
        startWorkManager(app);
        startProviders(app);
        return server;
    }

    /**
     * Android creates every content provider of the manifest when the process starts (Picasso's
     * provider hands Picasso its context); Robolectric creates them only when first queried, so
     * the host creates them. androidx.startup's provider is left out: the host starts WorkManager
     * itself.
     */
    private static void startProviders(Context app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                if (provider.name.startsWith("androidx.startup.")) continue;
                @SuppressWarnings("unchecked")
                Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Android's startup provider (androidx.startup, in the merged manifest) starts WorkManager
     * before the app runs; Robolectric does not run it, so the host starts one for this
     * Application, with its database in memory.
     */
    private static void startWorkManager(Context app) {
        Configuration configuration = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    @SuppressWarnings("unchecked")
    private static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type;
            ResolveInfo resolved = intent.getComponent() != null ? null
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (intent.getComponent() == null && resolved == null) continue; // no service answers it
            String name = resolved != null ? resolved.serviceInfo.name : intent.getComponent().getClassName();
            try {
                type = (Class<? extends Service>) Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            ran = true;
        }
        return ran;
    }

    /**
     * Retrofit hands its callbacks to Android's main thread when it finds itself on Dalvik, which
     * it asks once; the host is a plain JVM, so it is asked here under that name.
     */
    private static void retrofitAsOnAndroid() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Hosting.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Creates, starts and resumes the activity the intent names, then lets its work settle. */
    public static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper until the background work (network, database, coroutines) has gone
     * quiet. Services the app started run as Android runs them (an IntentService handles each
     * intent, here at once on this thread).
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            boolean busy = !main.isIdle();
            main.idle();
            busy |= runStartedServices();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
