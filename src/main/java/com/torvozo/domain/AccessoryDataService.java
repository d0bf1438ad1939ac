/*
 * Keeps a capped list of top-story documents for a provider app on the watch side and answers its
 * requests with broadcast intents that carry JSON. Watch requests enter through
 * prepareArticlesData and openArticle. prepareArticlesData either replies from the cached list or
 * calls fetchTopStories, whose result returns through onFetchComplete and setDocuments.
 * setDocuments encodes each document and starts ImageLoadingTask instances, which send each image
 * as soon as it is ready. An optional forced document is put first in the list for 180 minutes,
 * timed through the default shared preferences. Bus events for login, user update and logout
 * either notify the provider or drop the cached state.
 */
package com.torvozo.domain;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.accessory.AccessoryBitmapCache;
import com.torvozo.accessory.AccessoryImageFitter;
import com.torvozo.accessory.SerializableMessages.ArticleImageTransferMsg;
import com.torvozo.accessory.SerializableMessages.ArticleJSON;
import com.torvozo.accessory.SerializableMessages.ArticlesReqMsg;
import com.torvozo.accessory.SerializableMessages.ArticlesRespMsg;
import com.torvozo.accessory.SerializableMessages.JsonSerializable;
import com.torvozo.accessory.SerializableMessages.OpenArticleReqMsg;
import com.torvozo.accessory.SerializableMessages.UserLoggedInMsg;
import com.torvozo.accessory.SerializableMessages.UserLoggedOutMsg;
import com.torvozo.activity.ReaderActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.api.Document;
import com.torvozo.api.Documents;
import com.torvozo.api.Topic;
import com.torvozo.domain.events.LoginEvent;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.domain.events.UserUpdateEvent;
import com.torvozo.utils.Logger;
import com.torvozo.utils.RelativeTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.RoboAsyncTask;

@Singleton
public class AccessoryDataService implements DocumentService.OnFetchCompleteListener {

	/**
	 * Returns the last instance built by the injected constructor, and null until injection has
	 * created one.
	 */
	public static AccessoryDataService getInstance() {
		return instance;
	}

