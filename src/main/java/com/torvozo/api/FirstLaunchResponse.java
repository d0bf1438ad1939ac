/*
 * Answer to the first-launch check.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

public class FirstLaunchResponse extends ApiResponse {

    @SerializedName("haslaunched2") private boolean hasLaunched2;

    public boolean hasLaunchedVersion2() {
        return hasLaunched2;
    }

    /**
     * Parses the body whatever the status is; a missing haslaunched2 key leaves the flag false,
     * then the HTTP status code is attached.
     */
    public static FirstLaunchResponse fromResponse(ZiteHttpResponse httpResponse){
        FirstLaunchResponse response = new Gson().fromJson(httpResponse.getResponseBody(), FirstLaunchResponse.class);
        response.setStatusCode(httpResponse.getStatusCode());
        return response;
    }
}
