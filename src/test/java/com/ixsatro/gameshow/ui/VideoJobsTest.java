/*
 * Drives the app's video screens under Robolectric against a shared local server, checking both
 * what each screen shows and what the server holds afterwards. Each test builds its own state
 * through server calls (login, newUser, upload, post), opens a screen with open or detail, acts on
 * its views, then uses await to run the main looper until the expected text, toast or server value
 * appears. Every video made by upload is recorded in a static list and deleted by its owner after
 * each test, so a test sees only the seed data plus its own uploads. The lookup helpers find views
 * by shown text or id, not by list position.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.GameShowTestRunner.find;
import static com.ixsatro.gameshow.GameShowTestRunner.login;
import static com.ixsatro.gameshow.GameShowTestRunner.newUser;
import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.dordero.core.utils.PreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.videolan.libvlc.LibVLC;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video jobs driven on the real screens against the replacement server. */
@RunWith(GameShowTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp") // a tall screen: every list row is laid out, as a user would scroll to it
public class VideoJobsTest {

    // ------------------------------------------------------------------ helpers

    private static final List<String[]> uploaded = new java.util.ArrayList<>();

    /** The videos a test uploaded leave the shared server with it (their owner deletes them). */
    @After
    public void deleteUploads() {
        // Entries are {owner uid, vid}, as upload records them; the owner is sent as oid. Clearing
        // afterwards keeps the next test from deleting the same videos again.
        for (String[] u : uploaded) post("/v2_video/del_video", "oid", u[0], "vid", u[1]);
        uploaded.clear();
    }

    /** Uploads a one-chunk video for uid through the server's upload paths; returns its vid. */
    static int upload(String uid, int cid, String title) {
        try {
            // The title plus the nanosecond clock gives the file bytes, so two uploads with the
            // same title still get distinct content and distinct MD5 keys.
            byte[] file = (title + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
            StringBuilder md5 = new StringBuilder();
            // %02x pads each digest byte to two lower-case hex digits, so 0x0a becomes "0a" and
            // the 16-byte digest always yields a 32-character key.
            for (byte b : MessageDigest.getInstance("MD5").digest(file)) md5.append(String.format("%02x", b));
            // The metadata is registered first. The chunk upload below names the same uid and
            // md5key, so it has to come after this call.
            post("/video/upload_info", "md5key", md5.toString(), "name", "v.mp4", "size", "" + file.length,
                    "title", title, "uid", uid, "cid", "" + cid);
            // Bypasses post to send a raw multipart body straight to the server's port; chunk=0
            // with chunks=1 marks the whole file as the single chunk.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port()
                    + "/video/upload_to_location?chunk=0&chunks=1&uid=" + uid + "&md5key=" + md5).openConnection();
            c.setDoOutput(true);
            // The boundary "bb" has to match the delimiters written into the body below.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=bb");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Part header, blank line, file bytes, then the closing "--bb--" delimiter make up one
            // multipart part named file.
            body.write("--bb\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.mp4\"\r\n\r\n".getBytes());
            body.write(file);
            body.write("\r\n--bb--\r\n".getBytes());
            // The body is fully written before the input stream is read. Reading the input stream
            // is what completes the request and exposes the reply.
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toByteArray());
            }
            try (InputStream in = c.getInputStream()) {
                // The reply's result_data is the new vid. It is recorded for cleanup only after it
                // parses, so a failed upload adds nothing to the list.
                int vid = data(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsInt();
                uploaded.add(new String[]{uid, "" + vid});
                return vid;
            }
        } catch (Exception e) {
            // Checked exceptions from hashing, I/O or parsing are rethrown unchecked, so tests
            // need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each reply is a JSON object. Its result_data can be a number (a new id) or an object (a
     * detail or a page), so callers pick the type. Other fields, such as result_code, are read
     * directly where a test needs them.
     */
    static com.google.gson.JsonElement data(String reply) {
        return JsonParser.parseString(reply).getAsJsonObject().get("result_data");
    }

    /**
     * For list endpoints, result_data is an object whose result array holds the rows. The paging
     * test reads count from the same object.
     */
    static JsonArray items(String reply) {
        return data(reply).getAsJsonObject().getAsJsonArray("result");
    }

    /** Runs the main looper, its clock moving on (delayed posts fire), until the condition holds. */
    static void await(BooleanSupplier c) {
        // Each poll advances the main looper's clock by 50 ms, so delayed posts and timers fire.
        // The condition is checked after each idle, so it sees the effects of the messages just
        // run.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return c.getAsBoolean();
        });
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and its first requests are sent before the test acts.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity the given one started last. */
    static Activity follow(Activity from, Class<? extends Activity> type) {
        // The class check fails early if the click started some other screen. The same intent,
        // with its extras, then builds the next screen.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return open(type, i);
    }

    /**
     * The detail screen is chosen by the id extra. Callers act only once the share count label
     * carries its prefix, which these tests treat as the detail having loaded.
     */
    static VideoInforActivity detail(int vid) {
        VideoInforActivity a = open(VideoInforActivity.class, new Intent().putExtra("id", vid));
        TextView shares = a.findViewById(R.id.shareCountTv);
        await(() -> shares.getText().toString().startsWith("分享  "));
        return a;
    }

    /** The shown TextView (not a text field) holding text on the screen, or null. */
    static TextView text(Activity a, String s) {
        // EditTexts are skipped, so text typed into a comment box is not mistaken for a posted
        // comment. isShown skips views in hidden tabs, so tests can check that text has left the
        // screen. contains also matches rows that wrap the words in a prefix, as a reply comment
        // does.
        return (TextView) find(a.getWindow().getDecorView(), v -> v instanceof TextView && !(v instanceof EditText) && v.isShown()
                && ((TextView) v).getText().toString().contains(s));
    }

    static int rows(Activity a) {
        // Only the first ListView in the window is counted. A list with headers or footers has a
        // wrapped adapter, and the wrapped count leaves them out: one header plus 10 videos
        // reports 10. Any other adapter reports 0.
        ListAdapter ad = find(a.getWindow().getDecorView(), ListView.class).getAdapter();
        return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount() : 0;
    }

    /** Scrolls the list of a to its end and lets the scroll come to rest: the pull-up that loads the next page. */
    static void pullUp(Activity a) {
        // Scrolls one list height per step, at most 50 steps, until the last adapter position is
        // visible. That count includes footers, so the footer must come into view.
        ListView l = find(a.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 50 && l.getLastVisiblePosition() < l.getAdapter().getCount() - 1; i++) l.scrollListBy(l.getHeight());
        // Walks up from the list to the PullToRefreshListView around it and hands it an idle
        // scroll state directly. That idle state is what starts the next-page load.
        View p = l;
        while (!(p instanceof PullToRefreshListView)) p = (View) p.getParent();
        ((PullToRefreshListView) p).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The view with this id in the newest shown dialog that has it. */
    static View inDialog(int id) {
        // Searches newest first, because dismissed dialogs stay in the shown list. isShowing then
        // skips a dismissed dialog that still holds the id, such as the comment box from an
        // earlier step.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null && shown.get(i).isShowing()) return v;
        }
        return null;
    }

    static void toast(String expected) {
        // Only the latest toast is compared, and the text must match exactly.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String str(int id) {
        // Tests compare against the app's own string resources, so a wording change in the
        // resources does not break them.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void watchVideoWithGameInfoCommentsAndRelatedTabs() {
        // a guest watches, on Wi-Fi
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED);
        // The Wi-Fi info is registered both as the Wi-Fi network and as the active network, so
        // both kinds of connectivity query report connected Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Video 1 comes from the server's seed data. Its title, author, game and comments are
        // asserted below.
        VideoInforActivity a = detail(1);
        TextView plays = a.findViewById(R.id.plerCountTv);
        assertEquals("五杀集锦", ((TextView) a.findViewById(R.id.video_header_mid_title_tv)).getText().toString());
        assertTrue(plays.getText().toString().startsWith("播放  "));
        assertTrue(((TextView) a.findViewById(R.id.shareCountTv)).getText().toString().startsWith("分享  "));
        await(() -> text(a, "峡谷之巅") != null && text(a, "王者荣耀") != null); // author row, game row
        await(() -> text(a, "太强了") != null && text(a, "回复@莉莉:同感") != null); // comment tab
        // the player loads the video's URL into libvlc (the stand-in decodes nothing)
        com.ixsatro.VPlayerLib.VideoView player = find(a.getWindow().getDecorView(), com.ixsatro.VPlayerLib.VideoView.class);
        // The location field is read by reflection. The cast to Object selects
        // String.valueOf(Object), which turns a still-null field into "null" instead of failing.
        await(() -> String.valueOf((Object) ReflectionHelpers.getField(player, "mLocation")).endsWith("/files/videos/1.mp4"));
        assertNotNull(LibVLC.getExistingInstance());

        // The second tab lists videos of the same game. The third lists the same author's, and the
        // wait below also checks that the second tab's rows are gone.
        a.findViewById(R.id.navigation_bar_2).performClick(); // same game
        await(() -> text(a, "翻车现场合集") != null);
        a.findViewById(R.id.navigation_bar_3).performClick(); // same author
        await(() -> text(a, "打野路线") != null && text(a, "翻车现场合集") == null);
        // Position and id are passed as the list would pass them for that row. The id 2 is what
        // the started intent is expected to carry as its id extra.
        find(a.getWindow().getDecorView(), ListView.class).performItemClick(text(a, "打野路线"), 3, 2);
        await(a::isFinishing); // the player stops, then the screen hands over to the picked video's screen
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void commentOnVideoAndReplyToComment() {
        User me = login();
        // The video belongs to another new user, so the comments below come from the logged-in
        // user, not the owner.
        int vid = upload("" + newUser().getUid(), 1, "comment me");
        VideoInforActivity a = detail(vid);
        a.findViewById(R.id.comment_linear).performClick();
        // The box opened by the comment button is committed empty. Both the toast and an empty
        // comment list on the server must follow.
        inDialog(R.id.comment_commit).performClick(); // nothing typed
        toast(str(R.string.comment_can_not_be_empty));
        assertEquals(0, items(post("/video/get_video_comment", "id", "" + vid)).size());

        ((EditText) inDialog(R.id.comment_edit)).setText("first_word");
        inDialog(R.id.comment_commit).performClick();
        await(() -> text(a, "first_word") != null);
        // With a single comment, index 0 is that comment. Its id is kept so the reply's pid can be
        // checked against it.
        JsonObject first = items(post("/video/get_video_comment", "id", "" + vid)).get(0).getAsJsonObject();
        assertEquals("first_word", first.get("content").getAsString());
        assertEquals(me.getUid(), first.get("uid").getAsInt());

        text(a, "first_word").performClick(); // tap the comment: reply / report sheet
        inDialog(R.id.tv_with_fous).performClick(); // 回复
        ((EditText) inDialog(R.id.comment_edit)).setText("second_word");
        inDialog(R.id.comment_commit).performClick();
        await(() -> text(a, "second_word") != null);
        // Index 0 is taken to be the newest comment, so after the reply it holds the reply rather
        // than the first comment.
        JsonObject reply = items(post("/video/get_video_comment", "id", "" + vid)).get(0).getAsJsonObject();
        assertEquals("second_word", reply.get("content").getAsString());
        assertEquals(first.get("id").getAsInt(), reply.get("pid").getAsInt());
    }

    @Test
    public void likeVideoRepostAndCommentOnceEach() {
        User me = login();
        String other = "" + newUser().getUid();
        int vid = upload(other, 1, "like me");
        // Type 2 attaches the comment to the video. Both comments come from the owner, so the
        // logged-in user has liked neither yet.
        int c1 = data(post("/comment/add_comment", "uid", other, "type", "2", "id", "" + vid, "content", "one_c")).getAsInt();
        int c2 = data(post("/comment/add_comment", "uid", other, "type", "2", "id", "" + vid, "content", "two_c")).getAsInt();
        VideoInforActivity a = detail(vid);
        a.findViewById(R.id.up_linear).performClick();
        await(() -> "1".equals(((TextView) a.findViewById(R.id.up_tv)).getText().toString()));
        // Passing oid makes the detail report praised for that user as well as the total up_count.
        JsonObject d = data(post("/v2_video/detail", "id", "" + vid, "oid", "" + me.getUid())).getAsJsonObject();
        assertEquals(1, d.get("up_count").getAsInt());
        assertEquals(1, d.get("praised").getAsInt());

        await(() -> text(a, "two_c") != null);
        findIn(a, "one_c", R.id.praise_img).performClick();
        // Polls the server until the first comment's like is counted, because the click only sends
        // the request.
        await(() -> commentUps(vid, c1) == 1);
        // the same user liked two_c elsewhere meanwhile: this screen still offers the like, the server answers 1062
        post("/up/add", "from_uid", "" + me.getUid(), "type", "6", "id", "" + c2);
        findIn(a, "two_c", R.id.praise_img).performClick();
        toast(str(R.string.code_1062));
        // The rejected like leaves the count at 1, not 2.
        assertEquals(1, commentUps(vid, c2));

        // The owner reposts the video. The repost screen is opened by fid and must show the
        // reposted video's title.
        int rid = data(post("/reprint/add", "uid", other, "type", "2", "top_id", "" + vid, "content", "rp")).getAsInt();
        ForwordInfoActivity f = open(ForwordInfoActivity.class, new Intent().putExtra("fid", rid));
        await(() -> text(f, "like me") != null);
        f.findViewById(R.id.up_linear).performClick();
        // Both the server's up_count and the screen's counter must reach 1, so neither side alone
        // passes the check.
        await(() -> data(post("/reprint/detail", "id", "" + rid)).getAsJsonObject().get("up_count").getAsInt() == 1);
        await(() -> "1".equals(((TextView) f.findViewById(R.id.up_tv)).getText().toString()));
    }

    /**
     * Returns -1 when the comment is not in the reply, which keeps "absent" apart from "zero
     * likes".
     */
    static int commentUps(int vid, int cid) {
        for (com.google.gson.JsonElement e : items(post("/video/get_video_comment", "id", "" + vid))) {
            if (e.getAsJsonObject().get("id").getAsInt() == cid) return e.getAsJsonObject().get("up_count").getAsInt();
        }
        return -1;
    }

    /**
     * Climbs until the parent is the ListView, giving the row itself, which receives row clicks.
     */
    static View row(View v) {
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    /** The view with id inside the list row that shows text. */
    static View findIn(Activity a, String text, int id) {
        // Climbs from the text to the first ancestor that contains the id. When each row holds one
        // such id, that ancestor is inside the row showing the text.
        View v = text(a, text);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    @Test
    public void repostVideoWithText() {
        User me = login();
        int vid = upload("" + newUser().getUid(), 1, "repost me");
        VideoInforActivity a = detail(vid);
        a.findViewById(R.id.transmit_linear).performClick();
        // The repost screen must be the one the transmit button started; it receives the same
        // intent.
        RepeatActivity r = (RepeatActivity) follow(a, RepeatActivity.class);
        ((com.ixsatro.gameshow.widget.CountEditText) r.findViewById(R.id.repeatEt)).getText().append("worth_a_look");
        r.findViewById(R.id.header_right_send_tv).performClick();
        toast("转发成功");
        // After a successful send, the screen finishes itself.
        assertTrue(r.isFinishing());
        // Type 1 lists the user's posts. Index 0 must be the new repost, carrying the vid, a
        // repost id and the typed text.
        JsonObject mine = items(post("/v2_user/get_user_list", "type", "1", "uid", "" + me.getUid())).get(0).getAsJsonObject();
        assertEquals(vid, mine.get("vid").getAsInt());
        assertTrue(mine.get("rid").getAsInt() > 0);
        assertEquals("worth_a_look", mine.get("content").getAsString());
    }

    @Test
    public void collectVideoThenUncollectInMyCollection() {
        User me = login();
        int vid = upload("" + newUser().getUid(), 2, "keep me");
        VideoInforActivity a = detail(vid);
        // The collect button gives a success toast. The server's collection must then hold exactly
        // this video, with the video's id as top_id.
        a.findViewById(R.id.tv_video_collect).performClick();
        toast(str(R.string.str_collect_success));
        JsonArray favs = items(post("/v2_collect", "oid", "" + me.getUid()));
        assertEquals(1, favs.size());
        assertEquals(vid, favs.get(0).getAsJsonObject().get("top_id").getAsInt());

        MyCollectVideoActivity c = open(MyCollectVideoActivity.class, new Intent());
        await(() -> text(c, "keep me") != null);
        // Clicking the row itself starts the video screen for this vid.
        row(text(c, "keep me")).performClick(); // the row opens the video
        assertEquals(vid, shadowOf(c).getNextStartedActivity().getIntExtra("id", 0));
        // The row's menu button opens a dialog whose cancel-collect entry removes the video.
        findIn(c, "keep me", R.id.ib_pull).performClick();
        inDialog(R.id.cancel_collect).performClick();
        toast(str(R.string.str_cancel_collect_success));
        await(() -> text(c, "keep me") == null);
        assertEquals(0, items(post("/v2_collect", "oid", "" + me.getUid())).size());
    }

    @Test
    public void shareVideoReportsTheShareToServer() {
        login();
        int vid = upload("" + newUser().getUid(), 1, "share me");
        VideoInforActivity a = detail(vid);
        a.findViewById(R.id.tv_share_button).performClick();
        // Picks item 0 of the latest alert dialog, the share panel. The count must rise to 1 on
        // screen and on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // first platform of the share panel
        await(() -> "分享  1".equals(((TextView) a.findViewById(R.id.shareCountTv)).getText().toString()));
        assertEquals(1, data(post("/v2_video/detail", "id", "" + vid)).getAsJsonObject().get("sr_count").getAsInt());
    }

    @Test
    public void reportVideo() {
        login();
        int vid = upload("" + newUser().getUid(), 1, "report me");
        // A report posted directly marks where report ids stand before the screen acts. The final
        // check compares against it.
        int before = data(post("/report/add_report", "uid", "0", "type", "0", "report_id", "" + vid, "report_type", "0")).getAsInt();
        VideoInforActivity a = detail(vid);
        a.findViewById(R.id.video_header_right_img).performClick(); // ⋮
        // The menu is a PopupWindow held by the header view, so its items are searched in its
        // content view, not in the activity's window.
        android.widget.PopupWindow menu = ((com.ixsatro.gameshow.view.VideoHeaderView) a.findViewById(R.id.video_view)).getPlayerHeaderPopupWindow();
        menu.getContentView().findViewById(R.id.tv_report).performClick();
        ReportActivity r = (ReportActivity) follow(a, ReportActivity.class);
        android.widget.RadioButton first = r.findViewById(R.id.rb_trash_sale);
        assertTrue(first.isChecked()); // the reason sent when none is picked
        r.findViewById(R.id.rb_false_info).performClick();
        assertFalse(first.isChecked()); // one reason at a time, across the rows
        ((EditText) r.findViewById(R.id.et_report)).setText("fake");
        r.findViewById(R.id.btn_report).performClick();
        toast("举报成功");
        assertTrue(r.isFinishing());
        // the server holds the app's report: the next report is two after the one made before
        assertEquals(before + 2, data(post("/report/add_report", "uid", "0", "type", "0", "report_id", "" + vid, "report_type", "0")).getAsInt());
    }

    @Test
    public void downloadGameOfVideoWhenSwitchOn() {
        login();
        // The service fetches the module switches into preferences. The test waits until switch 3
        // reads 1, after which the download entry is expected to be visible.
        GameShowService service = Robolectric.buildService(GameShowService.class).create().get();
        service.switchCammand(new Intent().putExtra(GameShowService.COMMAND, GameShowService.GET_ALL_SWITCH));
        await(() -> PreferencesUtils.getInt(service, "module_switch_3") == 1);
        // The game's download count is read before acting, so the final wait can expect exactly
        // one more.
        int downloads = data(post("/v2_game/get_game_info", "cid", "2")).getAsJsonObject().get("download_count").getAsInt();
        int vid = upload("" + newUser().getUid(), 2, "game video");
        VideoInforActivity a = detail(vid);
        a.findViewById(R.id.video_header_right_img).performClick();
        android.widget.PopupWindow menu = ((com.ixsatro.gameshow.view.VideoHeaderView) a.findViewById(R.id.video_view)).getPlayerHeaderPopupWindow();
        View download = menu.getContentView().findViewById(R.id.tv_download_game);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        inDialog(R.id.confirm).performClick();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id is stored per game id, here 2. The manager's request for that id must
        // point at the game's apk path.
        long id = PreferencesUtils.getDownloadID(a, 2);
        // The outer shadowOf gives the manager's recorded request, and the inner one gives that
        // request's URI.
        assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString().endsWith("/files/games/2.apk"));
        await(() -> data(post("/v2_game/get_game_info", "cid", "2")).getAsJsonObject().get("download_count").getAsInt() == downloads + 1);
    }

    @Test
    public void readRepostAndCommentOnIt() {
        User me = login();
        String other = "" + newUser().getUid();
        int vid = upload(other, 1, "reposted one");
        int rid = data(post("/reprint/add", "uid", other, "type", "2", "top_id", "" + vid, "content", "see_this")).getAsInt();
        ForwordInfoActivity f = open(ForwordInfoActivity.class, new Intent().putExtra("fid", rid));
        await(() -> text(f, "see_this") != null && text(f, "reposted one") != null);
        ((EditText) f.findViewById(R.id.comment_edit)).setText("nice_repost");
        // The first comment goes through the send button; the second goes through the keyboard's
        // send action on the same box.
        f.findViewById(R.id.comment_commit).performClick();
        await(() -> text(f, "nice_repost") != null);
        JsonObject c = items(post("/reprint/get_reprint_comment", "id", "" + rid)).get(0).getAsJsonObject();
        assertEquals("nice_repost", c.get("content").getAsString());
        assertEquals(me.getUid(), c.get("uid").getAsInt());
        ((EditText) f.findViewById(R.id.comment_edit)).setText("sent_by_keyboard");
        ((EditText) f.findViewById(R.id.comment_edit)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> text(f, "sent_by_keyboard") != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone screen: pull-up loads only when the rows overflow it
    public void squareWeekHotAndHotVideosPageByPullUp() {
        String other = "" + newUser().getUid();
        // Eleven uploads under game 3 give more than one page of 10 on every listed screen.
        for (int i = 0; i < 11; i++) upload(other, 3, "page filler " + i); // more than one page everywhere
        Object[][] screens = {{SquareVideoActivity.class, "/video/get_plaza_video"},
                {WeekHotVideoActivity.class, "/video/get_week_hot_video"}, {HotVideoActivity.class, "/video/get_hot_video"}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked") Activity a = open((Class<Activity>) s[0], new Intent());
            // limit 0 fetches the first page directly, to compare with what the screen shows.
            // count is the total across pages.
            JsonObject page = data(post((String) s[1], "limit", "0")).getAsJsonObject();
            int total = page.get("count").getAsInt();
            assertTrue(total > 10);
            await(() -> rows(a) == 10);
            String firstTitle = page.getAsJsonArray("result").get(0).getAsJsonObject().get("title").getAsString();
            // The title is searched with each "***" removed, matching how the test expects the row
            // to show it.
            assertNotNull(text(a, firstTitle.replace("***", "")));
            int firstVid = page.getAsJsonArray("result").get(0).getAsJsonObject().get("vid").getAsInt();
            // Clicking the first row with its vid as the id must start the detail screen for that
            // vid.
            find(a.getWindow().getDecorView(), ListView.class).performItemClick(text(a, firstTitle.replace("***", "")), 1, firstVid);
            assertEquals(firstVid, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
            pullUp(a);
            // One pull-up adds at most one page of 10: a total of 14 gives 14 rows, and a total of
            // 25 gives 20.
            await(() -> rows(a) == Math.min(20, total));
        }
    }

    @Test
    public void myPostsAndDeleteMyVideo() {
        User me = login();
        int vid = upload("" + me.getUid(), 1, "my own clip");
        MyVideoActivity m = open(MyVideoActivity.class, new Intent());
        await(() -> text(m, "my own clip") != null);
        findIn(m, "my own clip", R.id.ib_pull).performClick();
        // The row's menu offers delete, which then asks for confirmation before anything is sent.
        inDialog(R.id.tv_delete_video).performClick();
        inDialog(R.id.confirm).performClick();
        toast("视频删除成功");
        // After deletion, the detail request answers with result code 1081 instead of data.
        assertEquals(1081, JsonParser.parseString(post("/v2_video/detail", "id", "" + vid)).getAsJsonObject().get("result_code").getAsInt());
        await(() -> text(m, "my own clip") == null); // the row leaves the list
        // The new user owns only this video, so the list ends up empty.
        assertEquals(0, rows(m));
    }

    @Test
    public void tagPageWithHotNewAndCommentTabs() {
        // The tag page is chosen by the lableId extra. Its first tab must show two of the tag's
        // seed videos and not the unrelated one.
        LablesActivity l = open(LablesActivity.class, new Intent().putExtra("lableId", 2));
        await(() -> "搞笑集锦".equals(((TextView) l.findViewById(R.id.header_mid_title_tv)).getText().toString()));
        await(() -> text(l, "方块世界的搞笑瞬间") != null && text(l, "翻车现场合集") != null && text(l, "五杀集锦") == null);
        l.findViewById(R.id.navigation_bar_2).performClick(); // newest first
        // The second tab must hold exactly 2 rows and still have its tab bar shown.
        await(() -> rows(l) == 2 && l.findViewById(R.id.navigation_bar_2).isShown());
        ListView list = find(l.getWindow().getDecorView(), ListView.class);
        // getItem on the header-wrapped adapter counts headers, so the first video sits at the
        // header count. It must be vid 4.
        assertEquals(4, ((com.ixsatro.gameshow.model.Video) list.getAdapter().getItem(list.getHeaderViewsCount())).getVid());
        // Position is one past the first video. The id 6 is what the started intent must carry.
        list.performItemClick(text(l, "翻车现场合集"), list.getHeaderViewsCount() + 1, 6);
        assertEquals(6, shadowOf(l).getNextStartedActivity().getIntExtra("id", 0));
        l.findViewById(R.id.navigation_bar_3).performClick();
        await(() -> text(l, "方块世界的搞笑瞬间") != null);
    }

    @Test
    public void shakeFindsVideoOrPlayer() {
        login();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen opens, and the screen is then expected to
        // listen to it.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        // Type 1 opens the screen in its video mode. A shake must reveal the result layout, whose
        // first child opens a video screen.
        WobbleActivity w = open(WobbleActivity.class, new Intent().putExtra("type", 1)); // 看视频
        View result = w.findViewById(R.id.content_layout);
        shake(sm, acc);
        await(() -> result.getVisibility() == View.VISIBLE);
        ((ViewGroup) result).getChildAt(0).performClick();
        assertEquals(VideoInforActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());

        w.findViewById(R.id.rb_gril).performClick(); // 找妹子
        // Switching mode hides the previous result until the next shake.
        assertEquals(View.GONE, result.getVisibility());
        shake(sm, acc);
        await(() -> result.getVisibility() == View.VISIBLE);
        ((ViewGroup) result).getChildAt(0).performClick();
        Intent player = shadowOf(w).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), player.getComponent().getClassName());
    }

    /** Two accelerometer readings 100 ms apart with a big change: a shake. */
    static void shake(SensorManager sm, Sensor acc) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, 9.8f}).build());
        // Both the looper clock and the wall clock move 100 ms between readings, so whichever
        // clock the screen uses for timing sees the gap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The second reading jumps by 300 on x and y while z stays the same, a change far larger
        // than the resting reading before it.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{300, 300, 9.8f}).build());
    }
}
