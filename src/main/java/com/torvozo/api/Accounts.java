/*
 * Account calls against the API: creating an account with no arguments, logging in, checking the
 * first-launch flag and registering a notification token. Create and login build their URLs
 * without credentials, since their answer is what carries the access token and user id. The other
 * two sign the request with the stored credentials, so they need a saved login first.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Collections;

public class Accounts extends Api {

    @Inject
    public Accounts(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public LoginResponse createAccount() throws IOException {
        Uri.Builder url = buildUrl("account", "create");
        return LoginResponse.fromResponse(post(url));
    }

    public LoginResponse login(String email, String password) throws IOException {
        Uri.Builder url = buildUrl("account", "login");
        url.appendQueryParameter("email", email);
        // The password goes in the form body while the email stays in the query string.
        return LoginResponse.fromResponse(post(url, Collections.singletonMap("password", password)));
    }

    public FirstLaunchResponse checkFirstLaunch() throws IOException {
        Uri.Builder url = buildUrlWithCredentials("account", "firstlaunch");
        return FirstLaunchResponse.fromResponse(post(url));
    }

    public RegisterTokenResponse registerNotificationToken(String token) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("account", "registernotificationtoken");
        url.appendQueryParameter("token", token);
        return RegisterTokenResponse.fromResponse(post(url));
    }
}
