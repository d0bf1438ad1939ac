/*
 * Robolectric tests drive the news app's screens against a local test server: they sign in, start
 * activities, simulate taps, swipes and pulls, then check views, saved preferences, server account
 * state and logged events. The small static helpers find the story list, wait until it has loaded,
 * look up a story by URL suffix, read the showing popup menu, and build touch gestures. Most
 * checks use waitFor because fetches and uploads finish asynchronously. The last tests call
 * RelativeTime, RelatedTopicChooser and TileChooser directly with documents built by Gson.
 */
package com.torvozo;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torvozo.activity.ReaderActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.activity.TopicActivity;
import com.torvozo.activity.VisitorActivity;
import com.torvozo.api.Document;
import com.torvozo.api.LoginResponse;
import com.torvozo.api.News;
import com.torvozo.api.Topic;
import com.torvozo.domain.HeartService;
import com.torvozo.domain.TopicService;
import com.torvozo.server.NewsServer;
import com.torvozo.views.LargeTile;
import com.torvozo.views.TextTile;
import com.torvozo.views.ThumbnailTile;

import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.inject.util.Modules;
import com.squareup.otto.Bus;
import com.torvozo.activity.SettingsActivity;
import com.torvozo.activity.ExploreActivity;
import com.torvozo.activity.YourInterestsActivity;
import com.torvozo.activity.RelatedTopicChooser;
import com.torvozo.activity.TileChooser;
import com.torvozo.binding.ZiteModule;
import com.torvozo.domain.QuicklistService;
import com.torvozo.domain.events.NetworkAvailableEvent;
import com.torvozo.utils.Clock;
import com.torvozo.utils.RelativeTime;
import com.torvozo.views.LikeButton;

import java.util.Arrays;
import java.util.Calendar;