	/**
	 * Compares now with the time setDocuments last stored. A missing entry reads as 0, so a
	 * service that never stored a list always needs a refresh. Integer division truncates the
	 * minutes: 179 min 59 s reads as 179 and gives false, while 180 min gives true.
	 */
	public boolean needsRefresh() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long timeSinceLastUpdateMillis = System.currentTimeMillis() - sp.getLong(LAST_UPDATE_TIME, 0);
		long timeSinceLastUpdateMins = (timeSinceLastUpdateMillis / (60 * 1000));
		return timeSinceLastUpdateMins >= 180;
	}

	public void fetchTopStories() {
		// Set before the fetch starts so onFetchComplete knows to push the result to the watch,
		// and so prepareArticlesData, when it holds a full list, replies from it instead of
		// starting another fetch.
		currentlyFetching = true;
		Log.e(TAG, "Fetching top stories manually");
		// The result or error comes back to this object through onFetchComplete or onFetchError.
		documentService.fetch(new Topic.Builder().withId("topstories").build(), this);
	}

	public Document fetchArticleForUrl(String articleUrl) throws IOException {
		// Calls the documents API on the calling thread and lets its IOException reach the caller.
		// openArticle uses this when the URL is not in the cached list.
		return documentsApi.getDocument(articleUrl).getDocument();
	}

	public Document documentForUrl(String articleUrl) {
		// Linear search of the cached list by URL equality that returns the first match. Returns
		// null when no list is cached (before any fetch or after logout) or when nothing matches.
		// The forced document is not searched.
		if (this.documents != null) {
			for (Document d : this.documents) {
				if (d.getUrl().equals(articleUrl)) {
					return d;
				}
			}
		}
		return null;
	}

	public List<Document> getDocuments() {
		List<Document> returnList;
		// A forced document is kept only for 180 minutes after setForcedDocument stored its
		// insertion time. Past that, this call clears it and falls back to the plain list.
		if (forcedDocumentEncoded != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			long timeSinceLastUpdateMillis = System.currentTimeMillis() - sp.getLong(EXTRA_ARTICLE_INSERTION_TIME, 0);
			long timeSinceLastUpdateMins = (timeSinceLastUpdateMillis / (60 * 1000));
			if (timeSinceLastUpdateMins < 180) {
				List<Document> tempList = Lists.newArrayList();
				tempList.add(forcedDocument);
				// The forced document takes one slot, so at most maxDocuments - 1 cached documents
				// follow it. With maxDocuments 10 and 10 cached, the result is the forced document
				// plus the first 9.
				tempList.addAll(documents.subList(0, Math.min(maxDocuments - 1, documents.size())));
				returnList = tempList;
			} else {
				clearForcedDocumentAndImage();
				returnList = documents;
			}
		} else {
			returnList = documents;
		}
		return returnList;
	}

	public List<ArticleJSON> getEncodedArticles() {
		ArrayList<ArticleJSON> returnList;
		if (forcedDocumentEncoded != null) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			long timeSinceLastUpdateMillis = System.currentTimeMillis()
					- sp.getLong(EXTRA_ARTICLE_INSERTION_TIME, 0);
			long timeSinceLastUpdateMins = (timeSinceLastUpdateMillis / (60 * 1000));
			if (timeSinceLastUpdateMins < 180) {
				ArrayList<ArticleJSON> tempEncodedList = new ArrayList<ArticleJSON>();
				// Works like getDocuments but on the encoded form. The forced entry and the first
				// maxDocuments - 1 articles are added only when at least that many are encoded.
				// With 5 articles and maxDocuments 10, the returned list is empty.
				if (encodedArticles.size() >= maxDocuments - 1) {
					tempEncodedList.add(forcedDocumentEncoded);
					Log.e(TAG, "Encoded articles list is " + encodedArticles.toString());
					tempEncodedList.addAll(encodedArticles.subList(0, maxDocuments - 1));
				}
				returnList = tempEncodedList;
			} else {
				clearForcedDocumentAndImage();
				returnList = encodedArticles;
			}
		} else {
			returnList = encodedArticles;
		}
		return returnList;
	}

	public String getImageDataForDocument(Document d) {
		// An entry in the prepared-image map always wins. Only the forced document falls back to
		// forcedDocumentImageData, and only when the map has no entry for it, which
		// setForcedDocument arranges by removing one. A document whose image has not loaded yet
		// gives null.
		return d.equals(forcedDocument) && !preparedImageDataByDocument.containsKey(d) ? forcedDocumentImageData : preparedImageDataByDocument.get(d);
	}

	/**
	 * Synchronized on this service. Results from ImageLoadingTask for documents that are not
	 * forced are stored here.
	 */
	public synchronized void setImageDataForDocument(Document document, String imageData) {
		preparedImageDataByDocument.put(document, imageData);
	}

	public void setDocuments(List<Document> documents) {
		Log.e(TAG, "Entering setDocuments, documents: " + documents);
		// Keeps at most maxDocuments entries as a subList view of the caller's list. It also
		// records the update time that needsRefresh measures against.
		this.documents = documents.subList(0, Math.min(maxDocuments, documents.size()));
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(LAST_UPDATE_TIME, System.currentTimeMillis());
		editor.commit();
		// Prepare encoded ArticleJSON objects from Document objects
		encodedArticles.clear();
		// Image data is carried over only for documents still in the new list. Entries for other
		// documents are dropped when the map is replaced below, and documents without data get a
		// loading task.
		Map<Document, String> tempImageData = Maps.newHashMap();
		List<ImageLoadingTask> pendingImageTasks = Lists.newArrayList();
		for (int i = 0; i < this.documents.size(); i++) {
			Document d = documents.get(i);
			Log.i(TAG, "About to encode document " + d.getTitle());
			// Encoded after this.documents is assigned, so each article's index is its position in
			// the truncated list.
			encodedArticles.add(encodeDocument(d));
			Log.i(TAG, "Successfully encoded document " + d.getTitle());
			if (preparedImageDataByDocument.get(d) != null) {
				tempImageData.put(d, preparedImageDataByDocument.get(d));
			} else {
				pendingImageTasks.add(new ImageLoadingTask(context, documents.get(i), false));
			}
		}
		Log.e(TAG, "Finished encoding all documents, encodedArticles is " + encodedArticles);
		// The tasks start only after this swap, so results they store through
		// setImageDataForDocument land in the map that is kept rather than in the discarded one.
		this.preparedImageDataByDocument = tempImageData;
		for (ImageLoadingTask currentTask : pendingImageTasks) {
			currentTask.execute();
		}
	}

	public int getMaxDocuments() {
		return maxDocuments;
	}

	/**
	 * Takes effect on the next setDocuments call or list read. The list already cached is not
	 * trimmed here.
	 */
	public void setMaxDocuments(int maxDocuments) {
		this.maxDocuments = maxDocuments;
	}

	public Document getForcedDocument() {
		return forcedDocument;
	}

	public void setForcedDocument(Document forcedDocument) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The insertion time starts the 180-minute window that getDocuments and getEncodedArticles
		// check.
		editor.putLong(EXTRA_ARTICLE_INSERTION_TIME, System.currentTimeMillis());
		editor.commit();

		// Assigned before encodeDocument so that the equality check there matches and gives index
		// 0 without reading the document list.
		this.forcedDocument = forcedDocument;
		this.forcedDocumentEncoded = encodeDocument(forcedDocument);
		// Cleared, together with the map entry removed below, so no old image is served. The task
		// started below is flagged as forced, so it refills this field and sends the image.
		this.forcedDocumentImageData = null;
		// Remove any image that's linked to this document, since it's going to
		// be changed
		preparedImageDataByDocument.remove(forcedDocument);
		// Prepare the image data
		new ImageLoadingTask(context, forcedDocument, true).execute();
	}

	public String getForcedDocumentImageData() {
		return forcedDocumentImageData;
	}

	public void setForcedDocumentImageData(String forcedDocumentImageData) {
		this.forcedDocumentImageData = forcedDocumentImageData;
	}

	/**
	 * Called on expiry and on logout. Prepared images in the map are left in place.
	 */
	public void clearForcedDocumentAndImage() {
		this.forcedDocument = null;
		this.forcedDocumentEncoded = null;
		this.forcedDocumentImageData = null;
	}

	/** Encodes a document into an Article JSON object. If 'document' is the
	 * forced document, its index in the documents list will be returned as 0.
	 * Otherwise, it will return its index in the documents list, and if it's
	 * not in the documents list at all, it will return -1. */
	public ArticleJSON encodeDocument(Document document) {
		int index = (document != null && document.equals(forcedDocument)) ?
				0 :
				documents.indexOf(document);
		// The time is shortened relative to the moment of encoding, so the text is fixed until the
		// document is encoded again. A timestamp that is not positive gives an empty string. Image
		// data and reading time stay null and 0 because images travel separately in
		// ArticleImageTransferMsg.
		String timestamp = document.getTimestamp() > 0 ?
				RelativeTime.formatTimeShort(System.currentTimeMillis(), document.getTimestamp()) :
				"";
		return new ArticleJSON(index, document.getUrl(), document.getTitle(), document.getSourceName(),
				timestamp, /*imageData*/null, /*readingTime*/0);
	}

	/**
	 * Action of every broadcast sent to the provider app. The payload is the JSON string in the
	 * extra named data.
	 */
	public static final String sSendToProviderIntentAction = "com.torvozo.watchprovider.receivedata";

	/**
	 * Key for the time, in milliseconds, at which the forced document was set.
	 */
	private static final String EXTRA_ARTICLE_INSERTION_TIME = "accessoryServiceExtraArticleInsertionTime";

	/**
	 * Key for the time, in milliseconds, of the last setDocuments call, read by needsRefresh.
	 */
	private static final String LAST_UPDATE_TIME = "accessoryServiceLastUpdateTime";

	private static final String TAG = "AccessoryDataService";

	/**
	 * Set by the constructor, and exposed through getInstance to code that cannot receive
	 * injection.
	 */
	private static AccessoryDataService instance;

	protected Context context;

	protected AccessoryImageFitter imageFitter;

	private DocumentService documentService;

	private Documents documentsApi;

	private UserService userService;

	private Bus bus;

	/**
	 * Caps the cached list. An articles request also needs this many encoded articles before it is
	 * answered from the cache.
	 */
	private int maxDocuments = 10;

	/**
	 * Null until the first setDocuments call and again after logout.
	 */
	private List<Document> documents;

	private Map<Document, String> preparedImageDataByDocument = Maps.newHashMap();

	/**
	 * Encoded forms of the cached documents in the same order, rebuilt by setDocuments.
	 */
	private ArrayList<ArticleJSON> encodedArticles = Lists.newArrayList();

	private Document forcedDocument;

	private ArticleJSON forcedDocumentEncoded;

	/**
	 * Base64 JPEG for the forced document, written by its ImageLoadingTask.
	 */
	private String forcedDocumentImageData;

	/**
	 * Whether or not we are currently fetching the articles and need to send
	 * articles to the watch.
	 */
	private boolean currentlyFetching = false;

	@Inject
	public AccessoryDataService(Application context, DocumentService documentService, Documents documentsApi, UserService userService, Bus bus) {
		this.context = context;
		this.documentService = documentService;
		this.documentsApi = documentsApi;
		this.userService = userService;
		this.bus = bus;
		this.imageFitter = new AccessoryImageFitter(context, new AccessoryBitmapCache(10));
		instance = this;
		// Registered so that the @Subscribe methods below receive login, user-update and logout
		// events from the bus.
		this.bus.register(this);
	}

	@Override
	public void onFetchComplete(List<Document> documents) {
		Log.e(TAG, "Entering onFetchComplete, documents: " + documents);
		// setDocuments truncates to the same bound, so both cuts give the same list.
		List<Document> subset = documents.subList(0, Math.min(maxDocuments, documents.size()));
		setDocuments(subset);
		// If we were fetching because the watch asked us to, send the new
		// articles we fetched
		if (currentlyFetching) {
			// Sent only for fetches started through fetchTopStories. Other fetches reaching this
			// listener refresh the cache without replying.
			sendIntentToProvider(new ArticlesRespMsg("success", 0, getEncodedArticles()));
		}
		Timer timer = new Timer();
		// After 500 ms a Timer thread sends the cached image data for every listed document, and
		// null for those still loading. Their ImageLoadingTask sends them again when it finishes.
		// Each call creates a new Timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				for (Document document : getDocuments()) {
					sendArticleImage(getImageDataForDocument(document), document);

				}
			}
		}, 500);
		// Cleared after the reply so that a later articles request checks freshness again.
		currentlyFetching = false;
	}

	@Override
	public void onFetchError(Exception e) {
		Log.e(TAG, "Entering onFetchError, error was: " + e);
		e.printStackTrace();
		// No reply reaches the watch on error. The next request fetches again if the cache is
		// still short or stale.
		currentlyFetching = false;
	}

	/** Figure out what information to send back to the Wear API. If we have a
	 * sufficient number of articles, send them, otherwise we fetch down the
	 * top stories. */
	public void prepareArticlesData(String data) {
		// A user who has not finished onboarding gets only a logged-out message, and nothing is
		// read or fetched.
		if (!userService.isDoneOnboarding()) {
			sendUserLoggedOutMessage();
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e(TAG, "prepareArticlesData() Cannot Convert to Json");
			return;
		}
		// Convert the incoming JSON object into a ArticlesReqMsg object
		ArticlesReqMsg request = new ArticlesReqMsg();
		try {
			request.fromJSON(json);
		} catch (JSONException e) {
			Log.e(TAG, "prepareArticlesData() Cannot Convert from Json");
			e.printStackTrace();
			return;
		}
		List<ArticleJSON> articlesNoImages = getEncodedArticles();
		// We have enough documents, send them back to Wear API
		if (articlesNoImages.size() >= getMaxDocuments() && (!needsRefresh() || currentlyFetching)) {
			sendIntentToProvider(new ArticlesRespMsg("success", 0, getEncodedArticles()));
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					for (Document document : getDocuments()) {
						sendArticleImage(getImageDataForDocument(document), document);
					}
				}
			}, 500);
		} else {
			Log.e(TAG, "About to fetch top stories manually from prepareArticlesData");
			fetchTopStories();
		}
	}

	/**
	 * Sends intent to the watch that contains the image for the article with
	 * the given articleUrl.
	 * 
	 * @param imgData
	 *            Encoded image data to send to the watch.
	 * @param document
	 *            The document data whose image we want to send to the watch.
	 */
	private void sendArticleImage(String imgData, Document document) {
		// Checked for each image, so a logout while images are pending turns each send into a
		// logged-out message.
		if (!userService.isDoneOnboarding()) {
			sendUserLoggedOutMessage();
		} else {
			ArticleImageTransferMsg articleImageMsg = new ArticleImageTransferMsg(document.getUrl(), imgData);
			sendIntentToProvider(articleImageMsg);
		}
	}

	private class ImageLoadingTask extends RoboAsyncTask<Bitmap> {

		/**
		 * Square size requested from the fitter, passed as both width and height.
		 */
		private final int imageSideSizeInDp = 240;
		private final Document document;
		/**
		 * True when the result belongs to the forced document and goes to forcedDocumentImageData
		 * instead of the shared map.
		 */
		private boolean forcedDocument;

		protected ImageLoadingTask(Context context, Document document, boolean isForcedDocument) {
			super(context);
			this.document = document;
			forcedDocument = isForcedDocument;
		}

		public boolean isForcedDocument() {
			return forcedDocument;
		}

		@Override
		public Bitmap call() throws Exception {
			// Runs in the background. A null result makes onSuccess store and send nothing.
			Bitmap bitmap = imageFitter.findAndScaleImage(document, imageSideSizeInDp, imageSideSizeInDp);
			return bitmap;
		}

		@Override
		protected void onSuccess(Bitmap bitmap) throws Exception {
			if (bitmap != null) {
				String encodedImage = null;
				// Compress the image and encode it so that we can send it via intent
				ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
				// JPEG at quality 80, then Base64 with NO_WRAP so the text has no line breaks and
				// fits in a JSON string field.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
				if (byteArrayBitmapStream.toByteArray() != null) {
					encodedImage = Base64.encodeToString(byteArrayBitmapStream.toByteArray(),
							Base64.NO_WRAP);
					// Close the encoding stream, since we're done with it
					try {
						byteArrayBitmapStream.close();
					} catch (IOException e) {
						new Logger().d("Can't close encoding stream while compressing image");
						e.printStackTrace();
					}
				}
				// Stored before sending so that later timer sends and getImageDataForDocument
				// reuse it.
				if (isForcedDocument()) {
					forcedDocumentImageData = encodedImage;
				} else {
					setImageDataForDocument(document, encodedImage);
				}
				// Sent immediately, so the watch gets each image when it loads rather than waiting
				// for the next reply.
				sendArticleImage(encodedImage, document);
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			// Only delegates to RoboAsyncTask. A failed image is not retried and nothing is sent
			// for it.
			super.onException(e);
		}

	}

	@Subscribe
	public void onUserLoginEvent(LoginEvent loginEvent) {
		Log.e(TAG, "AccessoryDataService: Got login event");
		// Login and user update both tell the provider that the user is logged in.
		sendIntentToProvider(new UserLoggedInMsg());
	}

	@Subscribe
	public void onUserUpdateEvent(UserUpdateEvent userUpdateEvent) {
		Log.e(TAG, "AccessoryDataService: Got user update event");
		sendIntentToProvider(new UserLoggedInMsg());
	}

	@Subscribe
	public void onUserLogoutEvent(LogoutEvent event) {
		// Cached articles are dropped so nothing from the previous user is served. Prepared images
		// and the stored update time remain.
		clearData();
	}

	private void clearData() {
		documents = null;
		encodedArticles.clear();
		clearForcedDocumentAndImage();
	}

	private void sendUserLoggedOutMessage() {
		UserLoggedOutMsg logoutMsg = new UserLoggedOutMsg();
		sendIntentToProvider(logoutMsg);
	}

	/**
	 * Builds an intent with the encoded response contained in response and
	 * sends to the Wear API Provider app.
	 * 
	 * @param response
	 *            Response to send to the watch
	 */
	private void sendIntentToProvider(JsonSerializable response) {
		Intent sendToProviderIntent = new Intent(sSendToProviderIntentAction);
		try {
			// A serialization failure is logged and nothing is broadcast.
			sendToProviderIntent.putExtra("data", response.toJSON().toString());
			context.sendBroadcast(sendToProviderIntent);
		} catch (JSONException e) {
			Log.e(TAG, "JSON Exception while creating articles response: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void openArticle(String data) {
		if (!userService.isDoneOnboarding()) {
			sendUserLoggedOutMessage();
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e(TAG, "openArticle() Cannot Convert to Json");
			return;
		}
		// Convert the incoming JSON object into a OpenArticleReqMsg object
		OpenArticleReqMsg request = new OpenArticleReqMsg();
		try {
			request.fromJSON(json);
		} catch (JSONException e) {
			Log.e(TAG, "openArticle() Cannot Convert from Json");
			e.printStackTrace();
			return;
		}
		String articleUrl = request.getArticleUrl();
		// The cached documents are searched first, and the API is asked otherwise. An IOException
		// from the API ends the request with only a log line.
		Document documentToOpen = documentForUrl(articleUrl);
		if (documentToOpen == null) {
			// Try to fetch the Document from the API (and cancel the request
			// if that fails, i.e. if the given URL is invalid).
			try {
				documentToOpen = fetchArticleForUrl(articleUrl);
			} catch (IOException e) {
				Logger l = new Logger();
				l.i("Couldn't fetch doc object for url %s, exception: %s", articleUrl, e);
				return;
			}
		}
		// Determine what activity is on top. Launch the TopStoriesActivity
		// before opening the ReaderActivity whenever we're not in the context
		// of this application.
		ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the top task is inspected. If it belongs to another package,
		// TopStoriesActivity starts first so the reader opens above it.
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
		if (!componentInfo.getPackageName().equals(context.getPackageName())) {
			Intent topStoriesIntent = new Intent(context, TopStoriesActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because these activities start from the
			// application context, not from an activity.
			topStoriesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(topStoriesIntent);
		}
		// Launch the reader activity with this document
		Intent intent = new Intent(context, ReaderActivity.class);
		intent.putExtra("document", documentToOpen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
