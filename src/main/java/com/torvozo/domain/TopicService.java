/*
 * Caches topics by id in memory and applies like and unlike optimistically. The changed copy is
 * stored and returned at once while a background task sends the request, and pendingLikes
 * remembers the requested opinion until a server copy agrees. add reconciles each incoming topic
 * against that pending opinion, a failed request puts the original topic back through restore, and
 * a LogoutEvent empties both maps.
 */
package com.torvozo.domain;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.api.RemoveFromQuicklistEvent;
import com.torvozo.api.Topic;
import com.torvozo.api.Topics;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.utils.Logger;

import java.util.Map;
import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

@Singleton
public class TopicService {

    private final Topics topicsApi;
    private final Context context;
    private final Executor executor;
    private final Map<String, Topic> topicsById = Maps.newHashMap();
    /**
     * Maps a topic id to the opinion last requested, true from like and false from unlike. An
     * entry stays until add sees a topic with the same opinion or restore runs.
     */
    private final Map<String, Boolean> pendingLikes = Maps.newHashMap();
    private final Bus bus;

    @Inject
    public TopicService(Topics topicsApi, Executor executor, Context context, Bus bus) {
        this.topicsApi = topicsApi;
        this.context = context;
        this.executor = executor;
        this.bus = bus;
        bus.register(this);
    }

    public void add(Topic topic) {
        // Example: after like on topic "7", a server copy still showing not liked is stored with
        // its opinion forced to liked, and the entry is kept; a copy that is already liked clears
        // the entry and is stored as is.
        if (pendingLikes.containsKey(topic.getId())) {
            boolean liked = pendingLikes.get(topic.getId());
            if (topic.isLiked() != liked) {
                topicsById.put(topic.getId(), new Topic.Builder(topic).withOpinion(liked).build());
            } else {
                pendingLikes.remove(topic.getId());
                topicsById.put(topic.getId(), topic);
            }
        } else {
            topicsById.put(topic.getId(), topic);
        }
    }

    public Topic getTopic(String topicId) {
        return topicsById.get(topicId);
    }

    public Topic like(Topic topic) {
        pendingLikes.put(topic.getId(), true);
        Topic likedTopic = new Topic.Builder(topic).withOpinion(true).build();
        topicsById.put(topic.getId(), likedTopic);
        // The task keeps the topic as it was before the like, which is what restore puts back if
        // the request throws.
        new LikeApiTask(context, executor, topic).execute();
        return likedTopic;
    }

    public Topic unlike(Topic topic) {
        // Asks bus listeners to drop the topic from the quick list before anything here changes;
        // the stored copy is also marked not bookmarked to match.
        bus.post(new RemoveFromQuicklistEvent(Lists.newArrayList(topic)));
        pendingLikes.put(topic.getId(), false);
        Topic unLikedTopic = new Topic.Builder(topic)
                .withOpinion(false)
                .withBookmarkedness(false)
                .build();
        topicsById.put(topic.getId(), unLikedTopic);
        new UnlikeApiTask(context, executor, topic).execute();
        return unLikedTopic;
    }

    /** A request the server never stored drops its pending opinion and puts the topic back as it was. */
    private void restore(Topic topic) {
        pendingLikes.remove(topic.getId());
        topicsById.put(topic.getId(), topic);
    }

    @Subscribe
    public void onUserLogout(LogoutEvent event) {
        topicsById.clear();
        pendingLikes.clear();
    }

    private class LikeApiTask extends RoboAsyncTask<Void> {

        private final Topic topic;

        public LikeApiTask(Context context, Executor executor, Topic topic) {
            super(context, executor);
            this.topic = topic;
        }

        @Override
        public Void call() throws Exception {
            // Uses the constructor-injected topicsApi, while UnlikeApiTask uses its own injected
            // Topics field.
            return topicsApi.like(topic);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            new Logger().i("Error liking topic: %s", e.getMessage());
            restore(topic);
        }

    }

    private class UnlikeApiTask extends RoboAsyncTask<Void> {

        @Inject private Topics api;

        private final Topic topic;

        public UnlikeApiTask(Context context, Executor executor, Topic topic) {
            super(context, executor);
            this.topic = topic;
        }

        @Override
        public Void call() throws Exception {
            return api.unlike(topic);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            new Logger().i("Error unliking topic: %s", e.getMessage());
            restore(topic);
        }
    }
}
