/*
 * Fetches news for a topic and records like, dislike and removed opinions on documents, each
 * through a RoboAsyncTask running on the injected executor. An opinion takes effect locally at
 * once in a map keyed by URL that getOpinion reads, and then the API call follows. Fetch results
 * are checked against that map before they reach the OnFetchCompleteListener, so a document keeps
 * the local opinion until the server reports the same value. Logout events from the bus clear the
 * map.
 */
package com.torvozo.domain;

import android.app.Application;
import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.api.Document;
import com.torvozo.api.News;
import com.torvozo.api.NewsResponse;
import com.torvozo.api.Opinions;
import com.torvozo.api.Topic;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

@Singleton
public class DocumentService {

	/**
	 * Maps a URL to an opinion set locally but not yet seen from the server: 1 for like, -1 for
	 * dislike, 0 for removed.
	 */
	private final Map<String, Integer> pendingOpinions = Maps.newHashMap();

	private final Context context;

	private final Executor executor;

	private final HeartService hearts;

	private final TopicService topicService;

	@Inject
	public DocumentService(Application context, Executor executor, HeartService hearts, Bus bus, TopicService topicService) {
		this.context = context;
		this.executor = executor;
		this.hearts = hearts;
		this.topicService = topicService;
		// Registered so that onUserLogout receives logout events.
		bus.register(this);
	}

	public void like(Document document) {
		// Recorded before the API task starts, so getOpinion reflects the change immediately.
		updateWithNewOpinion(document, 1);
		new LikeDocumentApiTask(context, document, executor).execute();
	}

	public void dislike(Document document) {
		updateWithNewOpinion(document, -1);
		new DislikeDocumentApiTask(context, document, executor).execute();
	}

	public void removeOpinion(Document document) {
		updateWithNewOpinion(document, 0);
		new RemoveOpinionApiTask(context, document, executor).execute();
	}

	public void fetch(Topic topic, OnFetchCompleteListener listener) {
		new NewsApiTask(context, executor, topic, listener).execute();
	}

	public int getOpinion(Document document) {
		// A pending local opinion overrides the one the document was built with.
		return pendingOpinions.containsKey(document.getUrl())
				? pendingOpinions.get(document.getUrl())
				: document.getOpinion();
	}

	@Subscribe
	public void onUserLogout(LogoutEvent event) {
		pendingOpinions.clear();
	}

	private void updateWithNewOpinion(Document document, final int newOpinion) {
		pendingOpinions.put(document.getUrl(), newOpinion);
	}

	private class NewsApiTask extends RoboAsyncTask<NewsResponse> {

		@Inject
		private News api;

		@Inject
		private Logger logger;

		private final Topic topic;

		private final OnFetchCompleteListener listener;

		protected NewsApiTask(Context context, Executor executor, Topic topic, OnFetchCompleteListener listener) {
			super(context, executor);
			this.topic = topic;
			this.listener = listener;
		}

		@Override
		public NewsResponse call() throws Exception {
			// Runs off the main thread, on the executor given to the constructor.
			return api.byTopic(topic);
		}

		@Override
		protected void onSuccess(NewsResponse response) throws Exception {

			// An unsuccessful response is routed to onException with an IOException, so the
			// listener gets onFetchError instead of a list.
			if (response.isSuccess()) {

				List<Document> documents = Lists.newArrayList();

				// Each response updates the heart count and adds every related topic of every
				// document to the topic service before the list is delivered.
				hearts.setHeartCount(response.getHearts());

				for (Document document : response.getDocuments()) {
					for (Topic relatedTopic : document.getRelatedTopics()) {
						topicService.add(relatedTopic);
					}
					// A pending opinion the server does not show yet is applied to a rebuilt copy,
					// and once the server agrees the entry is removed. For example, pending 1 with
					// server 0 gives a copy with 1, while pending 1 with server 1 drops the entry
					// and keeps the document as it came.
					if (pendingOpinions.containsKey(document.getUrl())) {
						int opinion = pendingOpinions.get(document.getUrl());
						if (document.getOpinion() != opinion) {
							documents.add(new Document.Builder(document).withOpinion(opinion).build());
						} else {
							pendingOpinions.remove(document.getUrl());
							documents.add(document);
						}
					} else {
						documents.add(document);
					}
				}

				listener.onFetchComplete(documents);

			} else {
				onException(new IOException());
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			new Logger().i("Error fetching %s: %s", topic.getName(), e.getMessage());
			// Every failure, from the API call or from an unsuccessful response, reaches the
			// listener. AccessoryDataService uses this call to clear its fetching flag.
			listener.onFetchError(e);
		}
	}

	public interface OnFetchCompleteListener {
		void onFetchComplete(List<Document> documents);

		void onFetchError(Exception e);
	}

	private class RemoveOpinionApiTask extends RoboAsyncTask<Void> {

		@Inject
		Opinions opinions;

		private final Document document;

		public RemoveOpinionApiTask(Context context, Document document, Executor executor) {
			super(context, executor);
			this.document = document;
		}

		@Override
		public Void call() throws Exception {
			// Each opinion task only calls the API with the document URL. The local state was
			// already updated by the public method that started it.
			return opinions.remove(document.getUrl());
		}
	}

	private class DislikeDocumentApiTask extends RoboAsyncTask<Void> {

		@Inject
		Opinions opinions;

		private Document document;

		public DislikeDocumentApiTask(Context context, Document document, Executor executor) {
			super(context, executor);
			this.document = document;
		}

		@Override
		public Void call() throws Exception {
			return opinions.dislike(document.getUrl());
		}
	}

	private static class LikeDocumentApiTask extends RoboAsyncTask<Void> {

		@Inject
		Opinions opinions;

		private Document document;

		private LikeDocumentApiTask(Context context, Document document, Executor executor) {
			super(context, executor);
			this.document = document;
		}

		@Override
		public Void call() throws Exception {
			return opinions.like(document.getUrl());
		}
	}
}