import roboguice.RoboGuice;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingTest extends AppTestCase {

    /**
     * The pull-to-refresh widget wraps a plain ListView, and only that inner list exposes the
     * adapter, the children and item clicks.
     */
    static ListView stories(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.stories)).getRefreshableView();
    }

    /**
     * Converts an adapter position into a child index, since getChildAt only counts rows that are
     * laid out. A row scrolled off screen gives null.
     */
    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * The list always counts two rows beyond the stories, so a count above 2 means at least one
     * story arrived. The child check also waits for layout, so row() can find that story.
     */
    static ListView loaded(android.app.Activity activity) throws Exception {
        ListView list = stories(activity);
        waitFor(() -> list.getAdapter().getCount() > 2 && list.getChildCount() > 1);
        return list;
    }

    /**
     * Fetches the topic's stories again on every call, so the result reflects current server state
     * such as a saved opinion. The section is passed as a topic id, and a story matches when its
     * URL ends in "/" plus id. No match fails the test with the id as the message.
     */
    static Document document(String section, String id) throws Exception {
        for (Document document : inject(News.class).byTopic(new Topic.Builder().withId(section).build()).getDocuments()) {
            if (document.getUrl().endsWith("/" + id)) {
                return document;
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void topStoriesShowTilesOfEachKindWithImages() throws Exception {
        // The one like added here is what makes the heart count equal 1 below.
        LoginResponse login = signedIn(3);
        server.getAccount(login.getAccessToken()).likes.add("food");
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ListView list = loaded(activity);
        // Eleven stories plus the two extra rows.
        assertEquals(11 + 2, list.getCount());
        View first = row(list, 1);
        assertTrue(first instanceof LargeTile);
        assertEquals("City opens its new harbour park", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // getView with a null convertView builds a fresh view, so positions that are not laid out
        // can still be checked for their tile class.
        assertTrue(list.getAdapter().getView(3, null, list) instanceof TextTile);
        assertTrue(list.getAdapter().getView(5, null, list) instanceof ThumbnailTile);
        assertEquals(1, inject(HeartService.class).getHeartCount());
        waitFor(() -> ((LargeTile) row(list, 1)).getImageView().getDrawable() != null);

        // Advances the main looper's clock by ten seconds without real waiting, which is the
        // condition under which the slow-request message is expected to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slow_request_message).getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheConnectionError() throws Exception {
        signedIn(3);
        // The server is stopped before the activity starts, so the first fetch fails.
        server.stop();
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        waitFor(() -> activity.findViewById(R.id.error_connecting).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
    }

    @Test
    public void aTopicShowsItsTitleLikeStateAndNews() throws Exception {
        LoginResponse login = signedIn(3);
        server.getAccount(login.getAccessToken()).likes.add("travel");
        // Topics.status returns topics keyed by id. This one carries the like added above, which
        // is why the LikeButton starts checked.
        Topic travel = (Topic) inject(com.torvozo.api.Topics.class).status(new Topic.Builder().withId("travel").build()).getTopics().get("travel");
        // Passing a running activity as the context makes the launch intent appear in nextStarted,
        // where its target class can be checked.
        TopicActivity.start(travel, start(TopStoriesActivity.class, new Intent()));
        Intent intent = nextStarted();
        assertEquals(TopicActivity.class.getName(), intent.getComponent().getClassName());
        TopicActivity activity = start(TopicActivity.class, intent);
        assertEquals("Travel", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());
        assertTrue(find(activity.getWindow().getDecorView(), com.torvozo.views.LikeButton.class).isChecked());
        ListView list = loaded(activity);
        assertEquals(2 + 2, list.getCount());
    }

    @Test
    public void openingAnArticleLogsItShowsTheReaderAndMarksItRead() throws Exception {
        signedIn(3);
        // The reader URL and the served page must both carry this stored size.
        prefs().edit().putInt("textSize", 3).commit();
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ListView list = loaded(activity);
        // Position 1 is the first story; the two event checks that follow read the log written by
        // this click.
        list.performItemClick(row(list, 1), 1, 0);
        Intent reader = nextStarted();
        Document document = (Document) reader.getSerializableExtra("document");
        assertEquals("section", event("ArticleView").get("source"));
        assertEquals("false", event("ArticleView").get("webmode"));

        ReaderActivity readerActivity = start(ReaderActivity.class, reader);
        WebView web = (WebView) readerActivity.findViewById(R.id.reader);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/news/reader/") && url.contains("initialFontSize=3"));
        assertTrue(url.contains(android.net.Uri.encode(document.getUrl())));
        // Fetches the reader page from the test server, which confirms that the URL built by the
        // reader is served and that it renders the document's title.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("font-size:22px") && html.contains("<h1>" + document.getTitle() + "</h1>"));

        // Half a second on the main looper lets the list mark the opened story with the read mask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.read_story_mask).getVisibility());

        // The "phone" story opens in web mode: the reader loads the story URL itself and shows the
        // close button.
        Document web1 = document("topstories", "phone");
        ReaderActivity webMode = start(ReaderActivity.class, new Intent().putExtra("document", web1));
        assertEquals(web1.getUrl(), shadowOf((WebView) webMode.findViewById(R.id.reader)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webMode.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void aVisitorOpeningTheReaderIsSentToTheVisitorScreen() throws Exception {
        // No signedIn call, so the reader runs as a visitor: it launches the visitor screen and
        // finishes itself.
        ReaderActivity reader = start(ReaderActivity.class, new Intent().putExtra("document", new Document()));
        assertEquals(VisitorActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void thumbsAreSentAndShownAgain() throws Exception {
        LoginResponse login = signedIn(3);
        Document document = document("topstories", "bread");
        ReaderActivity reader = start(ReaderActivity.class, new Intent().putExtra("document", document));
        CheckBox up = (CheckBox) reader.findViewById(R.id.thumbs_up);
        CheckBox down = (CheckBox) reader.findViewById(R.id.thumbs_down);
        // Opinions are sent asynchronously, so each step waits for the server's account map: up
        // stores 1, down stores -1 and clears the up box.
        up.performClick();
        NewsServer.Account account = server.getAccount(login.getAccessToken());
        waitFor(() -> Integer.valueOf(1).equals(account.opinions.get(document.getUrl())));
        assertEquals("true", event("Thumb").get("opinion"));
        down.performClick();
        assertFalse(up.isChecked());
        waitFor(() -> Integer.valueOf(-1).equals(account.opinions.get(document.getUrl())));
        // Pressing the checked down box again withdraws the opinion, so the key disappears;
        // pressing once more restores it.
        down.performClick();
        waitFor(() -> !account.opinions.containsKey(document.getUrl()));
        down.performClick();
        waitFor(() -> account.opinions.containsKey(document.getUrl()));

        // A fresh fetch of the story brings back -1, and the new reader shows it as a checked down
        // box.
        ReaderActivity again = start(ReaderActivity.class, new Intent().putExtra("document", document("topstories", "bread")));
        assertTrue(((CheckBox) again.findViewById(R.id.thumbs_down)).isChecked());
        assertEquals(-1, document("topstories", "bread").getOpinion());
    }

    @Test
    public void shareOffersTheTitleAndShortUrlAndLogsASuccessfulShare() throws Exception {
        signedIn(3);
        Document document = document("topstories", "bread");
        ReaderActivity reader = start(ReaderActivity.class, new Intent().putExtra("document", document));
        reader.findViewById(R.id.share).performClick();
        // waitForStarted rather than nextStarted, so the chooser may start after the click
        // returns.
        Intent chooser = waitForStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the title, a space and a short link on the test server.
        assertEquals(document.getTitle() + " " + server.getBaseUrl() + "/s/1", text);
        // Feeding RESULT_OK back to the reader counts as a completed share, which logs the Share
        // event with the full story URL.
        shadowOf(reader).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertEquals(document.getUrl(), event("Share").get("url"));
    }

    static ListView popupList() throws Exception {
        // A one-element array lets the lambda keep the popup it read, so the same instance is
        // checked for isShowing and then searched for its list.
        final PopupWindow[] popup = new PopupWindow[1];
        waitFor(() -> (popup[0] = shadowOf(app()).getLatestPopupWindow()) != null && popup[0].isShowing());
        ListView list = find(popup[0].getContentView(), ListView.class);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theReaderPopupSetsTextSizeBlocksTheSourceTogglesModeAndOpensTheBrowser() throws Exception {
        LoginResponse login = signedIn(3);
        Document document = document("topstories", "bread");
        ReaderActivity reader = start(ReaderActivity.class, new Intent().putExtra("document", document));
        WebView web = (WebView) reader.findViewById(R.id.reader);
        NewsServer.Account account = server.getAccount(login.getAccessToken());

        reader.findViewById(R.id.overflow).performClick();
        ListView menu = popupList();
        assertEquals("Text Size", ((com.actionbarsherlock.view.MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        // Item 0 opens the text-size dialog as a fragment tagged "dialog", so the test waits until
        // the fragment manager holds it.
        menu.performItemClick(null, 0, 0);
        waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View dialog = reader.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // One press stores size 1 and reloads the reader with that size in its URL.
        dialog.findViewById(R.id.larger_text_button).performClick();
        assertEquals(1, prefs().getInt("textSize", 0));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("initialFontSize=1"));

        // Item 1 can be disabled at first, so the overflow is reopened until it is enabled before
        // the block action is tapped.
        waitFor(() -> {
            reader.findViewById(R.id.overflow).performClick();
            return popupList().getAdapter().isEnabled(1);
        });
        popupList().performItemClick(null, 1, 0);
        // After the block reaches the server, refetched top stories contain nothing from that
        // source.
        waitFor(() -> account.blocks.contains("daily-planet"));
        for (Document d : inject(News.class).topStories().getDocuments()) {
            assertFalse(d.getSourceName().equals("Daily Planet"));
        }
        reader.findViewById(R.id.overflow).performClick();
        // While the source is blocked, item 1 becomes the unblock action, and tapping it empties
        // the block list.
        assertEquals("Unblock Source", ((com.actionbarsherlock.view.MenuItem) popupList().getAdapter().getItem(1)).getTitle().toString());
        popupList().performItemClick(null, 1, 0);
        waitFor(() -> account.blocks.isEmpty());

        reader.findViewById(R.id.overflow).performClick();
        // Item 2 switches to web mode, which loads the story URL directly into the WebView.
        popupList().performItemClick(null, 2, 0);
        assertEquals(document.getUrl(), shadowOf(web).getLastLoadedUrl());
        reader.findViewById(R.id.overflow).performClick();
        assertEquals("View in Reader", ((com.actionbarsherlock.view.MenuItem) popupList().getAdapter().getItem(1)).getTitle().toString());
        // In web mode item 1 reads "View in Reader", and item 2 now opens the story in an external
        // ACTION_VIEW intent.
        popupList().performItemClick(null, 2, 0);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(document.getUrl(), browser.getDataString());
    }

    @Test
    public void pullToRefreshAndTheNetworkComingBackFetchAgain() throws Exception {
        LoginResponse login = signedIn(3);
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ListView list = loaded(activity);
        // The block is added on the server only, so nothing changes until a fetch runs again.
        server.getAccount(login.getAccessToken()).blocks.add("the-gazette");
        // A downward pull at a fixed x, with y rising from 100 to 460, triggers the refresh; with
        // the block in place 7 stories remain.
        pull(activity, 100, 130, 180, 240, 300, 360, 420, 460);
        waitFor(() -> list.getAdapter().getCount() == 7 + 2);

        server.getAccount(login.getAccessToken()).blocks.add("tech-herald");
        // Posting the event on the shared bus starts another fetch, which drops the second blocked
        // source, leaving 4 stories.
        inject(Bus.class).post(new NetworkAvailableEvent());
        waitFor(() -> list.getAdapter().getCount() == 4 + 2);
    }

    /**
     * Sends DOWN at the first y, a MOVE for each later y 50 ms apart, then UP at the last y after
     * the last move. An empty array throws at ys[0]; one value gives only DOWN and UP.
     */
    static void pull(android.app.Activity activity, float... ys) {
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, 160, ys[i], 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * ys.length, MotionEvent.ACTION_UP, 160, ys[ys.length - 1], 0));
    }

    /**
     * Same pattern as pull, but horizontal at y=200 with 10 ms steps, so a falling sequence of x
     * values is a quick leftward drag.
     */
    static void drag(android.app.Activity activity, float... xs) {
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], 200, 0));
        for (int i = 1; i < xs.length; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xs[i], 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 200, 0));
    }

    @Test
    public void swipingLeftOpensTheNextQuicklistTopicAndRightClosesTheReader() throws Exception {
        LoginResponse login = signedIn(3);
        // With food and music bookmarked, the quicklist holds three topics, and food sits at index
        // 1.
        server.getAccount(login.getAccessToken()).bookmarks.addAll(Arrays.asList("food", "music"));
        QuicklistService quicklist = inject(QuicklistService.class);
        quicklist.fetch();
        waitFor(() -> quicklist.getCurrent().getTopics().size() == 3);
        Topic food = quicklist.getCurrent().getTopics().get(1);
        TopicActivity activity = start(TopicActivity.class, new Intent().putExtra("topic", food));
        loaded(activity);
        // The food screen names music as the topic that a left swipe opens.
        assertEquals("Music", ((TextView) activity.findViewById(R.id.topic_name)).getText().toString());

        drag(activity, 300, 280, 240, 180, 120, 60, 20);
        // The indicator's slide-out animation advances as frames are drawn.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        // The waitFor lambda stores the started intent here, since nextStarted is read inside it
        // and a second call could no longer return it.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return (started[0] = nextStarted()) != null;
        });
        Intent next = started[0];
        // The left swipe opens the music topic and logs its view.
        assertEquals("music", ((Topic) next.getSerializableExtra("topic")).getId());
        assertEquals("music", event("SectionView").get("section"));

        // In the reader, a fling right closes the article.
        ReaderActivity reader = start(ReaderActivity.class, new Intent().putExtra("document", document("food", "bread")));
        View web = reader.findViewById(R.id.reader);
        // A rightward fling from x 20 to 200 sent to the WebView itself, first event DOWN, last
        // UP, MOVE between.
        long t = android.os.SystemClock.uptimeMillis();
        float[] xs = {20, 60, 120, 200};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            web.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 200, 0));
        }
        waitFor(reader::isFinishing);
    }

    @Test
    public void likingATopicAddsItToTheQuicklistAndTheRedHeartUnlikesIt() throws Exception {
        LoginResponse login = signedIn(3);
        NewsServer.Account account = server.getAccount(login.getAccessToken());
        Topic music = inject(com.torvozo.api.Topics.class).status(new Topic.Builder().withId("music").build()).getTopics().get("music");
        TopicActivity activity = start(TopicActivity.class, new Intent().putExtra("topic", music));
        loaded(activity);
        LikeButton heart = find(activity.getWindow().getDecorView(), LikeButton.class);
        // Liking opens the dialog fragment, checks the heart and raises the heart count to 1 at
        // once, before the server confirms.
        heart.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(heart.isChecked());
        assertEquals(1, inject(HeartService.class).getHeartCount());
        // On the server a like also adds a bookmark, which puts the topic in the quicklist.
        waitFor(() -> account.likes.contains("music") && account.bookmarks.contains("music"));
        assertEquals("true", event("LikeSection").get("opinion"));
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals("1", ((TextView) dialog.findViewById(R.id.interests_count)).getText().toString());
        waitFor(() -> dialog.findViewById(R.id.topic_actions).getVisibility() == View.VISIBLE);
        // Back dismisses the dialog, so the next heart tap shows it again.
        activity.onBackPressed();

        // Tapping a liked heart does not unlike; it opens the dialog with topic actions.
        heart.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View actions = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals(View.VISIBLE, actions.findViewById(R.id.topic_actions).getVisibility());
        // add_to_quicklist toggles the bookmark: the first tap removes it, the second adds it
        // back.
        actions.findViewById(R.id.add_to_quicklist).performClick();
        waitFor(() -> !account.bookmarks.contains("music"));
        actions.findViewById(R.id.add_to_quicklist).performClick();
        waitFor(() -> account.bookmarks.contains("music"));
        // Unlike removes the like on the server, unchecks the heart and brings the heart count
        // back to 0.
        actions.findViewById(R.id.unlike).performClick();
        waitFor(() -> !account.likes.contains("music"));
        assertFalse(heart.isChecked());
        assertEquals(0, inject(HeartService.class).getHeartCount());

        // An unlike the server never got leaves the topic liked for the screens that open it next.
        heart.performClick();
        waitFor(() -> account.likes.contains("music"));
        activity.onBackPressed();
        heart.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The server stops while the dialog is open, so the unlike request fails, and TopicService
        // must still report the topic as liked.
        server.stop();
        activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.unlike).performClick();
        waitFor(() -> inject(TopicService.class).getTopic("music").isLiked());
    }

    @Test
    public void aRelatedTopicTagOpensThatTopic() throws Exception {
        signedIn(3);
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ListView list = loaded(activity);
        // The first story carries a tag naming one related topic; tapping it opens that topic and
        // logs the tag as the source.
        TextView tag = (TextView) row(list, 1).findViewById(R.id.related_topic);
        assertEquals("World News", tag.getText().toString());
        tag.performClick();
        assertEquals("world", ((Topic) nextStarted().getSerializableExtra("topic")).getId());
        assertEquals("topicTag", event("SectionView").get("source"));
    }

    @Test
    public void theMenuOpensSettingsExploreAndYourInterests() throws Exception {
        signedIn(3);
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        // Each menu item starts its activity; the assertion on the first click also checks that
        // the menu handled it.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.explore);
        assertEquals(ExploreActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.your_interests);
        assertEquals(YourInterestsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void anArticleHandedOverOpensTheReaderAndLogsItsSource() throws Exception {
        signedIn(3);
        Document document = document("topstories", "comet");
        // With openArticle set, top stories opens the reader right away, and the alternate source
        // replaces the default in the ArticleView event.
        start(TopStoriesActivity.class, new Intent().putExtra("document", document).putExtra("openArticle", true)
                .putExtra("alternateOpenArticleSource", "widget"));
        Intent reader = nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("widget", event("ArticleView").get("source"));

        // A reader started directly with a source extra also reports it; the test polls the
        // server's received events for that source.
        start(ReaderActivity.class, new Intent().putExtra("document", document)
                .putExtra("alternateOpenArticleSource", "topStoryNotification"));
        waitFor(() -> server.getEvents().stream().anyMatch(e -> "topStoryNotification".equals(e.get("source"))));
    }

    /**
     * Builds a time on a given day and hour at minute 30, so at(h, d) minus 30 minutes lands on
     * the hour.
     */
    static long at(int hour, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, 30, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theDailyRefreshRunsAfterAnHourAwayOnANewDayPastFive() throws Exception {
        // The clock reads this array, so each case changes the current time by writing now[0].
        final long[] now = {at(9, 2)};
        Clock clock = () -> now[0];
        // The injector is replaced before signing in, so everything injected later sees the test
        // clock instead of real time.
        RoboGuice.setBaseApplicationInjector(app(), RoboGuice.DEFAULT_STAGE, RoboGuice.newDefaultRoboModule(app()),
                Modules.override(new ZiteModule()).with(binder -> binder.bind(Clock.class).toInstance(clock)));
        signedIn(3);
        long[][] cases = {
                // last launch, last refresh, now, refreshes
                {at(7, 2), at(6, 1), at(9, 2), 1},
                {at(8, 45 - 43), at(6, 1), at(9, 2), 0},
                {at(7, 2), at(6, 2), at(9, 2), 0},
                {at(1, 2), at(6, 1), at(4, 2), 0},
        };
        // The second case's last launch is set to 9:00 on day 2, half an hour before now. Against
        // the first case, only this short absence blocks the refresh.
        cases[1][0] = at(9, 2) - 30 * 60 * 1000;
        // The third case already refreshed earlier on day 2, and the fourth is three hours away on
        // a new day but at 4:30.
        for (long[] c : cases) {
            prefs().edit().putLong("lastLaunchTime", c[0]).putLong("lastRefreshTime", c[1]).commit();
            now[0] = c[2];
            // Any screen start runs the check. A refresh shows up as a visitor-screen launch and
            // stores the current time as the last refresh; otherwise the stored value stays.
            start(SettingsActivity.class, new Intent());
            Intent started = nextStarted();
            assertEquals(c[3] == 1, started != null && started.getComponent().getClassName().equals(VisitorActivity.class.getName()));
            assertEquals(c[3] == 1 ? c[2] : c[1], prefs().getLong("lastRefreshTime", 0));
        }
    }

    @Test
    public void relativeTimeReadsMinutesHoursAndDates() {
        long now = at(12, 10);
        // Under 30 minutes reads Just Now. Whole minutes follow, and 90 minutes reads as one hour,
        // so hours are counted down.
        assertEquals("Just Now", RelativeTime.formatTime(now, now - 29 * 60000));
        assertEquals("45 minutes ago", RelativeTime.formatTime(now, now - 45 * 60000));
        assertEquals("1 hour ago", RelativeTime.formatTime(now, now - 90 * 60000));
        assertEquals("3 hours ago", RelativeTime.formatTime(now, now - 3 * 3600000));
        // Five days back switches to the weekday and date form. The short form gives 40 hours as
        // 2d, so days there are not simply floored.
        assertEquals("Thursday, March 5", RelativeTime.formatTime(now, at(12, 5)));
        assertEquals("2d", RelativeTime.formatTimeShort(now, now - 40 * 3600000L));
    }

    @Test
    public void relatedTopicsSkipTheCurrentTopicAndTopicsUsedByOtherStories() {
        Gson gson = new Gson();
        Document first = gson.fromJson("{url:'a',relatedtopics:[{id:'world'},{id:'travel'}]}", Document.class);
        Document second = gson.fromJson("{url:'b',relatedtopics:[{id:'travel'},{id:'food'}]}", Document.class);
        Document third = gson.fromJson("{url:'c',relatedtopics:[{id:'travel'}]}", Document.class);
        RelatedTopicChooser chooser = new RelatedTopicChooser();
        // The current topic world is never offered, so the first story gets travel.
        chooser.setTopic(new Topic.Builder().withId("world").build());
        assertEquals("travel", chooser.findRelatedTopic(first).getId());
        // travel is already taken by the first story, so the second falls through to food.
        assertEquals("food", chooser.findRelatedTopic(second).getId());
        // Asking again for the first story still gives travel, so a topic it already holds is not
        // blocked for it.
        assertEquals("travel", chooser.findRelatedTopic(first).getId());
        // The third story's only candidate is held by the first story, so there is no tag.
        assertEquals(null, chooser.findRelatedTopic(third));
    }

    @Test
    public void tileChooserPrefersLargeThenThumbnailAndBreaksRunsOfFour() {
        Gson gson = new Gson();
        Document large = gson.fromJson("{images:[{url:'x',width:2000,height:1000}]}", Document.class);
        Document small = gson.fromJson("{images:[{url:'x',width:200,height:200}]}", Document.class);
        Document none = new Document();
        TileChooser chooser = inject(TileChooser.class);
        // At width 310, no image gives TEXT and a small square image gives THUMBNAIL.
        assertEquals(TileChooser.Type.TEXT, chooser.choose(none, 310, 0));
        assertEquals(TileChooser.Type.THUMBNAIL, chooser.choose(small, 310, 1));
        for (int i = 2; i < 5; i++) {
            assertEquals(TileChooser.Type.LARGE, chooser.choose(large, 310, i));
        }
        // After LARGE at positions 2 to 4, a large image at position 5 gets THUMBNAIL instead.
        assertEquals(TileChooser.Type.THUMBNAIL, chooser.choose(large, 310, 5));
        // Asking again for position 4 returns LARGE even for a document with no image, matching
        // the earlier answer for that position.
        assertEquals(TileChooser.Type.LARGE, chooser.choose(none, 310, 4));
    }
}
