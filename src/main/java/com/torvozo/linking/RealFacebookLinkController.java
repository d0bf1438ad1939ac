/*
 * Links the user's Facebook account to the backend in three steps: get or open a Facebook session,
 * fetch the username and access token, then send both to Services.linkFacebook on a background
 * task. link reuses an open session when there is one; otherwise it opens a new one through the
 * fragment from setFragment, so setFragment must come first. The listener hears onLinkCompleted
 * with "facebook" only after the backend call succeeds.
 */
package com.torvozo.linking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torvozo.api.Services;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

/**
 * As a Guice singleton, one instance keeps the last fragment and listener for every caller.
 */
@Singleton
public class RealFacebookLinkController implements FacebookLinkController {

    private Fragment fragment;
    /**
     * Must be set before a link finishes, because LinkFacebookApiTask calls it on success.
     */
    private LinkController.LinkListener listener;

    // Injected fields
    private final Context context;
    private final Executor executor;
    private final Services api;
    
    private final FacebookAuthService facebookAuthService;

    
    @Inject
    public RealFacebookLinkController(Context context, Executor executor,
            Services api, FacebookAuthService facebookAuthService) {
        this.context = context;
        this.executor = executor;
        this.api = api;
        this.facebookAuthService = facebookAuthService;
    }
    
    @Override
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void link() {
        if (facebookAuthService.hasSession() && facebookAuthService.hasOpenSession()) {
            // true marks the session as reused, so one credential failure may open a fresh
            // session.
            requestUserInfoAndLinkToZite(facebookAuthService.getExistingSession(), true);
        } else {
            openFacebookSession();
        }
    }

    private void requestUserInfoAndLinkToZite(final FacebookSession session, final boolean reopenOnFailure) {
        facebookAuthService.getUserNameAndAccessToken(session, new FacebookAuthService.CredentialsListener() {
            
            @Override
            public void onCredentialsAvailable(String username, String accessToken) {
                // The backend link runs off the main thread on the injected executor.
                new LinkFacebookApiTask(context, executor, username, accessToken).execute();
            }
            
            // A failure with an existing session restarts the whole login once. A session just
            // opened for this request is not opened again, so a lasting failure ends here.
            @Override
            public void onCredentialsRequestFailed() {
                if (reopenOnFailure) {
                    openFacebookSession();
                }
            }
        });
    }

    private void openFacebookSession() {
        facebookAuthService.openNewSession(fragment, new FacebookAuthService.SessionStatusListener() {
            
            @Override
            public void onSessionOpened(FacebookSession session) {
                requestUserInfoAndLinkToZite(session, false);
            }
        });
    }

    @Override
    public void setListener(LinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(Activity activity, int request, int result, Intent data) {
        // Without this forwarding, a login started by openFacebookSession cannot complete.
        facebookAuthService.onActivityResult(activity, request, result, data);
    }
    
    /**
     * Background call to Services.linkFacebook; only success reaches the listener.
     */
    private class LinkFacebookApiTask extends RoboAsyncTask<Void> {

        private final String username;
        private final String authToken;

        public LinkFacebookApiTask(Context context, Executor executor, String username, String authToken) {
            super(context, executor);
            this.username = username;
            this.authToken = authToken;
        }

        @Override
        public Void call() throws Exception {
            return api.linkFacebook(username, authToken);
        }

        @Override
        protected void onSuccess(Void v) throws Exception {
            listener.onLinkCompleted("facebook");
        }
    }

}
