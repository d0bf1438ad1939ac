/* Stand-in for the Facebook SDK 3.x GraphUser (see com.facebook.Settings). */
package com.facebook.model;

public interface GraphUser {
    /**
     * The SDK's GraphUser also offers getId, getName and other fields.
     */
    String getUsername();
}
