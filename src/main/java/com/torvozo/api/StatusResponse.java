/*
 * Wraps a map from string keys to Topic objects parsed from a response body, together with the
 * response status code.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvozo.http.ZiteHttpResponse;

import java.lang.reflect.Type;
import java.util.Map;

public class StatusResponse extends ApiResponse {

    private Map<String, Topic> topics;

    public StatusResponse(Map<String, Topic> topics) {
        this.topics = topics;
    }

    public Map<String, Topic> getTopics() {
        return topics;
    }

    public static StatusResponse fromResponse(ZiteHttpResponse response) {
        // The anonymous TypeToken subclass captures the generic Map<String, Topic> type, which
        // Gson needs to build Topic values rather than plain maps; unlike the URL response, the
        // body is parsed whatever the status code.
        Type type = new TypeToken<Map<String, Topic>>(){}.getType();
        Map<String, Topic> topics = new Gson().fromJson(response.getResponseBody(), type);
        StatusResponse statusResponse = new StatusResponse(topics);
        statusResponse.setStatusCode(response.getStatusCode());
        return statusResponse;
    }
}
