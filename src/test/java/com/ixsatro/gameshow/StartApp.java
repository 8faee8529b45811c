package com.ixsatro.gameshow;

import static com.ixsatro.gameshow.GameShowTestRunner.find;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatro.gameshow.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the program, as Android does it: the Application is up (Robolectric
 * made it), the manifest's launcher activity is launched, started services are run, time passes
 * until the splash hands over, and the screen that shows is printed and saved as target/start.png.
 * Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(GameShowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Keyed by service class so that a second start of the same service reaches the instance
     * already created, as on a device. The map is static, so start() clears it for each run.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        MainActivity main = start(RuntimeEnvironment.getApplication());
        // the home feed is filled from the server: hot games on screen, recommended sections below
        ListView feed = find(main.getWindow().getDecorView(), ListView.class);
        // Each shows() call advances the main looper by 100 ms, so this poll also moves the screen
        // along. The condition needs the text on screen and more than four feed rows.
        waitUntil(() -> shows(main, "部落冲突") && feed.getCount() > 4);
        // Gives late replies, such as images, time to arrive before the screen is printed and
        // drawn.
        pass(500);
        System.out.println("Screen: " + main.getLocalClassName());
        System.out.println("Shows: " + texts(main.getWindow().getDecorView()));
        System.out.println("Screenshot: " + screenshot(main, "target/start.png"));
    }

    /** Launches the launcher activity, lets the splash's 3 s pass and opens the screen it starts. */
    static MainActivity start(Application app) throws Exception {
        // A controller left over from an earlier test belongs to another Application and must not
        // receive start commands.
        services.clear();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        pass(3000);
        // Only peeks, so the started intent stays queued for getNextStartedActivity on the next
        // line.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity main = launch(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class, main.getClass());
        return (MainActivity) main;
    }

    /** Starts the activity the intent names, as Android would. */
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Services started in the activity's onCreate/onResume are run only here and in pass().
        runServices();
        return activity;
    }

    /** Runs the services started so far: created once, then each start command delivered. */
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue, including services started by another service's start command in the
        // same loop.
        for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> cls = Class.forName(it.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> sc = services.get(cls);
            if (sc == null) {
                services.put(cls, sc = Robolectric.buildService(cls, it).create());
            }
            // Flags are 0. The start id is the number of service classes created so far, not a
            // count of commands.
            sc.withIntent(it).startCommand(0, services.size());
        }
    }

    /** Lets the time pass, in real time as well, so that the server's replies come in meanwhile. */
    static void pass(long ms) throws Exception {
        // Each 100 ms step of looper time costs 50 ms of real time. pass(3000) takes about 1.5 s,
        // which gives network threads time to answer. ms is rounded up to whole steps: 150 runs
        // two steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            Thread.sleep(50);
        }
    }

    /** Lets 100 ms pass (frames are drawn, delayed posts run), then tells whether the screen shows the text. */
    static boolean shows(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(activity.getWindow().getDecorView()).toString().contains(text);
    }

    /** The texts of the visible views, in tree order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A GONE or INVISIBLE view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Draws the window into a PNG. */
    static String screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out. With this config it is 360dp×640dp at xhdpi, that is
        // 720×1280 px. A width or height of 0 makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // A relative path resolves against the working directory. target/ must exist, or
        // FileOutputStream throws.
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getAbsolutePath();
    }
}
