/*
 * Document endpoints, both signed with the stored credentials: fetching a document by its URL and
 * asking the server for a shortened link.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;

public class Documents extends Api {

    @Inject
    public Documents(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public DocumentResponse getDocument(String documentUrl) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("doc", "get");
        url.appendQueryParameter("url", documentUrl);
        return DocumentResponse.fromResponse(get(url));
    }

    public String getShortenedUrl(String url) throws IOException {
        Uri.Builder uri = buildUrlWithCredentials("doc", "shorten");
        uri.appendQueryParameter("url", url);
        // Returns only the short URL string; the status code of the answer is not passed on.
        return ShortenDocumentURLResponse.fromResponse(post(uri)).getShortUrl();
    }
}
