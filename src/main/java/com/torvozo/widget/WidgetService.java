/*
 * Keeps home-screen widgets showing top stories, handling each intent on the IntentService worker
 * thread. A refresh fetches stories from the api, caches them to a private JSON file and shows the
 * first document with a large enough image. A next-article tap reads that cache instead and
 * searches from the updater's index, wrapping around the list. Both paths show the text at once
 * with the image hidden, then start an ImageLoadingTask that scales the image off-thread and adds
 * it to the same article through the updater. Without credentials, or on a logout intent, the
 * widget gets only the logged-out layout.
 */
package com.torvozo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;
import com.google.common.io.CharStreams;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.activity.ReaderActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.activity.VisitorActivity;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.Document;
import com.torvozo.api.News;
import com.torvozo.api.NewsResponse;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.utils.Clock;
import com.torvozo.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.concurrent.Executor;

import roboguice.service.RoboIntentService;
import roboguice.util.RoboAsyncTask;

public class WidgetService extends RoboIntentService {

  /**
   * Intent actions handled in onHandleIntent; NEXT_ARTICLE is also the action of the widget's
   * next-article button.
   */
  public static final String NEXT_ARTICLE = "com.torvozo.NEXT_ARTICLE";
  public static final String REFRESH_WIDGET = "com.torvozo.REFRESH_WIDGET";
  public static final String LOGOUT = "com.torvozo.LOGOUT";
  /**
   * Preference key holding the clock time of the last refresh that put an article on the widget.
   */
  public static final String LAST_WIDGET_REFRESH = "last_widget_refresh";
  /**
   * App-private file holding the story list between a refresh and later next-article taps.
   */
  public static final String STORY_CACHE_FILE_NAME = "topstories.json";

  @Inject private Executor executor;
  @Inject private CredentialsStore credentialsStore;
  @Inject private News api;
  @Inject private Clock clock;
  @Inject private SynchronizedUpdater updater;
  @Inject private ImageFitter imageFitter;
  @Inject private AndroidVersion androidVersion;
  @Inject private Logger logger;

  /**
   * Both are set in onCreate, which runs before any onHandleIntent call.
   */
  private AppWidgetManager manager;
  private SharedPreferences preferences;

  public WidgetService() {
    super("Zite Widget Service");
  }

  @Override public void onCreate() {
    super.onCreate();

    manager = AppWidgetManager.getInstance(this);
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
  }

  @Override protected void onHandleIntent(Intent intent) {
    // Falls back to -1 when the intent carries no widget id.
    int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
    if (!credentialsStore.hasCredentials() || LOGOUT.equals(intent.getAction())) {
      manager.updateAppWidget(widgetId, widgetViewsLoggedOut(widgetId));
      return;
    }
    // An action other than NEXT_ARTICLE or REFRESH_WIDGET passes both branches and changes
    // nothing.
    Point widgetSize = getWidgetDimensions(widgetId);

    try {
      if (NEXT_ARTICLE.equals(intent.getAction())) {
        onNextArticle(widgetId, widgetSize.x, widgetSize.y);
      } else if (REFRESH_WIDGET.equals(intent.getAction())) {
        onRefresh(widgetId, widgetSize.x, widgetSize.y);
      }
      return;
    } catch (IOException e) {
      logger.i("Error updating widget: %s", e.getMessage());
    }
  }

  private Point getWidgetDimensions(int widgetId) {
    int width;
    int height;
    // getAppWidgetOptions exists only from Jelly Bean on, so older versions use a fixed 250 by
    // 110. Newer ones read the minimum width but the maximum height from the options.
    if (androidVersion.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN) {
      width = 250;
      height = 110;
    } else {
      Bundle options = manager.getAppWidgetOptions(widgetId);
      width = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
      height = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    }
    return new Point(width, height);
  }

  //
  // Refresh
  //

