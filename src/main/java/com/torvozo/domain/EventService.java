/*
 * Forwards each user action to the Events API without blocking the caller. Each public method
 * packs its arguments into a small task and calls execute(), which runs the task's call() on the
 * injected Executor. Every task extends EventApiTask, which ties it to this service's Context and
 * Executor and gets the Events API by field injection. No task overrides onException or onSuccess,
 * so results and failures get RoboAsyncTask's default handling.
 */
package com.torvozo.domain;

import android.app.Application;
import android.content.Context;

import com.google.inject.Inject;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.Events;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

public class EventService {
    private final Context context;
    /**
     * Runs each task's call(); tasks queued one after another run in whatever order this executor
     * allows, so this class gives events no ordering guarantee.
     */
    private final Executor executor;
    private final CredentialsStore credentialsStore;


    @Inject
    public EventService(Application context, Executor executor, CredentialsStore credentialsStore) {
        this.context = context;
        this.executor = executor;
        this.credentialsStore = credentialsStore;
    }

    /**
     * Returns as soon as the task is queued, and the caller has no way to learn whether the event
     * reached the server.
     */
    public void sectionView(String source, String topicId) {
        new SectionViewApiTask(source, topicId).execute();
    }

    /**
     * The source is the only argument to Events.createProfile.
     */
    public void createProfile(String source) {
        new CreateProfileApiTask(source).execute();
    }

    public void linkService(String service, int suggestions) {
        new LinkServiceApiTask(service, suggestions).execute();
    }

    public void articleView(String source, String containingTopicId, String articleUrl, boolean isWebMode) {
        new ArticleViewApiTask(source, containingTopicId, articleUrl, isWebMode).execute();
    }

    /**
     * The Boolean opinion is unboxed when the task is built, so a null opinion throws
     * NullPointerException in the caller before anything is queued.
     */
    public void likeSection(String source, String topicId, Boolean opinion) {
        new LikeSectionApiTask(source, topicId, opinion).execute();
    }

    /**
     * Unlike the other methods, the opinion comes first here, then the topic and url, and
     * ThumbApiTask keeps that order when it calls thumb.
     */
    public void thumb(boolean opinion, String currentTopic, String url) {
        new ThumbApiTask(opinion, currentTopic, url).execute();
    }

    public void addSection(String source, String topicId, boolean coldStart, boolean isAdded) {
        new AddSectionApiTask(source, topicId, coldStart, isAdded).execute();
    }

    public void createUser() {
        new CreateUserApiTask().execute();
    }

    public void share(String service, String source, String topicId, String url) {
        new ShareApiTask(service, source, topicId, url).execute();
    }

    /**
     * Shared base for every event task: it fixes the Context and Executor from the enclosing
     * service and exposes the injected Events API to subclasses. As a non-static inner class, each
     * task keeps a reference to its EventService.
     */
    private abstract class EventApiTask extends RoboAsyncTask<Void> {
        public EventApiTask() {
            // Qualified: the task's own inherited fields would otherwise shadow the service's
            super(EventService.this.context, EventService.this.executor);
        }

        /**
         * Set by member injection rather than by a constructor parameter, so subclasses reach it
         * only through getApi.
         */
        @Inject private Events api;

        protected Events getApi() {
            return api;
        }
    }

    private class LinkServiceApiTask extends EventApiTask {

        private final String service;
        private final int suggestions;

        public LinkServiceApiTask(String service, int suggestions) {
            super();
            this.service = service;
            this.suggestions = suggestions;
        }

        @Override
        public Void call() throws Exception {
            return getApi().linkService(service, suggestions);
        }
    }

    private class CreateProfileApiTask extends EventApiTask {

        private final String source;

        public CreateProfileApiTask(String source) {
            super();
            this.source = source;
        }

        @Override
        public Void call() throws Exception {
            return getApi().createProfile(source);
        }
    }

    private class ShareApiTask extends EventApiTask {

        private final String service;
        private final String source;
        private final String topicId;
        private final String url;

        public ShareApiTask(String service, String source, String topicId, String url) {
            super();
            this.service = service;
            this.source = source;
            this.topicId = topicId;
            this.url = url;
        }

        @Override
        public Void call() throws Exception {
            return getApi().share(service, source, topicId, url);
        }
    }

    /**
     * Has no fields or constructor; the implicit default constructor still calls EventApiTask(),
     * so it is bound to the same context and executor.
     */
    private class CreateUserApiTask extends EventApiTask {
        @Override
        public Void call() throws Exception {
            return getApi().createUser();
        }
    }

    private class AddSectionApiTask extends EventApiTask {

        private final String source;
        private final String topicId;
        private final boolean coldStart;
        private final boolean isAdded;

        private AddSectionApiTask(String source, String topicId, boolean coldStart, boolean isAdded) {
            super();
            this.source = source;
            this.topicId = topicId;
            this.coldStart = coldStart;
            this.isAdded = isAdded;
        }

        @Override
        public Void call() throws Exception {
            // Both flags go through unchanged; coldStart and isAdded are separate values, and
            // neither is derived from the other.
            return getApi().addSection(source, topicId, coldStart, isAdded);

        }
    }

    private class ThumbApiTask extends EventApiTask {

        private final String url;
        private final boolean opinion;
        private final String currentTopic;

        private ThumbApiTask(boolean opinion, String currentTopic, String url) {
            super();
            this.url = url;

            this.opinion = opinion;
            this.currentTopic = currentTopic;
        }

        @Override
        public Void call() throws Exception {
            return getApi().thumb(opinion, currentTopic, url);
        }

    }

    private class LikeSectionApiTask extends EventApiTask {

        private final String source;
        private final String topicId;
        private final boolean opinion;

        private LikeSectionApiTask(String source, String topicId, boolean opinion) {
            super();
            this.source = source;
            this.topicId = topicId;
            this.opinion = opinion;
        }

        @Override
        public Void call() throws Exception {
            return getApi().likeSection(source, topicId, opinion);
        }

    }

    private class ArticleViewApiTask extends EventApiTask {

        private final String source;
        private final String containingTopicId;
        private final String articleUrl;
        private final boolean webMode;

        private ArticleViewApiTask(String source, String containingTopicId, String articleUrl, boolean isWebMode) {
            super();
            this.source = source;
            this.containingTopicId = containingTopicId;
            this.articleUrl = articleUrl;
            // The field drops the "is" prefix but holds the caller's isWebMode value unchanged.
            this.webMode = isWebMode;
        }

        @Override
        public Void call() throws Exception {
            return getApi().articleView(source, containingTopicId, articleUrl, webMode);
        }
    }

    private class SectionViewApiTask extends EventApiTask {
        private final String source;
        private final String topicId;

        private SectionViewApiTask(String source, String topicId) {
            super();
            this.source = source;
            this.topicId = topicId;
        }

        @Override
        public Void call() throws Exception {
            // Like every call() here, this returns whatever the API gives back, and with no
            // onSuccess override that value goes unused.
            return getApi().sectionView(source, topicId);
        }
    }

}
