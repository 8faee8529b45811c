package com.ixsatro.gameshow.widget;

import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.view.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issues 4 and 7: the pull-to-refresh list with the app's adapters and header rows, and the image loaders. */
@RunWith(GameShowTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListsAndViewsTest {

    static JsonObject data(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** A new user with count videos, uploaded as the recorder does (one chunk each); returns uid then the vids. */
    static List<Integer> userWithVideos(int count) throws Exception {
        List<Integer> ids = new ArrayList<>();
        int uid = data(post("/user/create_user")).getAsJsonObject("result_data").get("uid").getAsInt();
        ids.add(uid);
        for (int i = 0; i < count; i++) {
            byte[] clip = ("clip " + i + " of user " + uid).getBytes(StandardCharsets.UTF_8);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(clip)) {
                md5.append(String.format("%02x", b));
            }
            post("/video/upload_info", "md5key", md5.toString(), "name", "clip" + i + ".mp4",
                    "size", String.valueOf(clip.length), "uid", String.valueOf(uid), "title", "片段" + i);
            String boundary = "----b" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String[][] fields = {{"md5key", md5.toString()}, {"chunk", "0"}, {"chunks", "1"}, {"uid", String.valueOf(uid)}};
            for (String[] f : fields) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n"
                        + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"clip.mp4\"\r\n"
                    + "Content-Type: video/mp4\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(clip);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port()
                    + "/video/upload_to_location").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toByteArray());
            }
            try (InputStream in = c.getInputStream()) {
                ids.add(Integer.parseInt(data(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .get("result_data").getAsString()));
            }
        }
        return ids;
    }

    private static void scrollToEnd(RefreshableListView list) {
        ListView view = list.getRefreshableView();
        view.setSelection(view.getCount() - 1);
        ShadowLooper.idleMainLooper();
        list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    private static FixedHeaderListView listOf(Activity a) {
        return (FixedHeaderListView) ((FrameLayout) a.findViewById(R.id.content)).getChildAt(0);
    }

    /**
     * A player's videos (VideoAdapter in a FixedHeaderListView with two header rows): the first page comes
     * from doPullRefreshing, scrolling to the end loads the next one, after the last page the list stops
     * asking, and a click on a row opens the video of that row, not of the row two below.
     */
    @Test
    public void videoListPagesAndOpensTheClickedRow() throws Exception {
        List<Integer> ids = userWithVideos(12);
        int uid = ids.get(0);
        Activity screen = Robolectric.buildActivity(PlayerInfoActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        FixedHeaderListView list = listOf(screen);
        ListView view = list.getRefreshableView();
        int headers = view.getHeaderViewsCount();
        assertEquals(2, headers);
        waitUntil(() -> view.getAdapter().getCount() - headers - view.getFooterViewsCount() == 10);

        scrollToEnd(list);
        waitUntil(() -> view.getAdapter().getCount() - headers - view.getFooterViewsCount() == 12);
        waitUntil(() -> !list.isPullLoading());
        scrollToEnd(list);                                     // nothing more: toast, footer says so
        assertEquals(screen.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertFalse(list.hasMoreData());
        scrollToEnd(list);
        assertFalse(list.isPullLoading());
        assertEquals(1, ShadowToast.shownToastCount());        // the list no longer asks

        // newest first: row index 3 is the fourth-newest video, the 9th uploaded
        int position = headers + 3;
        view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getItemIdAtPosition(position));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoInforActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((int) ids.get(12 - 3), next.getIntExtra("id", 0));
        view.performItemClick(view.getAdapter().getView(1, null, view), 1, 0);   // the tab bar row
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static int centre(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** NetworkImageView (the round avatar of a player's page) shows the image the server holds. */
    @Test
    public void avatarLoadsFromTheServer() {
        Activity screen = Robolectric.buildActivity(PlayerInfoActivity.class,
                new Intent().putExtra("uid", 2)).setup().get();
        CircleImageView avatar = screen.findViewById(R.id.user_default_head_img);
        waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()) == 0xffe91e63);   // seed: avatars/2.png
    }
}
