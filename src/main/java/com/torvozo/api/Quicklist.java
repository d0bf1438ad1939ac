/*
 * Keeps the server-side quicklist of bookmarked topics: adding one, removing several, listing and
 * reordering, each signed with credentials. Changes post and discard the answer, returning null as
 * Void; only get parses a TopicResponse.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.torvozo.http.ZiteHttpResponse;

import java.io.IOException;
import java.util.List;

public class Quicklist extends Api {

    @Inject
    public Quicklist(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public Void add(Topic topic) throws IOException {
        // The topic id becomes a path segment, encoded by appendPath.
        post(buildUrlWithCredentials("topics", "bookmarks", "add", topic.getId()));
        return null;
    }

    public Void remove(List<Topic> topics) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("topics", "bookmarks", "remove");
        for (Topic topic : topics) {
            // Repeats the topic parameter once per topic, e.g. topic=a&topic=b; an empty list
            // posts with no topic parameter at all.
            url.appendQueryParameter("topic", topic.getId());
        }
        post(url);
        return null;
    }

    public TopicResponse get() throws IOException {
        ZiteHttpResponse ziteHttpResponse = get(buildUrlWithCredentials("topics", "bookmarks", "list"));
        return TopicResponse.fromResponse(ziteHttpResponse);
    }

    public Void reorder(List<Topic> reordered) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("topics", "bookmarks", "reorder");
        // Lists.transform gives a lazy view over the list, read once by the join below.
        List<String> orderIds = Lists.transform(reordered, new Function<Topic, String>() {
            @Override
            public String apply(Topic topic) {
                return topic.getId();
            }
        });
        // Ids are joined in list order, e.g. topics a, b, c yield order=a,b,c.
        String order = Joiner.on(",").join(orderIds);
        url.appendQueryParameter("order", order);
        post(url);
        return null;
    }

}
