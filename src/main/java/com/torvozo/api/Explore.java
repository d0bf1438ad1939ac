/*
 * Fetches the explore categories with credentials; the cold-start flag is sent as iscoldstart=true
 * or false and the answer is parsed by ExploreResponse.
 */
package com.torvozo.api;

import android.net.Uri;

import com.google.inject.Inject;

import java.io.IOException;

public class Explore extends Api {

    @Inject
    public Explore(CredentialsStore credentialsStore) {
        super(credentialsStore);
    }

    public ExploreResponse categories(boolean isColdstart) throws IOException {
        Uri.Builder url = buildUrlWithCredentials("topics", "explore");
        url.appendQueryParameter("iscoldstart", String.valueOf(isColdstart));
        return ExploreResponse.fromResponse(get(url));
    }
}
