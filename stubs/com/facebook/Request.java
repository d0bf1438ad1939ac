/*
 * Stand-in for the Facebook SDK 3.x Graph request (see Settings): /me answers the configured
 * user name on the main thread, or an error when none is given or the session is not open.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * Returns nothing here, where the SDK hands back a RequestAsyncTask; no network call is made,
     * the answer is posted to the main looper.
     */
    public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String username = System.getProperty(Settings.USERNAME);
                if (username == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response("Graph request failed"));
                    return;
                }
                callback.onCompleted(new GraphUser() {
                    @Override
                    public String getUsername() {
                        return username;
                    }
                }, new Response(null));
            }
        });
    }
}
