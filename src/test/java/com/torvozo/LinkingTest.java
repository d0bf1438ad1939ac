/*
 * Tests the category list's link buttons end to end against the test news server. Each test signs
 * in, opens a screen with the topics list and taps a link row. It then checks three things: the
 * server account recorded the link, the list's first category became the linked suggestions, and
 * the matching LinkService event was sent. System properties or shadowed accounts decide how each
 * sign-in ends. categories() must return before any row is tapped, because firstCategory() reads
 * position 1 and the list may still be loading.
 */
package com.torvozo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.torvozo.activity.CategoriesAdapter;
import com.torvozo.activity.ColdStartActivity;
import com.torvozo.activity.ExploreActivity;
import com.torvozo.api.LoginResponse;
import com.torvozo.linking.MessageDialog;
import com.torvozo.server.NewsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkingTest extends AppTestCase {

    /**
     * Blocks until the adapter holds at least two rows, so position 1 exists for firstCategory and
     * the link rows can be found inside the list.
     */
    private static ListView categories(android.app.Activity activity) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.topics);
        waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    private static String firstCategory(ListView list) {
        // Position 1 must hold a category row; the cast fails with ClassCastException if something
        // else is there.
        return ((CategoriesAdapter.ListItem) list.getItemAtPosition(1)).getCategory().getId();
    }

    @Test
    public void pocketIsLinkedThroughTheBrowserRedirect() throws Exception {
        LoginResponse login = signedIn(3);
        // The controller is kept, not just the activity, so that newIntent can later hand the
        // redirect to this same running instance.
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class, new Intent()).setup();
        ListView list = categories(controller.get());
        // Offline, no request token comes back and the spinner goes away.
        server.stop();
        // The first tap runs with the server stopped, so it must fail cleanly before the second
        // tap is tried with the server back.
        list.findViewById(R.id.link_to_pocket).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") == null);
        // Restarts the server so the second tap can fetch a request token and move on to the
        // browser.
        serve();
        list.findViewById(R.id.link_to_pocket).performClick();
        Intent browser = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The authorize page lives on the test server, so the test can fetch it itself instead of
        // going through a real browser.
        assertTrue(browser.getDataString().startsWith(server.getBaseUrl() + "/auth/authorize?"));

        // The browser shows Pocket's page, which sends the user back to the app.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are turned off so the 302 and its Location header can be read; following them
        // would hide the app URI the page sends back.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")));
        // Resolving through the package manager shows the manifest routes the redirect URI to
        // ExploreActivity, as the platform would when the browser opens it.
        ResolveInfo handler = app().getPackageManager().resolveActivity(redirect, 0);
        assertEquals(ExploreActivity.class.getName(), handler.activityInfo.name);
        controller.newIntent(redirect);

        // The server account is looked up by the access token from signedIn, so the link is
        // checked where the server stored it.
        NewsServer.Account account = server.getAccount(login.getAccessToken());
        waitFor(() -> account.links.containsKey("pocket"));
        waitFor(() -> "linkedsuggested".equals(firstCategory(list)));
        // The event value is the number of suggested topics reported after linking.
        waitForEvent("LinkService", "suggestedtopics", "2");
    }

    @Test
    public void twitterLinksTheDevicesAccountOrAsksForTheApp() throws Exception {
        LoginResponse login = signedIn(1);
        ColdStartActivity activity = start(ColdStartActivity.class, new Intent());
        ListView list = categories(activity);
        // No account of the service's type exists yet, so this first tap must end in the message
        // dialog.
        list.findViewById(R.id.link_to_twitter).performClick();
        // The platform's add-account request ends with no authenticator for Twitter's account type;
        // the account shows up once Twitter is installed and signed in.
        shadowOf(AccountManager.get(app())).addAccount(new Account("torvozo_fan", "com.twitter.android.auth.login"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialog);

        list.findViewById(R.id.link_to_twitter).performClick();
        // The linked name stored on the server is the device account's name added above.
        waitFor(() -> "torvozo_fan".equals(server.getAccount(login.getAccessToken()).links.get("twitter")));
        waitFor(() -> "linkedsuggested".equals(firstCategory(list)));
        // With five topics needed on the cold start, this text shows the linked suggestions were
        // counted toward the user's picks.
        assertEquals("Pick 3 more.", ((TextView) activity.findViewById(R.id.instruction)).getText().toString());
        waitForEvent("LinkService", "service", "twitter");
    }

    @Test
    public void facebookSignsInAndLinksTheUser() throws Exception {
        // These properties drive the sign-in result in this build: the username becomes the linked
        // name checked below, and clearing it makes the next sign-in fail.
        System.setProperty("torvozo.facebook.username", "robin.reader");
        System.setProperty("torvozo.facebook.token", "fb-token");
        // The finally block clears both properties so they cannot leak into other tests that run
        // in the same JVM.
        try {
            LoginResponse login = signedIn(3);
            ExploreActivity activity = start(ExploreActivity.class, new Intent());
            ListView list = categories(activity);
            list.findViewById(R.id.link_to_facebook).performClick();
            Intent signIn = nextStarted();
            assertEquals("com.facebook.LOGIN", signIn.getAction());
            // Feeds RESULT_OK with no data back to the activity, as the sign-in screen would on
            // success.
            shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK, null);
            waitFor(() -> "robin.reader".equals(server.getAccount(login.getAccessToken()).links.get("facebook")));
            waitFor(() -> "linkedsuggested".equals(firstCategory(list)));
            waitForEvent("LinkService", "service", "facebook");

            // When Facebook stops answering, the user signs in once more, and no more after that.
            System.clearProperty("torvozo.facebook.username");
            list.findViewById(R.id.link_to_facebook).performClick();
            Intent again = waitForStarted();
            assertEquals("com.facebook.LOGIN", again.getAction());
            shadowOf(activity).receiveResult(again, android.app.Activity.RESULT_OK, null);
            // Draining the main looper lets any further start be queued, so the assertNull proves
            // the failed link asks for sign-in only once.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(nextStarted());
        } finally {
            System.clearProperty("torvozo.facebook.username");
            System.clearProperty("torvozo.facebook.token");
        }
    }

    @Test
    public void aLinkWithNothingNewToSuggestSaysSo() throws Exception {
        LoginResponse login = signedIn(3);
        // Both liked topics are already on the account, so linking has nothing new to suggest.
        server.getAccount(login.getAccessToken()).likes.addAll(java.util.Arrays.asList("photography", "music"));
        // The account exists before the screen opens, so a single tap links right away instead of
        // first asking for the app.
        shadowOf(AccountManager.get(app())).addAccount(new Account("torvozo_fan", "com.twitter.android.auth.login"));
        ExploreActivity activity = start(ExploreActivity.class, new Intent());
        categories(activity).findViewById(R.id.link_to_twitter).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof MessageDialog);
        // A count of 0 is reported, and the message dialog tells the user there was nothing new.
        waitForEvent("LinkService", "suggestedtopics", "0");
    }
}
