/*
 * Feed answer holding documents and the user's heart count, parsed from JSON by Gson or assembled
 * in code through Builder, whose status defaults to 200.
 */
package com.torvozo.api;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

import java.util.List;

public class NewsResponse extends ApiResponse{

    @SerializedName("documents") private List<Document> documents;
    @SerializedName("user") private User user;

    /**
     * Used by Gson and for error answers, where documents and user stay null.
     */
    public NewsResponse() {
    }

    public NewsResponse(Builder builder) {
        documents = builder.documents;
        // Only documents and status are taken from the builder; user stays null.
        setStatusCode(builder.statusCode);
    }

    public int getHearts() {
        // Reads the hearts value of the nested user object from the body.
        return user.hearts;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public static NewsResponse fromResponse(ZiteHttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusCode();
        String body = httpResponse.getResponseBody();
        NewsResponse response;
        if (statusCode == 200) {
            response = new Gson().fromJson(body, NewsResponse.class);
        } else {
            response = new NewsResponse();
        }
        response.setStatusCode(statusCode);
        return response;
    }

    public static class Builder {
        private List<Document> documents;
        private int statusCode = 200;

        public Builder() {
            documents = Lists.newArrayList();
        }

        public Builder withDocument(Document document) {
            this.documents.add(document);
            return this;
        }

        public NewsResponse build(){
            return new NewsResponse(this);
        }
    }

    /**
     * Mirrors the nested user JSON object; only hearts is read from it.
     */
    private class User {
        @SerializedName("hearts") private int hearts;
    }
}
