/*
 * Shows one document taken from the intent's "document" extra in an HTML5WebView. In reader mode
 * the page is rendered through news.read at the stored text size, and otherwise the original URL
 * is loaded. The screen adds thumbs-up and thumbs-down opinions, sharing through a shortened URL,
 * an overflow menu, and in reader mode a rightward swipe that finishes the activity. Visiting
 * users are sent to VisitorActivity and no views are wired.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.AdX.tag.AdXConnect;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.api.Document;
import com.torvozo.api.Documents;
import com.torvozo.api.News;
import com.torvozo.api.UserPreferencesStore;
import com.torvozo.domain.DocumentService;
import com.torvozo.domain.EventService;
import com.torvozo.domain.TopicService;
import com.torvozo.domain.UserService;
import com.torvozo.gesture.SwipeGestureListener;
import com.torvozo.gesture.SwipeListener;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.views.HTML5WebView;
import com.torvozo.views.PopupAnchor;

import java.util.concurrent.Executor;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class ReaderActivity extends ZiteActivity implements View.OnClickListener,
		TextSizeDialogFragment.TextSizeChangeListener, SwipeListener {

	public static final int ID_UNNECESSARY = 0;
	public static final int REQUEST_SHARE = 1;
	public static final String BITLY_APIKEY = "YOUR_BITLY_API_KEY";

	/**
	 * Chooses what setReaderMode loads, and whether setupGestures adds swipe handling.
	 */
	private boolean readerMode;

	@InjectView(R.id.close)
	private ImageView closeButton;
	@InjectView(R.id.loading_progress)
	private View loadingProgress;
	@InjectView(R.id.thumbs_up)
	private CheckBox thumbsUp;
	@InjectView(R.id.thumbs_down)
	private CheckBox thumbsDown;
	@InjectView(R.id.share)
	private ImageView shareButton;
	@InjectView(R.id.overflow)
	private PopupAnchor overflow;
	@InjectView(R.id.reader)
	private HTML5WebView webView;
	@Inject
	private TopicService topicService;
	@Inject
	private UserPreferencesStore userPreferencesStore;
	@Inject
	private AndroidVersion androidVersion;
	@Inject
	private DocumentService documentService;
	@Inject
	private Executor executor;
	@Inject
	private Handler handler;
	@Inject
	private EventService eventService;
	@Inject
	private News news;
	@Inject
	private Documents documents;
	@Inject
	private UserService userService;
	@Inject
	private DeviceSize deviceSize;
	@Inject
	private UserTracker userTracker;

	/**
	 * Rebuilt on every setReaderMode call, so its contents follow the current mode.
	 */
	private ReaderPopupMenu readerPopupMenu;

	private SwipeGestureListener swipeGestureListener;

	public static final int TEXT_SIZE_MENU_POSITION = 0;
	public static final int BLOCK_SOURCE_MENU_POSITION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reader);

		AdXConnect.getAdXConnectEventInstance(this, "ArticleView", "", "");

		// Visitors leave at once. Their buttons get no listeners, so the handlers below never run
		// for them.
		if (userService.isVisiting()) {
			Intent i = new Intent(this, VisitorActivity.class);
			startActivity(i);
			finish();
		} else {
			final Document document = getDocument();
			String openArticleSource = getIntent().getStringExtra("alternateOpenArticleSource");
			// The view event is recorded only when a caller supplied this extra. The last argument
			// is true when the document is not a reader document.
			if (openArticleSource != null) {
				eventService.articleView(openArticleSource, "topstories", document.getUrl(), !document.isReader());
			}
			webView.init(this, this,
					(ViewGroup) findViewById(R.id.content_view),
					(ViewGroup) findViewById(R.id.fullscreen_custom_content),
					loadingProgress);
			// Must follow webView.init, because it loads content into the web view.
			setReaderMode(document.isReader());

			thumbsUp.setOnClickListener(this);
			// An opinion of 1 checks thumbs-up and -1 checks thumbs-down; any other value leaves
			// both unchecked.
			thumbsUp.setChecked(documentService.getOpinion(document) == 1);

			thumbsDown.setOnClickListener(this);
			thumbsDown.setChecked(documentService.getOpinion(document) == -1);

			shareButton.setOnClickListener(this);

			closeButton.setOnClickListener(this);

			overflow.setOnClickListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	/**
	 * Only reader mode intercepts touches on the web view. Leaving it clears the listener, so the
	 * page gets touches directly.
	 */
	private void setupGestures() {
		if (readerMode) {
			swipeGestureListener = new SwipeGestureListener(this);
			final GestureDetector detector = new GestureDetector(this, swipeGestureListener);
			findViewById(R.id.reader).setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return detector.onTouchEvent(event);
						}
					});
		} else {
			findViewById(R.id.reader).setOnTouchListener(null);
			swipeGestureListener = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.thumbs_up:
			thumbUp();
			break;
		case R.id.thumbs_down:
			thumbDown();
			break;
		case R.id.share:
			shareDocument();
			break;
		case R.id.overflow:
			showPopupMenu();
			break;
		}
	}

	@Override
	public void onTextSizeChanged(int textSize) {
		// Always loads the reader rendering at the new size, built from the document URL.
		webView.loadUrl(news.read(getDocument().getUrl(), textSize));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The only request this file starts for a result is the share chooser, so a successful
		// result is counted as a share.
		if (resultCode == RESULT_OK) {
			eventService.share("other", "section", userTracker.getCurrentTopic(), getDocument().getUrl());
		}
	}

	@Override
	public void onDestroy() {
		// The web view is destroyed before the activity's own teardown runs.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves a fullscreen custom view, shown in the fullscreen_custom_content
		// container, before it closes the screen.
		if (webView.inCustomView()) {
			webView.hideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	private void showPopupMenu() {
		readerPopupMenu.show();
	}

	private void shareDocument() {
		// The spinner is hidden in ShareDocumentTask.onFinally, whether the task succeeds or
		// fails.
		showSpinner();
		new ShareDocumentTask(this, executor).execute();
	}

	private void thumbUp() {
		// A checkbox has already toggled when its click arrives. setChecked on the other box does
		// not fire its click listener, so thumbDown does not run here.
		if (thumbsUp.isChecked()) {
			thumbsDown.setChecked(false);
			documentService.like(getDocument());
			eventService.thumb(true, userTracker.getCurrentTopic(), getDocument().getUrl());
		} else {
			documentService.removeOpinion(getDocument());
		}
	}

	private void thumbDown() {
		if (thumbsDown.isChecked()) {
			thumbsUp.setChecked(false);
			documentService.dislike(getDocument());
			eventService.thumb(false, userTracker.getCurrentTopic(), getDocument().getUrl());
		} else {
			documentService.removeOpinion(getDocument());
		}
	}

	private void prepareWebReader() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		// The zoom-button setting only exists from API 11, so older devices keep the default
		// buttons.
		if (androidVersion.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
	}

	private Document getDocument() {
		// Reads the document from the intent on each call instead of storing it in a field.
		return (Document) getIntent().getSerializableExtra("document");
	}

	private class ShareDocumentTask extends RoboAsyncTask<String> {

		public ShareDocumentTask(Context context, Executor executor) {
			super(context, executor);
		}

		@Override
		public String call() throws Exception {
			String shortUrl = documents.getShortenedUrl(getDocument().getUrl());
			// Falls back to the full URL when shortening gives null or an empty string.
			if (shortUrl == null || shortUrl.isEmpty()) {
				shortUrl = getDocument().getUrl();
			}
			return shortUrl;
		}

		@Override
		protected void onSuccess(String shortUrl) throws Exception {
			String uri = getDocument().getTitle() + " " + shortUrl;
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, uri);
			startActivityForResult(Intent.createChooser(share, getString(R.string.share)), REQUEST_SHARE);
		}

		@Override
		protected void onFinally() throws RuntimeException {
			hideSpinner();
		}

	}

	@Override
	public boolean onSwipeRightward() {
		finishLater();
		// The finish is requested and the method returns false.
		return false;
	}

	public boolean isReaderMode() {
		return readerMode;
	}

	public void setReaderMode(boolean readerMode) {
		this.readerMode = readerMode;
		setupGestures();
		readerPopupMenu = new ReaderPopupMenu(getDocument().getSource(), readerMode, this, this, executor, overflow);
		if (readerMode) {
			// Blanks out a page that is already loaded before the reader content loads.
			if (webView.getUrl() != null) {
				webView.loadUrl("about:blank");
			}
			closeButton.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
			// Reader content uses the stored text size; onTextSizeChanged reloads it whenever the
			// size changes.
			String url = news
					.read(getDocument().getUrl(), userPreferencesStore.getTextSize());
			webView.loadUrl(url);
		} else {
			// Zoom settings are only set up for the original web page, which also shows the close
			// button and the progress view.
			prepareWebReader();
			closeButton.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.VISIBLE);
			webView.loadUrl(getDocument().getUrl());
		}
	}

	public void openCurrentUrlInBrowser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(getDocument().getUrl()));
		startActivity(browserIntent);
	}
}
