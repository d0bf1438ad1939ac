/*
 * Stand-in for the Facebook SDK 3.x Session (see Settings). openForRead starts the login screen
 * for a result from the request's fragment, as the SDK does; the result handed back through
 * onActivityResult opens the session with the configured token, or fails it when none is given.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.List;

public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private final Fragment fragment;
        private StatusCallback callback;

        public OpenRequest(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * The permissions are ignored here, whereas the SDK records them for its login dialog.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private StatusCallback callback;

    public Session(Context context) {
    }

    public void openForRead(OpenRequest request) {
        callback = request.callback;
        state = SessionState.OPENING;
        request.fragment.startActivityForResult(new Intent(LOGIN_ACTION), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    /**
     * The result Intent's extras are never read: the token comes from a system property, where the
     * SDK takes it from the login activity's result.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
            return false;
        }
        String token = System.getProperty(Settings.TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            accessToken = token;
            state = SessionState.OPENED;
            callback.call(this, state, null);
        } else {
            state = SessionState.CLOSED_LOGIN_FAILED;
            callback.call(this, state, new Exception("Login failed"));
        }
        return true;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
