/* Stand-in for the Facebook SDK 3.x session states (see Settings). */
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has CREATED_TOKEN_LOADED, OPENED_TOKEN_UPDATED and CLOSED.
     */
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED
}
