/*
 * Drives Activity_login and ActivityWalletDetal under Robolectric against the per-test server from
 * AppTest. Each test checks both the toasts and what ends up in the server's tables and in the
 * UserBean file on disk. Some tests replace the server with a one-reply HttpServer built by
 * replyRaw, which repoints OkHttpManager.SERVER_PROPERTY; AppTest's @After clears that property,
 * and the test stops its own HttpServer. Replies are handled on OkHttp's threads, so every
 * assertion after a click is preceded by waitFor, waitForToast or waitForFinish, which pump the
 * main looper until the reply's effect shows.
 */
package com.example.administrator.jtxcapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.administrator.jtxcapp.Activity.ActivityWalletDetal;
import com.example.administrator.jtxcapp.Activity.Activity_login;
import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.Tools;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Talking to the server: login (password and SMS code) through Activity_login, the user kept on disk,
 * a non-200 reply, and a stale token (499) leading to Tools.token.
 */
public class CoreTest extends AppTest {

    /**
     * setup() runs create, start and resume, so the login layout is inflated and its click
     * listeners are wired before the test types into it.
     */
    private Activity_login startLogin() {
        return Robolectric.buildActivity(Activity_login.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A successful login ends by finishing the screen, so this waits for the reply to be handled
     * rather than for a particular toast.
     */
    private static void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Reads the user back from disk as a fresh start of the app would. */
    private static UserBean userOnDisk() {
        // Clearing the in-memory singleton first means the result reflects only what was written
        // to disk.
        UserBean.setUserBean(null);
        return Tools.inputUserBeanDesk(RuntimeEnvironment.getApplication());
    }

    /**
     * Points the app at a local server that answers every request with this reply (paramJson = Base64 of
     * it), its body sent holdMillis after its headers, as over a slow network.
     */
    static HttpServer reply(String decoded, long holdMillis) throws IOException {
        // Worked example: decoded {"code":400} is sent as {"paramJson":"eyJjb2RlIjo0MDB9"}.
        return replyRaw("{\"paramJson\":\"" + Base64.getEncoder().encodeToString(
                decoded.getBytes(StandardCharsets.UTF_8)) + "\"}", holdMillis);
    }

    /** As reply, with this body as it is. */
    static HttpServer replyRaw(String reply, final long holdMillis) throws IOException {
        // Encoded once, so the length sent with the headers matches the bytes written after the
        // hold.
        final byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port; the real port is read back from getAddress when the
        // property is set.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Reads the whole request body before answering; the reply never depends on it.
            exchange.getRequestBody().readAllBytes();
            // Headers with the full length go out before the sleep, so the client sees a 200 at
            // once and then blocks reading the body for holdMillis.
            exchange.sendResponseHeaders(200, body.length);
            try {
                Thread.sleep(holdMillis);
            } catch (InterruptedException e) {
                // An interrupted hold abandons the exchange without writing the body.
                return;
            }
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A cached pool runs each exchange on its own thread, so one held reply does not hold back
        // other requests to the same server.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        // Overrides the address AppTest set for its seeded server; the HttpServer itself must
        // still be stopped by the test.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:" + http.getAddress().getPort());
        return http;
    }

    /** Runs what the main thread has queued; fails if that took it two seconds or more. */
    static void idleQuickly() {
        // idle runs the queued main-thread work on this thread. If a handler blocked reading a
        // held body, the elapsed time would approach the hold; 2 s is well under the 4 s hold used
        // with this.
        long start = System.currentTimeMillis();
        idle();
        assertTrue("the main thread waited on the network", System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void passwordLoginLeavesTheUserOnDiskWithAFreshToken() throws Exception {
        Activity_login login = startLogin();
        type(login, R.id.ac_login_userName, PHONE);
        type(login, R.id.ac_login_password, PASSWORD);
        login.findViewById(R.id.ac_login).performClick();
        waitForFinish(login);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The login screen hands the display name back to its caller as the showname result extra.
        assertEquals("小明", shadowOf(login).getResultIntent().getStringExtra("showname"));
        // Login issues a new token on the server, so the token expected on disk is read back from
        // the users row rather than taken from the seeded TOKEN.
        String token = server.find("users", "uid", UID).getString("access_token");
        assertNotEquals(TOKEN, token);
        UserBean user = userOnDisk();
        assertEquals(UID, user.getUID());
        assertEquals(PHONE, user.getUserName());
        assertEquals(token, user.getAccess_token());
        assertEquals("小明", user.getShow_name());
        // Nothing set these fields locally, because AppTest cleared the user; they can only come
        // from the login reply.
        assertEquals("男", user.getSex());
        assertEquals("123456", user.getPay_password());
        assertEquals("JT0001", user.getInvcode());
    }

    @Test
    public void smsCodeIsSentAndLogsIn() throws Exception {
        Activity_login login = startLogin();
        // Switches the form to SMS-code mode; the phone is then typed into the same user-name
        // field.
        login.findViewById(R.id.ac_login_yanzhengmadenglu).performClick();
        type(login, R.id.ac_login_userName, PHONE);
        login.findViewById(R.id.tv_login_smscode).performClick();
        // The code exists only in the server's sms_codes table, so the test reads it from there,
        // as a user would read the SMS.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.find("sms_codes", "phone", PHONE) != null;
            }
        });
        String code = server.find("sms_codes", "phone", PHONE).getString("code");
        assertTrue(code.matches("\\d{6}"));

        type(login, R.id.et_login_smscode, code);
        login.findViewById(R.id.ac_login).performClick();
        waitForFinish(login);
        assertEquals(UID, userOnDisk().getUID());
        assertNull("a code is used once", server.find("sms_codes", "phone", PHONE));
    }

    @Test
    public void nonSuccessRepliesShowTheServerMessageAndKeepTheUserOut() throws Exception {
        // Three failures on one screen, in order: a wrong password, then a code that was never
        // requested, then an unknown phone. The form is still in code mode for the third.
        Activity_login login = startLogin();
        type(login, R.id.ac_login_userName, PHONE);
        type(login, R.id.ac_login_password, "000000");
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("密码错误");

        login.findViewById(R.id.ac_login_yanzhengmadenglu).performClick();
        type(login, R.id.et_login_smscode, "123456");
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("验证码错误");

        type(login, R.id.ac_login_userName, "13900000000");
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("该手机号尚未注册");

        // None of the three replies may finish the screen or leave a UID in memory or on disk.
        assertFalse(login.isFinishing());
        assertNull(UserBean.getInstance().getUID());
        assertNull(userOnDisk().getUID());
    }

    @Test
    public void aSlowLoginReplyIsNotAwaitedOnTheMainThread() throws Exception {
        // The 400 reply's headers arrive at once and its body arrives 4 s later.
        HttpServer slow = reply("{\"code\":400,\"message\":\"密码错误\"}", 4000);
        Activity_login login = startLogin();
        type(login, R.id.ac_login_userName, PHONE);
        type(login, R.id.ac_login_password, "000000");
        login.findViewById(R.id.ac_login).performClick();
        Thread.sleep(500); // the reply's headers are in, its body is not
        // If the app read the body on the main thread, this idle would block until the body
        // arrived and fail the timing check.
        idleQuickly();
        waitForToast("密码错误");
        // The progress dialog must also be dismissed on the failure path.
        assertFalse(login.isProgressDialogShowing());
        // stop(0) closes at once, without waiting for open exchanges.
        slow.stop(0);
    }

    @Test
    public void aLoginReplyThatIsNotJsonShowsTheFailure() throws Exception {
        // The decoded reply is HTML, so parsing it as JSON fails; the screen must report a failed
        // login and stay open.
        HttpServer bad = reply("<html>502 Bad Gateway</html>", 0);
        Activity_login login = startLogin();
        type(login, R.id.ac_login_userName, PHONE);
        type(login, R.id.ac_login_password, PASSWORD);
        login.findViewById(R.id.ac_login).performClick();
        waitForToast("登录失败");
        assertFalse(login.isProgressDialogShowing());
        assertFalse(login.isFinishing());
        bad.stop(0);
    }

    @Test
    public void staleTokenLogsOutAndOpensLogin() throws Exception {
        // Locally the user holds TOKEN; changing the server's copy makes the next authenticated
        // request come back as stale.
        loginSeedUser();
        JSONObject row = server.find("users", "uid", UID);
        row.put("access_token", "token-from-a-later-login");

        // The detail screen requests its list on start with the local token, which no longer
        // matches.
        Activity detail = Robolectric.buildActivity(ActivityWalletDetal.class,
                new Intent().putExtra("type", "返利明细")).setup().get();
        waitForToast("登录已超时，请重新登录");
        assertEquals(Activity_login.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // Handling the stale reply also cleared the stored user.
        assertNull(userOnDisk().getUID());
    }
}
