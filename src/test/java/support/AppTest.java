/*
 * Base class for the Robolectric tests. Before each test it starts and resets the API server and
 * makes sure the app holds its language list; after each test it cancels the shared client's
 * requests. Helpers act as a user would and run the main looper after each step, while waitFor
 * polls for the results of background HTTP work. holdRequests and release must be called as a pair
 * and in that order, because they swap the client's thread pool out and back.
 */
package support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.Sure;
import com.like.video.status.funny.video.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.CustomApp;
import signin.SignInActivity;
import stubapi.ApiServer;
import utils.ApiClient;
import utils.AppUtils;

/** Base of the tests: the API stand-in in seed state; a user's steps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startApi() {
        ApiServer.start();
        ApiServer.reset();
        // Reset so that AppUtils' counter starts from zero in every test, whatever earlier tests
        // did.
        AppUtils.counter = 0;
        CustomApp app = CustomApp.getInstance();
        // Languages are fetched only when the prefs hold none, then awaited, so every test starts
        // with them stored.
        if (app.getPrefs().getLanguagesJson() == null)
            app.fetchLanguages();
        waitFor("languages", () -> app.getPrefs().getLanguagesJson() != null);
    }

    @After
    public void cancel() {
        ApiClient.client.cancelAllRequests(true);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper before each check so posted callbacks land, sleeps 10 ms between
        // checks for background threads, and fails once 10 s have passed.
        for (idle(); !cond.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end)
                fail("waited 10 s for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static ExecutorService pool;
    private static CountDownLatch gate;

    /** The app's requests wait, in order, until release(). */
    public static void holdRequests() {
        // The held executor's single thread first runs a task blocked on the gate, so each request
        // submitted afterwards queues behind it in order; the client's own pool is saved for
        // release.
        gate = new CountDownLatch(1);
        ExecutorService held = Executors.newSingleThreadExecutor();
        held.submit(() -> { gate.await(); return null; });
        pool = ApiClient.client.getThreadPool();
        ApiClient.client.setThreadPool(held);
    }

    /** Lets the held requests through and delivers their answers. */
    public static void release() throws InterruptedException {
        // Restores the saved pool, opens the gate and waits up to 10 s for the queued requests,
        // then idles the main looper so their answers reach the UI.
        ExecutorService held = ApiClient.client.getThreadPool();
        ApiClient.client.setThreadPool(pool);
        gate.countDown();
        held.shutdown();
        held.awaitTermination(10, TimeUnit.SECONDS);
        idle();
    }

    public static void click(View v) {
        v.performClick();
        // Idling runs whatever the click posted to the main thread before the caller checks the
        // result.
        idle();
    }

    /** Starts Sure and waits for the first page of Home's grid. */
    public static Sure launchSure() {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        waitFor("Home's first page", () -> {
            RecyclerView l = sure.findViewById(R.id.recyclerViewVideoList);
            return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() > 0;
        });
        return sure;
    }

    /** Signs in through the sign-in stand-in's screen, started by checkLogin unless it already is. */
    public static void signIn(Activity a, String name) {
        // peek leaves the intent in place; when it is not a sign-in screen, checkLogin must return
        // false and start one.
        Intent next = shadowOf(a).peekNextStartedActivity();
        if (next == null || !SignInActivity.class.getName().equals(next.getComponent().getClassName()))
            assertFalse(AppUtils.checkLogin(a));
        SignInActivity s = Robolectric.buildActivity(SignInActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) s.findViewById(android.R.id.edit)).setText(name);
        click(s.findViewById(android.R.id.button1));
        waitFor("sign-in", s::isFinishing);
    }

    /** The same, with the screen under it paused while the sign-in screen shows, as it is on a device. */
    public static void signIn(ActivityController<? extends Activity> under, String name) {
        under.pause();
        signIn(under.get(), name);
        under.resume();
    }
}
