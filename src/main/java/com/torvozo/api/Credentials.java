/*
 * Pairs an access token with a user id. Both are fixed in the constructor, which does not check
 * either for null.
 */
package com.torvozo.api;

public class Credentials {
    private final String accessToken;
    private final String userId;

    public Credentials(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
