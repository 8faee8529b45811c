/*
 * Drives the app's game, player, search, game-picker and message screens under Robolectric against
 * the test server, checking both what the screens show and, through direct post calls to the
 * server's endpoints, what they stored. Each test builds activities with Robolectric, lets their
 * main-looper work run through await until a condition on the views holds, then acts as a user
 * would by clicking views, list rows, popup items and dialog buttons. The private helpers read the
 * ListView that find returns, skipping header rows so the items line up with the adapter's data.
 * Tests that need a user call login first, and the server state they change (follows, comments,
 * download counts) is what later screens in the same test read back.
 */
package com.ixsatro.gameshow;

import static com.ixsatro.gameshow.GameShowTestRunner.find;
import static com.ixsatro.gameshow.GameShowTestRunner.login;
import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.HotSreachKey;
import com.ixsatro.gameshow.model.Info;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.ui.HotGameActivity;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.MyFriendsActivity;
import com.ixsatro.gameshow.ui.MyGamesActivity;
import com.ixsatro.gameshow.ui.MyNewsActivity;
import com.ixsatro.gameshow.ui.SearchActivity;
import com.ixsatro.gameshow.ui.SelectGameActivity;
import com.ixsatro.gameshow.ui.SuperiorPlayerActivity;
import com.ixsatro.gameshow.view.GameHeaderView;
import com.ixsatro.gameshow.widget.WithFousButton;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsatro.gameshow.adapter.CommentAdapter;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.ui.GamesActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.widget.CommentLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Games, players, search and messages, driven through the app's screens against the server. */
@RunWith(GameShowTestRunner.class)
public class GamesPlayersTest {

