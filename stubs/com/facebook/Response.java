/* Stand-in for the Facebook SDK 3.x Response (see Settings). */
package com.facebook;

public class Response {
    /**
     * A plain message here, where the SDK's Response carries a FacebookRequestError.
     */
    private final String error;

    Response(String error) {
        this.error = error;
    }

    /** Non-null when the request failed. */
    public String getError() {
        return error;
    }
}
