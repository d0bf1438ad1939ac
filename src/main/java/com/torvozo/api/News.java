/*
 * News feed calls, all signed with credentials: the top stories section, any topic's section, and
 * a reader URL for one article.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;

public class News extends Api {

    @Inject
    public News(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public NewsResponse topStories() throws IOException {
        // Top stories are fetched as an ordinary topic whose id is topstories.
        return byTopic(new Topic.Builder().withId("topstories").build());
    }

    public NewsResponse byTopic(Topic topic) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("news");
        url.appendQueryParameter("section", topic.getId());
        return NewsResponse.fromResponse(get(url));
    }


    /**
     * Makes no request; it only returns the signed reader URL, with the font size as decimal text,
     * for a caller to load.
     */
    public String read(String url, Integer fontSize) {
        Uri.Builder uri = buildUrlWithCredentials("news", "reader");
        uri.appendQueryParameter("url", url);
        uri.appendQueryParameter("initialFontSize", fontSize.toString());
        return uri.build().toString();
    }

}