    /**
     * Idles the main looper first, so a toast posted by a pending callback is shown before the
     * latest toast is read; without it an earlier toast's text could come back.
     */
    private static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the screen's delayed posts run (the list's refresh starts 200 ms after it is asked for) until cond holds. */
    private static void await(BooleanSupplier cond) {
        // Each poll advances the main looper's clock by 20 ms and runs whatever became due, while
        // waitUntil decides how long to keep polling; e.g. a refresh posted 200 ms ahead runs on
        // about the tenth poll.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    /** The rows' data of the screen's list (headers left out). */
    private static List<Object> rows(Activity a) {
        // The loop starts after the header rows and stops before the footer rows, because the
        // adapter counts both in its positions; e.g. one header, two data items and one footer
        // give a count of 4, and i runs over 1 and 2 only.
        ListView l = find(a.getWindow().getDecorView(), ListView.class);
        List<Object> out = new ArrayList<>();
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            out.add(l.getAdapter().getItem(i));
        }
        return out;
    }

    /**
     * Casts every row to Video, so it only fits a list that is showing videos; a User or Game row
     * would throw ClassCastException.
     */
    private static List<Integer> vids(Activity a) {
        List<Integer> out = new ArrayList<>();
        for (Object o : rows(a)) out.add(((Video) o).getVid());
        return out;
    }

    /** Taps the first row whose data passes the test, as the list's click would. */
    private static void tapRow(Activity a, java.util.function.Predicate<Object> which) {
        // Unlike rows, this loop runs to the adapter's end, so footer items are tested too. The
        // row view is built fresh by getView and passed with its adapter position, which still
        // counts the headers, and its item id, as the list's item click listener would receive
        // them.
        ListView l = find(a.getWindow().getDecorView(), ListView.class);
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++) {
            if (which.test(l.getAdapter().getItem(i))) {
                l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getAdapter().getItemId(i));
                return;
            }
        }
        // Reached only when no row passed the predicate, so a wrong predicate fails the test here
        // instead of tapping nothing.
        throw new AssertionError("no such row");
    }

    /**
     * Returns the popup most recently shown anywhere in the application, so it has to be read
     * right after the click that opens the menu.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The tests pass the navigation_bar ids here to switch a screen's tab by clicking it.
     */
    private static void tab(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Fetches a game's info as raw JSON text straight from the server, with viewer sent as oid;
     * tests pass 0 for no viewer, or the logged-in uid to see that user's follow state.
     */
    private static String game(int cid, int viewer) {
        return post("/v2_game/get_game_info", "cid", String.valueOf(cid), "oid", String.valueOf(viewer));
    }

    @Test
    public void gamePageShowsDetailsDescriptionSortedVideosAndPlayers() throws Exception {
        // setup runs the activity through create, start and resume, so its first loads are already
        // under way when await starts polling.
        GamesActivity a = Robolectric.buildActivity(GamesActivity.class, new Intent().putExtra("gameId", 2)).setup().get();
        await(() -> !rows(a).isEmpty());
        assertEquals("我的世界", ((TextView) a.findViewById(R.id.tv_game_name)).getText().toString());
        // Two videos are counted, and the default order puts the newest first, so the ids come out
        // as 3 then 4.
        assertEquals("视频 2", ((TextView) a.findViewById(R.id.tv_video_count)).getText().toString());
        assertEquals(Arrays.asList(3, 4), vids(a)); // newest first
        // header sort menu: 播放量 (most played first)
        a.findViewById(R.id.iv_sort).performClick();
        // The same PopupWindow object is clicked again after the header menu is opened a second
        // time, so the header's menu is expected to be reused rather than rebuilt.
        PopupWindow menu = popup();
        menu.getContentView().findViewById(R.id.tv_play_number).performClick();
        await(() -> vids(a).equals(Arrays.asList(4, 3)));
        a.findViewById(R.id.iv_sort).performClick();
        menu.getContentView().findViewById(R.id.tv_sort_timer).performClick();
        await(() -> vids(a).equals(Arrays.asList(3, 4)));
        // the screen's own sort menu
        a.findViewById(R.id.img_sort).performClick();
        // For the screen's own sort menu, popup() is read afresh after each open instead of
        // reusing one reference.
        popup().getContentView().findViewById(R.id.tv_play_number).performClick();
        await(() -> vids(a).equals(Arrays.asList(4, 3)));
        a.findViewById(R.id.img_sort).performClick();
        popup().getContentView().findViewById(R.id.tv_sort_timer).performClick();
        await(() -> vids(a).equals(Arrays.asList(3, 4)));
        // description tab: the game's page
        tab(a, R.id.navigation_bar_1);
        // On the description tab the first non-header row is a WebView; its last loaded URL is cut
        // at "/wap/" and fetched from the test server to check that the page carries the game's
        // description.
        ListView l = find(a.getWindow().getDecorView(), ListView.class);
        WebView page = (WebView) l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(post(url.substring(url.indexOf("/wap/"))).contains("自由创造的沙盒游戏"));
        // players tab: the users with videos in the game
        tab(a, R.id.navigation_bar_3);
        // Waiting for both the size and the User type avoids reading leftover video rows while the
        // players tab is still loading.
        await(() -> rows(a).size() == 1 && rows(a).get(0) instanceof User);
        assertEquals("莉莉", ((User) rows(a).get(0)).getNick());
        tapRow(a, r -> true);
        // getNextStartedActivity returns the intent Robolectric recorded for the tap instead of
        // launching the player screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void commentOnGameAndReply() throws Exception {
        User me = login();
        GamesActivity a = Robolectric.buildActivity(GamesActivity.class, new Intent().putExtra("gameId", 3)).setup().get();
        tab(a, R.id.navigation_bar_4);
        CommentLayout bar = a.findViewById(R.id.comment);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Appending the uid makes the text unique to this user, so the match below finds this
        // comment rather than an earlier one with the same words.
        String text = "塔防好难 " + me.getUid();
        bar.getCommentEdit().setText(text);
        bar.findViewById(R.id.comment_commit).performClick();
        // Comment rows are wrapped in CommentAdapter.Data; only wrappers with isComment true are
        // cast to Comment and compared by content.
        await(() -> rows(a).stream().anyMatch(r -> r instanceof CommentAdapter.Data && ((CommentAdapter.Data<?>) r).isComment()
                && text.equals(((Comment) ((CommentAdapter.Data<?>) r).data).getContent())));
        // reply to it: tap the row, 回复 in the dialog, type, send
        tapRow(a, r -> r instanceof CommentAdapter.Data && ((CommentAdapter.Data<?>) r).isComment()
                && text.equals(((Comment) ((CommentAdapter.Data<?>) r).data).getContent()));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_with_fous).performClick();
        // Choosing reply in the row's dialog puts the bar into reply mode, shown by a hint naming
        // the comment's author, here the user themself.
        assertEquals("回复@" + me.getNick() + ":", bar.getCommentEdit().getHint().toString());
        bar.getCommentEdit().setText("自己回复 " + me.getUid());
        bar.findViewById(R.id.comment_commit).performClick();
        await(() -> rows(a).stream().anyMatch(r -> r instanceof CommentAdapter.Data && ((CommentAdapter.Data<?>) r).isComment()
                && ("自己回复 " + me.getUid()).equals(((Comment) ((CommentAdapter.Data<?>) r).data).getContent())));
        // The stored reply must carry a pid: the regex needs digits after "pid" followed directly
        // by this user's uid in the server's game list JSON, so it relies on that field order.
        assertTrue(post("/v2_game/get_game_list", "type", "3", "cid", "3", "oid", "0").matches(".*\"pid\":(\\d+),\"uid\":" + me.getUid() + ".*"));
    }

    /**
     * Presses the confirm button of the latest dialog, so it must follow the click that shows a
     * confirmation.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /**
     * Builds a fresh view for the first matching row through getView with no view to reuse, and
     * fails the test when no row matches.
     */
    private static View rowView(Activity a, java.util.function.Predicate<Object> which) {
        ListView l = find(a.getWindow().getDecorView(), ListView.class);
        for (int i = l.getHeaderViewsCount(); i < l.getAdapter().getCount(); i++) {
            if (which.test(l.getAdapter().getItem(i))) return l.getAdapter().getView(i, null, l);
        }
        throw new AssertionError("no such row");
    }

    /**
     * The instanceof check guards the cast, so rows of other types simply don't match.
     */
    private static boolean isGame(Object r, int id) {
        return r instanceof Game && ((Game) r).getId() == id;
    }

    @Test
    public void followGameShowsInMyGamesAndHotGamesThenUnfollow() throws Exception {
        User me = login();
        String uid = String.valueOf(me.getUid());
        GamesActivity a = Robolectric.buildActivity(GamesActivity.class, new Intent().putExtra("gameId", 3)).setup().get();
        // Waiting for the game's name makes sure the header is bound before its follow button is
        // looked up.
        await(() -> "部落冲突".equals(((TextView) a.findViewById(R.id.tv_game_name)).getText().toString()));
        // The attentionBt id also appears on game rows, as the hot games check below shows, so the
        // search is scoped to the GameHeaderView.
        WithFousButton follow = find(a.findViewById(R.id.tv_game_name).getRootView(), GameHeaderView.class).findViewById(R.id.attentionBt);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // State 1 is what the button shows after a follow, matched by focus_game_state 1 in the
        // server's info for this viewer.
        await(() -> follow.getCurrentState() == 1);
        assertTrue(game(3, me.getUid()).contains("\"focus_game_state\":1"));
        // My games is built only now, so its first load already reflects the follow and must hold
        // game 3 alone.
        MyGamesActivity mine = Robolectric.buildActivity(MyGamesActivity.class).setup().get();
        await(() -> rows(mine).size() == 1 && isGame(rows(mine).get(0), 3));
        HotGameActivity hot = Robolectric.buildActivity(HotGameActivity.class).setup().get();
        await(() -> rows(hot).stream().anyMatch(r -> isGame(r, 3) && ((Game) r).getFocus_game_state() == 1));
        assertEquals(View.VISIBLE, rowView(hot, r -> isGame(r, 3)).findViewById(R.id.attentionBt).getVisibility());
        // Tapping another game's row starts a screen with that game's id, 1, in the gameId extra.
        tapRow(hot, r -> isGame(r, 1));
        assertEquals(1, shadowOf(hot).getNextStartedActivity().getIntExtra("gameId", 0));
        // unfollow from the My games row, with confirmation
        WithFousButton rowFollow = rowView(mine, r -> isGame(r, 3)).findViewById(R.id.attentionBt);
        // Unfollowing from the My games row asks first; after confirm the button shows state 3 and
        // the server's type 4 list for this user has count 0.
        rowFollow.performClick();
        confirm();
        await(() -> rowFollow.getCurrentState() == 3);
        assertTrue(post("/v2_user/get_user_list", "uid", uid, "oid", uid, "type", "4").contains("\"count\":0"));
    }

    @Test
    public void downloadGameApkFromGamePage() throws Exception {
        // The switch is stored before the screen is built, so the screen sees it from its first
        // load; the test then waits for the download icon to show.
        PreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "module_switch_3", 1); // as GameShowService stores the switches
        // The regex keeps only the digits after download_count, e.g. a JSON with
        // "download_count":7 gives 7, so the check below expects 8 after one download.
        int before = Integer.parseInt(game(2, 0).replaceAll(".*\"download_count\":(\\d+).*", "$1"));
        GamesActivity a = Robolectric.buildActivity(GamesActivity.class, new Intent().putExtra("gameId", 2)).setup().get();
        ImageView icon = a.findViewById(R.id.img_download);
        await(() -> icon.getVisibility() == View.VISIBLE);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.apk"))); // Robolectric's first id is 0, "none" to the app
        icon.performClick();
        confirm();
        // The app keeps its download id in preferences under the game id's text "2"; the recorded
        // request for that id must point at the game's apk.
        long id = PreferencesUtils.getLong(a, "2", 0);
        assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString().endsWith("/files/games/2.apk"));
        // The server's count is awaited rather than asserted, since it can change only after the
        // click has returned.
        await(() -> game(2, 0).contains("\"download_count\":" + (before + 1)));
        // the header's button starts its own download and shows it running
        ImageView headerBtn = find(icon.getRootView(), GameHeaderView.class).findViewById(R.id.downloadBt);
        headerBtn.performClick();
        confirm();
        // Three requests in all: the placeholder enqueued above, the icon's and the header
        // button's.
        assertEquals(3, shadowOf(dm).getRequestCount());
        // The header button shows the download's status as its drawable level, so STATUS_RUNNING
        // here means it is drawn as running.
        assertEquals(DownloadManager.STATUS_RUNNING, headerBtn.getDrawable().getLevel());
        // the download finishes: the screen's icon shows it
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(() -> icon.getDrawable().getLevel() == DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("下载完成", toast());
    }

    private static boolean isUser(Object r, int uid) {
        return r instanceof User && ((User) r).getUid() == uid;
    }

    @Test
    public void playerPageShowsProfileAndLists() throws Exception {
        PlayerInfoActivity a = Robolectric.buildActivity(PlayerInfoActivity.class, new Intent().putExtra("uid", 2)).setup().get();
        // Both the nickname and the first rows are awaited, since the profile and the video list
        // arrive separately.
        await(() -> "莉莉".equals(((TextView) a.findViewById(R.id.nickNameTv)).getText().toString()) && !rows(a).isEmpty());
        assertEquals("作品 2", ((TextView) a.findViewById(R.id.video_count_tv)).getText().toString());
        assertEquals(Arrays.asList(3, 4), vids(a));
        tab(a, R.id.navigation_bar_2); // games
        await(() -> rows(a).size() == 1 && isGame(rows(a).get(0), 2));
        tab(a, R.id.navigation_bar_3); // following
        // Player 2 follows exactly one user, uid 1.
        await(() -> rows(a).size() == 1 && isUser(rows(a).get(0), 1));
        tab(a, R.id.navigation_bar_4); // fans
        // The fans tab may hold several fans, so only the row types are awaited and user 1's
        // presence is checked afterwards.
        await(() -> !rows(a).isEmpty() && rows(a).stream().allMatch(r -> r instanceof User));
        assertTrue(rows(a).stream().anyMatch(r -> isUser(r, 1)));
        tapRow(a, r -> isUser(r, 1));
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));
    }

    @Test
    public void followUserFromHeaderAndRowsShowsInMyFriends() throws Exception {
        User me = login();
        String uid = String.valueOf(me.getUid());
        PlayerInfoActivity a = Robolectric.buildActivity(PlayerInfoActivity.class, new Intent().putExtra("uid", 3)).setup().get();
        WithFousButton follow = a.findViewById(R.id.with_fous_bt);
        // State 3 is the not-followed state, awaited until the button has been bound to the
        // server's answer.
        await(() -> follow.getCurrentState() == 3);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // The button may show 1 or 4 after a follow, while the server must report focus_user_state
        // 4 for this pair.
        await(() -> follow.getCurrentState() == 1 || follow.getCurrentState() == 4);
        assertTrue(post("/v2_user/get_user_info_by_uid", "uid", "3", "oid", uid).contains("\"focus_user_state\":4"));
        // tapping again asks before it unfollows; then follow again
        follow.performClick();
        // A second tap on a followed user shows a confirmation, whose text is checked before
        // confirm unfollows.
        assertEquals("确定要取消关注么？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        confirm();
        await(() -> follow.getCurrentState() == 3);
        assertTrue(post("/v2_user/get_user_info_by_uid", "uid", "3", "oid", uid).contains("\"focus_user_state\":3"));
        follow.performClick();
        // Following again leaves the user following uid 3, which the My friends check below relies
        // on.
        await(() -> follow.getCurrentState() != 3);
        // on one's own page the button stays hidden
        PlayerInfoActivity own = Robolectric.buildActivity(PlayerInfoActivity.class, new Intent().putExtra("uid", me.getUid())).setup().get();
        await(() -> own.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE);
        // On one's own page the edit icon shows and the follow button is GONE.
        assertEquals(View.GONE, own.findViewById(R.id.with_fous_bt).getVisibility());
        // My friends: following tab lists 汤姆; unfollow him from his row
        MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
        // My friends opens on the following tab, which holds only uid 3 after the re-follow above.
        await(() -> rows(friends).size() == 1 && isUser(rows(friends).get(0), 3));
        WithFousButton rowBtn = rowView(friends, r -> isUser(r, 3)).findViewById(R.id.with_fous_bt);
        rowBtn.performClick();
        confirm();
        // The server's type 3 list is polled until empty, since the unfollow request runs after
        // confirm returns.
        await(() -> post("/v2_user/get_user_list", "uid", uid, "oid", uid, "type", "3").contains("\"count\":0"));
        // fans tab: a new fan shows up
        post("/common/with_focus", "type", "2", "from_uid", "2", "to_uid", uid);
        tab(friends, R.id.navigation_bar_2);
        await(() -> rows(friends).size() == 1 && isUser(rows(friends).get(0), 2));
        tapRow(friends, r -> isUser(r, 2));
        assertEquals(2, shadowOf(friends).getNextStartedActivity().getIntExtra("uid", 0));
    }

    @Test
    public void topPlayersRankedByFans() throws Exception {
        SuperiorPlayerActivity a = Robolectric.buildActivity(SuperiorPlayerActivity.class).setup().get();
        // At least three players are needed before the order check; each neighbouring pair is
        // compared, e.g. fan counts 9, 5, 5 pass while 5, 9 fail.
        await(() -> rows(a).size() >= 3);
        for (int i = 1; i < rows(a).size(); i++) {
            assertTrue(((User) rows(a).get(i - 1)).getF_count() >= ((User) rows(a).get(i)).getF_count());
        }
        tapRow(a, r -> isUser(r, 3));
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));
    }

    @Test
    public void atNickInCommentOpensThatPlayer() throws Exception {
        User me = login();
        // Posted straight to the server as a type 4 comment on id 2, the game opened below, with
        // pid 0 and URL-encoded content; the uid at the end ties the row to this user.
        post("/comment/add_comment", "type", "4", "uid", String.valueOf(me.getUid()), "id", "2", "pid", "0",
                "content", Util.urlEncode("一起玩 @汤姆 " + me.getUid()));
        GamesActivity a = Robolectric.buildActivity(GamesActivity.class, new Intent().putExtra("gameId", 2)).setup().get();
        tab(a, R.id.navigation_bar_4);
        java.util.function.Predicate<Object> mine = r -> r instanceof CommentAdapter.Data && ((CommentAdapter.Data<?>) r).isComment()
                && ((Comment) ((CommentAdapter.Data<?>) r).data).getUid() == me.getUid();
        await(() -> rows(a).stream().anyMatch(mine));
        TextView text = rowView(a, mine).findViewById(R.id.contentTv);
        // The @ mention in the content must become exactly one ClickableSpan; calling its onClick
        // acts as a tap and opens the mentioned player, uid 3.
        ClickableSpan[] at = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, at.length);
        at[0].onClick(text);
        // peekNextStartedActivity waits without taking the intent, which getNextStartedActivity
        // then removes and checks.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));
    }

    @Test
    public void searchWithHotKeysAndHistory() throws Exception {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView hot = a.findViewById(R.id.hot_words_grid);
        await(() -> hot.getAdapter().getCount() > 0);
        // The search opens on the video tab, whose hot keys have type 2.
        assertEquals(2, ((HotSreachKey) hot.getAdapter().getItem(0)).getType()); // the video tab's keys
        // an empty keyword searches nothing: the hot keys stay
        EditText box = a.findViewById(R.id.searchEt);
        // IME_ACTION_SEARCH stands for the keyboard's search key; with the box empty a toast asks
        // for a keyword and the hot keys stay visible.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字!", toast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hot_words_layout).getVisibility());
        // a typed keyword: the video found, the keyword in this tab's history and in the server's hot keys
        box.setText("方块");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> vids(a).equals(Arrays.asList(4)));
        assertEquals(View.GONE, a.findViewById(R.id.refresh_layout).getVisibility()); // loading is over
        tapRow(a, r -> true);
        assertEquals(4, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
        GridView history = a.findViewById(R.id.history_hot_words_grid);
        // The keyword just searched is first in this tab's history grid.
        assertEquals("方块", history.getAdapter().getItem(0));
        assertTrue(post("/hot_search/get_hot_search", "type", "2").contains("方块"));
        // game tab (no game matches the keyword, so its hot keys show); a hot key searches games
        tab(a, R.id.navigation_bar_2);
        // The type 3 check keeps the wait from passing on the video tab's hot keys still in the
        // grid.
        await(() -> hot.getAdapter().getCount() > 0 && ((HotSreachKey) hot.getAdapter().getItem(0)).getType() == 3);
        // A null view at position 0 picks the first hot key, which searches games and finds game 1
        // only.
        hot.performItemClick(null, 0, 0);
        await(() -> rows(a).size() == 1 && isGame(rows(a).get(0), 1));
        // players
        tab(a, R.id.navigation_bar_3);
        box.setText("莉");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(a).size() == 1 && isUser(rows(a).get(0), 2));
        tapRow(a, r -> true);
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));
        // clear this tab's history, with confirmation
        a.findViewById(R.id.tv_clear).performClick();
        confirm();
        // The history grid is checked right after confirm without waiting, so clearing it happens
        // on the spot.
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void pickGameForRecording() throws Exception {
        User me = login();
        // The user follows game 2 on the server, type 1 with cid, so the grid of followed games
        // holds exactly one entry.
        post("/common/with_focus", "type", "1", "from_uid", String.valueOf(me.getUid()), "cid", "2");
        ActivityController<SelectGameActivity> c = Robolectric.buildActivity(SelectGameActivity.class).setup();
        SelectGameActivity a = c.get();
        GridView mine = a.findViewById(R.id.hot_words_grid);
        await(() -> mine.getAdapter().getCount() == 1);
        EditText box = a.findViewById(R.id.searchEt);
        box.setText("王者");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(a).size() == 1 && isGame(rows(a).get(0), 1));
        // Tapping a found game finishes the picker with RESULT_OK, putting the game's id and name
        // in the result intent.
        tapRow(a, r -> true);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("王者荣耀", shadowOf(a).getResultIntent().getStringExtra("name"));
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("id", 0));
    }

    @Test
    public void readMessagesAfterLoginGateAndReply() throws Exception {
        MyNewsActivity a = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
        // With no login, opening messages starts LoginActivity first; its intent is kept so it can
        // be answered later.
        Intent gate = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        User me = login();
        String uid = String.valueOf(me.getUid());
        String mine = post("/comment/add_comment", "type", "4", "uid", uid, "id", "3", "pid", "0", "content", "hi");
        // The regex pulls the new comment's id out of result_data, e.g. "result_data":"57" gives
        // 57, to be used as the reply's pid.
        String cid = mine.replaceAll(".*\"result_data\":\"(\\d+)\".*", "$1");
        // User 2's reply with an @ mention gives this user one unread message.
        post("/comment/add_comment", "type", "4", "uid", "2", "id", "3", "pid", cid, "content", Util.urlEncode("你好呀 @汤姆"));
        assertTrue(post("/user/get_user_message_total", "uid", uid).contains("\"count\":1"));
        // Answering the login gate with RESULT_OK lets the screen load its messages, and reading
        // them drops the server's unread count to 0.
        shadowOf(a).receiveResult(gate, Activity.RESULT_OK, new Intent());
        await(() -> rows(a).size() == 1);
        assertTrue(post("/user/get_user_message_total", "uid", uid).contains("\"count\":0"));
        Info info = (Info) rows(a).get(0);
        assertEquals("莉莉", info.getAct_nick());
        View row = rowView(a, r -> true);
        TextView said = row.findViewById(R.id.comment_info); // an @nick in the reply opens that player
        ((Spanned) said.getText()).getSpans(0, said.length(), ClickableSpan.class)[0].onClick(said);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("uid", 0));
        // Reply opens a dialog holding its own CommentLayout; after the success toast the text
        // must appear URL-encoded in the server's game list.
        row.findViewById(R.id.tv_reply).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        CommentLayout bar = find(box.getWindow().getDecorView(), CommentLayout.class);
        bar.getCommentEdit().setText("你也好 " + uid);
        bar.findViewById(R.id.comment_commit).performClick();
        await(() -> "回复成功".equals(toast()));
        assertTrue(post("/v2_game/get_game_list", "type", "3", "cid", "3", "oid", "0").contains(Util.urlEncode("你也好 " + uid)));
    }
}