  private void onRefresh(int widgetId, int minWidth, int minHeight) throws IOException {
    // The loading layout goes up first because topStories returns its response synchronously and
    // holds this worker thread until then.
    manager.updateAppWidget(widgetId, widgetViewsWhenLoading());

    NewsResponse response = api.topStories();
    List<Document> documents = response.getDocuments();
    // Recorded before the empty check, so an empty response sets the count to 0. A failed
    // response has no list.
    if (response.isSuccess()) updater.setArticleCount(documents.size());
    if (!response.isSuccess() || documents.isEmpty()) {
      return;
    }
    // The cache is written before the image search, so later next-article taps see the full list
    // even when no document qualifies here.
    writeDocuments(documents);
    // The search starts at 0, so a refresh shows the first qualifying story and resets the
    // updater's index to it.
    Document document = getAcceptableDocument(minWidth, minHeight, documents, 0);
    if (document == null) {
      new Logger().i("Couldn't find any documents with images big enough to use in the widget!");
      return;
    }

    WidgetViews views = widgetViewsForDocument(document, widgetId);
    views.useLoggedInLayout();
    updater.updateForNewArticle(widgetId, views);

    // Saved only once an article is shown; commit writes synchronously, which is acceptable on
    // this worker thread.
    preferences.edit().putLong(LAST_WIDGET_REFRESH, clock.getCurrentTime()).commit();

    // The document's position goes with the task so the loaded image is matched to this article.
    new ImageLoadingTask(this, executor, document, widgetId, documents.indexOf(document)).execute();
  }

  //
  // Next Article
  //

  private void onNextArticle(int widgetId, int minWidth, int minHeight) throws IOException {
    // The search below starts at this index, which must lie between 0 and the cached list's size
    // or subList throws.
    int articleIndex = updater.nextArticleIndex();
    List<Document> documents = readDocuments();
    Document document = getAcceptableDocument(minWidth, minHeight, documents, articleIndex);
    if (document == null) {
      return;
    }

    WidgetViews views = widgetViewsForDocument(document, widgetId);
    updater.updateForNewArticle(widgetId, views);

    new ImageLoadingTask(this, executor, document, widgetId, documents.indexOf(document)).execute();
  }

  /**
   * Returns the first document, from index onward and then wrapping to the start, whose
   * findImageLargerThan gives an image. With 5 documents and index 3, the order tried is 3, 4, 0,
   * 1, 2. The winner's position is stored in the updater; indexOf resolves a duplicate to its
   * first copy. When nothing qualifies, null is returned and the index is left unchanged.
   */
  private Document getAcceptableDocument(int minWidth, int minHeight, List<Document> docs,
      int index) {
    Document chosen = null;
    List<Document> first = docs.subList(0, index);
    List<Document> second = docs.subList(index, docs.size());
    for (Document document : Iterables.concat(second, first)) {
      if (document.findImageLargerThan(minWidth, minHeight) != null) {
        chosen = document;
        updater.setArticleIndex(docs.indexOf(document));
        break;
      }
    }
    return chosen;
  }

  /**
   * Fetches and scales the article image on the injected executor, then adds it to the widget
   * without changing which article is shown.
   */
  private class ImageLoadingTask extends RoboAsyncTask<Bitmap> {
    private final Document document;
    private final int widgetId;
    private final int articleIndex;

    protected ImageLoadingTask(Context context, Executor executor, Document document, int widgetId,
        int articleIndex) {
      super(context, executor);
      this.document = document;
      this.widgetId = widgetId;
      this.articleIndex = articleIndex;
    }

    @Override public Bitmap call() throws Exception {
      int minWidth;
      int minHeight;
      // Uses the same size rule as getWidgetDimensions, read again when the task runs.
      if (androidVersion.getApiLevel() < Build.VERSION_CODES.JELLY_BEAN) {
        minWidth = 250;
        minHeight = 110;
      } else {
        Bundle options = manager.getAppWidgetOptions(widgetId);
        minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
      }
      return imageFitter.findAndScaleImage(document, minWidth, minHeight);
    }

    @Override protected void onSuccess(Bitmap bitmap) throws Exception {
      // With no usable image, the text-only views already on the widget stay as they are.
      if (bitmap == null) {
        return;
      }
      // A full set of views is built again from the document, differing from the earlier one only
      // in the visible image.
      WidgetViews views = widgetViewsForDocument(document, widgetId);
      views.setBackground(bitmap);
      views.setViewVisibility(R.id.image, View.VISIBLE);
      // Passes the article position captured when the task was created, along with the widget id.
      updater.updateForExistingArticle(articleIndex, widgetId, views);
    }
  }

