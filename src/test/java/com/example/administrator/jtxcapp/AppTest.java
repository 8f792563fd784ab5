package com.example.administrator.jtxcapp;

import android.os.Looper;

import com.example.administrator.jtxcapp.Beans.UserBean;
import com.example.administrator.jtxcapp.Utils.OkHttpManager;
import com.example.administrator.jtxcapp.Utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import jtxcserver.Server;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in on a free port for each test, the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The seeded user of the server stand-in (stubs/server/data/jtxcserver/users.json). */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String UID = "1";
    public static final String TOKEN = "token-seed-1";

    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(OkHttpManager.SERVER_PROPERTY, server.address());
        UserBean.setUserBean(null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
    }

    /** Logs the seeded user in as the login screen leaves it: in memory and on disk. */
    protected void loginSeedUser() {
        UserBean user = UserBean.getInstance();
        user.setUID(UID);
        user.setUserName(PHONE);
        user.setPassword(PASSWORD);
        user.setAccess_token(TOKEN);
        user.setShow_name("小明");
        user.setHeader("http://");
        user.setPay_password("123456");
        Tools.outputUserBeanDesk(user, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Runs the steps, which leave a screen, then lets the held replies go: none may crash OkHttp's threads. */
    protected static void assertNoCrashAfter(CountDownLatch held, Callable<?> steps) throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            steps.call();
            held.countDown();
            Thread.sleep(1000);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertNull(crash[0]);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
