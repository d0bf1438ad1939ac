/*
 * Wraps the answer to a document fetch.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

public class DocumentResponse extends ApiResponse {

    @SerializedName("document") private Document document;

    /**
     * Only a 200 body is parsed; any other status yields an empty response whose document is null,
     * and the status code is set in both cases so callers can tell them apart.
     */
    public static DocumentResponse fromResponse(ZiteHttpResponse httpResponse) {
        int statusCode = httpResponse.getStatusCode();
        String body = httpResponse.getResponseBody();
        DocumentResponse response;
        if (statusCode == 200) {
            response = new Gson().fromJson(body, DocumentResponse.class);
        } else {
            response = new DocumentResponse();
        }
        response.setStatusCode(statusCode);
        return response;
    }

    public Document getDocument() {
        return document;
    }
}
