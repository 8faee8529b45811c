package com.ixsatro.gameshow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import apiserver.ApiServer;

import com.google.gson.Gson;
import com.ixsatro.VPlayerLib.VPlayerLibInstance;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric against one replacement API server on this machine: the server
 * starts before the first test and the app's host setting points at it. The server's classes stay
 * outside the sandbox, so every test sees the same server.
 */
public class GameShowTestRunner extends RobolectricTestRunner {

    /**
     * Holds the server outside the sandbox: tests call server() from inside it, where this runner
     * class is a second copy, and both copies must get the same server.
     */
    public static final class Shared {
        public static ApiServer server;
        /**
         * The start value comes from the clock, so repeated runs are unlikely to reuse numbers.
         * Values stay below 90,000,000 so that "130" plus eight digits makes an 11-digit mobile
         * number.
         */
        public static final java.util.concurrent.atomic.AtomicInteger phones = new java.util.concurrent.atomic.AtomicInteger((int) (System.nanoTime() % 90000000));
    }

    public GameShowTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starting the server in the constructor sets the host property before any test of the
        // class runs.
        server();
    }

    public static ApiServer server() {
        // Shared.class is one class for all sandboxes, so every runner copy locks the same object.
        synchronized (Shared.class) {
            if (Shared.server == null) {
                try {
                    Shared.server = ApiServer.start(0);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                // System properties belong to the whole JVM, so the app code in every sandbox
                // reads this host.
                System.setProperty("gameshow.host", "http://127.0.0.1:" + Shared.server.port());
            }
            return Shared.server;
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // If either name is left out, each sandbox gets its own null Shared.server and starts a
        // second server.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("apiserver").doNotAcquireClass(Shared.class.getName()).build();
    }

    /**
     * Each test is a new process of the app: the app's process-wide singletons, which would
     * otherwise keep the previous test's Application, start empty.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The fields are cleared before super.beforeTest builds the new Application. The names are
        // looked up by reflection, so renaming them in the app breaks every test.
        ReflectionHelpers.setStaticField(sandbox.bootstrappedClass(Controller.class), "sInstance", null);
        ReflectionHelpers.setStaticField(sandbox.bootstrappedClass(ToastUtil.class), "toast", null);
        ReflectionHelpers.setStaticField(sandbox.bootstrappedClass(VPlayerLibInstance.class), "gContext", null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * Runs the main looper until the condition holds: the server's replies come in on Volley's threads.
     * The looper's clock moves on with the time waited, so delayed posts (a list's first refresh, Volley's
     * image delivery) run as on a device.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // The limit is 10 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each loop advances the looper's clock 20 ms, then sleeps 20 ms of real time so
            // Volley's threads can answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a form to the server as the app would, and returns the reply: for checking the server's state. */
    public static String post(String path, String... keysAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Keys go in as given and only values are encoded. An odd number of arguments
                // throws ArrayIndexOutOfBoundsException.
                form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // This goes straight to the server's port, not through the app's host setting.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().port() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw IOException, which comes out as
            // IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone number that no account has yet. */
    public static String newPhone() {
        // %08d pads to eight digits. For example, counter 1234 gives "13000001234", which matches
        // Validator's mobile rule.
        return String.format("130%08d", Shared.phones.incrementAndGet());
    }

    /** A new account, registered with the server's SMS code as the register screen does (password "secret1"). */
    public static User newUser() {
        String phone = newPhone();
        // The steps follow the register screen's order: send the code, check it with the new
        // password, then log in.
        post("/send_sms/send", "send_no", phone, "is_reg", "1");
        post("/send_sms/check_code", "send_no", phone, "code", server().smsCode(phone), "userpwd", "secret1", "is_reg", "1");
        return new Gson().fromJson(post("/user/login", "mobile", phone, "userpwd", "secret1"), UserResult.class).getUser();
    }

    /** A new user, logged in as LoginActivity leaves it: stored by GameShowApp and held by Controller. */
    public static User login() {
        User u = newUser();
        GameShowApp.getInstance().setUser(u);
        // Controller is taken from the current sandbox's Application, which beforeTest made start
        // empty.
        Controller.getInstance(RuntimeEnvironment.getApplication()).setUser(u);
        return u;
    }

    /** The first view under root, depth first, that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        // The root itself is tested first, so a match may be root.
        if (test.test(root)) {
            return root;
        }
        // A view that is not a ViewGroup ends the loop at once. Children are searched in index
        // order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the class under root, or null. */
    public static <T> T find(View root, Class<T> type) {
        // type.cast(null) is null, so no match gives null rather than an exception.
        return type.cast(find(root, type::isInstance));
    }
}
