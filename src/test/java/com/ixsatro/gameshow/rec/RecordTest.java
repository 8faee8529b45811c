package com.ixsatro.gameshow.rec;

import static com.ixsatro.gameshow.GameShowTestRunner.find;
import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.core.AppRecorder;
import com.dordero.core.LYCore;
import com.dordero.core.LiveToolBar;
import com.dordero.core.RecordConfig;
import com.dordero.core.RecorderService;
import com.dordero.core.RecorderToolBar;
import com.dordero.core.utils.ShellUtils;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.ui.LiveInfoActivity;
import com.ixsatro.gameshow.ui.RecActivity;
import com.ixsatro.gameshow.ui.RootToolsActivity;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Recording and live run up to the device's screen capture and libluyou.so. */
@RunWith(GameShowTestRunner.class)
public class RecordTest {

    /** From the desktop shortcut to where the native recorder is needed. */
    @Test
    public void recordScreenStopsAtTheMissingLibrary() {
        Rec.startCore();
        Robolectric.buildService(RecorderService.class).create();
        Activity rec = Robolectric.buildActivity(RecActivity.class, new Intent("com.ixsatro.gameshow.REC")).setup().get();
        // On open the screen-capture permission is asked for; the user grants it.
        Intent ask = shadowOf(rec).getNextStartedActivityForResult().intent;
        shadowOf(rec).receiveResult(ask, Activity.RESULT_OK, new Intent());

        rec.findViewById(R.id.hengpingBt).performClick();
        assertEquals(270, RecordConfig.getConfig(rec).rotate);
        assertTrue(shadowOf(rec).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // libluyou.so is the device's: the recorder reports LOAD_LIB_FAILED and the toolbar stays hidden.
        assertEquals(-6, LYCore.Recorder.isSupported());
        assertFalse(RecorderToolBar.getInstance(rec).isShown());
        // The toolbar's start button (LYCore.Recorder.startRecording) fails with the service's own message.
        assertFalse(LYCore.Recorder.startRecording());
        waitUntil(() -> "录制失败".equals(ShadowToast.getTextOfLatestToast()));
        rec.findViewById(R.id.stopBt).performClick();
        assertFalse(LYCore.Recorder.isRecording());
    }

    /** The recorder's shell commands give back their output and their error text, however much of it. */
    @Test
    public void shellCommandReturnsLongErrorTextAndItsOutput() throws Exception {
        ShellUtils.CommandResult r = CompletableFuture.supplyAsync(
                () -> ShellUtils.execCommand("yes error | head -n 20000 >&2; echo done", false, true)).get(20, TimeUnit.SECONDS);
        assertEquals(0, r.result);
        assertEquals("done\r\n", r.successMsg);
        assertEquals(20000 * "error\r\n".length(), r.errorMsg.length());
    }

    /** The root tools come from the server; the download button opens the tool's link. */
    @Test
    public void rootToolsListedFromServer() {
        Activity tools = Robolectric.buildActivity(RootToolsActivity.class).setup().get();
        ListView list = find(tools.getWindow().getDecorView(), ListView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the list opens its header after 200 ms
        waitUntil(() -> list.getAdapter() != null && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        android.widget.ListAdapter a = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View row = a.getView(0, null, list);
        assertEquals("一键Root", ((TextView) row.findViewById(R.id.tool_name)).getText().toString());
        row.findViewById(R.id.download_btn).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("/files/tools/root.apk"));
    }

    /** The anchor's room is loaded, edited and saved on the server; the stream needs the device. */
    @Test
    public void liveRoomSetUpAndPushToken() {
        Rec.login(1, "峡谷之巅", "13800000001", 101);
        Rec.startCore();
        Activity rec = Robolectric.buildActivity(RecActivity.class).setup().get();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.liveBt).getVisibility());
        rec.findViewById(R.id.liveBt).performClick();
        Intent next = shadowOf(rec).getNextStartedActivity();
        assertEquals(LiveInfoActivity.class.getName(), next.getComponent().getClassName());

        Activity live = Robolectric.buildActivity(LiveInfoActivity.class, next).setup().get();
        EditText title = live.findViewById(R.id.fangjian_title_edit);
        waitUntil(() -> title.getText().length() > 0);
        title.setText("今晚上分");
        live.findViewById(R.id.liveBt).performClick();
        waitUntil(() -> "请选择游戏".equals(ShadowToast.getTextOfLatestToast()));
        live.findViewById(R.id.choose_play_edit).performClick();
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", 1).putExtra("name", "王者荣耀"));
        live.findViewById(R.id.hengping_bt).performClick();
        live.findViewById(R.id.liveBt).performClick();
        waitUntil(live::isFinishing);
        String room = post("/anchor/get_anchor_house", "anchor_id", "101");
        assertTrue(room, room.contains("\"name\":\"今晚上分\"") && room.contains("\"cid\":1") && room.contains("\"orientation\":3"));
        assertEquals(270, RecordConfig.getConfig(live).rotate);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(LiveToolBar.getInstance(rec).isShown());

        // The live float view's start (LYCore.Recorder.startLive) stops at the missing library.
        assertFalse(LYCore.Recorder.startLive(101));
        // The native side would then ask for the push token of the anchor it was given.
        ReflectionHelpers.setStaticField(AppRecorder.class, "anchorId", 101);
        assertTrue(AppRecorder.getRtmpURL().matches("rtmp://127\\.0\\.0\\.1:1935/live/101\\?token=\\w+"));
        assertEquals("", AppRecorder.getRtmpURL());
    }
}
