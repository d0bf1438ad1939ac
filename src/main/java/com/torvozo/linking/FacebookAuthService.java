package com.torvozo.linking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Abstraction over the native Facebook SDK. Allows opening sessions
 * and getting credentials. Supports maintaining a single Facebook session.
 */
public interface FacebookAuthService {
    /**
     * Get notified when a Facebook session has been created.
     */
    public interface SessionStatusListener {
        /**
         * Called when a session has been created. This interface
         * serves as a callback on {@link FacebookAuthService#openNewSession(Fragment, FacebookAuthService.SessionStatusListener)}.
         * @param session An opaque FacebookSession object that wraps the actual session.
         */
        void onSessionOpened(FacebookSession session);
    }

    /**
     * Handles results from an authorization request to enact user permissions.
     * @param activity A reference to the calling activity in order to fire off a new authorization request.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Returns an existing Facebook session, if one already exists.
     * This method must throw an exception if {@link #openNewSession} was not already called.
     * @return The existing Facebook session, if it exists.
     */
    public FacebookSession getExistingSession();

    /**
     * Opens a new Facebook session.
     * @param fragment: The calling fragment.
     * @param statusListener: (See interface)
     */
    public void openNewSession(Fragment fragment, SessionStatusListener statusListener);

    /**
     * Gets the user's Facebook username and the access token.
     * @param session An opaque FacebookSession object.
     */
    public void getUserNameAndAccessToken(FacebookSession session, CredentialsListener credentialsListener);
    
    /**
     * Whether or not the service has a session.
     * @return true if the service has a session already, otherwise false.
     */
    public boolean hasSession();
    
    /**
     * Whether or not the existing session is open.
     * @return true if the existing session is open, false otherwise.
     */
    public boolean hasOpenSession();
    
    /**
     * Receives the result of getUserNameAndAccessToken. RealFacebookAuthService calls exactly one
     * of these methods for each request: the failure method when the Graph response has an error,
     * the success method otherwise.
     */
    public interface CredentialsListener {
        /**
         * Called when credentials have been acquired successfully.
         * @param username The name of the current user.
         * @param accessToken An opaque access token.
         */
        public void onCredentialsAvailable(String username, String accessToken);

        /**
         * Called when credentials have failed to acquire for some reason.
         */
        public void onCredentialsRequestFailed();
    }
}
