/*
 * Base class for Robolectric tests. Before each test, it clears a static flag in QuicklistService,
 * starts a NewsServer and points both app base URLs at it; after each test, it stops the server
 * and drops the RoboGuice injectors. Tests then work through helpers: inject and prefs reach the
 * app's own objects, signedIn creates an account, and start launches activities. waitFor turns the
 * main looper while background work catches up, and event, waitForEvent and waitForStarted are
 * built on it.
 */
package com.torvozo;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvozo.api.Accounts;
import com.torvozo.api.Api;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.LoginResponse;
import com.torvozo.linking.PocketLinkController;
import com.torvozo.server.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in news server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A fresh server is created for each test. Subclasses seed its accounts directly, for example
     * adding bookmarks before an activity fetches them.
     */
    protected NewsServer server;

    @Before
    public void startServer() throws Exception {
        // A fetch still running when the previous test ended would hold this static flag.
        java.lang.reflect.Field running = com.torvozo.domain.QuicklistService.class.getDeclaredField("quickListCallRunning");
        running.setAccessible(true);
        running.set(null, false);
        server = new NewsServer();
        serve();
    }

    /** Starts the server, or starts it again after a stop as the network comes back, and points the app at its port. */
    protected void serve() throws Exception {
        server.start();
        // Both keys get the same base URL, so API and Pocket requests reach the one server.
        System.setProperty(Api.API_BASE_URL, server.getBaseUrl());
        System.setProperty(PocketLinkController.POCKET_BASE_URL, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Dropping the injectors keeps a test that overrides bindings, such as a custom Executor,
        // from carrying them into the next test.
        RoboGuice.util.reset();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T> T inject(Class<T> type) {
        // Uses the application injector, so a Guice singleton fetched here is the same instance
        // the app code gets.
        return RoboGuice.getInjector(app()).getInstance(type);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Creates an account on the server as Build does, and stores it with the onboarding state. */
    public static LoginResponse signedIn(int onboardingState) throws Exception {
        LoginResponse account = inject(Accounts.class).createAccount();
        inject(CredentialsStore.class).save(account.getAccessToken(), account.getUserId());
        // commit writes synchronously, so an activity started right after sees the stored state.
        prefs().edit().putInt("onboardingState", onboardingState).commit();
        return account;
    }

    /** Waits for the app to log an event of that name with that parameter. */
    public void waitForEvent(String name, String key, String value) throws Exception {
        // Matches any logged event with that parameter value. An event without the key never
        // matches, because value.equals(null) is false.
        waitFor(() -> server.getEvents().stream().anyMatch(e -> name.equals(e.get("event")) && value.equals(e.get(key))));
    }

    /** Waits for the app to log an event of that name and returns its parameters. */
    public Map<String, String> event(final String name) throws Exception {
        // A one-slot array lets the lambda hand back its result.
        final Map<String, String>[] found = new Map[1];
        waitFor(() -> {
            for (Map<String, String> event : server.getEvents()) {
                // There is no break, so the last match logged wins: SectionView(news) followed by
                // SectionView(search) returns the search one. The wait ends as soon as any match
                // exists, so an expected later event may not have arrived yet.
                if (name.equals(event.get("event"))) {
                    found[0] = event;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Runs the main looper, its clock moving on as the wall clock does, until the condition holds
     * as the app's background tasks finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the paused main looper's clock by 10 ms and runs whatever falls due, so
            // posted and delayed messages run before each check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            // The condition is checked once more after the deadline passes before this throws. An
            // exception from the condition ends the wait at once.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // A real sleep lets server threads and executor tasks progress between looper turns.
            Thread.sleep(10);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, resume and visible before returning it.
        return controller.setup().get();
    }

    /** Waits for the app to start an activity and returns its intent. */
    public static Intent waitForStarted() throws Exception {
        final Intent[] started = new Intent[1];
        // Each nextStarted call removes the intent it returns, so successive calls read the
        // started activities in order, one each.
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first view of that type below the root, or null. */
    public static <T> T find(View root, Class<T> type) {
        // Searches depth-first in pre-order: the root itself first, then the children in index
        // order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views below the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // An INVISIBLE or GONE view hides its whole subtree, even if its children are VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
