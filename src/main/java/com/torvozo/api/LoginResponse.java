/*
 * Login or account-creation answer carrying the access token and user id, plus a first-launch flag
 * set by callers.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

public class LoginResponse extends ApiResponse {

    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userId") private String userId;
    /**
     * Set through setFirstLaunch; Gson fills it only if the body has a firstLaunch key.
     */
    private boolean firstLaunch;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public static LoginResponse fromResponse(ZiteHttpResponse httpResponse) {
        // Parses the body for any status, so the token and user id come back null wherever the
        // body lacks them.
        LoginResponse loginResponse = new Gson().fromJson(httpResponse.getResponseBody(), LoginResponse.class);
        loginResponse.setStatusCode(httpResponse.getStatusCode());
        return loginResponse;
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        this.firstLaunch = isFirstLaunch;
    }

    public boolean isFirstLaunch(){
        return firstLaunch;
    }
}
