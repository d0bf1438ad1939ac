/*
 * Tests the app's system-facing parts under Robolectric. These are the home-screen widget and its
 * service, bus events that refresh or log out widgets, the connectivity broadcast, Play services
 * push setup, push notifications, the watch bridge's JSON messages, and image fitting. The shadow
 * application only records started service intents, so tests run them by hand through runService.
 * Watch traffic is read back from recorded broadcasts by position. Order matters: a refresh must
 * finish before a next-article request reads the stories it kept, and images land after text.
 */
package com.torvozo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.accessory.AccessoryBitmapCache;
import com.torvozo.accessory.AccessoryImageFitter;
import com.torvozo.accessory.SerializableMessages;
import com.torvozo.activity.GPlayDialogFragment;
import com.torvozo.activity.ReaderActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.activity.VisitorActivity;
import com.torvozo.api.Document;
import com.torvozo.api.LoginResponse;
import com.torvozo.domain.events.LoginEvent;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.domain.events.NetworkAvailableEvent;
import com.torvozo.notifications.NotificationHandler;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.utils.BitmapCache;
import com.torvozo.widget.ImageFitter;
import com.torvozo.widget.WidgetProvider;
import com.torvozo.widget.WidgetService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformTest extends AppTestCase {

    private static AppWidgetManager widgets() {
        return AppWidgetManager.getInstance(app());
    }

    /** Hands a started service intent to its IntentService, as the platform does. */
    private static void runService(Intent intent) {
        // Intents with no component, such as those built from a WidgetService action alone, go to
        // WidgetService. Only an explicit NotificationHandler component goes elsewhere.
        String type = intent.getComponent() == null ? WidgetService.class.getName() : intent.getComponent().getClassName();
        if (type.equals(NotificationHandler.class.getName())) {
            Robolectric.buildIntentService(NotificationHandler.class, intent).create().handleIntent();
        } else {
            Robolectric.buildIntentService(WidgetService.class, intent).create().handleIntent();
        }
    }

    /**
     * Parses the data extra of every receivedata broadcast so far. Because it always starts from
     * the first broadcast, indexes stay stable across a test.
     */
    private static List<JSONObject> watchMessages() throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        // A copy, as the watch bridge broadcasts from its worker thread.
        for (Intent intent : new ArrayList<Intent>(shadowOf(app()).getBroadcastIntents())) {
            if ("com.torvozo.watchprovider.receivedata".equals(intent.getAction())) {
                messages.add(new JSONObject(intent.getStringExtra("data")));
            }
        }
        return messages;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theWidgetShowsTopStoriesPagesOnAndLogsOut() throws Exception {
        LoginResponse login = signedIn(3);
        // The widget's options get a size before the first update, so the service works from a
        // known width and height.
        int id = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widget);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        widgets().updateAppWidgetOptions(id, size);
        // onUpdate is called directly; it starts the refresh service instead of filling the view,
        // so the service is run next.
        new WidgetProvider().onUpdate(app(), widgets(), new int[]{id});
        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(WidgetService.REFRESH_WIDGET, refresh.getAction());

        runService(refresh);
        View widget = shadowOf(widgets()).getViewFor(id);
        assertEquals("City opens its new harbour park", text(widget, R.id.title));
        assertEquals("Daily Planet", text(widget, R.id.source));
        assertEquals("Just Now", text(widget, R.id.timestamp));
        // The image is set after the text, so it has to be waited for. A stored refresh time over
        // zero shows the refresh was recorded.
        waitFor(() -> shadowOf(widgets()).getViewFor(id).findViewById(R.id.image).getVisibility() == View.VISIBLE);
        assertTrue(prefs().getLong("last_widget_refresh", 0) > 0);

        shadowOf(widgets()).getViewFor(id).findViewById(R.id.widget).performClick();
        Intent reader = nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Tapping the widget opens the reader, marked as opened from the widget.
        assertEquals("widget", reader.getStringExtra("alternateOpenArticleSource"));

        // Each NEXT_ARTICLE request must carry the widget id; here it moves to the second story.
        runService(new Intent(WidgetService.NEXT_ARTICLE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("Chip makers race to smaller parts", text(shadowOf(widgets()).getViewFor(id), R.id.title));
        // The next article's image lands after its text; it would show the article again if it came after logout.
        waitFor(() -> shadowOf(widgets()).getViewFor(id).findViewById(R.id.image).getVisibility() == View.VISIBLE);

        // After a refresh finds no stories, the next article starts again from the stories kept.
        server.getAccount(login.getAccessToken()).blocks.addAll(Arrays.asList("daily-planet", "tech-herald", "the-gazette"));
        runService(refresh);
        runService(new Intent(WidgetService.NEXT_ARTICLE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals("City opens its new harbour park", text(shadowOf(widgets()).getViewFor(id), R.id.title));
        waitFor(() -> shadowOf(widgets()).getViewFor(id).findViewById(R.id.image).getVisibility() == View.VISIBLE);

        // LOGOUT swaps the story view for the logged-out view. Tapping that view opens the visitor
        // screen.
        runService(new Intent(WidgetService.LOGOUT).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        View loggedOut = shadowOf(widgets()).getViewFor(id);
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.logged_out).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.widget).getVisibility());
        loggedOut.findViewById(R.id.logged_out).performClick();
        assertEquals(VisitorActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginAndLogoutEventsRefreshOrLogOutTheWidgets() {
        int id = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widget);
        // Drops the service intents started when the widget was created, so the next started
        // service is the one the bus event caused.
        shadowOf(app()).clearStartedServices();
        Bus bus = inject(Bus.class);
        bus.post(new LoginEvent());
        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(WidgetService.REFRESH_WIDGET, refresh.getAction());
        // A login refreshes each existing widget by id, and a logout sends LOGOUT.
        assertEquals(id, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        bus.post(new LogoutEvent());
        assertEquals(WidgetService.LOGOUT, shadowOf(app()).getNextStartedService().getAction());
    }

    /**
     * Counts NetworkAvailableEvent posts on the bus so the test can wait for each broadcast to be
     * handled.
     */
    public static class NetworkListener {
        int heard;

        @Subscribe
        public void onNetworkAvailable(NetworkAvailableEvent event) {
            heard++;
        }
    }

    @Test
    public void theNetworkComingBackIsAnnouncedAndStaleWidgetsRefresh() throws Exception {
        int id = shadowOf(widgets()).createWidget(WidgetProvider.class, R.layout.widget);
        shadowOf(app()).clearStartedServices();
        NetworkListener listener = new NetworkListener();
        inject(Bus.class).register(listener);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network must be present for the broadcast to count as the
        // network coming back.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A refresh one minute old (60000 ms) is recent enough that the event is posted but no
        // widget refresh starts.
        prefs().edit().putLong("last_widget_refresh", System.currentTimeMillis() - 60000).commit();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> listener.heard == 1);
        assertNull(shadowOf(app()).getNextStartedService());

        // 4 × 3600 × 1000 = 14,400,000 ms, four hours old, is stale, so the same broadcast also
        // refreshes the widget by id.
        prefs().edit().putLong("last_widget_refresh", System.currentTimeMillis() - 4 * 3600 * 1000L).commit();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> listener.heard == 2);
        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(WidgetService.REFRESH_WIDGET, refresh.getAction());
        assertEquals(id, refresh.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void topStoriesRegistersForPushOrOffersToSetUpPlayServices() throws Exception {
        LoginResponse login = signedIn(3);
        ActivityController<TopStoriesActivity> controller = Robolectric.buildActivity(TopStoriesActivity.class, new Intent()).setup();
        // With no status property set, Play services is taken as unavailable, and a
        // GPlayDialogFragment appears under the empty tag.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("") instanceof GPlayDialogFragment);
        // A rotation re-creates the dialog with its status.
        TopStoriesActivity activity = controller.recreate().get();
        // The fragment survives the rotation, and its dialog is rebuilt with the same status.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("") instanceof GPlayDialogFragment);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the Play services store page.
        assertEquals("market://details?id=com.google.android.gms", waitForStarted().getDataString());
        TopStoriesActivity again = start(TopStoriesActivity.class, new Intent());
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("") instanceof GPlayDialogFragment);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button stores that notifications were declined.
        waitFor(() -> prefs().getBoolean("notifications_declined", false));

        // Preferences are cleared so the second half starts with no declined flag and no
        // registration id.
        prefs().edit().clear().commit();
        signedIn(3);
        // A status of 0, Play services' success code, lets registration go ahead. The finally
        // block clears it for other tests.
        System.setProperty("torvozo.gms.status", "0");
        try {
            // Only this second sign-in's token is checked, so the registration must land on the
            // newest account.
            LoginResponse second = signedIn(3);
            start(TopStoriesActivity.class, new Intent());
            waitFor(() -> !server.getAccount(second.getAccessToken()).notificationTokens.isEmpty());
            String token = server.getAccount(second.getAccessToken()).notificationTokens.get(0);
            assertTrue(token.startsWith("YOUR_GCM_SENDER_ID:"));
            // The same token reported to the server is kept locally under gcm_registration_id.
            waitFor(() -> token.equals(prefs().getString("gcm_registration_id", null)));
        } finally {
            System.clearProperty("torvozo.gms.status");
        }
    }

    /**
     * Builds a push like the one the broadcast receiver gets: the alert is the notification text
     * and message_type is added only when given. The url is placed in the JSON unescaped, so it
     * must contain no quotes.
     */
    private static Intent push(String type, String url) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("alert", "Big news from Torvozo");
        if (type != null) {
            intent.putExtra("message_type", type);
        }
        return intent.putExtra("zite", "{\"url\":\"" + url + "\"}");
    }

    @Test
    public void aPushMessageFetchesTheStoryAndPostsANotification() throws Exception {
        signedIn(2);
        String url = server.getBaseUrl() + "/articles/comet";
        // Without a message type, the receiver passes the push to NotificationHandler as a started
        // service.
        app().sendOrderedBroadcast(push(null, url), null);
        waitFor(() -> true);
        Intent handler = shadowOf(app()).getNextStartedService();
        assertEquals(NotificationHandler.class.getName(), handler.getComponent().getClassName());
        runService(handler);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // At onboarding state 2 the handler posts nothing under notification id 1001.
        assertNull("nothing before onboarding is done", shadowOf(notifications).getNotification(1001));

        // At state 3 onboarding is finished, but DELETED and SEND_ERROR messages must still post
        // nothing.
        prefs().edit().putInt("onboardingState", 3).commit();
        runService(push(GoogleCloudMessagingTypes.DELETED, url).setClass(app(), NotificationHandler.class));
        runService(push(GoogleCloudMessagingTypes.SEND_ERROR, url).setClass(app(), NotificationHandler.class));
        assertNull(shadowOf(notifications).getNotification(1001));

        // The first push is run again, now after onboarding, and this time it posts the
        // notification.
        runService(handler);
        Notification notification = shadowOf(notifications).getNotification(1001);
        assertEquals("Big news from Torvozo", shadowOf(notification).getContentText().toString());
        // The notification's intent opens the reader with the pushed story's document and the
        // topStoryNotification source.
        notification.contentIntent.send();
        Intent reader = nextStarted();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("topStoryNotification", reader.getStringExtra("alternateOpenArticleSource"));
        assertEquals(url, ((Document) reader.getSerializableExtra("document")).getUrl());
        Intent watch = null;
        // The last receivenotification broadcast is kept; it carries the fetched story's title and
        // its icon encoded as a string.
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            if ("com.torvozo.watchprovider.receivenotification".equals(broadcast.getAction())) {
                watch = broadcast;
            }
        }
        assertEquals("Astronomers track a bright new comet", watch.getStringExtra("title"));
        assertNotNull(watch.getStringExtra("encodedIconData"));
    }

    /** GCM's message types, as the stand-in knows them. */
    static class GoogleCloudMessagingTypes {
        /**
         * Taken from GoogleCloudMessaging so the tests send the same type strings the handler
         * compares against.
         */
        static final String DELETED = com.google.android.gms.gcm.GoogleCloudMessaging.MESSAGE_TYPE_DELETED;
        static final String SEND_ERROR = com.google.android.gms.gcm.GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR;
    }

    private static void toWatch(String data) {
        // Sends the broadcast the watch side would send, with the message JSON in the data extra.
        app().sendBroadcast(new Intent("com.torvozo.watchprovider.senddata").putExtra("data", data));
    }

    @Test
    public void theWatchGetsArticlesAndImagesOpensArticlesAndHearsAboutSignIn() throws Exception {
        toWatch(new SerializableMessages.ArticlesReqMsg(0, 10).toJSON().toString());
        waitFor(() -> watchMessages().size() == 1);
        // Before sign-in, an article request is answered only with user-logged-out.
        assertEquals("user-logged-out", watchMessages().get(0).getString("msgId"));

        LoginResponse login = signedIn(3);
        toWatch(new SerializableMessages.ArticlesReqMsg(0, 10).toJSON().toString());
        // Waits for at least twelve messages: the earlier logged-out reply, this list reply, and
        // ten more after it.
        waitFor(() -> watchMessages().size() >= 12);
        // Index 1 is the reply to this request, because index 0 still holds the logged-out reply.
        JSONObject reply = watchMessages().get(1);
        assertEquals("filetransfer-image-rsp", reply.getString("msgId"));
        JSONArray list = reply.getJSONArray("list");
        assertEquals(10, list.length());
        assertEquals("City opens its new harbour park", list.getJSONObject(0).getString("title"));
        waitFor(() -> watchMessages().stream().anyMatch(m -> m.optString("msgId").equals("article-image-transfer") && m.has("image")));

        // The running-task list is set to a single task topped by another package's activity
        // before the open request arrives.
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.example.launcher", "Home");
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(launcher));
        String url = list.getJSONObject(2).getString("url");
        toWatch(new SerializableMessages.OpenArticleReqMsg(url).toJSON().toString());
        // A one-slot array lets the lambda keep the reader intent. Other activities started on the
        // way are skipped until the reader appears.
        final Intent[] reader = new Intent[1];
        waitFor(() -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent().getClassName().equals(ReaderActivity.class.getName())) {
                reader[0] = next;
            }
            return reader[0] != null;
        });
        assertEquals(url, ((Document) reader[0].getSerializableExtra("document")).getUrl());

        int before = watchMessages().size();
        inject(Bus.class).post(new LoginEvent());
        // The login event reaches the watch before post returns, so no wait is needed.
        assertEquals("user-logged-in", watchMessages().get(before).getString("msgId"));

        // A pushed story still gets its image sent when the next fetch finds fewer stories than the watch holds.
        String pushed = server.getBaseUrl() + "/articles/chips";
        // Counting from the current size means only messages sent after the push are searched.
        int pushedAt = watchMessages().size();
        runService(push(null, pushed).setClass(app(), NotificationHandler.class));
        waitFor(() -> imageSent(pushed, pushedAt));
        server.getAccount(login.getAccessToken()).blocks.addAll(Arrays.asList("tech-herald", "the-gazette"));
        // Resetting the stored update time keeps the request below from counting as recent.
        prefs().edit().putLong("accessoryServiceLastUpdateTime", 0).commit();
        int askedAt = watchMessages().size();
        toWatch(new SerializableMessages.ArticlesReqMsg(0, 10).toJSON().toString());
        waitFor(() -> imageSent(pushed, askedAt));
    }

    /** Whether the watch was sent the story's image from that message on. */
    private static boolean imageSent(String url, int from) throws Exception {
        // Searches only the messages from index from on, matching an image transfer by the story's
        // url.
        List<JSONObject> messages = watchMessages();
        return messages.subList(from, messages.size()).stream()
                .anyMatch(m -> m.optString("msgId").equals("article-image-transfer") && url.equals(m.optString("url")));
    }

    @Test
    public void messagesSurviveTheirJsonRoundTrips() throws Exception {
        // Each message is written to JSON text, parsed back into a fresh object, and its fields
        // compared; the strings stay as given, with no decoding.
        SerializableMessages.ArticleJSON article = new SerializableMessages.ArticleJSON(3, "http://a/b", "Title", "Source", "5m", "aW1n", 0);
        SerializableMessages.ArticlesRespMsg response = new SerializableMessages.ArticlesRespMsg("success", 0, Arrays.asList(article));
        SerializableMessages.ArticlesRespMsg read = new SerializableMessages.ArticlesRespMsg();
        read.fromJSON(new JSONObject(response.toJSON().toString()));
        assertEquals("success", read.getResult());
        SerializableMessages.ArticleJSON readArticle = read.getArticleJSONList().get(0);
        assertEquals(3, readArticle.getArticleIndex());
        assertEquals("http://a/b", readArticle.getUrl());
        assertEquals("Title", readArticle.getTitle());
        assertEquals("aW1n", readArticle.getData());

        SerializableMessages.ArticlesReqMsg request = new SerializableMessages.ArticlesReqMsg();
        request.fromJSON(new JSONObject(new SerializableMessages.ArticlesReqMsg(4, 6).toJSON().toString()));
        assertEquals(4, request.getArticleStartIndex());
        assertEquals(6, request.getNumArticles());
        SerializableMessages.OpenArticleReqMsg open = new SerializableMessages.OpenArticleReqMsg();
        open.fromJSON(new JSONObject(new SerializableMessages.OpenArticleReqMsg("http://x").toJSON().toString()));
        assertEquals("http://x", open.getArticleUrl());
        SerializableMessages.ArticleImageTransferMsg image = new SerializableMessages.ArticleImageTransferMsg();
        image.fromJSON(new JSONObject(new SerializableMessages.ArticleImageTransferMsg("http://y", "ZGF0YQ==").toJSON().toString()));
        assertEquals("http://y", image.getUrl());
        assertEquals("ZGF0YQ==", image.getImageData());
    }

    @Test
    public void fittedImagesFillTheBoxFromTheTopLeft() throws Exception {
        signedIn(3);
        // Uses the first top story from the signed-in account, the same story the widget shows
        // first.
        Document harbour = inject(com.torvozo.api.News.class).topStories().getDocuments().get(0);
        BitmapCache cache = new BitmapCache();
        ImageFitter fitter = new ImageFitter(app(), inject(AndroidVersion.class), cache);
        // With nothing cached, the fitter still returns a bitmap exactly the size of the 100×50
        // box.
        Bitmap fitted = fitter.findAndScaleImage(harbour, 100, 50);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        // A picture larger than the box is scaled down to fill it, not cut to a corner.
        cache.putBitmap(harbour.findImageLargerThan(80, 80).getScaledUrl(80, 80), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        Bitmap larger = fitter.findAndScaleImage(harbour, 80, 80);
        assertEquals(80, larger.getWidth());
        assertEquals(80, larger.getHeight());
        // No image is wide enough for a 2000-wide box, and a zero width is refused; both give
        // null.
        assertNull(fitter.findAndScaleImage(harbour, 2000, 50));
        assertNull(fitter.findAndScaleImage(harbour, 0, 50));

        // The watch fitter, with its own cache filled the same way, must also return exactly
        // 80×80.
        AccessoryBitmapCache watchCache = new AccessoryBitmapCache(10);
        watchCache.putBitmap(harbour.findImageLargerThan(80, 80).getScaledUrl(80, 80), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        Bitmap watchImage = new AccessoryImageFitter(app(), watchCache).findAndScaleImage(harbour, 80, 80);
        assertEquals(80, watchImage.getWidth());
        assertEquals(80, watchImage.getHeight());
    }
}
