/*
 * Drives browsing screens end to end against NewsServer. It covers the quicklist drawer on
 * TopStoriesActivity (listing, opening topics and Explore, edit mode and stylus hover) and
 * ExploreActivity's categories and search, including answers that arrive out of order. It also
 * covers the liked-topics list and SettingsActivity's links, profile saving and logout. Without
 * any UI, it checks QuicklistService's cache and CategoriesAdapter's checked topics. Each test
 * signs in a fresh account and seeds server state before starting an activity, so that the first
 * fetch sees it. It then acts on views found by type or id and waits with waitFor rather than
 * fixed sleeps.
 */
package com.torvozo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.inject.util.Modules;
import com.mobeta.android.dslv.DragSortListView;
import com.torvozo.activity.CategoriesAdapter;
import com.torvozo.activity.ExploreActivity;
import com.torvozo.activity.QuicklistDrawer;
import com.torvozo.activity.SaveProfileActivity;
import com.torvozo.activity.SettingsActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.activity.TopicActivity;
import com.torvozo.activity.VisitorActivity;
import com.torvozo.activity.YourInterestsActivity;
import com.torvozo.api.Category;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.ExploreResponse;
import com.torvozo.api.LoginResponse;
import com.torvozo.api.ProfileStore;
import com.torvozo.api.Topic;
import com.torvozo.domain.QuicklistService;
import com.torvozo.binding.ZiteModule;
import com.torvozo.domain.UserService;
import com.torvozo.http.ZiteHttpResponse;
import com.torvozo.server.NewsServer;
import com.torvozo.views.EditButton;
import com.torvozo.views.QuicklistTopStoriesHeader;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowsingTest extends AppTestCase {

    /**
     * Builds a topic with only an id. The list assertions compare these against topics the service
     * holds, which also carry names.
     */
    private static Topic topic(String id) {
        return new Topic.Builder().withId(id).build();
    }

    /**
     * These fields are only valid after openDrawer has run in the same test.
     */
    private MenuDrawer drawer;
    private DragSortListView quicklist;

    /**
     * Signs in with onboarding state 3 and seeds the bookmarks before the activity starts. It then
     * opens the drawer through the home item and waits until every row is shown: the Top Stories
     * header, one row per bookmark and the Explore row. With "food" and "music" that makes 4 rows,
     * with Explore at index 3.
     */
    private TopStoriesActivity openDrawer(String... bookmarks) throws Exception {
        LoginResponse login = signedIn(3);
        server.getAccount(login.getAccessToken()).bookmarks.addAll(Arrays.asList(bookmarks));
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        drawer = find(activity.getWindow().getDecorView(), MenuDrawer.class);
        quicklist = find(activity.getWindow().getDecorView(), DragSortListView.class);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN && quicklist.getChildCount() == bookmarks.length + 2);
        return activity;
    }

    private static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.quicklist_topic_name)).getText().toString();
    }

    @Test
    public void theQuicklistDrawerListsBookmarksAndOpensTopicsAndExplore() throws Exception {
        TopStoriesActivity activity = openDrawer("food", "music");
        // Row 0 is the header, and the bookmarks follow in server order under their display names.
        assertEquals("Your Top Stories", rowName(quicklist.getChildAt(0)));
        assertTrue(((QuicklistTopStoriesHeader) quicklist.getChildAt(0)).isSelected());
        assertEquals("Food", rowName(quicklist.getChildAt(1)));
        assertEquals("Music", rowName(quicklist.getChildAt(2)));
        // While the drawer is open, the action bar's custom title shows the quicklist label.
        assertEquals(activity.getString(R.string.quicklist), ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());

        // Position 2 is Music. Clicking it starts a topic screen with the topic as a serializable
        // extra and logs SectionView with source quicklist.
        quicklist.performItemClick(quicklist.getChildAt(2), 2, 0);
        Intent music = waitForStarted();
        assertEquals("music", ((Topic) music.getSerializableExtra("topic")).getId());
        assertEquals("quicklist", event("SectionView").get("source"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);
        // Row 3 comes after the header and the two bookmarks, and is the Explore entry.
        quicklist.getChildAt(3).performClick();
        assertEquals(ExploreActivity.class.getName(), waitForStarted().getComponent().getClassName());

        // A drag to the right from anywhere opens it too.
        ReadingTest.drag(activity, 20, 60, 120, 180, 240, 260);
        waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN);
        // Back closes the open drawer instead of finishing the activity.
        activity.onBackPressed();
        waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_CLOSED);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingTheQuicklistRemovesReordersOrReverts() throws Exception {
        TopStoriesActivity activity = openDrawer("food", "music", "soccer");
        // The server's account object is read live, so the waits below see bookmark changes as the
        // app syncs them.
        NewsServer.Account account = server.getAccount(inject(CredentialsStore.class).get().getAccessToken());
        EditButton edit = find(activity.getWindow().getDecorView(), EditButton.class);
        // The first click enters edit mode, which adds delete buttons to the rows. The second
        // click ends editing, and only then does the deletion of Food reach the server.
        edit.performClick();
        waitFor(() -> quicklist.getChildAt(1).findViewById(R.id.quicklist_delete) != null);
        quicklist.getChildAt(1).findViewById(R.id.quicklist_delete).performClick();
        edit.performClick();
        waitFor(() -> account.bookmarks.equals(Arrays.asList("music", "soccer")));

        edit.performClick();
        ((QuicklistDrawer.QuicklistAdapter) quicklist.getInputAdapter()).drop(0, 1);
        edit.performClick();
        waitFor(() -> account.bookmarks.equals(Arrays.asList("soccer", "music")));
        // The service's cached list puts Top Stories in front of the reordered bookmarks.
        assertEquals(Arrays.asList(Topic.TOP_STORIES, topic("soccer"), topic("music")), inject(QuicklistService.class).getCurrent().getTopics());

        edit.performClick();
        waitFor(() -> quicklist.getChildAt(1).findViewById(R.id.quicklist_delete) != null);
        // This deletion is never confirmed with the edit button. Closing the drawer while editing
        // discards it, so on reopening Soccer is back at row 1 and the server list is unchanged.
        quicklist.getChildAt(1).findViewById(R.id.quicklist_delete).performClick();
        drawer.closeMenu();
        waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_CLOSED);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(() -> drawer.getDrawerState() == MenuDrawer.STATE_OPEN && quicklist.getChildCount() == 4);
        assertEquals("Soccer", rowName(quicklist.getChildAt(1)));
        assertEquals(Arrays.asList("soccer", "music"), account.bookmarks);
    }

    /**
     * Builds a one-pointer stylus hover event at (10, 10) with the given action and button state,
     * using the same time as both down and event time.
     */
    private static MotionEvent hover(int action, int buttons) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = 10;
        coords.y = 10;
        long t = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }

    @Test
    public void theSPenHighlightsARowOnHoverAndItsButtonOpensIt() throws Exception {
        openDrawer("food", "music");
        View row = quicklist.getChildAt(2);
        View inner = ((android.view.ViewGroup) row).getChildAt(0);
        // Hover goes to the row's first child, which takes the selection away from the header.
        inner.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_ENTER, 0));
        assertTrue(inner.isSelected());
        assertFalse(quicklist.getChildAt(0).isSelected());
        // Pressing the primary stylus button and then hovering with no button opens the hovered
        // row's topic.
        inner.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_STYLUS_PRIMARY));
        inner.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_MOVE, 0));
        assertEquals("music", ((Topic) waitForStarted().getSerializableExtra("topic")).getId());
    }

    @Test
    public void exploreListsCategoriesAndSearchFindsTopics() throws Exception {
        // Requests run at once, or are held to be answered in another order.
        List<Runnable> held = new ArrayList<Runnable>();
        boolean[] holding = {false};
        ExecutorService pool = Executors.newCachedThreadPool();
        // holding is read when each task arrives. Tasks submitted while it is true wait in held in
        // submission order; all others run on the pool.
        Executor executor = task -> {
            if (holding[0]) {
                held.add(task);
            } else {
                pool.execute(task);
            }
        };
        // Replaces the application injector before any inject call in this test, so the app's
        // requests go through this executor. stopServer resets it afterwards.
        RoboGuice.setBaseApplicationInjector(app(), RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(app()),
                Modules.override(new ZiteModule()).with(binder -> binder.bind(Executor.class).toInstance(executor)));
        signedIn(3);
        ExploreActivity activity = start(ExploreActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.topics);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // The fourth item from the end carries the Sources category.
        assertEquals("Sources", ((CategoriesAdapter.ListItem) list.getItemAtPosition(list.getCount() - 4)).getCategory().getTitle());
        // Position 3 opens politics, logs source news and finishes Explore.
        list.performItemClick(null, 3, 0);
        assertEquals("politics", ((Topic) nextStarted().getSerializableExtra("topic")).getId());
        assertEquals("news", event("SectionView").get("source"));
        assertTrue(activity.isFinishing());

        ExploreActivity search = start(ExploreActivity.class, new Intent());
        shadowOf(search).clickMenuItem(R.id.search);
        // A query with no match shows the no-results message.
        search.onQueryTextChange("zzz");
        View none = search.findViewById(R.id.no_search_results_message);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        search.onQueryTextChange("soc");
        ListView results = (ListView) search.findViewById(R.id.search_result_topics);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
        // While results are showing, the category list is out of sight, either because the content
        // fragment is hidden or because the list is not shown.
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fragment_content).isHidden()
                || !search.findViewById(R.id.topics).isShown());
        // Collapsing search brings the categories back and empties the results adapter.
        search.onSearchViewCollapsed();
        waitFor(() -> search.findViewById(R.id.topics).isShown());
        assertEquals(0, results.getAdapter().getCount());

        shadowOf(search).clickMenuItem(R.id.search);
        search.onQueryTextChange("soc");
        waitFor(() -> results.isShown() && results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        assertEquals("soccer", ((Topic) nextStarted().getSerializableExtra("topic")).getId());
        // waitForEvent is used rather than event, because event would return the earlier news
        // SectionView if the search one were not logged yet.
        waitForEvent("SectionView", "source", "search");

        // An older search answered after a newer one does not replace its results.
        holding[0] = true;
        // Each query change must submit exactly one task, so held[0] answers zzz and held[1]
        // answers ten.
        search.onQueryTextChange("zzz");
        search.onQueryTextChange("ten");
        holding[0] = false;
        // Answers ten first and then zzz, each on its own thread. The looper is turned until that
        // thread ends, so each result is delivered before the next one starts.
        for (Runnable task : Arrays.asList(held.get(1), held.get(0))) {
            Thread answer = new Thread(task);
            answer.start();
            waitFor(() -> !answer.isAlive());
        }
        // The late zzz answer changes nothing: the results still show Tennis, and the no-results
        // message stays gone.
        assertEquals("Tennis", ((Topic) results.getAdapter().getItem(0)).getName());
        assertTrue(results.isShown());
        assertEquals(View.GONE, none.getVisibility());

        // An error answer with no body still carries its status.
        ExploreResponse unavailable = ExploreResponse.fromResponse(
                new ZiteHttpResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 503, "Service Unavailable")));
        assertEquals(503, unavailable.getStatusCode());
    }

    @Test
    public void yourInterestsListsLikedTopicsInAlternatingRows() throws Exception {
        LoginResponse login = signedIn(3);
        // Likes are seeded in the order food, tennis, world, and the list keeps that order.
        server.getAccount(login.getAccessToken()).likes.addAll(Arrays.asList("food", "tennis", "world"));
        YourInterestsActivity activity = start(YourInterestsActivity.class, new Intent());
        ListView list = (ListView) activity.findViewById(R.id.liked_list);
        // Waits for both the adapter count and the laid-out rows, because the assertions read
        // child views.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        assertEquals("Tennis", ((TextView) list.getChildAt(1).findViewById(R.id.liked_topic_name)).getText().toString());
        // Adjacent rows must have different backgrounds, which are compared through their shadows.
        assertFalse(shadowOf(list.getChildAt(0).getBackground()).equals(shadowOf(list.getChildAt(1).getBackground())));
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertEquals("world", ((Topic) nextStarted().getSerializableExtra("topic")).getId());
    }

    @Test
    public void settingsLogsOutSavesAProfileAndHandsOnLinks() throws Exception {
        LoginResponse login = signedIn(3);
        UserService users = inject(UserService.class); // as the launch through VisitorActivity makes it
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        // Log out stays hidden while no profile email is saved.
        assertEquals(View.GONE, activity.findViewById(R.id.log_out).getVisibility());
        activity.findViewById(R.id.send_feedback).performClick();
        Intent chooser = nextStarted();
        // Feedback starts a chooser that wraps the mail intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@app.example", mail.getDataString());
        // Takes the second underscore-separated part of the user id. For example, an id u_42 must
        // put "Reference Code: 42-" in the body.
        String number = login.getUserId().split("_")[1];
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("Reference Code: " + number + "-"));
        activity.findViewById(R.id.about).performClick();
        // About and FAQ each open a fixed web address as a view intent.
        assertEquals("http://blog.app.example/about", nextStarted().getDataString());
        activity.findViewById(R.id.open_faq).performClick();
        assertEquals("http://app.example/faq?from=app", nextStarted().getDataString());

        activity.findViewById(R.id.save_profile).performClick();
        Intent save = nextStarted();
        assertEquals(SaveProfileActivity.class.getName(), save.getComponent().getClassName());
        // Saving from settings does not allow skipping, and a RESULT_OK from it finishes settings.
        assertFalse(save.getBooleanExtra("allowSkip", true));
        shadowOf(activity).receiveResult(save, android.app.Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());

        SettingsActivity noProfile = start(SettingsActivity.class, new Intent());
        // Logging out with no profile first shows a warning. Its negative button cancels and keeps
        // the credentials.
        noProfile.findViewById(R.id.log_out_no_email).performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.logout_warning),
                ((TextView) warning.findViewById(R.id.warning_message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(inject(CredentialsStore.class).hasCredentials());

        inject(ProfileStore.class).save("bo@torvozo.example");
        // A text size of 4 is stored so that logout can be seen to reset it.
        prefs().edit().putInt("textSize", 4).commit();
        SettingsActivity withProfile = start(SettingsActivity.class, new Intent());
        assertEquals("Signed in as bo@torvozo.example", ((TextView) withProfile.findViewById(R.id.email)).getText().toString());
        withProfile.findViewById(R.id.log_out).performClick();
        Intent visitor = nextStarted();
        assertEquals(VisitorActivity.class.getName(), visitor.getComponent().getClassName());
        // Logout starts the visitor screen in a cleared task and removes the credentials and
        // profile. It sets textSize to 0 rather than removing it, since removal would read back
        // -1. It also marks as visiting the UserService captured before the activity started.
        assertTrue((visitor.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(inject(CredentialsStore.class).hasCredentials());
        assertFalse(inject(ProfileStore.class).hasProfile());
        assertEquals(0, prefs().getInt("textSize", -1));
        assertTrue(users.isVisiting());
    }

    @Test
    public void theQuicklistCacheFollowsAddRemoveReorderAndFetch() throws Exception {
        LoginResponse login = signedIn(3);
        // This local quicklist shadows the drawer field of the same name.
        QuicklistService quicklist = inject(QuicklistService.class);
        Topic food = quicklist.add(topic("food"));
        // add returns the topic marked as bookmarked.
        assertTrue(food.isBookmarked());
        quicklist.add(topic("music"));
        quicklist.add(topic("tennis"));
        NewsServer.Account account = server.getAccount(login.getAccessToken());
        waitFor(() -> account.bookmarks.size() == 3);
        // After the adds, the cache holds just the added topics in order, without Top Stories.
        assertEquals(Arrays.asList(topic("food"), topic("music"), topic("tennis")), quicklist.getCurrent().getTopics());
        // remove returns the topic with its bookmark flag cleared.
        assertFalse(quicklist.remove(topic("music")).isBookmarked());
        quicklist.reorder(Arrays.asList(topic("tennis"), topic("food")));
        // reorder takes bookmarks only, and the cache puts Top Stories in front.
        assertEquals(Arrays.asList(Topic.TOP_STORIES, topic("tennis"), topic("food")), quicklist.getCurrent().getTopics());
        waitFor(() -> account.bookmarks.equals(Arrays.asList("tennis", "food")));
        // removeLocal changes only the cache. The server still has tennis and food, so the fetch
        // brings food back in third place with its server name.
        quicklist.removeLocal(topic("food"));
        assertEquals(Arrays.asList(Topic.TOP_STORIES, topic("tennis")), quicklist.getCurrent().getTopics());
        quicklist.fetch();
        waitFor(() -> quicklist.getCurrent().getTopics().size() == 3);
        assertEquals("Food", quicklist.getCurrent().getTopics().get(2).getName());
    }

    @Test
    public void categoriesAdapterListsHeadersAndTopicsAndKeepsCheckedTopics() throws Exception {
        Gson gson = new Gson();
        // Gson's fromJson(String) reads these relaxed strings, with unquoted keys and single
        // quotes.
        Category news = gson.fromJson("{categoryid:'news',title:'News',topics:[{id:'world'},{id:'politics'}]}", Category.class);
        Category linked = gson.fromJson("{categoryid:'linkedsuggested',title:'For you',newlylinked:true,topics:[{id:'music'}]}", Category.class);
        CategoriesAdapter adapter = inject(CategoriesAdapter.class);
        adapter.add(news);
        adapter.add(linked, false);
        // News gives a header and two topics, and linked a header and one topic: 5 rows.
        assertEquals(5, adapter.getCount());
        // Headers are type 0 and disabled, and topics are type 1. Row 2 is politics, the second
        // news topic.
        assertEquals(0, adapter.getItemViewType(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals(1, adapter.getItemViewType(2));
        assertEquals("politics", adapter.getTopic(2).getId());
        assertEquals(0, adapter.getCheckedCount());

        // World is checked, while politics is toggled twice and ends unchecked. That leaves world
        // as the one checked topic, and its category is news.
        adapter.toggleTopicChecked(1);
        adapter.toggleTopicChecked(2);
        adapter.toggleTopicChecked(2);
        assertEquals(news, adapter.getCategory(topic("world")));
        Bundle state = new Bundle();
        // The saved state holds only world.
        adapter.onSaveInstanceState(state);

        adapter.clear();
        // Clearing the rows keeps the checked topics, and adding linked with true checks music, so
        // the count is 2.
        adapter.add(linked, true);
        assertEquals(2, adapter.getCheckedCount());
        CategoriesAdapter restored = inject(CategoriesAdapter.class);
        // A new adapter restored from the bundle gets back only world, because music was checked
        // after saving.
        restored.onRestoreInstanceState(state);
        assertEquals(java.util.Collections.singleton(topic("world")), restored.getCheckedTopics());
    }
}
