package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.base.balibrary.base.BaseActivity;
import com.evvivo.h1h.server.StandInServer;
import com.evvivo.h1h.server.User;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests. The server stand-in starts once (per Robolectric sandbox, i.e. once per
 * JVM with the one configuration) and "h1h.server" points HttpUtil at it; "h1h.location" makes the
 * location stand-in report {@link #LOCATION}. Each test starts from the seed state.
 * <pre>
 * public class HomeTest extends AppTestBase {
 *     &#64;Test public void showsNearGroups() {
 *         User me = login("13800000001");               // as LoginActivity stores it
 *         server.state.version.version = "9.0";          // state a test may set
 *         ActivityController&lt;MainContentActivity&gt; c = Robolectric.buildActivity(MainContentActivity.class).setup();
 *         waitFor(() -&gt; c.get().listView.getCount() &gt; 0);   // idles the main looper while waiting
 *         assertEquals("jpush-id", server.state.user(me.id).registration_id);
 *     }
 * }</pre>
 * SMS codes: {@code server.smsCode(mobile)}; requests served: {@code server.log}, {@link #served}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** "lat,lng,city,address": central Qingdao, near the seed's groups. */
    public static final String LOCATION = "36.0671,120.3826,青岛市,山东省青岛市市南区香港中路10号";
    public static final StandInServer server = startServer();

    public static StandInServer startServer() {
        try {
            // a fresh connection per request: a kept-alive one the JDK server has let go can stall a request until its timeout
            System.setProperty("http.keepAlive", "false");
            StandInServer s = new StandInServer().start();
            System.setProperty("h1h.server", s.baseUrl());
            System.setProperty("h1h.location", LOCATION);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServer() {
        if (!(BaseActivity.cachedThreadPool instanceof CountingPool)) BaseActivity.cachedThreadPool = new CountingPool();
        awaitWorkers(); // the previous test's requests must not reach this test's state, log or toasts
        System.setProperty("h1h.server", server.baseUrl()); // this sandbox's server (a test may run in another sandbox)
        server.reset();
    }

    /** From here on every request fails as on a dropped connection (the server answers no such path). */
    public static void serverDown() {
        System.setProperty("h1h.server", server.baseUrl() + "/down");
    }

    /** The intent of the screen the app started last (Robolectric starts none itself). */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen `from` started last, checking that it is `type`. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Creates, starts and resumes the screen for this intent. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Stores the seed user with this mobile as logged in, with the keys LoginActivity writes. */
    public static User login(String mobile) {
        User u = server.state.userByMobile(mobile);
        // the file MyApplication.userSharePre opens ("user")
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("mobile", u.mobile).putString("userId", u.id)
                .putString("token", server.state.newToken(u.id)).putString("im_token", "")
                .putString("account", u.account).putString("nickname", u.nickname).putString("avatar", u.avatar)
                .putString("city", u.city).putString("base_fee", u.base_fee).putString("step_fee", u.step_fee)
                .putBoolean("isLogin", true).putBoolean("isCheck", false).commit();
        return u;
    }

    /**
     * Waits until no thread but this one runs app code (cachedThreadPool tasks, AsyncTasks, the app's
     * own threads): every request started so far has been answered and its reply posted to the main
     * looper (idle it to handle the reply).
     */
    public static void awaitWorkers() {
        long end = System.currentTimeMillis() + 10000;
        while (((CountingPool) BaseActivity.cachedThreadPool).unfinished.get() > 0 || appThreadAtWork()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("app threads still at work after 10 s");
            pause();
        }
    }

    /** Waits for the workers and idles the main looper until the screens have handled every reply. */
    public static void settle() {
        do {
            awaitWorkers();
            shadowOf(Looper.getMainLooper()).idle();
        } while (((CountingPool) BaseActivity.cachedThreadPool).unfinished.get() > 0 || appThreadAtWork());
    }

    /** Executors.newCachedThreadPool(), counting the tasks handed to it that have not finished. */
    static class CountingPool extends ThreadPoolExecutor {
        final AtomicInteger unfinished = new AtomicInteger();

        CountingPool() {
            super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable task) {
            unfinished.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable t) {
            unfinished.decrementAndGet();
        }
    }

    /** The others: AsyncTasks and the app's own threads (not its looper threads while they wait). */
    private static boolean appThreadAtWork() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                if (c.equals("android.os.MessageQueue") && frame.getMethodName().equals("nativePollOnce")) break; // a looper waiting
                if (c.startsWith("com.base.balibrary.") || c.startsWith("com.evvivo.h1h.") && !c.startsWith("com.evvivo.h1h.server.")) return true;
            }
        }
        return false;
    }

    /** How many requests the server has served under this exact gateway method or /v1 path. */
    public static long served(String name) {
        return new ArrayList<>(server.log).stream().filter(line -> line.split(" ")[1].equals(name)).count();
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            pause();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
