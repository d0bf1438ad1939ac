/*
 * Attaches pen hover listeners to views. SimpleSPenOnHoverListener is a do-nothing base whose
 * onHover returns false, so subclasses override only the callbacks they need.
 */
package com.torvozo.spen;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenHoverListener;

public interface SPenHoverEventDelegator {
    public class SimpleSPenOnHoverListener implements SPenHoverListener {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            return false;
        }

        @Override
        public void onHoverButtonDown(View v, MotionEvent event) {

        }

        @Override
        public void onHoverButtonUp(View v, MotionEvent event) {

        }
    }

    public void setListenerForView(View view, SimpleSPenOnHoverListener spenListener);
}
