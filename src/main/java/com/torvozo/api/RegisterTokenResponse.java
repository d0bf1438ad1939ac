/*
 * Answer to token registration that reads only the HTTP status code; the body is never parsed, so
 * callers can check nothing but the status.
 */
package com.torvozo.api;

import com.torvozo.http.ZiteHttpResponse;

public class RegisterTokenResponse extends ApiResponse {

    public static RegisterTokenResponse fromResponse(ZiteHttpResponse httpResponse) {
        RegisterTokenResponse registerTokenResponse = new RegisterTokenResponse();
        registerTokenResponse.setStatusCode(httpResponse.getStatusCode());
        return registerTokenResponse;
    }
}
