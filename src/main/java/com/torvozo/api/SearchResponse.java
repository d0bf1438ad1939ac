/*
 * Topic search answer; Gson reads the topics list from the body for any status code, then the HTTP
 * status is attached, so topics stays null when the body has no topics key.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

import java.util.List;

public class SearchResponse extends ApiResponse {

    @SerializedName("topics") private List<Topic> topics;

    public List<Topic> getTopics() {
        return topics;
    }

    public static SearchResponse fromResponse(ZiteHttpResponse httpResponse) {
        SearchResponse searchResponse = new Gson().fromJson(httpResponse.getResponseBody(), SearchResponse.class);
        searchResponse.setStatusCode(httpResponse.getStatusCode());
        return searchResponse;
    }
}
