/*
 * Holds a list of topics read from the "topics" field of a JSON response, plus the response status
 * code.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

import java.util.List;

public class TopicResponse extends ApiResponse {

    @SerializedName("topics")
    private List<Topic> topics;

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Gson uses this no-argument constructor when parsing, leaving topics null if the field is
     * absent.
     */
    public TopicResponse() {}

    public TopicResponse(List<Topic> topics) {
        this.topics = topics;
    }

    public static TopicResponse fromResponse(final ZiteHttpResponse response) {
        // The body is parsed whatever the status code, and the status is copied in afterwards.
        TopicResponse topicResponse = new Gson().fromJson(response.getResponseBody(), TopicResponse.class);
        topicResponse.setStatusCode(response.getStatusCode());
        return topicResponse;
    }
}
