package com.ixsatro.gameshow.http;

import static com.ixsatro.gameshow.GameShowTestRunner.post;
import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dordero.core.utils.MD5Utils;
import com.google.gson.JsonParser;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.Validator;
import com.ixsatro.gameshow.ui.RegisterActivity;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: the request/response path, result codes and the input and date rules the screens rest on. */
@RunWith(GameShowTestRunner.class)
public class RequestPathTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String host = "http://127.0.0.1:" + server().port();

    private <V extends Result<?>> V call(RequestQueue queue, String url, Class<V> type) {
        AtomicReference<V> got = new AtomicReference<>();
        @SuppressWarnings({"unchecked", "rawtypes"})
        ResponseListener listener = new ResponseListener(type, (ResultCallback<V>) got::set);
        queue.add(new GameShowRequest(app, url, null, listener));
        waitUntil(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void failuresBecomeResultCodesWithTheirMessages() throws Exception {
        RequestQueue queue = Volley.newRequestQueue(app);
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        SimpleResult html = call(queue, host + "/wap/activity", SimpleResult.class);     // a page, not JSON
        SimpleResult missing = call(queue, host + "/no/such/path", SimpleResult.class);  // HTTP 404
        SimpleResult offline = call(queue, "http://127.0.0.1:" + closedPort + "/user/login", SimpleResult.class);
        assertEquals(ResultCode.JSON_EXCEPTION, html.getResult_code());
        assertEquals(404, missing.getResult_code());
        assertEquals(ResultCode.UNKNOWN, offline.getResult_code());
        assertTrue(offline.isNetworkErr() && !missing.isNetworkErr() && !html.isSuccess());
        assertEquals(app.getString(R.string.code_9999), html.getMsg(app));
        assertEquals(app.getString(R.string.code_404), missing.getMsg(app));
        assertEquals(app.getString(R.string.code_99999), ResultCode.getMsg(app, offline.getResult_code()));
        html.setResult_code(4321);                                                       // a code with no text
        assertEquals(app.getString(R.string.code_500), html.getMsg(app));
        assertEquals("unknown error", ResultCode.getMsg(app, 4321));
        queue.stop();
    }

    @Test
    public void loginSendsMobileOrUsernameAndParsesTheUser() {
        Request request = new Request(app);
        AtomicReference<UserResult> byMobile = new AtomicReference<>(), byName = new AtomicReference<>(),
                wrong = new AtomicReference<>();
        request.login(user("13800000002", "abcdef"), byMobile::set);
        request.login(user("tom", "tom123"), byName::set);
        request.login(user("tom", "tom124"), wrong::set);
        waitUntil(() -> byMobile.get() != null && byName.get() != null && wrong.get() != null);
        assertEquals(2, byMobile.get().getUser().getUid());
        assertEquals("莉莉", byMobile.get().getUser().getNick());
        assertEquals(3, byName.get().getUser().getUid());
        assertFalse(wrong.get().isSuccess());
        assertEquals(app.getString(R.string.code_1029), wrong.get().getMsg(app));
        request.cancelAll();
        Controller.getInstance(app).setUser(null);   // the login is kept in a static: leave nobody logged in
    }

    private static User user(String name, String pwd) {
        User u = new User();
        u.setUsername(name);
        u.setUserpwd(pwd);
        return u;
    }

    /** The avatar upload: a local head image goes as the "file" part and the server keeps the same bytes. */
    @Test
    public void multipartUploadDeliversTheFile() throws Exception {
        int uid = JsonParser.parseString(post("/user/create_user")).getAsJsonObject()
                .getAsJsonObject("result_data").get("uid").getAsInt();
        File avatar = new File(app.getCacheDir(), "avatar.png");
        byte[] bytes = new byte[70000];
        new java.util.Random(uid).nextBytes(bytes);
        Files.write(avatar.toPath(), bytes);
        User me = new User();
        me.setUid(uid);
        me.setNick("头像" + uid);
        me.setHead_image_url(avatar.getPath());
        Request request = new Request(app, true);
        AtomicReference<SimpleResult> saved = new AtomicReference<>();
        request.saveUserInfo(me, saved::set);
        waitUntil(() -> saved.get() != null);
        assertTrue(String.valueOf(saved.get()), saved.get().isSuccess());

        AtomicReference<UserResult> info = new AtomicReference<>();
        request.loadUserInfo(uid, uid, info::set);
        waitUntil(() -> info.get() != null);
        User back = info.get().getUser();
        assertEquals("头像" + uid, back.getNick());
        File copy = new File(app.getCacheDir(), "copy.png");
        try (InputStream in = new URL(back.getHead_image_url()).openStream()) {
            Files.write(copy.toPath(), in.readAllBytes());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), MD5Utils.getFileMd5(avatar));
        assertEquals(hex.toString(), MD5Utils.getFileMd5(copy.getPath()));
        assertEquals(null, MD5Utils.getFileMd5(new File(app.getCacheDir(), "none")));
        request.cancelAll();
    }

    /** The phone and password checks of the register screen and the nick rule of the profile screen. */
    @Test
    public void registerScreenRefusesBadPhoneAndPassword() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.phoneEt);
        EditText pw = screen.findViewById(R.id.pwEt);
        Button sure = screen.findViewById(R.id.sureBt);
        String[][] cases = {
                {"1380000000", "abcdef", "phone_error"}, {"23800000000", "abcdef", "phone_error"},
                {"1380000000a", "abcdef", "phone_error"}, {"13800000009", "abc12", "pw_length_err"},
                {"13800000009", "a234567890123456789012345678901", "pw_length_err"},
                {"13800000009", "密码", "pw_length_err"}, {"13800000009", "密码密", "agree_ixsatro_protocol"},
        };
        for (String[] c : cases) {
            phone.setText(c[0]);
            pw.setText(c[1]);
            sure.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            int id = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(c[0] + "/" + c[1], app.getString(id), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Validator.isCheckName("玩家_Tom9") && !Validator.isCheckName("a b")
                && !Validator.isCheckName("") && !Validator.isCheckName("a@b"));
    }

    /** Birthdays (seconds from the server) and comment times as the profile and lists show them. */
    @Test
    public void datesShowAsTheScreensExpect() {
        long birthday = new java.util.GregorianCalendar(1995, 6, 23, 12, 0).getTimeInMillis();
        assertEquals("1995-07-23", com.dordero.core.utils.DateUtil.formatDate(birthday / 1000, "yyyy-MM-dd"));
        assertEquals("1995-07-23", com.dordero.core.utils.DateUtil.formatDate(birthday, "yyyy-MM-dd"));
        assertEquals("狮子座", com.dordero.core.utils.DateUtil.getStarByMonthAndDay(7, 23));
        assertEquals("巨蟹座", com.dordero.core.utils.DateUtil.getStarByMonthAndDay(7, 22));
        assertEquals("摩羯座", com.dordero.core.utils.DateUtil.getStarByMonthAndDay(12, 25));
        assertEquals("01:05", com.dordero.core.utils.DateUtil.formatTime(65000));
        long now = System.currentTimeMillis() / 1000;
        assertEquals("刚刚", StringUtils.getDateString(now - 10));
        assertEquals("5分钟前", StringUtils.getDateString(now - 5 * 60 - 5));
        assertEquals("1995-07-23 12:00", StringUtils.getDateString(birthday / 1000));
    }
}
