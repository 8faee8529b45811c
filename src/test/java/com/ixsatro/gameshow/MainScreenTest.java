/*
 * Drives the app's start-up and main screen under Robolectric against the test server. Each test
 * sets up state through a stored user or posts to the server, starts the app through StartApp's
 * launch, start and pass, and then checks views, toasts, prefs and the activities the screens ask
 * to start. Clicks go by visible text: view finds the TextView whose whole text matches, click
 * climbs to the nearest ancestor with a click listener, and opened turns the next started intent
 * into its target class. Server replies arrive in real time, so most checks poll with waitUntil or
 * shows instead of reading once.
 */
package com.ixsatro.gameshow;

import static com.ixsatro.gameshow.GameShowTestRunner.find;
import static com.ixsatro.gameshow.GameShowTestRunner.newUser;
import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static com.ixsatro.gameshow.StartApp.pass;
import static com.ixsatro.gameshow.StartApp.shows;
import static com.ixsatro.gameshow.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.core.RecorderService;
import com.dordero.core.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.ixsatro.VPlayerLib.VPlayerLibInstance;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ACRAUtil;
import com.ixsatro.gameshow.ui.*;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ACRA;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The start and the main screen, each job from the start against the server. */
@RunWith(GameShowTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    /**
     * The running Robolectric application as GameShowApp; every test reaches it through this
     * field, set again before each test.
     */
    private GameShowApp app;

    @Before
    public void newProcess() {
        app = (GameShowApp) RuntimeEnvironment.getApplication();
    }

    /** A new user of the server, stored as the app stores a login. */
    private User storedUser() {
        // Registers a fresh user on the server, so each test gets its own uid and follow or badge
        // data cannot carry over from another test.
        User u = newUser();
        // Stored the way a login stores it; the start-up tests then check that Controller hands
        // back this uid.
        app.setUser(u);
        return u;
    }

    private static void click(View root, String text) {
        View v = view(root, text);
        // The matched TextView is often only a label inside a clickable row, so the climb goes up
        // until some ancestor has a listener; if none has one it runs off the view tree and fails
        // with an exception instead of passing silently.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View view(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too,
        // but only on the whole text, never on a substring.
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static Class<?> opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null when nothing was started or the intent names no component (an implicit intent), so
        // a test comparing against a class fails instead of throwing.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent it) {
        try {
            // Loads the target class from the test's class path; a name that does not load becomes
            // an AssertionError, so the helpers need no checked exception.
            return Class.forName(it.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startUpRestoresStoredUserAndCapturesCrashes() throws Exception {
        User u = storedUser();
        // Mounted external storage and the write permission are what the recording library's
        // initialisation in onCreate needs to find usable storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE); // as at install (target 22)
        // With Controller's singleton cleared, the onCreate below must build a new one, so the uid
        // check proves the user was read back from where setUser stored it rather than kept in
        // memory.
        org.robolectric.util.ReflectionHelpers.setStaticField(Controller.class, "sInstance", null); // a new process
        // Robolectric already ran onCreate once before the test; this second call is the one that
        // sees the stored user and the cleared singleton.
        app.onCreate();
        // the recording library is initialised (its codes for no storage and not initialised: -4, -100)
        int supported = com.dordero.core.LYCore.Recorder.isSupported();
        assertTrue(supported != -4 && supported != -100);
        assertEquals(u.getUid(), Controller.getInstance(app).getUser().getUid());
        assertEquals(app, VPlayerLibInstance.getAppContext());
        boolean recorder = false;
        // Drains every started service; the flag is OR-ed, so one RecorderService intent anywhere
        // in the list is enough, in any order.
        for (Intent it; (it = shadowOf(app).getNextStartedService()) != null; ) {
            recorder |= it.getComponent().getClassName().equals(RecorderService.class.getName());
        }
        assertTrue(recorder);
        // a crash is written as a report file for the crash-log upload
        String mark = "w9-crash-" + System.nanoTime();
        // Reports without ending the process; the report file is written off this thread, hence
        // the polling below.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException(mark));
        waitUntil(() -> {
            // listFiles gives null while the report directory does not exist yet, which the loop
            // treats as no files.
            File[] files = new File(ACRAUtil.ERR_PATH).listFiles();
            for (File file : files == null ? new File[0] : files) {
                try {
                    if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(mark)) {
                        // Deleting the matched report both ends the wait (delete returns true) and
                        // keeps it from being picked up again later.
                        return file.delete();
                    }
                } catch (Exception e) {
                    // another report being written
                }
            }
            return false;
        });
    }

    @Test
    public void splashLogsStoredUserInAndOpensMainAfterThreeSeconds() throws Exception {
        User u = storedUser();
        Activity splash = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(WelcomeActivity.class, splash.getClass());
        // Nothing is started after 2800 ms, and something is after 300 ms more (3100 ms in all),
        // which brackets the splash delay between those two times.
        pass(2800);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        pass(300);
        Activity main = StartApp.launch(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        assertEquals(u.getUid(), Controller.getInstance(app).getUser().getUid());
        View decor = main.getWindow().getDecorView();
        // A stored user shows the header's login image and hides the not-logged-in entry.
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_login_img).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_not_login).getVisibility());
        main.findViewById(R.id.header_login_img).performClick();
        assertTrue(texts(decor).contains(u.getNick()));
        click(decor, u.getNick());
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerInfoActivity.class, classOf(info));
        // A missing extra would read as the default 0, which no server user has, so the check also
        // proves the extra is present.
        assertEquals(u.getUid(), info.getIntExtra("uid", 0));
        // back on the splash before the three seconds pass: the main screen does not open
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        pass(100);
        // The second splash is torn down 100 ms after setup; the 3000 ms that follow take it well
        // past its own 3 s mark.
        left.pause().stop().destroy();
        pass(3000);
        assertNull(shadowOf(left.get()).peekNextStartedActivity());
    }

    @Test
    public void serviceSavesWelcomeImageAndSwitches() throws Exception {
        StartApp.start(app);
        // 114: the server's welcome image is the splash image of the next start
        File welcome = new File(app.getFilesDir(), "welcome");
        // The image is downloaded by a service in the background, so the test waits for the file
        // to appear.
        waitUntil(welcome::exists);
        assertEquals(64, BitmapFactory.decodeFile(welcome.getPath()).getWidth());
        // 221: the server's module switches are in the prefs
        assertEquals(1, PreferencesUtils.getInt(app, "module_switch_2"));
        assertEquals(0, PreferencesUtils.getInt(app, "module_switch_0"));
        assertEquals(1, PreferencesUtils.getInt(app, "hot_game_module_switch"));
    }

    @Test
    public void mainScreenMenuTabsRecordIconAndBackTwice() throws Exception {
        MainActivity main = StartApp.start(app);
        View decor = main.getWindow().getDecorView();
        // Without a stored user, the not-logged-in entry is what opens the menu.
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_not_login).getVisibility());
        main.findViewById(R.id.user_not_login).performClick(); // the menu opens: its items show
        // containsAll checks only that every item is present, not their order or how often they
        // appear.
        assertTrue(texts(decor).containsAll(java.util.Arrays.asList("点击登录", "我的动态", "我的收藏", "我的消息",
                "我的好友", "我的游戏", "我的资料", "分享视频", "设置")));
        click(decor, "点击登录");
        // Each click starts one activity and opened takes its intent off the recorded list, so the
        // next check sees only the next click's screen.
        assertEquals(LoginActivity.class, opened(main));
        click(decor, "设置");
        assertEquals(SettingActivity.class, opened(main));
        click(decor, "我的收藏");
        assertEquals(MyCollectVideoActivity.class, opened(main));
        click(decor, "分享视频");
        assertEquals(RecordVideoListActivity.class, opened(main));
        main.findViewById(R.id.playmate_img).performClick();
        // A tab swaps the fragment kept under the tag "fragment"; the transaction commits later,
        // so the test polls.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof PlaymateFragment);
        main.findViewById(R.id.search_img).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof FindFragment);
        assertEquals("发现", ((TextView) main.findViewById(R.id.header_mid_title_tv)).getText().toString());
        main.findViewById(R.id.home_img).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof HomeFragment);
        assertEquals("游视秀", ((TextView) main.findViewById(R.id.header_mid_title_tv)).getText().toString());
        // the record icon shows only where the recording library works: not here (no libluyou.so)
        assertTrue(com.dordero.core.LYCore.Recorder.isSupported() < -1);
        assertEquals(View.GONE, main.findViewById(R.id.header_right_img).getVisibility());
        // back: a hint, and the key is kept from closing the screen; back again within 2 s: the app ends
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出游视秀", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // System.exit would end the JVM running the tests; this manager turns an exit into a
        // SecurityException carrying the status, and its empty checkPermission lets every other
        // check pass, including the restore in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Reached only when the second back press did not call exit.
            throw new AssertionError("the app did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored even when an assertion fails, so later tests never run under the
            // exit-blocking manager.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadBadgesComeFromServer() throws Exception {
        User u = storedUser();
        User fan = newUser();
        // The fan follows u before the app starts, so the first badge fetch already includes it.
        post("/common/with_focus", "from_uid", "" + fan.getUid(), "to_uid", "" + u.getUid(), "type", "2");
        MainActivity main = StartApp.start(app);
        View decor = main.getWindow().getDecorView();
        // The header's tip image turns visible once the unread counts have come back from the
        // server.
        waitUntil(() -> main.findViewById(R.id.user_tip_img).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.header_login_img).performClick();
        // 我的好友 and 我的消息 each show 1: the new fan and the server's message about it
        View friends = (View) view(decor, "我的好友").getParent();
        View news = (View) view(decor, "我的消息").getParent();
        assertEquals("[我的好友, 1]", texts(friends).toString());
        assertEquals("[我的消息, 1]", texts(news).toString());
    }

    @Test
    public void updateDialogWhenServerHasNewerVersion() throws Exception {
        MainActivity main = StartApp.start(app);
        // The dialog sits in the framework FragmentManager, not the support one that the tabs use.
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("tipDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("tipDialog");
        View v = dialog.getDialog().getWindow().getDecorView();
        assertTrue(texts(v).containsAll(java.util.Arrays.asList("新版本", "1. 修复已知问题\n2. 优化视频播放", "立即更新", "下次再说")));
        click(v, "立即更新");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The last enqueued download must point at the test server's own port; getRequestCount() -
        // 1 picks the newest request.
        assertEquals("http://127.0.0.1:" + server().port() + "/files/app/gameshow.apk",
                shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).getUri().toString());
        click(v, "下次再说");
        // Dismissing with the second button clears Controller's version-dialog flag.
        assertFalse(Controller.getInstance(app).isShowVersionDialog());
    }

    @Test
    public void homeFeedFromServerPagesAndOpensItsScreens() throws Exception {
        MainActivity main = StartApp.start(app);
        View decor = main.getWindow().getDecorView();
        RefreshableListView feed = find(decor, RefreshableListView.class);
        // The refreshable widget wraps the real ListView; scrolling and row counts below go
        // through the inner list.
        ListView list = feed.getRefreshableView();
        waitUntil(() -> shows(main, "部落冲突") && shows(main, "峡谷之巅"));
        // banner: the 5 hottest videos and the activity; a video slide opens the video, the activity its page
        ViewPager banner = find(decor, ViewPager.class);
        slide(banner).performClick();
        assertEquals(VideoInforActivity.class, opened(main));
        // Jumping five pages without animation sets the scroll at once, moving past the five video
        // slides onto the activity slide.
        banner.setCurrentItem(banner.getCurrentItem() + 5, false);
        // contains("") is always true; the call is there only for its 100 ms idle, so layout runs
        // before slide reads page positions.
        shows(main, "");
        slide(banner).performClick();
        Intent forum = shadowOf(main).getNextStartedActivity();
        assertEquals(ForumActivity.class, classOf(forum));
        Activity page = StartApp.launch(forum);
        assertEquals("周末高光大赛", ((TextView) page.findViewById(R.id.header_mid_title_tv)).getText().toString());
        // The WebView does not load pages here, so its last URL is fetched straight from the
        // server and the page body must carry the title.
        assertTrue(new String(new java.net.URL(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl())
                .openStream().readAllBytes(), StandardCharsets.UTF_8).contains("周末高光大赛"));
        // activity banner, hot games, commentators
        find(decor, com.ixsatro.gameshow.view.RecommendActView.class).getChildAt(0).performClick();
        assertEquals(ForumActivity.class, opened(main));
        click(decor, "热门游戏");
        assertEquals(HotGameActivity.class, opened(main));
        click(decor, "部落冲突");
        assertEquals(GamesActivity.class, opened(main));
        click(decor, "热门解说");
        assertEquals(SuperiorPlayerActivity.class, opened(main));
        click(decor, "峡谷之巅");
        assertEquals(PlayerInfoActivity.class, opened(main));
        // recommended sections: 3 a page; scrolling to the end loads the next page
        int sections = new Gson().fromJson(post("/v2_video/index_recommended", "limit", "0"),
                com.ixsatro.gameshow.http.rs.IndexRecommendVideoResult.class).getTotalCount();
        // Only data rows are counted: header and footer views are subtracted from the adapter
        // count.
        assertEquals(3 + 3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Scrolls 300 px at a time, idling 100 ms after each step, until the adapter's last
        // position is on screen.
        while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
            list.scrollListBy(300);
            shows(main, "");
        }
        // An idle scroll state reported at the end of the list is what makes the list load its
        // next page.
        feed.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The expected rows are capped by the server's total: with 4 sections 3 + 4 = 7 rows, with
        // 10 sections 3 + 6 = 9.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()
                == 3 + Math.min(sections, 6));
        // a section title opens its game (or tag), a thumbnail its video
        list.setSelection(list.getHeaderViewsCount() + 3);
        waitUntil(() -> shows(main, "五杀集锦"));
        click(decor, "五杀集锦");
        assertEquals(VideoInforActivity.class, opened(main));
        click(decor, "王者荣耀");
        assertEquals(GamesActivity.class, opened(main));
    }

    /** The banner page on screen. */
    private static View slide(ViewPager pager) {
        // ViewPager places its pages side by side at their own left offsets; the page on screen is
        // the one whose left equals the pager's scrollX, and during a scroll none matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void playmateTabLoggedOutAndLoggedIn() throws Exception {
        MainActivity main = StartApp.start(app);
        main.findViewById(R.id.playmate_img).performClick();
        // Logged out, the tab shows the hot-video list.
        waitUntil(() -> shows(main, "热门视频") && shows(main, "方块世界的搞笑瞬间"));
        // logged in (as the login screen leaves it) and following 莉莉: her videos
        User u = storedUser();
        // Both the app and Controller get the user, as the login screen leaves them.
        Controller.getInstance(app).setUser(u);
        post("/common/with_focus", "from_uid", "" + u.getUid(), "to_uid", "2", "type", "2");
        // A bare Instrumentation runs onPause then onResume, as when the user comes back from the
        // login screen, so the activity reads the new login state.
        android.app.Instrumentation host = new android.app.Instrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnResume(main);
        main.findViewById(R.id.playmate_img).performClick();
        waitUntil(() -> shows(main, "玩伴") && shows(main, "红石电梯搭建"));
        // That text belongs to the logged-out list, so its absence shows the tab switched lists
        // rather than adding to the old one.
        assertFalse(texts(main.getWindow().getDecorView()).contains("五杀集锦"));
    }

    @Test
    public void findTabOpensEachOfItsScreens() throws Exception {
        MainActivity main = StartApp.start(app);
        main.findViewById(R.id.search_img).performClick();
        // The tab's views exist only once its fragment transaction has committed.
        waitUntil(() -> main.findViewById(R.id.tv_square) != null);
        int[] ids = {R.id.ll_search, R.id.tv_square, R.id.tv_hot_video, R.id.tv_daren_player, R.id.tv_rock_video, R.id.tv_hot_game};
        // A button and its screen share an index across the two arrays; adding a button means
        // adding its screen at the same position.
        Class<?>[] screens = {SearchActivity.class, SquareVideoActivity.class, WeekHotVideoActivity.class,
                SuperiorPlayerActivity.class, WobbleActivity.class, HotGameActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i], opened(main));
        }
    }
}
