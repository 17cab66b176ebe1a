package es.galrobex.android.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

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

    /** Starts the stand-in server once per JVM and points the app's own settings at it. */
    public static synchronized StubServer startServer() {
        if (server == null) server = StubServer.start(Integer.getInteger("stub.port", 0));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(DebugOptions.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(DebugOptions.PREF_API, server.url()).commit();
        installProviders(app);
        return server;
    }

    /**
     * Android creates the manifest's content providers when the app starts (Picasso's provider
     * gives Picasso.get() its context); Robolectric creates one only when its authority is first
     * resolved, so the host resolves each authority once.
     */
    private static void installProviders(Context app) {
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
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

    /** Runs the main looper until the background work (network, database, coroutines) has gone quiet. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 8; i++) {
            boolean busy = !main.isIdle();
            main.idle();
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