  //
  // Views
  //

  private WidgetViews widgetViewsLoggedOut(int widgetId) {
    // Tapping the logged-out panel opens VisitorActivity; the widget id as request code gives each
    // widget its own PendingIntent.
    WidgetViews views = new WidgetViews(getPackageName());
    views.useLoggedOutLayout();
    views.setOnClickPendingIntent(R.id.logged_out,
        PendingIntent.getActivity(this, widgetId, new Intent(this, VisitorActivity.class), 0));
    return views;
  }

  private WidgetViews widgetViewsWhenLoading() {
    WidgetViews views = new WidgetViews(getPackageName());
    views.useLoadingLayout();
    return views;
  }

  private WidgetViews widgetViewsForDocument(Document document, int widgetId) throws IOException {
    WidgetViews views = new WidgetViews(getPackageName());
    views.useLoggedInLayout();
    views.setTitleText(document.getTitle());
    views.setSourceText(document.getSourceName());
    views.setTimeSince(document.getTimestamp(), clock.getCurrentTime());
    // The image starts hidden; ImageLoadingTask shows it once a bitmap is ready.
    views.setViewVisibility(R.id.image, View.GONE);
    // Sends NEXT_ARTICLE back to this service. The widget id as request code keeps one intent per
    // widget, and FLAG_UPDATE_CURRENT refreshes its extras.
    views.setOnClickPendingIntent(R.id.next_article,
        PendingIntent.getService(this, widgetId, buildArticleIntent(widgetId),
            PendingIntent.FLAG_UPDATE_CURRENT));
    views.setOnClickPendingIntent(R.id.widget, buildReaderIntent(document, widgetId));
    return views;
  }

  private Intent buildArticleIntent(int widgetId) {
    Intent intent = new Intent(NEXT_ARTICLE, null, this, WidgetService.class);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    return intent;
  }

  private PendingIntent buildReaderIntent(Document document, int widgetId) {
    // Before Honeycomb, TopStoriesActivity starts in a new task with openArticle set. Later
    // versions build a back stack from ReaderActivity's declared parents, so Back leads to them.
    if (androidVersion.getApiLevel() < Build.VERSION_CODES.HONEYCOMB) {
      new Logger().i("buildReaderIntent document: %s", document.toString());
      Intent intent = new Intent(this, TopStoriesActivity.class).putExtra("document", document)
          .putExtra("openArticle", true)
          .putExtra("alternateOpenArticleSource", "widget")
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      return PendingIntent.getActivity(getApplicationContext(), widgetId, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);
    } else {
      TaskStackBuilder stack = TaskStackBuilder.create(getApplicationContext());
      stack.addParentStack(ReaderActivity.class);
      stack.addNextIntent(new Intent(getApplicationContext(), ReaderActivity.class)
          .putExtra("document", document)
          .putExtra("alternateOpenArticleSource", "widget"));
      return stack.getPendingIntent(widgetId, PendingIntent.FLAG_UPDATE_CURRENT);
    }
  }

  //
  // File IO
  //

  private void writeDocuments(List<Document> documents) throws IOException {
    // MODE_PRIVATE replaces any earlier cache with this list.
    FileOutputStream fos = openFileOutput(STORY_CACHE_FILE_NAME, Context.MODE_PRIVATE);
    OutputStreamWriter writer = new OutputStreamWriter(fos);
    new Gson().toJson(documents, writer);
    writer.flush();
    writer.close();
  }

  private List<Document> readDocuments() throws IOException {
    // Throws FileNotFoundException, an IOException, until a refresh has written the cache.
    InputStream fis = openFileInput(STORY_CACHE_FILE_NAME);
    String json;
    try {
      json = CharStreams.toString(new InputStreamReader(fis, Charsets.UTF_8));
    } finally {
      fis.close();
    }
    // The anonymous TypeToken subclass keeps the List<Document> element type, which a plain class
    // literal would lose to erasure.
    return new Gson().fromJson(json, new TypeToken<List<Document>>() {
    }.getType());
  }
}
