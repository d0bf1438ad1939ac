/*
 * Answer to a profile fetch.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

public class GetProfileResponse extends ApiResponse{

    @SerializedName("profile") private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    /**
     * Gson fills the profile from the body's profile key regardless of status, leaving it null
     * when absent, and the HTTP status is copied in afterwards.
     */
    public static GetProfileResponse fromResponse(ZiteHttpResponse ziteHttpResponse) {
        GetProfileResponse response = new Gson().fromJson(ziteHttpResponse.getResponseBody(), GetProfileResponse.class);
        response.setStatusCode(ziteHttpResponse.getStatusCode());
        return response;
    }
}
