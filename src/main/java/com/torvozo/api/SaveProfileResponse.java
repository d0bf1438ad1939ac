/*
 * Answer to a profile save or password reset, exposing the server's error message, the name of the
 * offending argument and whether a sign-in prompt is asked for.
 */
package com.torvozo.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.torvozo.http.ZiteHttpResponse;

public class SaveProfileResponse extends ApiResponse {

    @SerializedName("error") private Error error;

    /**
     * These accessors read the nested error object, which Gson fills only when the body has an
     * error key.
     */
    public String getErrorMessage() {
        return error.message;
    }

    public String getErrorField() {
        return error.field;
    }

    public boolean requiresSignIn() {
        return error.signIn;
    }

    public static SaveProfileResponse fromResponse(ZiteHttpResponse httpResponse) {
        SaveProfileResponse saveProfileResponse = new Gson().fromJson(httpResponse.getResponseBody(), SaveProfileResponse.class);
        saveProfileResponse.setStatusCode(httpResponse.getStatusCode());
        return saveProfileResponse;
    }

    private static class Error {
        @SerializedName("message") public String message;
        @SerializedName("argument") public String field;
        @SerializedName("signinprompt") public boolean signIn;
    }
}
