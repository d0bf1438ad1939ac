/*
 * Profile server calls: saving name, email and password, requesting a password reset, and reading
 * back the stored profile.
 */
package com.torvozo.api;

import android.net.Uri;

import java.io.IOException;
import java.util.Collections;

import javax.inject.Inject;

public class Profiles extends Api{

    @Inject
    public Profiles(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public SaveProfileResponse save(Profile profile) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("profiles", "set");
        url.appendQueryParameter("email", profile.getEmail());
        url.appendQueryParameter("first", profile.getFirstName());
        url.appendQueryParameter("last", profile.getLastName());
        // The password goes in the form body while the other fields are query parameters.
        return SaveProfileResponse.fromResponse(post(url, Collections.singletonMap("password", profile.getPassword())));
    }

    public SaveProfileResponse resetPassword(String email) throws IOException {
        // Built without credentials, so a reset can be requested by a user who is not logged in.
        Uri.Builder url = buildUrl("profiles", "reset");
        url.appendQueryParameter("email", email);
        return SaveProfileResponse.fromResponse(post(url));
    }

    public GetProfileResponse getProfile() throws IOException {
        Uri.Builder url = buildUrlWithCredentials("profiles", "get");
        // Read with GET; the answer is parsed whatever the status.
        return GetProfileResponse.fromResponse(get(url));
    }
}
