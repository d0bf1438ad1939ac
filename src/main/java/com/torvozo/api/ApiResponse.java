/*
 * Keeps the HTTP status next to fields parsed by Gson. Subclasses add the body fields, and the
 * caller sets the status after parsing.
 */
package com.torvozo.api;

/**
 * Base of every API response: the HTTP status code is kept beside the parsed body.
 */
public class ApiResponse {

    /**
     * Transient, so Gson neither reads nor writes it; it is set only through setStatusCode.
     */
    private transient int statusCode;

    public ApiResponse() {
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only exactly 200 counts as success, so 201 or 204 report false.
        return statusCode == 200;
    }
}
