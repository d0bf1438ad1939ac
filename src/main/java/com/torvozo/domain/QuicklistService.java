/*
 * Keeps the quick list of topics as a JSON array in the default shared preferences and mirrors
 * each change to the Quicklist API. A local edit reads the cached list, changes it, and writes it
 * back through write, which posts a QuicklistChange and commits the JSON. It then starts a task
 * that sends the same change to the server. fetch works in reverse, replacing the cache with the
 * server's list on success.
 */
package com.torvozo.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.torvozo.api.Quicklist;
import com.torvozo.api.Topic;
import com.torvozo.api.TopicResponse;
import com.torvozo.domain.events.QuicklistChange;

import java.util.List;
import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

@Singleton
public class QuicklistService {

    public static final String CACHED_QUICKLIST = "quicklistCache";
    private final Context context;
    private final Executor executor;
    private final Bus bus;
    /**
     * Static, so every instance shares it. fetch sets it when it queues a request, and
     * QuicklistApiTask.onFinally clears it after success or failure, so a fetch made while a
     * request is outstanding is skipped.
     */
    private static boolean quickListCallRunning;

    @Inject
    public QuicklistService(Context context, Executor executor, Bus bus) {
        this.context = context;
        this.executor = executor;
        this.bus = bus;
        bus.register(this);
    }

    @Produce
    public QuicklistChange getCurrent() {
        return new QuicklistChange(loadFromPrefs());
    }

    public void fetch() {
        if(!quickListCallRunning) {
            new QuicklistApiTask(context, executor).execute();
            quickListCallRunning = true;
        }
    }

    public Topic add(Topic topic) {
        Topic newTopic = new Topic.Builder(topic)
                .withBookmarkedness(true)
                .build();

        List<Topic> quicklist = loadFromPrefs();
        // There is no duplicate check, so adding a topic that is already listed appends a second
        // entry at the end.
        quicklist.add(newTopic);
        write(quicklist);

        new AddToQuicklist(context, executor, newTopic).execute();
        return newTopic;
    }

    public Topic remove(Topic topic) {
        remove(Lists.newArrayList(topic));

        return new Topic.Builder(topic)
                .withBookmarkedness(false)
                .build();
    }

    public void remove(List<Topic> removedTopics) {
        List<Topic> quicklist = loadFromPrefs();
        quicklist.removeAll(removedTopics);
        write(quicklist);

        new RemoveFromQuicklist(context, executor, removedTopics).execute();
    }

    public void reorder(List<Topic> topics) {
        // Top stories is written first and is not sent to the server: topics [A, B] are cached as
        // [TOP_STORIES, A, B], while the API gets [A, B]. ImmutableList rejects null elements, so
        // a null in topics throws before anything is written or sent.
        write(new ImmutableList.Builder<Topic>().add(Topic.TOP_STORIES).addAll(topics).build());
        new ReorderQuicklistApiTask(context, executor, topics).execute();
    }

    /**
     * Changes only the cache and notifies the bus, with no server call; List.remove drops just the
     * first matching entry.
     */
    public void removeLocal(Topic topic) {
        List<Topic> quicklist = loadFromPrefs();
        quicklist.remove(topic);
        write(quicklist);
    }

    private List<Topic> loadFromPrefs() {
        String listJson = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(CACHED_QUICKLIST, "[]");
        // A missing key reads as "[]" and parses to an empty list. Gson builds a fresh mutable
        // ArrayList on every call, which add and the remove methods change in place.
        return new Gson().fromJson(listJson, new TypeToken<List<Topic>>(){}.getType());
    }

    private void write(List<Topic> quicklist) {
        // Subscribers are notified before the JSON is committed; commit then writes synchronously
        // on the calling thread.
        bus.post(new QuicklistChange(quicklist));

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        String quicklistJson = new Gson().toJson(quicklist);
        editor.putString(CACHED_QUICKLIST, quicklistJson).commit();
    }

    private class RemoveFromQuicklist extends RoboAsyncTask<Void> {

        @Inject private Quicklist api;
        private List<Topic> topics;

        public RemoveFromQuicklist(Context context, Executor executor, List<Topic> topics)
        {
            super(context, executor);
            this.topics = topics;
        }

        @Override
        public Void call() throws Exception {
            api.remove(topics);
            return null;
        }

    }

    private class AddToQuicklist extends RoboAsyncTask<Void> {

        @Inject private Quicklist api;

        private final Topic topic;

        public AddToQuicklist(Context context, Executor executor, Topic topic)
        {
            super(context, executor);
            this.topic = topic;
        }

        @Override
        public Void call() throws Exception {
            api.add(topic);
            return null;
        }
    }

    private class ReorderQuicklistApiTask extends RoboAsyncTask<Void> {

        @Inject private Quicklist api;

        private final List<Topic> topics;

        public ReorderQuicklistApiTask(Context context, Executor executor, List<Topic> topics)
        {
            super(context, executor);
            this.topics = topics;
        }

        @Override
        public Void call() throws Exception {
            return api.reorder(topics);
        }
    }

    private class QuicklistApiTask extends RoboAsyncTask<TopicResponse> {

        @Inject private Quicklist api;

        protected QuicklistApiTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public TopicResponse call() throws Exception {
            return api.get();
        }

        @Override
        protected void onSuccess(TopicResponse response) throws Exception {
            // Replaces the whole cached list with the server's topics.
            write(response.getTopics());
        }

        @Override
        protected void onFinally() {
            quickListCallRunning = false;
            super.onFinally();
        }

    }
}
