package com.ixsatro.gameshow.widget;

import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dordero.core.LYCore;
import com.dordero.core.RecordConfig;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.MainActivity;
import com.ixsatro.gameshow.ui.RecordVideoListActivity;
import com.ixsatro.gameshow.ui.ReportActivity;
import com.ixsatro.gameshow.ui.SettingActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.ui.WobbleActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

/** Issues 4 and 7: the side menu, share and sign-in stand-ins, the thumbnail cache, and the app's input widgets. */
@RunWith(GameShowTestRunner.class)
public class OutsideAndWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Touches the window where the view is, as a finger would. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MainActivity's side menu: taps reach the screen while it is shut; a swipe opens it; a tap beside it shuts it. */
    @Test
    public void sideMenuOpensClosesAndPassesTouchesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        TextView title = main.findViewById(R.id.header_mid_title_tv);
        tap(main, main.findViewById(R.id.search_img));                 // the 发现 tab, under the menu's layer
        assertEquals("发现", title.getText().toString());
        assertFalse(main.getResideMenu().isOpened());

        long t = SystemClock.uptimeMillis();                           // swipe right from the left edge
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int x = 40; x <= 280; x += 40) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 302, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 280, 302, 0));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(main.getResideMenu().isOpened());
        assertEquals("发现", title.getText().toString());               // the swipe clicked nothing

        View home = main.findViewById(R.id.home_img);                  // shifted right, still on screen
        tap(main, home);
        assertFalse(main.getResideMenu().isOpened());
        assertEquals("发现", title.getText().toString());               // that tap only shut the menu

        main.findViewById(R.id.header_my_center_img).performClick();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(main.getResideMenu().isOpened());
        tap(main, findText(main.getResideMenu(), "设置"));             // the menu's own items take taps
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A share is reported to the video screen's listener, whose follow-up tells the server (share count);
     * the QQ sign-in (its button is hidden in the first commit) answers as cancelled and logs nobody in.
     */
    @Test
    public void shareReachesTheAppAndSignInCancels() throws Exception {
        List<Integer> ids = ListsAndViewsTest.userWithVideos(1);
        int vid = ids.get(1);
        VideoInforActivity video = Robolectric.buildActivity(VideoInforActivity.class,
                new Intent().putExtra("id", vid)).setup().get();
        TextView shares = video.findViewById(R.id.shareCountTv);
        waitUntil(() -> shares.getText().toString().equals("分享  0"));
        video.findViewById(R.id.tv_share_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> shares.getText().toString().equals("分享  1"));
        assertEquals(1, ListsAndViewsTest.data(post("/v2_video/detail", "id", String.valueOf(vid)))
                .getAsJsonObject("result_data").get("sr_count").getAsInt());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        User before = Controller.getInstance(login).getUser();
        login.findViewById(R.id.qqLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertSame(before, Controller.getInstance(login).getUser());
    }

    /** A recording's row in the local video list gets its thumbnail through the ImageSDCardCache. */
    @Test
    public void recordingListShowsTheThumbnail() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // a device's storage
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LYCore.appInitialize(app);
        File dir = new File(RecordConfig.DEFAULT_PATH + app.getPackageName());
        dir.mkdirs();
        File clip = new File(dir, "rec_thumb.mp4");
        Files.write(clip.toPath(), "not really a video".getBytes(StandardCharsets.UTF_8));
        Bitmap frame = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2000000L, frame);   // 2/3 of 3 s, in µs

        Activity screen = Robolectric.buildActivity(RecordVideoListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.video_list);
        waitUntil(() -> list.getChildCount() > 0);
        ImageView thumb = list.getChildAt(0).findViewById(R.id.video_image);
        waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 50);   // the frame at 0.25
        assertTrue(new File(dir, "rec_thumb.jpg").isFile());
    }

    /** WobbleActivity: a small movement of the phone is not a shake; a hard one vibrates and searches. */
    @Test
    public void onlyAHardShakeCounts() throws Exception {
        ActivityController<WobbleActivity> screen = Robolectric.buildActivity(WobbleActivity.class).create();
        WobbleActivity wobble = screen.get();
        SensorManager sensors = (SensorManager) wobble.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));   // the phone's
        screen.start().resume().visible();
        Button prompt = wobble.findViewById(R.id.bt_yao_befor);
        ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        float[][] readings = {{0, 0, 9.8f}, {0.5f, 0.3f, 9.6f}, {0.2f, 0.8f, 9.9f}};
        for (float[] r : readings) {                                   // 100 ms apart: gentle movement
            send(sensors, r);
        }
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(vibrator.isVibrating());
        assertEquals(wobble.getString(R.string.yao_befor_text), prompt.getText().toString());

        send(sensors, new float[] {0, 0, 9.8f});
        send(sensors, new float[] {250, -200, -9.8f});                 // a hard shake, 100 ms on
        assertTrue(vibrator.isVibrating());
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(wobble.getString(R.string.yao_ing_text), prompt.getText().toString());
    }

    /** One accelerometer reading, 100 ms after the last (ShakeListener times readings by the wall clock). */
    private static void send(SensorManager sensors, float[] values) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
    }

    /** The clip range of the share screen keeps its ends the set span apart, whichever end is dragged. */
    @Test
    public void clipRangeKeepsItsMinimumSpan() {
        SeekBarPressure bar = new SeekBarPressure(app);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1012, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1012, 60);                                   // track 1000 px: 60 ms per px
        double[] got = new double[2];
        bar.setOnSeekBarChangeListener((b, low, high, lowPos, highPos, max, min) -> {
            got[0] = low;
            got[1] = high;
        });
        bar.setMin(0);
        bar.setMax(60000);
        bar.setProgressHigh(60000);
        bar.setDuration(10000);                                       // ShareActivity's CUT_MIN_SEC
        drag(bar, 1006, 50);                                          // end dragged far left
        assertEquals(10000, got[1], 0.001);
        drag(bar, 6, 1000);                                           // start dragged past the end
        assertEquals(0, got[0], 0.001);                               // the start could not pass end - span
        drag(bar, 506, 506);                                          // end back to the middle: 30 s
        drag(bar, 6, 480);                                            // start as close as it may come
        assertEquals(20000, got[0], 60);
        assertTrue(got[1] - got[0] >= 10000 - 0.001);
    }

    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 30, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 30, 0));
    }

    /** The report reasons sit in rows of one MyRadioGroup: checking one in another row unchecks the first. */
    @Test
    public void reportReasonsKeepOneChecked() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        MyRadioGroup group = report.findViewById(R.id.rg_report);
        RadioButton spam = report.findViewById(R.id.rb_trash_sale);
        RadioButton other = report.findViewById(R.id.rb_other);
        RadioButton fake = report.findViewById(R.id.rb_false_info);
        spam.performClick();
        other.performClick();
        assertFalse(spam.isChecked());
        fake.performClick();
        assertTrue(fake.isChecked() && !other.isChecked() && !spam.isChecked());
        assertEquals(R.id.rb_false_info, group.getCheckedRadioButtonId());
    }
}
