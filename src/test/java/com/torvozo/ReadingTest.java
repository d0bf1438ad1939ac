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
import com.torvozo.server.NewsServer;
import com.torvozo.views.LargeTile;
import com.torvozo.views.TextTile;
import com.torvozo.views.ThumbnailTile;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingTest extends AppTestCase {

    static ListView stories(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.stories)).getRefreshableView();
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static ListView loaded(android.app.Activity activity) throws Exception {
        ListView list = stories(activity);
        waitFor(() -> list.getAdapter().getCount() > 2 && list.getChildCount() > 1);
        return list;
    }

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
        LoginResponse login = signedIn(3);
        server.getAccount(login.getAccessToken()).likes.add("food");
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ListView list = loaded(activity);
        assertEquals(11 + 2, list.getCount());
        View first = row(list, 1);
        assertTrue(first instanceof LargeTile);
        assertEquals("City opens its new harbour park", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertTrue(list.getAdapter().getView(3, null, list) instanceof TextTile);
        assertTrue(list.getAdapter().getView(5, null, list) instanceof ThumbnailTile);
        assertEquals(1, inject(HeartService.class).getHeartCount());
        waitFor(() -> ((LargeTile) row(list, 1)).getImageView().getDrawable() != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slow_request_message).getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheConnectionError() throws Exception {
        signedIn(3);
        server.stop();
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        waitFor(() -> activity.findViewById(R.id.error_connecting).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_container).getVisibility());
    }

    @Test
    public void aTopicShowsItsTitleLikeStateAndNews() throws Exception {
        LoginResponse login = signedIn(3);
        server.getAccount(login.getAccessToken()).likes.add("travel");
        Topic travel = (Topic) inject(com.torvozo.api.Topics.class).status(new Topic.Builder().withId("travel").build()).getTopics().get("travel");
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
        prefs().edit().putInt("textSize", 3).commit();
        TopStoriesActivity activity = start(TopStoriesActivity.class, new Intent());
        ListView list = loaded(activity);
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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.read_story_mask).getVisibility());

        Document web1 = document("topstories", "phone");
        ReaderActivity webMode = start(ReaderActivity.class, new Intent().putExtra("document", web1));
        assertEquals(web1.getUrl(), shadowOf((WebView) webMode.findViewById(R.id.reader)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webMode.findViewById(R.id.close).getVisibility());
    }

    @Test
    public void aVisitorOpeningTheReaderIsSentToTheVisitorScreen() throws Exception {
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
        up.performClick();
        NewsServer.Account account = server.getAccount(login.getAccessToken());
        waitFor(() -> Integer.valueOf(1).equals(account.opinions.get(document.getUrl())));
        assertEquals("true", event("Thumb").get("opinion"));
        down.performClick();
        assertFalse(up.isChecked());
        waitFor(() -> Integer.valueOf(-1).equals(account.opinions.get(document.getUrl())));
        down.performClick();
        waitFor(() -> !account.opinions.containsKey(document.getUrl()));
        down.performClick();
        waitFor(() -> account.opinions.containsKey(document.getUrl()));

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
        Intent chooser = waitForStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(document.getTitle() + " " + server.getBaseUrl() + "/s/1", text);
        shadowOf(reader).receiveResult(chooser, android.app.Activity.RESULT_OK, null);
        assertEquals(document.getUrl(), event("Share").get("url"));
    }
}
