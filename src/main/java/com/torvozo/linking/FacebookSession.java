package com.torvozo.linking;

import com.facebook.Session;

/**
 * A simple opaque object that wraps the actual Facebook {@link Session} that {@link RealFacebookAuthService} creates.
 * Only the Facebook Auth Service (of the various types) should be able to invoke (or can conjure up) this class.
 */
public class FacebookSession {

    private Session session;

    /**
     * Package-private, so only classes in this package can create a wrapper around a Session.
     */
    FacebookSession(Session session) {
        this.session = session;
    }

    Session getActualSession() {
        return session;
    }
}
