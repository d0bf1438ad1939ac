/*
 * Implements FacebookAuthService on the Facebook SDK and keeps at most one Session, in
 * activeSession. openNewSession replaces that session and starts a read-permission login from a
 * fragment; the listener hears only once the session opens. Activity results must reach
 * onActivityResult so the SDK can finish that login. getUserNameAndAccessToken then asks the SDK
 * for the current user and returns the username and the session's token.
 */
package com.torvozo.linking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.common.collect.Lists;

public class RealFacebookAuthService implements FacebookAuthService {

    /**
     * Null until openNewSession runs; hasSession and getExistingSession both depend on it.
     */
    private Session activeSession;
    
    @Override
    public FacebookSession getExistingSession() {
        if (activeSession == null) {
            throw new RuntimeException("Call openNewSession first");
        }
        // Each call wraps the same session in a new FacebookSession.
        return new FacebookSession(activeSession);
    }
    
    @Override
    public void onActivityResult(Activity activity, int request,
            int result, Intent data) {
        activeSession.onActivityResult(activity, request, result, data);
    }
    
    @Override
    public void openNewSession(Fragment fragment, final SessionStatusListener listener) {
        activeSession = new Session(fragment.getActivity());
        
        Session.StatusCallback statusCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // The SDK calls back on each state change; only an opened session reaches the
                // listener, so a failed or closed login reports nothing.
                if (session.isOpened()) {
                    listener.onSessionOpened(new FacebookSession(session));
                }
            }
        };
                
        Session.OpenRequest openRequest = new Session.OpenRequest(fragment)
            .setPermissions(Lists.newArrayList("read_stream", "user_likes"))
            .setCallback(statusCallback);
        
        activeSession.openForRead(openRequest);
    }
    
    @Override
    public boolean hasSession() {
        return activeSession != null;
    }
    
    @Override
    public boolean hasOpenSession() {
        // hasSession is checked first so getExistingSession does not throw when there is no
        // session.
        return hasSession() && getExistingSession().getActualSession().isOpened();
    }
    
    @Override
    public void getUserNameAndAccessToken(FacebookSession session, final CredentialsListener credentialsListener) {
        final Session actualSession = session.getActualSession();
        Request.executeMeRequestAsync(actualSession, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A Graph error reports failure; otherwise the token comes from the session, not
                // from the response.
                if (response.getError() != null) {
                    credentialsListener.onCredentialsRequestFailed();
                } else {
                    String userName = user.getUsername();
                    String accessToken = actualSession.getAccessToken();
                    credentialsListener.onCredentialsAvailable(userName, accessToken);
                }
            }
        });
    }

}
