package com.torsavio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torsavio.backend.Backend;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.DBOpenHelper;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.SplashActivity;

import net.openmob.mobileimsdk.android.ClientCoreSDK;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the replacement backend (stubs/server) runs in this JVM, each test starts
 * from the seed state, and the app's singletons that hold a Context are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        // The app opens its database at the start (SplashActivity), before any screen builds the
        // fragments that open their DAOs in field initializers, with no Context yet.
        DBOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void dropSingletons() throws Exception {
        ClientCoreSDK.getInstance().release();
        clear("com.torsavio.social.net.im.IMClientManager", "instance");
        clear("com.torsavio.social.db.DBOpenHelper", "instance");
        clear("com.torsavio.social.controller.manager.LogInManager", "instance");
        clear("com.torsavio.social.controller.manager.GlobalOnItemClickManagerUtils", "instance");
        clear("net.openmob.mobileimsdk.android.core.LocalUDPDataSender", "instance");
        // the in-app broadcasts' manager keeps the first test's application and its receivers
        clear("android.support.v4.content.LocalBroadcastManager", "mInstance");
        // FileProvider keeps each authority's folders for the process; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for at most 15 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Stores the account in the app's database as the current one, as a former start left it. */
    protected static void storeAccount(String id, String password) {
        Account account = new Account();
        account.setAccount(id);
        account.setPassword(password);
        account.setCurrent(true);
        new AccountDao(RuntimeEnvironment.getApplication()).addAccount(account);
    }

    /**
     * Starts the app with the seed account {@code id} stored: SplashActivity logs it in to the IM relay
     * and opens MainActivity, whose intent is returned.
     */
    protected static Intent startSignedIn(String id) {
        storeAccount(id, "123456");
        Intent main = nextStarted(launch(SplashActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(Backend.online(Integer.parseInt(id)));
        return main;
    }

    /** A tap (down and up) on a view inside a list, as the lists' item-touch listeners need it. */
    protected static void tap(RecyclerView list, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }
}
