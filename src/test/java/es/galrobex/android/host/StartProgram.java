package es.galrobex.android.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's host: Robolectric creates the Application from the manifest, this starts the
 * stand-in server, points the app's settings at it, then opens the launcher activity (or the
 * Intent given by system properties) as Android would, follows the activities it starts, and
 * prints what the screen shows. Run it through build/start.sh (see the README); it is not part
 * of the test suite.
 *
 * Properties: intent.component, intent.action, intent.data, intent.category, intent.extras
 * ("key=value,key2:int=2": a String, or an int, long, bool or double with that suffix), start.steps (activities to follow, default 5), start.wait (seconds each screen is given before it is read, default 3).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        StubServer server = Hosting.startServer();
        StringWriter out = new StringWriter();
        PrintWriter screen = new PrintWriter(out);
        screen.println("stand-in server: " + server.url());

        Intent intent = requestedIntent();
        Activity top = null;
        int steps = Integer.getInteger("start.steps", 5);
        while (intent != null && steps-- > 0) {
            screen.println("start: " + describe(intent));
            ActivityController<? extends Activity> controller = Hosting.launch(intent);
            top = controller.get();
            // Time passes on the screen as on a device (start.wait seconds, default 3): delayed work runs.
            for (int wait = Integer.getInteger("start.wait", 3); wait > 0; wait--) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Hosting.settle();
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A system screen (such as the permission prompt) is not one of the program's: it is not followed.
            if (intent != null && intent.getComponent() == null) intent = null;
            if (intent != null && !top.isFinishing()) {
                controller.pause().stop();
            }
        }
        if (top != null) {
            screen.println("screen: " + top.getClass().getName());
            dump(top.getWindow().getDecorView(), "", screen);
        }
        screen.flush();
        File file = new File(System.getProperty("start.output", "target/screen.txt"));
        Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(out);
        server.stop();
    }

    private static Intent requestedIntent() {
        String component = System.getProperty("intent.component", "");
        String action = System.getProperty("intent.action", "");
        Intent intent = new Intent(action.isEmpty() ? null : action);
        String data = System.getProperty("intent.data", "");
        if (!data.isEmpty()) intent.setData(Uri.parse(data));
        String category = System.getProperty("intent.category", "");
        if (!category.isEmpty()) intent.addCategory(category);
        for (String pair : System.getProperty("intent.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // key:int=…, key:long=…, key:bool=…, key:double=… give typed extras; key=… a String
            if (key.endsWith(":int")) intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            else if (key.endsWith(":long")) intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            else if (key.endsWith(":bool")) intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            else if (key.endsWith(":double")) intent.putExtra(key.substring(0, key.length() - 7), Double.parseDouble(value));
            else intent.putExtra(key, value);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (!component.isEmpty()) {
            intent.setComponent(new ComponentName(pkg, component.startsWith(".") ? pkg + component : component));
        } else if (action.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        }
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) throw new IllegalArgumentException("no activity answers " + intent);
            intent.setComponent(new ComponentName(pkg, found.get(0).activityInfo.name));
        }
        return intent;
    }

    private static String describe(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() + " " + intent.toUri(0) : intent.toUri(0);
    }

    private static void dump(View view, String indent, PrintWriter screen) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) line.append(" \"").append(text).append('"');
        }
        if (view instanceof ViewGroup || line.indexOf("\"") > 0 || line.indexOf("#") > 0) screen.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", screen);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
