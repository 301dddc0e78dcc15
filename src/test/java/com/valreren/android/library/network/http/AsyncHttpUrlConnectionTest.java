package com.valreren.android.library.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.valreren.android.TestApp;
import com.valreren.android.library.LoopbackServer;
import com.valreren.android.library.utilities.SharedGlobals;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Requests through AsyncHttpUrlConnection: answers and failures reach the handler on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncHttpUrlConnectionTest {
    private LoopbackServer server;
    /** What the handler got: the answer or the error, and whether it ran on the main thread */
    private final Object[] got = new Object[3];

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        SharedGlobals.sCLIENTID = "device-1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void record(Object answer, Object content) {
        got[1] = content;
        got[2] = Looper.myLooper() == Looper.getMainLooper();
        got[0] = answer;
    }

    private void await(long timeoutMs) {
        assertTrue("no answer", TestApp.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        }, timeoutMs));
        assertEquals(Boolean.TRUE, got[2]);
    }

    private HttpResponseHandler recorder() {
        return new HttpResponseHandler() {
            @Override
            public void onSuccess(Object object) {
                record(object, null);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                record(error, content);
            }
        };
    }

    @Test
    public void getHandsAJsonBodyAsJSONObjectAndOtherTextAsString() throws Exception {
        HttpUtilities.newAsyncHttpUrlConnection().get(server.url("/feeds/menu.json"), recorder());
        await(5000);
        assertEquals("m-news", ((JSONObject) got[0]).getJSONObject("item").getString("id"));
        assertEquals("GET", server.requests.get(0).method);
        assertEquals("device-1", server.requests.get(0).clientId);

        got[0] = null;
        HttpUtilities.newAsyncHttpUrlConnection().get(server.url("/feeds/times.xml"), recorder());
        await(5000);
        assertTrue(((String) got[0]).startsWith("<Times>"));
    }

    @Test
    public void errorStatusIsAFailure() {
        HttpUtilities.newAsyncHttpUrlConnection().get(server.url("/feeds/missing.json"), recorder());
        await(5000);
        assertEquals("HTTP 404", ((Throwable) got[0]).getMessage());
    }

    @Test
    public void jsonPostSendsTheBodyAndHandsBackTheJSONObject() throws Exception {
        JSONObject request = new JSONObject().put("os_version", "14");
        HttpUtilities.newAsyncHttpUrlConnection(null, true).post(server.url("/boot.json?rs=480x320"), new JSONRequestData(request),
                new JsonResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        record(jsonObject, null);
                    }
                });
        await(5000);
        assertEquals("1234", ((JSONObject) got[0]).getJSONObject("product_info").getString("id"));
        LoopbackServer.Seen seen = server.requests.get(0);
        assertEquals("POST", seen.method);
        assertEquals("/boot.json?rs=480x320", seen.uri);
        assertEquals("application/json", seen.contentType);
        assertEquals("14", new JSONObject(seen.body).getString("os_version"));
    }

    @Test
    public void nothingListeningFailsAfterTheRetries() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();

        long start = System.currentTimeMillis();
        HttpUtilities.newAsyncHttpUrlConnection().get("http://127.0.0.1:" + port + "/boot", recorder());
        await(20000);
        assertTrue(got[0] instanceof ConnectException);
        assertNull(got[1]);
        // three attempts with two waits of at least 2 and 4 seconds between them
        assertTrue(System.currentTimeMillis() - start >= 6000);
    }
}
