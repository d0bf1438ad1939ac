/*
 * Links a Pocket account in two halves, with a browser visit between them. link shows the
 * activity's spinner, asks Pocket for a request token, saves it in the activity's private
 * preferences, and opens Pocket's authorize page with redirectUri as the return address. A later
 * getAuthToken call reads the saved token, trades it for a username and access token, and passes
 * both to Services.linkPocket. setRedirectUri must be called before link, and the activity must be
 * a ZiteActivity because the spinner calls cast to it. A failed step hides the spinner.
 */
package com.torvozo.linking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.torvozo.activity.ZiteActivity;
import com.torvozo.api.Services;
import com.torvozo.http.ZiteHttpClient;
import com.torvozo.http.ZiteHttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

public class RealPocketLinkController implements PocketLinkController {

    /**
     * Called only after Services.linkPocket succeeds.
     */
    private LinkListener listener;

    // Injected fields
    private Activity activity;
    private Executor executor;
    private Services api;
    /**
     * Sends both OAuth form POSTs and keeps no state between calls.
     */
    private PocketAuthClient pocketAuthClient;

    // This must be set so that Pocket knows where to redirect after authorization
    private String redirectUri;
    
    @Inject
    public RealPocketLinkController(Activity activity, Executor executor,
                                    Services api, PocketAuthClient pocketAuthClient) {
        this.executor = executor;
        this.activity = activity;
        this.api = api;
        this.pocketAuthClient = pocketAuthClient;
    }

    @Override
    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void link() {
        ((ZiteActivity)activity).showSpinner();
        // The spinner stays up until a step fails or the final link task ends.
        new PocketRequestTokenTask(activity, executor).execute();
    }
                
    @Override
    public void getAuthToken() {
        // Reads the request token saved by PocketRequestTokenTask, so link must have run first.
        new PocketAuthTokenTask(activity, executor).execute();
    }

    @Override
    public void hideSpinner() {
        ((ZiteActivity)activity).hideSpinner();
    }

    /** Pocket's own address, unless the POCKET_BASE_URL setting points at another server. */
    private static String pocketBaseUrl() {
        // Read on every call, so a change to the property applies to the next request.
        return System.getProperty(POCKET_BASE_URL, "https://getpocket.com");
    }
    
    @Override
    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }
    
    /**
     * First half of the flow: fetch and store the request token, then open the browser.
     */
    private class PocketRequestTokenTask extends RoboAsyncTask<ZiteHttpResponse> {

        protected PocketRequestTokenTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public ZiteHttpResponse call() throws Exception {
            return pocketAuthClient.getRequestToken(redirectUri);
        }

        @Override
        protected void onSuccess(ZiteHttpResponse response) throws Exception {
            // Only 200 counts as success; any other status hides the spinner and ends the flow.
            if (response.getStatusCode() != 200) {
                onFailure(response);
            } else {
                Gson gson = new Gson();
                // The JSON body is parsed into a map whose code field holds the request token.
                Map<String, String> map = gson.fromJson(response.getResponseBody(), Map.class);

                // Persist the request_token in shared preferences
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putString("request_token", map.get("code"));
                // commit writes synchronously, so the token is stored before the browser opens.
                editor.commit();
                
                launchAuthWebFlow(map);
            }
        }

        /**
         * The response is ignored; each failure path only hides the spinner.
         */
        private void onFailure(ZiteHttpResponse response) {
            hideSpinner();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // A request that gets no answer, e.g. offline, hides the spinner as a failed one does.
            onFailure(null);
        }

        private void launchAuthWebFlow(Map<String, String> map) {
            Uri.Builder builder = new Uri.Builder();
            Uri base = Uri.parse(pocketBaseUrl());
            builder.scheme(base.getScheme())
                    .encodedAuthority(base.getEncodedAuthority())
                    .appendEncodedPath("auth/authorize")
                    .appendQueryParameter("redirect_uri", redirectUri)
                    .appendQueryParameter("request_token", map.get("code"));
            Uri uri = builder.build();
            
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // These flags keep the browser page out of recents and off the back stack once the
            // user leaves it.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // context is the one passed to RoboAsyncTask, here the activity.
            context.startActivity(browserIntent);
        }

    }
    
    private class PocketAuthTokenTask extends RoboAsyncTask<ZiteHttpResponse> {

        protected PocketAuthTokenTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public ZiteHttpResponse call() throws Exception {

            // Read request_token out of shared preferences
            String token = activity.getPreferences(Context.MODE_PRIVATE).getString("request_token", null);
            // The token is read on the background thread and is null if link never stored one.
            return pocketAuthClient.getAuthToken(token);

        }

        @Override
        protected void onSuccess(ZiteHttpResponse response) throws Exception {
            if (response.getStatusCode() != 200) {
                onFailure(response);
            } else {
                Gson gson = new Gson();
                Map<String, String> map = gson.fromJson(response.getResponseBody(), Map.class);
                // The authorize reply's username and access_token go to the backend link task.
                new LinkPocketApiTask(context, executor, map.get("username"), map.get("access_token")).execute();
            }
        }

        private void onFailure(ZiteHttpResponse response) {
            hideSpinner();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            onFailure(null);
        }

    }

    /**
     * Quick HTTP client that can make requests to the Pocket API. Mainly a wrapper
     * that sets all the HTTP headers correctly for Pocket.
     */
    public static class PocketAuthClient {
        
        /**
         * Form fields sent are redirect_uri and consumer_key.
         */
        public ZiteHttpResponse getRequestToken(String redirectUri) throws IOException {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("redirect_uri", redirectUri);

            return post("request", params);
        }
        
        public ZiteHttpResponse getAuthToken(String token) throws IOException {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("code", token);

            return post("authorize", params);
        }

        /**
         * Adds consumer_key to the caller's map, so params is changed in place.
         */
        private ZiteHttpResponse post(String path, Map<String, String> params) throws IOException {
            // Make the API request to Pocket
            ZiteHttpClient client = new ZiteHttpClient();
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // X-Accept asks for JSON replies, which the tasks parse with Gson.
            headers.put("X-Accept", "application/json");

            params.put("consumer_key", POCKET_CONSUMER_KEY);
            // For example, path request goes to the base URL followed by /v3/oauth/request.
            return client.post(pocketBaseUrl() + "/v3/oauth/"+path, headers, params);        
        }
        
    }

    private class LinkPocketApiTask extends RoboAsyncTask<Void> {

        private String account;
        private String token;

        public LinkPocketApiTask(Context context, Executor executor, String account, String token) {
            super(context, executor);
            this.account = account;
            this.token = token;
        }

        @Override
        public Void call() throws Exception {
            return api.linkPocket(account, token);
        }

        @Override
        protected void onSuccess(Void v) throws Exception {
            listener.onLinkCompleted("Pocket");
        }

        /**
         * Hides the spinner after success and after failure alike.
         */
        @Override
        protected void onFinally() throws RuntimeException {
            hideSpinner();
        }

    }

}
