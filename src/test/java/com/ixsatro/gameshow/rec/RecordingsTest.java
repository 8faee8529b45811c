/*
 * Drives the recordings list, the chunked upload through LYCore's share manager and the clip-range
 * bar under Robolectric, using files written into the recording folder and server answers read
 * back with post. recording() and network() are the shared setup: the first writes seeded random
 * bytes, so a name and size always give the same content and MD5, and the second swaps the active
 * network and broadcasts the change. The upload tests follow each video's status in the share
 * manager by MD5 and check the server's chunk list. holding() blocks the upload inside a progress
 * callback so that a test can change the network mid-upload.
 */
package com.ixsatro.gameshow.rec;

import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.core.LYCore;
import com.dordero.core.RecordConfig;
import com.dordero.core.ShareType;
import com.dordero.core.UploadService;
import com.dordero.core.share.DBShareMap;
import com.dordero.core.share.ShareFileInfo;
import com.dordero.core.utils.MD5Utils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.ui.RecordVideoListActivity;
import com.ixsatro.gameshow.ui.ShareActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.widget.SeekBarPressure;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The local recordings, their upload to the server, pausing and resuming it. */
@RunWith(GameShowTestRunner.class)
public class RecordingsTest {

    /**
     * Seeding Random with the name's hash makes the bytes, and so the MD5 the upload tests key on,
     * depend only on name and size; the modification time is what tells the listing test's older
     * file from the newer one.
     */
    static File recording(String name, int size, long modified) throws Exception {
        // The folder is RecordConfig.DEFAULT_PATH followed directly by the package name; mkdirs
        // creates it if it is absent, and its result is ignored when the folder already exists.
        File dir = new File(RecordConfig.DEFAULT_PATH + RuntimeEnvironment.getApplication().getPackageName());
        dir.mkdirs();
        byte[] data = new byte[size];
        new Random(name.hashCode()).nextBytes(data);
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        f.setLastModified(modified);
        return f;
    }

    /**
     * The connected network of the given ConnectivityManager type is made active before
     * CONNECTIVITY_ACTION is broadcast, so a receiver that reads the active network on that
     * broadcast already sees the new one.
     */
    static void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Recordings in the folder are listed newest first with thumbnails, renamed, played and deleted. */
    @Test
    public void listRenameAndDeleteRecordings() throws Exception {
        Rec.startCore();
        // The two recordings are about 115 days apart in modification time; the listing must put
        // the later one at position 0.
        File older = recording("2016-01-01_10-00-00.mp4", 5000, 1_450_000_000_000L);
        File newer = recording("2016-01-02_10-00-00.mp4", 6000, 1_460_000_000_000L);
        File stray = new File(older.getParent(), "cut.mpx"); // left over: removed by the listing
        Files.write(stray.toPath(), new byte[] {1});
        for (File f : new File[] {older, newer}) {
            // The shadow retriever answers only for paths registered here: a 3000 ms duration,
            // which the row shows as 00:03, and a frame at 2,000,000 µs (2 s) that serves as the
            // thumbnail.
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), 2_000_000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }

        Activity list = Robolectric.buildActivity(RecordVideoListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.video_list);
        // The adapter fills in asynchronously, so the test waits for both recordings; by then the
        // stray file must already be gone.
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
        assertFalse(stray.exists());
        // getView with a null convertView inflates a fresh row for position 0, the newest file.
        View first = view.getAdapter().getView(0, null, view);
        assertEquals(newer.getName(), ((TextView) first.findViewById(R.id.video_name)).getText().toString());
        assertEquals("分享", ((Button) first.findViewById(R.id.share_btn)).getText().toString());
        ImageView thumb = first.findViewById(R.id.video_image);
        waitUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
        waitUntil(() -> "00:03".equals(((TextView) first.findViewById(R.id.video_duration)).getText().toString()));

