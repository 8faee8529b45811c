/*
 * Runs the account screens under Robolectric. Each test builds an activity, types into fields and
 * clicks, then follows the intent the screen started into the next activity, checking toasts,
 * views and server replies fetched with post. The helpers at the end keep this chain short: open
 * asserts that an intent targets the expected class before building it, login drives LoginActivity
 * until it finishes, and menuPanel and menuItem find ResideMenu's views by walking the decor view.
 * Tests that change numbers or passwords use fresh accounts from newUser and newPhone, while the
 * others use fixed accounts the server must already hold.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.GameShowTestRunner.find;
import static com.ixsatro.gameshow.GameShowTestRunner.newPhone;
import static com.ixsatro.gameshow.GameShowTestRunner.newUser;
import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.widget.CountEditText;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, driven on the real screens against the replacement server. */
@RunWith(GameShowTestRunner.class)
public class AccountTest {

    /**
     * The password of accounts from newUser, as the tests that log one in show; the register test
     * sets it too, so its server logins can be checked.
     */
    private static final String PW = "secret1";

    /** The logged-out menu header opens the login screen; a phone and the right password log in. */
    @Test
    public void loginFromMenuHeaderShowsUser() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Clicking the logged-out header opens the menu, whose panel's first child is the header
        // entry that starts the login screen.
        main.findViewById(R.id.user_not_login).performClick();
        menuPanel(main).getChildAt(0).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // Main is paused while login runs and resumed after it finishes; the header text is
        // checked only after that resume.
        mc.pause();
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.accountTv, "13800000001");
        type(login, R.id.passwordTv, "123456");
        click(login, R.id.loginBt);
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        mc.resume();
        // Child 1 of the header entry is the text view with the user's nick.
        assertEquals("峡谷之巅", ((TextView) ((ViewGroup) menuPanel(main).getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.user_not_login).getVisibility());
    }

    /** Login refusals: empty fields, the hidden QQ button (cancelled sign-in), a banned account (1102), a wrong password (1029); then a user name logs in. */
    @Test
    public void loginRefusalsThenUserName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.loginBt);
        assertToast(login.getString(R.string.name_or_pwd_can_not_be_empty));
        // The hidden QQ button can still be clicked through performClick; here the sign-in comes
        // back cancelled.
        click(login, R.id.qqLogin);
        assertToast("授权取消");
        type(login, R.id.accountTv, "banned");
        type(login, R.id.passwordTv, "banned1");
        click(login, R.id.loginBt);
        assertToast("你的账号已被禁用，可通过官方微信与我们联系");
        type(login, R.id.accountTv, "lily");
        type(login, R.id.passwordTv, "abcdefg");
        click(login, R.id.loginBt);
        // A wrong password is refused with a toast, and the login screen stays open for another
        // try.
        assertToast(login.getString(R.string.account_and_pw_not_exist));
        assertFalse(login.isFinishing());
        type(login, R.id.passwordTv, "abcdef");
        click(login, R.id.loginBt);
        waitUntil(login::isFinishing);
        // lily with abcdef is the server's uid 2, so a user name logs in as well as a phone
        // number.
        assertEquals(2, Controller.getInstance(login).getUser().getUid());
    }

    /** Register from the login screen with the screen's checks, the agreement, a wrong and a resent SMS code, then complete the profile. */
    @Test
    public void registerWithSmsCodeThenCompleteProfile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.registerTv);
        RegisterActivity reg = open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        // The agreement opens as an ACTION_VIEW intent; the test fetches its URL itself to check
        // the page text.
        click(reg, R.id.agreement_tv);
        Intent web = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        try (InputStream in = new URL(web.getData().toString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("用户注册协议"));
        }
        String phone = newPhone();
        // The field checks run in order: a 7-digit phone, then a 5-character password, then an
        // unchecked agreement box are each refused before the next check is reached.
        type(reg, R.id.phoneEt, "1380000");
        click(reg, R.id.sureBt);
        assertToast(reg.getString(R.string.phone_error));
        type(reg, R.id.phoneEt, phone);
        type(reg, R.id.pwEt, "12345");
        click(reg, R.id.sureBt);
        assertToast(reg.getString(R.string.pw_length_err));
        type(reg, R.id.pwEt, PW);
        click(reg, R.id.sureBt);
        assertToast(reg.getString(R.string.agree_ixsatro_protocol));
        ((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
        click(reg, R.id.sureBt);
        // Moving on waits for the server's reply, so the started activity is polled rather than
        // read at once.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        RegisteSMSCodeActivity sms = open(RegisteSMSCodeActivity.class, shadowOf(reg).getNextStartedActivity());
        String first = server().smsCode(phone);
        // The test types whichever of 0000 and 1111 differs from the real code, so the code is
        // always wrong.
        type(sms, R.id.codeEt, first.equals("0000") ? "1111" : "0000");
        click(sms, R.id.sureBt);
        assertToast(sms.getString(R.string.code_1055));
        // After a failed code the resend link stays disabled; idling the main looper for 60 s runs
        // its countdown to the end and restores the link text.
        assertFalse(sms.findViewById(R.id.re_get_code).isClickable());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("重新获取验证码", text(sms, R.id.re_get_code));
        click(sms, R.id.re_get_code);
        waitUntil(() -> server().smsCode(phone) != first); // a new code was made (a new String)
        type(sms, R.id.codeEt, server().smsCode(phone));
        click(sms, R.id.sureBt);
        waitUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent toProfile = shadowOf(sms).getNextStartedActivity();
        // is_reg tells PerfectInforActivity that it follows a registration.
        assertEquals(PerfectInforActivity.IS_REG, toProfile.getIntExtra("is_reg", 0));
        assertEquals(phone, Controller.getInstance(sms).getUser().getMobile());
        // need_update_info is 1 until the profile is saved and 0 afterwards, checked by logging in
        // directly on the server.
        assertTrue(post("/user/login", "mobile", phone, "userpwd", PW).contains("\"need_update_info\":\"1\""));
        PerfectInforActivity profile = open(PerfectInforActivity.class, toProfile);
        // Saving waits for the nick to be filled in from the server, so the saved profile is not
        // empty.
        waitUntil(() -> text(profile, R.id.nickEt).length() > 0);
        click(profile, R.id.saveBt);
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(post("/user/login", "mobile", phone, "userpwd", PW).contains("\"need_update_info\":\"0\""));
    }

    /** Reset a forgotten password by SMS code, then log in with the new one. */
    @Test
    public void resetPasswordThenLogin() {
        String phone = newUser().getMobile();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forgetPassWordTv);
        ResetPassWordActivity reset = open(ResetPassWordActivity.class, shadowOf(login).getNextStartedActivity());
        type(reset, R.id.phoneEt, phone);
        click(reset, R.id.getCheckCodeBt);
        // The test waits both for the server to make a code and for the button to show its
        // countdown text.
        waitUntil(() -> server().smsCode(phone) != null && text(reset, R.id.getCheckCodeBt).startsWith("获取验证码("));
        type(reset, R.id.check_code_et, server().smsCode(phone));
        click(reset, R.id.nextBt);
        waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        SettingNewPwActivity newPw = open(SettingNewPwActivity.class, shadowOf(reset).getNextStartedActivity());
        type(newPw, R.id.new_pw_edit, "newpass1");
        type(newPw, R.id.again_input_new_pw_edit, "newpass2");
        click(newPw, R.id.confirmBt);
        assertToast("两次密码必须一致");
        type(newPw, R.id.again_input_new_pw_edit, "newpass1");
        click(newPw, R.id.confirmBt);
        waitUntil(() -> shadowOf(newPw).peekNextStartedActivity() != null);
        assertToast("重置密码成功!");
        LoginActivity again = open(LoginActivity.class, shadowOf(newPw).getNextStartedActivity());
        type(again, R.id.accountTv, phone);
        type(again, R.id.passwordTv, "newpass1");
        click(again, R.id.loginBt);
        waitUntil(again::isFinishing);
        assertEquals(phone, Controller.getInstance(again).getUser().getMobile());
        // The old password now fails with 1029, the same code as any wrong password.
        assertTrue(post("/user/login", "mobile", phone, "userpwd", PW).contains("\"result_code\":1029"));
    }

    /** Menu ▸ 我的资料 ▸ 修改: nick, signature, sex, birthday, player type and a picked, cropped avatar; the server, the profile and the menu show them. */
    @Test
    public void editProfileWithAvatar() throws Exception {
        String phone = newUser().getMobile();
        login(phone, PW);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        menuItem(main, "我的资料").performClick();
        Intent toInfo = shadowOf(main).getNextStartedActivity();
        mc.pause();
        MyUserInfoActivity info = open(MyUserInfoActivity.class, toInfo);
        click(info, R.id.modifyBt);
        Intent toEdit = shadowOf(info).getNextStartedActivity();
        PerfectInforActivity edit = open(PerfectInforActivity.class, toEdit);
        waitUntil(() -> text(edit, R.id.nickEt).length() > 0);
        // The characters from index 7 of the fresh number make the nick differ between runs.
        String nick = "改名" + phone.substring(7);
        type(edit, R.id.nickEt, nick);
        ((CountEditText) edit.findViewById(R.id.signatureEt)).setText("周末开黑");
        // rb_grils is stored on the server as sex 0.
        click(edit, R.id.rb_grils);
        click(edit, R.id.birthBtn);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 4 is May, and the field shows 1995-05-20.
        date.updateDate(1995, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback reach the field before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("1995-05-20", text(edit, R.id.birthEt));
        click(edit, R.id.pullBtn);
        ListView levels = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Position 2 of the level list shows 黄金, and the server stores it as nature 3.
        levels.performItemClick(null, 2, 0);
        assertEquals("黄金", text(edit, R.id.spinner));
        // The avatar takes two results: ACTION_PICK answered with a media URI, then a CROP request
        // answered with a 150×150 bitmap in data.
        click(edit, R.id.head_img);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picked = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        picked.eraseColor(0xff3366cc);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
        // The cropped image is written to user_icon.png in the app's files; its bytes are read
        // before saving and compared with what the avatar URL serves.
        byte[] avatar = Files.readAllBytes(edit.getFileStreamPath("user_icon.png").toPath());
        click(edit, R.id.saveBt);
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        String stored = post("/v2_user/get_user_info_by_uid", "uid", String.valueOf(Controller.getInstance(main).getUser().getUid()));
        assertTrue(stored, stored.contains("\"nick\":\"" + nick + "\"") && stored.contains("\"signature\":\"周末开黑\"")
                && stored.contains("\"sex\":0") && stored.contains("\"nature\":3"));
        String url = Controller.getInstance(main).getUser().getHead_image_url();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(avatar, in.readAllBytes()));
        }
        // info was started for a result with toEdit, and delivering RESULT_OK makes it show the
        // new values.
        shadowOf(info).receiveResult(toEdit, Activity.RESULT_OK, null);
        assertEquals(nick, text(info, R.id.nickTv));
        assertEquals("1995-05-20", text(info, R.id.birthTv));
        assertEquals("周末开黑", text(info, R.id.signTv));
        // After backing out of info, resuming main must show the new nick in the menu header.
        click(info, R.id.back_img);
        mc.resume();
        assertEquals(nick, ((TextView) ((ViewGroup) menuPanel(main).getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /** When the profile does not load (the server has no such user), the birthday picker still opens, on today. */
    @Test
    public void birthdayPickerOpensWhenTheProfileDidNotLoad() {
        User stranger = new User();
        stranger.setUid(99999999);
        // uid 99999999 does not exist on the server, so the profile load fails with a toast before
        // the date button is pressed.
        Controller.getInstance(RuntimeEnvironment.getApplication()).setUser(stranger);
        PerfectInforActivity edit = Robolectric.buildActivity(PerfectInforActivity.class).setup().get();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        click(edit, R.id.birthBtn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** 我的资料 needs a user (opens the login screen), then shows the stored profile. */
    @Test
    public void viewMyProfile() {
        // With no user set, the screen starts login and finishes itself.
        MyUserInfoActivity gated = Robolectric.buildActivity(MyUserInfoActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(gated).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gated.isFinishing());
        login("13800000002", "abcdef");
        MyUserInfoActivity info = Robolectric.buildActivity(MyUserInfoActivity.class).setup().get();
        assertEquals("莉莉", text(info, R.id.nickTv));
        assertEquals("爱玩方块", text(info, R.id.signTv));
        // The date is formatted in the default time zone, so the expected text matches whatever
        // zone the run uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(725846400000L)), text(info, R.id.birthTv));
        // Only the suffix of the zodiac sign is checked.
        assertTrue(text(info, R.id.starTv).endsWith("座"));
    }

    /** Menu ▸ 设置 ▸ 更改绑定: old and new number, the SMS code to the new one; settings and the server have the new number. */
    @Test
    public void changeBoundPhone() {
        String phone = newUser().getMobile(), fresh = newPhone();
        login(phone, PW);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup panel = menuPanel(mc.get());
        // The last child of the menu panel is the settings entry.
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        // Settings is built directly instead of through open, keeping its controller so that it
        // can be paused and resumed later.
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class, shadowOf(mc.get()).getNextStartedActivity()).setup();
        SettingActivity settings = sc.get();
        assertEquals("(" + phone + ")", text(settings, R.id.tv_number));
        click(settings, R.id.bind_phone);
        BindPhoneActivity bind = open(BindPhoneActivity.class, shadowOf(settings).getNextStartedActivity());
        type(bind, R.id.phoneEt, phone);
        type(bind, R.id.et_new_phone, fresh);
        click(bind, R.id.sureBt);
        waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
        RegisteSMSCodeActivity sms = open(RegisteSMSCodeActivity.class, shadowOf(bind).getNextStartedActivity());
        assertEquals("绑定手机", text(sms, R.id.header_mid_title_tv));
        type(sms, R.id.codeEt, server().smsCode(fresh));
        click(sms, R.id.sureBt);
        waitUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);
        assertEquals(SettingActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming settings makes it show the number again, now the new one.
        sc.pause().resume();
        assertEquals("(" + fresh + ")", text(settings, R.id.tv_number));
        // result_code 1 is matched with its comma so that codes such as 1029 do not match; the old
        // number no longer logs in.
        assertTrue(post("/user/login", "mobile", fresh, "userpwd", PW).contains("\"result_code\":1,"));
        assertTrue(post("/user/login", "mobile", phone, "userpwd", PW).contains("\"result_code\":1029"));
    }

    /** 设置 ▸ 切换账号 logs in another user over the current one; the menu shows the new user. */
    @Test
    public void switchAccount() {
        login("13800000001", "123456");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        ViewGroup panel = menuPanel(main);
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        mc.pause();
        SettingActivity settings = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        click(settings, R.id.switch_user);
        LoginActivity login = open(LoginActivity.class, shadowOf(settings).getNextStartedActivity());
        type(login, R.id.accountTv, "lily");
        type(login, R.id.passwordTv, "abcdef");
        click(login, R.id.loginBt);
        waitUntil(login::isFinishing);
        mc.resume();
        // The panel found before the switch is reused, and after the resume its header must show
        // the new user's nick.
        assertEquals("莉莉", ((TextView) ((ViewGroup) panel.getChildAt(0)).getChildAt(1)).getText().toString());
    }

    /** A screen that needs a user (menu ▸ 我的游戏) opens the login screen and goes on with the user after a login. */
    @Test
    public void loginGateGoesOnAfterLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menuItem(main, "我的游戏").performClick();
        MyGamesActivity games = open(MyGamesActivity.class, shadowOf(main).getNextStartedActivity());
        // With no user, MyGamesActivity starts login for a result as soon as it opens.
        Intent toLogin = shadowOf(games).getNextStartedActivityForResult().intent;
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.accountTv, "gamer01");
        type(login, R.id.passwordTv, "123456");
        click(login, R.id.loginBt);
        waitUntil(login::isFinishing);
        // The login's own result code is passed back, so the gate goes on as the app would.
        shadowOf(games).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        ListView list = (ListView) find(games.getWindow().getDecorView(), v -> v instanceof ListView);
        // The wait also requires item 0 to be a Game before its name is read.
        waitUntil(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof Game);
        assertEquals("王者荣耀", ((Game) list.getAdapter().getItem(0)).getCat_name());
        assertFalse(games.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static void login(String account, String pw) {
        // Logs in through the real screen; after it finishes, every started activity is taken off
        // the queue so that a later getNextStartedActivity sees only intents from the next step.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.accountTv, account);
        type(login, R.id.passwordTv, pw);
        click(login, R.id.loginBt);
        waitUntil(login::isFinishing);
        while (shadowOf(login).getNextStartedActivity() != null) ; // a new account is also sent to complete its profile
    }

    /**
     * Checking the component first makes a wrong navigation fail here, with both class names,
     * rather than later as a failed view lookup.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The check goes to waitUntil instead of being asserted once, because the toast may come only
     * after a server reply.
     */
    private static void assertToast(String expected) {
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The first child of the ResideMenu is the layout holding the menu entries, with the header
     * first and settings last.
     */
    private static ViewGroup menuPanel(Activity main) {
        return (ViewGroup) ((ViewGroup) find(main.getWindow().getDecorView(), v -> v instanceof ResideMenu)).getChildAt(0);
    }

    /**
     * Returns the first ResideMenuItem that contains a TextView whose text equals title;
     * contentEquals compares the text as a CharSequence, without converting it first.
     */
    private static View menuItem(Activity main, String title) {
        return find(main.getWindow().getDecorView(), v -> v instanceof ResideMenuItem
                && find(v, t -> t instanceof TextView && title.contentEquals(((TextView) t).getText())) != null);
    }
}
