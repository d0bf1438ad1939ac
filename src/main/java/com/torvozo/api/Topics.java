/*
 * Client for topic calls: liking, unliking, blocking and unblocking a topic, searching by term,
 * fetching a topic's status and listing the user's liked topics. Each method builds a credentialed
 * URL under the topics path; the mutating calls and search use POST, while status and the likes
 * list use GET and parse their bodies into response objects. Void methods return null and report
 * failure only through IOException.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;
import com.torvozo.http.ZiteHttpResponse;

import java.io.IOException;

public class Topics extends Api {

    @Inject
    public Topics(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    /** Adds the given topic to the user's likes */
    public Void like(Topic topic) throws IOException {
        // The topic id goes in as a path segment here, whereas block and unblock pass it as a
        // topic query parameter.
        post(buildUrlWithCredentials("topics", "likes", "add", topic.getId()));
        return null;
    }

    /** Removes the given topic from the user's likes */
    public Void unlike(Topic topic) throws IOException {
        post(buildUrlWithCredentials("topics", "likes", "remove", topic.getId()));
        return null;
    }

    public SearchResponse search(String term) throws IOException {
        Uri.Builder builder = buildUrlWithCredentials("topics", "search");
        builder.appendQueryParameter("q", term);
        ZiteHttpResponse response = post(builder);
        return SearchResponse.fromResponse(response);
    }

    public Void block(Topic topic) throws IOException {
        Uri.Builder builder = buildUrlWithCredentials("topics", "blocks", "add");
        builder.appendQueryParameter("topic", topic.getId());
        post(builder);
        return null;
    }

    public Void unblock(Topic topic) throws IOException {
        Uri.Builder builder = buildUrlWithCredentials("topics", "blocks", "remove");
        builder.appendQueryParameter("topic", topic.getId());
        post(builder);
        return null;
    }

    /**
     * Fetched with GET, and the body is parsed as a map keyed by string.
     */
    public StatusResponse status(Topic topic) throws IOException {
        final Uri.Builder builder = buildUrlWithCredentials("topics", "status");
        builder.appendQueryParameter("topic", topic.getId());
        return StatusResponse.fromResponse(get(builder));
    }

    public TopicResponse yourInterests() throws IOException {
        final Uri.Builder builder = buildUrlWithCredentials("topics", "likes", "list");
        return TopicResponse.fromResponse(get(builder));
    }
}