        // Renaming keeps the extension: the input becomes 决赛.mp4 in the same folder, and the old
        // name no longer exists.
        first.findViewById(R.id.rename_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_dialog_input_edit)).setText("决赛");
        rename.findViewById(R.id.rename_dialog_confirm_btn).performClick();
        waitUntil(() -> "重命名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(newer.getParent(), "决赛.mp4").exists());
        assertFalse(newer.exists());

        // The row was inflated before the rename, yet its play button must open the renamed file,
        // as the data path check shows.
        first.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().getPath().endsWith("决赛.mp4"));

        // Position 1 is the older recording; after the dialog's confirm the file is removed and
        // the adapter count drops from 2 to 1.
        View second = view.getAdapter().getView(1, null, view);
        second.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_dialog_confirm_btn).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(older.exists());
        assertEquals(1, view.getAdapter().getCount());
    }

    /**
     * Publishing uploads the file in chunks; losing Wi-Fi pauses it (UploadService), getting
     * it back resumes it from the chunks the server has; the whole file arrives and is listed.
     */
    @Test
    public void publishPauseOnNetworkChangeAndResume() throws Exception {
        Application app = Rec.startCore();
        // The uid of the logged-in user later selects this user's videos on the server.
        int uid = GameShowTestRunner.login().getUid();
        network(ConnectivityManager.TYPE_WIFI);
        // The service is created before the upload starts, so it exists when the network changes
        // below.
        Robolectric.buildService(UploadService.class).create();
        // 40 × 32768 + 1000 = 1,311,720 bytes: 40 full 32768-byte blocks and a 1000-byte tail,
        // which is 41 pieces at that size, so done < 41 below means the upload stopped short.
        File video = recording("2016-03-03_20-00-00.mp4", 40 * 32768 + 1000, System.currentTimeMillis());
        String md5 = MD5Utils.getFileMd5(video);

        // The latch lets the listener block the upload on its first positive progress until the
        // test has switched to mobile, so the pause falls mid-upload.
        CountDownLatch hold = new CountDownLatch(1);
        List<Float> progress = new CopyOnWriteArrayList<>();
        LYCore.getShareManager().addShareListener(holding(progress, hold));

        // Only videopath and videoname are passed; the title field must show the name without its
        // .mp4 extension.
        Activity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("videopath", video.getPath()).putExtra("videoname", video.getName())).setup().get();
        assertEquals("2016-03-03_20-00-00", ((EditText) share.findViewById(R.id.vadio_title_edit)).getText().toString());
        ((EditText) share.findViewById(R.id.vadio_title_edit)).setText("五杀集锦");
        ((EditText) share.findViewById(R.id.vadio_description_edit)).setText("最后一波");
        // choose_game starts a picker for a result, and the test answers it directly with game id
        // 3, which later appears as cid 3 in the server's record.
        share.findViewById(R.id.choose_game).performClick();
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", 3).putExtra("name", "部落冲突"));
        ((android.widget.CheckBox) share.findViewById(R.id.share_protocol)).setChecked(true);
        share.findViewById(R.id.ysx_update).performClick();

        // Once a positive progress is recorded, the listener is sitting in hold.await, so the
        // upload cannot advance.
        waitUntil(() -> progress.stream().anyMatch(p -> p > 0));
        network(ConnectivityManager.TYPE_MOBILE); // Wi-Fi lost, no upload allowed on mobile
        // The latch is released only after the switch to mobile, so the upload resumes while
        // mobile is the active network.
        hold.countDown();
        waitUntil(() -> LYCore.getShareManager().getVideoStatus(md5) == ShareType.PAUSE.value());
        waitUntil(() -> "已成功取消上传".equals(ShadowToast.getTextOfLatestToast()));
        // upload_info lists the received chunk indexes in a JSON array; splitting its contents on
        // commas counts them, e.g. ["0","1","2"] gives 3, which must lie between 1 and 40.
        String info = post("/video/upload_info", "md5key", md5);
        Matcher chunks = Pattern.compile("\"chunks\":\\[([^\\]]*)\\]").matcher(info);
        assertTrue(info, chunks.find());
        int done = chunks.group(1).split(",").length;
        assertTrue(info, done > 0 && done < 41);

        // Progress is cleared so that its first entry after Wi-Fi returns is the resumed starting
        // point; with done = 10 the expected first value is 10 × 100 / 42 ≈ 23.81.
        progress.clear();
        network(ConnectivityManager.TYPE_WIFI);
        waitUntil(() -> LYCore.getShareManager().getVideoStatus(md5) == ShareType.FINISH.value());
        assertEquals(done * 100f / 42, progress.get(0), 0.01f); // resumed from the chunks already there

        // The published record must carry the typed title and the picked game id, and its
        // video_url must serve bytes identical to the local file, so the resumed chunks were
        // joined in order.
        String mine = post("/video/get_user_video", "uid", String.valueOf(uid));
        assertTrue(mine, mine.contains("\"title\":\"五杀集锦\"") && mine.contains("\"cid\":3"));
        Matcher url = Pattern.compile("\"video_url\":\"([^\"]+)\"").matcher(mine);
        assertTrue(url.find());
        try (InputStream in = new URL(url.group(1)).openStream()) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }

        // Opened again from the list: the upload is shown done, and the video can be played.
        Activity again = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("videopath", video.getPath())).setup().get();
        // Opened with only videopath, the screen shows the finished upload's stored title in
        // vadio_title_tv rather than in the edit field.
        assertEquals("五杀集锦", ((TextView) again.findViewById(R.id.vadio_title_tv)).getText().toString());
        again.findViewById(R.id.play_video_btn).performClick();
        assertEquals(VideoInforActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Rules of the upload through the library's front: the upload state is kept in the database. An
     * upload cut off by the end of the process (left at STARTUPLOAD) is taken up by the next start's
     * ShareManager and resumed by UploadService when uploading on mobile is allowed, and a file of
     * whole chunks arrives whole; one the user paused (PAUSE) waits for the user.
     */
    @Test
    public void cutOffUploadResumesAtNextStart() throws Exception {
        Application app = Rec.startCore();
        // 24 × 32768 = 786,432 bytes is exactly 24 whole blocks, so the server's chunk list must
        // run from "0" to "23".
        File cut = recording("2016-04-04_21-00-00.mp4", 24 * 32768, System.currentTimeMillis());
        File paused = recording("2016-04-04_22-00-00.mp4", 1000, System.currentTimeMillis());
        // Rows are keyed by MD5, the same key getVideoStatus and isUploading take below.
        DBShareMap db = new DBShareMap(app.getFilesDir() + File.separator + ".DB3");
        for (File f : new File[] {cut, paused}) {
            ShareFileInfo info = new ShareFileInfo();
            info.setVideoPath(f.getPath());
            info.setFileName(f.getName());
            info.setMD5(MD5Utils.getFileMd5(f));
            info.setTitle("重启续传");
            // cut is stored as STARTUPLOAD, the state an upload is left in when the process ends,
            // and paused as PAUSE.
            info.setStatus((f == cut ? ShareType.STARTUPLOAD : ShareType.PAUSE).value());
            db.insertOrUpdate(info.getMD5(), info);
        }

        Rec.startCore(); // the app starts again
        // Mobile uploads are allowed before the service is created; network() is not called in
        // this test, so the resume cannot depend on a Wi-Fi change.
        PreferencesUtils.setNotWifiCanUpload(app, true);
        Robolectric.buildService(UploadService.class).create(); // on mobile, now allowed
        String md5 = MD5Utils.getFileMd5(cut);
        waitUntil(() -> LYCore.getShareManager().getVideoStatus(md5) == ShareType.FINISH.value());
        String info = post("/video/upload_info", "md5key", md5);
        // The chunk list must begin with "0" and end with "23", and vid must be nonzero, so the
        // upload ran from the first chunk to the last and the server created the video.
        assertTrue(info, info.contains("\"chunks\":[\"0\",") && info.contains(",\"23\"]") && info.matches(".*\"vid\":[1-9].*"));
        // The PAUSE row is left as it was and is not queued: the restart resumed the cut-off
        // upload but not the paused one.
        assertEquals(ShareType.PAUSE.value(), LYCore.getShareManager().getVideoStatus(MD5Utils.getFileMd5(paused)));
        assertFalse(LYCore.getShareManager().isUploading(MD5Utils.getFileMd5(paused)));
    }

    /** Records the progress and holds the upload after its first chunks until hold is released. */
    static Listener holding(List<Float> progress, CountDownLatch hold) {
        // Every progress value is recorded. On the first positive one the callback blocks its
        // caller's thread for up to 10 s on the latch, and once the latch is at zero later calls
        // pass at once. A timeout is not an error: await's boolean result is ignored and the
        // upload goes on.
        return new Listener() {
            @Override
            public void onUploadProgress(String videoId, float p) {
                progress.add(p);
                if (p > 0) {
                    try {
                        hold.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Interruption becomes an AssertionError rather than being swallowed.
                        throw new AssertionError(e);
                    }
                }
            }
        };
    }

    /** A listener that ignores every event but those a test overrides. */
    static class Listener implements LYCore.Sharer.SharerListener {
        /**
         * The empty bodies let a test override only the callbacks it needs, as holding does with
         * onUploadProgress.
         */
        @Override public void onUploadPreparing(String videoId) { }
        @Override public void onUploadPrepared(String videoId, String shareUrl) { }
        @Override public void onUploadStarted(String videoId) { }
        @Override public void onUploadProgress(String videoId, float progress) { }
        @Override public void onUploadPaused(String videoId) { }
        @Override public void onUploadFailed(String videoId, int errorCode, String message) { }
        @Override public void onUploadCompleted(String videoId) { }
    }

    /** The clip range of the share screen keeps its ends the set span apart, whichever end is dragged. */
    @Test
    public void clipRangeKeepsItsMinimumSpan() {
        // The bar is built without attributes and laid out by hand, so the test controls its pixel
        // geometry.
        SeekBarPressure bar = new SeekBarPressure(RuntimeEnvironment.getApplication(), null);
        // A 1012 px width leaves the 1000 px track between x = 6 (value 0) and x = 1006 (value
        // 60000), the points the drags grab the thumbs at.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1012, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1012, 60);                                   // track 1000 px: 60 ms per px
        double[] got = new double[2];
        // The listener keeps only the latest low and high values, so each assertion reads the
        // result of the most recent drag.
        bar.setOnSeekBarChangeListener((b, low, high, lowPos, highPos, max, min) -> {
            got[0] = low;
            got[1] = high;
        });
        // Min, max and the high end are set before the span, so the range starts at 0–60000 ms
        // with a required gap of 10000 ms.
        bar.setMin(0);
        bar.setMax(60000);
        bar.setProgressHigh(60000);
        bar.setDuration(10000);                                       // ShareActivity's CUT_MIN_SEC
        drag(bar, 1006, 50);                                          // end dragged far left
        // x = 50 would be about (50 − 6) × 60 = 2640 ms, but the span holds the end at 0 + 10000.
        assertEquals(10000, got[1], 0.001);
        // With the end at 10000 the start may be at most 0, so dragging it toward x = 1000 leaves
        // it at 0.
        drag(bar, 6, 1000);                                           // start dragged past the end
        assertEquals(0, got[0], 0.001);                               // the start could not pass end - span
        drag(bar, 506, 506);                                          // end back to the middle: 30 s
        drag(bar, 6, 480);                                            // start as close as it may come
        // x = 480 maps to (480 − 6) × 60 = 28440 ms, which is past end − span = 30000 − 10000 =
        // 20000, so the start stops at 20000; the tolerance of 60 allows one pixel.
        assertEquals(20000, got[0], 60);
        assertTrue(got[1] - got[0] >= 10000 - 0.001);
    }

    /**
     * Sends DOWN at from, one MOVE to to and UP at to, 10 ms apart and all at y = 30, the middle
     * of the 60 px bar.
     */
    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 30, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 30, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 30, 0));
    }
}
