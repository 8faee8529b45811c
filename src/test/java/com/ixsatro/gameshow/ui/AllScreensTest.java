package com.ixsatro.gameshow.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.core.LYCore;
import com.ixsatro.gameshow.GameShowTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Issue 8: every Activity of the manifest opens with its layout; a few screens are saved as PNG to look at. */
@RunWith(GameShowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllScreensTest {

    private static final List<String> SHOTS = Arrays.asList("LoginActivity", "RegisterActivity", "MainActivity",
            "SettingActivity", "RecSettingActivity", "ReportActivity", "ShareActivity", "VideoInforActivity");

    @Test
    public void everyActivityOpensWithItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device has its storage mounted and grants a targetSdk-22 app its permissions at install;
        // Robolectric does neither, so the recording library (ShareActivity's ShareManager) starts here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LYCore.appInitialize(app);
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        ActivityInfo[] all = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        StringBuilder failed = new StringBuilder();
        for (ActivityInfo info : all) {
            Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, c)
                    .putExtra("phone", "13800000000")          // RegisteSMSCodeActivity
                    .putExtra("videopath", video.getPath())     // ShareActivity
                    .putExtra("videoname", video.getName());
            try {
                Activity a = Robolectric.buildActivity(c, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                ViewGroup content = a.findViewById(android.R.id.content);
                if (!a.isFinishing() && (content == null || content.getChildCount() == 0)) {
                    failed.append(info.name).append(": no layout\n");
                }
                String name = c.getSimpleName();
                if (SHOTS.contains(name)) {
                    long until = System.currentTimeMillis() + 800;       // let the server's data and images land
                    GameShowTestRunner.waitUntil(() -> System.currentTimeMillis() > until);
                    save(a.getWindow().getDecorView(), name);
                }
            } catch (Throwable t) {
                StringWriter w = new StringWriter();
                t.printStackTrace(new PrintWriter(w));
                failed.append(info.name).append(": ").append(w.toString(), 0, Math.min(2000, w.toString().length())).append('\n');
            }
        }
        assertTrue(failed.toString(), failed.length() == 0);
    }

    private static void save(View root, String name) throws Exception {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
