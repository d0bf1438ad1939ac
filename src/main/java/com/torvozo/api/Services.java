/*
 * Sends account-linking requests for Pocket, Twitter and Facebook to the service's link endpoints,
 * each as a POST built on the inherited credentialed URL builder. Each method passes its values as
 * query parameters, ignores the response and returns null as Void, so callers learn of failure
 * only through IOException.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;

public class Services extends Api {

    @Inject
    public Services(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public Void linkPocket(final String account, final String token) throws IOException {
        Uri.Builder builder = buildUrlWithCredentials("services", "link", "pocket");
        builder.appendQueryParameter("account", account);
        builder.appendQueryParameter("authToken", token);
        post(builder);
        return null;
    }

    /**
     * Unlike the other two, Twitter linking sends only the account, with no auth token.
     */
    public Void linkTwitter(final String account) throws IOException {
        Uri.Builder builder = buildUrlWithCredentials("services", "link", "twitter");
        builder.appendQueryParameter("account", account);
        post(builder);
        return null;
    }

    public Void linkFacebook(final String username, final String authToken) throws IOException {
        Uri.Builder builder = buildUrlWithCredentials("services", "link", "facebook");
        builder.appendQueryParameter("account", username);
        builder.appendQueryParameter("authToken", authToken);
        post(builder);
        return null;
    }
}
