/*
 * Sends GameShowRequests through a real Volley queue to a page that is not JSON, a path the server
 * lacks, and a port with no listener, and checks the result code and message each failure turns
 * into. call is the shared bridge: ResponseListener parses the reply into the asked-for result
 * type and passes it to the callback, which fills an AtomicReference that the test polls.
 */
package com.ixsatro.gameshow.http;

import static com.ixsatro.gameshow.GameShowTestRunner.server;
import static com.ixsatro.gameshow.GameShowTestRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixsatro.gameshow.GameShowTestRunner;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.http.rs.SimpleResult;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The request/response path and its failures as result codes with their messages. */
@RunWith(GameShowTestRunner.class)
public class RequestPathTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String host = "http://127.0.0.1:" + server().port();

    private <V extends Result<?>> V call(RequestQueue queue, String url, Class<V> type) {
        // Volley delivers the result on another thread; the reference carries it across, and null
        // means it has not arrived yet.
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
        // Port 0 lets the system choose a free port; closing the socket right away leaves a port
        // that nothing listens on, so that request cannot connect.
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
        // The two lookups differ for an unknown code: the result's getMsg falls back to the
        // code_500 text, while ResultCode.getMsg returns "unknown error".
        html.setResult_code(4321);                                                       // a code with no text
        assertEquals(app.getString(R.string.code_500), html.getMsg(app));
        assertEquals("unknown error", ResultCode.getMsg(app, 4321));
        // Stops the queue's dispatcher threads so they do not outlive the test.
        queue.stop();
    }
}
