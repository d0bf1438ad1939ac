/*
 * Base for the API clients: builds request URLs against a configurable server and sends them
 * through one HTTP client per instance. Subclasses start from buildUrl, or from
 * buildUrlWithCredentials when the server needs the stored token and user id. They append their
 * own query parameters and then call get or post, which turn the builder into a string only at
 * call time.
 */
package com.torvozo.api;

import android.net.Uri;

import com.torvozo.http.ZiteHttpClient;
import com.torvozo.http.ZiteHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class Api {

    public static final String API_BASE_URL = "torvozo.api.base";

    private final ZiteHttpClient http = new ZiteHttpClient();
    private CredentialsStore credentialsStore;

    public Api(CredentialsStore credentialsStore) {
        this.credentialsStore = credentialsStore;
    }

    protected ZiteHttpResponse post(Uri.Builder url) throws IOException {
        return http.post(url.build().toString());
    }

    /** Sends the form parameters in the request body, where no access log or history keeps them. */
    protected ZiteHttpResponse post(Uri.Builder url, Map<String, String> formParams) throws IOException {
        return http.post(url.build().toString(), new HashMap<String, String>(), formParams);
    }

    protected ZiteHttpResponse get(Uri.Builder url) throws IOException {
        return http.get(url.build().toString());
    }

    /**
     * Combines the base scheme and authority, the fixed api/v2 prefix, one encoded segment per
     * path argument and the client query parameters; e.g. buildUrl("account", "create") yields
     * path /api/v2/account/create/ with appver=2.0&deviceType=android.
     */
    protected Uri.Builder buildUrl(String... path) {
        Uri.Builder uri = new Uri.Builder();
        // The setting torvozo.api.base points the app at another server, e.g. http://127.0.0.1:8080.
        Uri base = Uri.parse(System.getProperty(API_BASE_URL, "https://api.newsservice.example"));
        // Only scheme and authority are taken from the base, so any path it carries is dropped.
        uri.scheme(base.getScheme());
        uri.encodedAuthority(base.getEncodedAuthority());
        uri.appendEncodedPath("api/v2/");
        for (String p : path) {
            uri.appendPath(p);
        }
        uri.appendQueryParameter("appver", "2.0");
        uri.appendQueryParameter("deviceType", "android");
        // Appending an empty segment adds the trailing slash; Uri.Builder keeps path and query
        // apart, so this still lands in the path even though the query was set first.
        uri.appendEncodedPath("");
        return uri;
    }

    protected Uri.Builder buildUrlWithCredentials(String... path) {
        Uri.Builder uri = buildUrl(path);
        // Credentials are read from the store on each call, so a new login applies to the next URL
        // built.
        Credentials credentials = credentialsStore.get();
        uri.appendQueryParameter("accessToken", credentials.getAccessToken());
        uri.appendQueryParameter("userId", credentials.getUserId());
        return uri;
    }
}
