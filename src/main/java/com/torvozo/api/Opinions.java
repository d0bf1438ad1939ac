/*
 * Posts like, dislike or remove for a document URL, each signed with credentials and with the
 * action as the last path segment, e.g. doc/thumbs/like. The answer is discarded and each call
 * returns null as Void.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;

public class Opinions extends Api {

    @Inject
    public Opinions(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public Void like(String url) throws IOException {
        return postOpinion(url, "like");
    }

    public Void remove(String url) throws IOException {
        return postOpinion(url, "remove");
    }

    public Void dislike(String url) throws IOException {
        return postOpinion(url, "dislike");
    }

    private Void postOpinion(String url, String action) throws IOException {
        Uri.Builder uri = buildUrlWithCredentials("doc", "thumbs", action);
        uri.appendQueryParameter("url", url);
        post(uri);
        return null;
    }
}
