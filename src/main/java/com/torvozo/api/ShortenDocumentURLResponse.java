/*
 * Holds the short and long forms of a document URL, which Gson fills from a response body through
 * the two fields' serialized names.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

public class ShortenDocumentURLResponse extends ApiResponse {

    @SerializedName("shortUrl")
    private String shortUrl;

    @SerializedName("longUrl")
    private String longUrl;

    public String getShortUrl() {
        return shortUrl;
    }

    public String getLongUrl() {
        return longUrl;
    }

    public static ShortenDocumentURLResponse fromResponse(final ZiteHttpResponse response) {

        final int statusCode = response.getStatusCode();
        final String body = response.getResponseBody();
        final ShortenDocumentURLResponse apiResponse;

        // Only a 200 body is parsed; any other status yields an empty response whose URLs stay
        // null, so the status code tells whether they were set.
        if (statusCode == 200) {
            apiResponse = new Gson().fromJson(body, ShortenDocumentURLResponse.class);
        } else {
            apiResponse = new ShortenDocumentURLResponse();
        }

        apiResponse.setStatusCode(statusCode);
        return apiResponse;
    }
}
