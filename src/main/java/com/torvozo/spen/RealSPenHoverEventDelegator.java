/*
 * Implements SPenHoverEventDelegator by handing each view and listener to the single
 * SPenEventLibrary instance created with the delegator.
 */
package com.torvozo.spen;

import android.view.View;

import com.samsung.spen.lib.input.SPenEventLibrary;

public class RealSPenHoverEventDelegator implements SPenHoverEventDelegator {
    private final SPenEventLibrary eventsLibrary = new SPenEventLibrary();

    @Override
    public void setListenerForView(View view, SimpleSPenOnHoverListener spenListener) {
        eventsLibrary.setSPenHoverListener(view, spenListener);
    }
}
