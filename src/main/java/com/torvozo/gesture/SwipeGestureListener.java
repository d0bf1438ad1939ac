/*
 * Each instance owns its own Otto Bus, so whoever wants XScroll events must register on getBus()
 * of the same listener that the GestureDetector calls. Every callback returns false except a fling
 * that the SwipeListener accepts.
 */
package com.torvozo.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.squareup.otto.Bus;
import com.torvozo.activity.events.XScroll;

/**
 * Turns touch gestures into swipes: mostly horizontal scrolls are posted as XScroll on this
 * listener's own bus (a positive distance is the finger moving left), and a clear rightward
 * fling is handed to the SwipeListener. Other gestures are left to the views.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * This is raw pixels, not dp: on a density-2 screen, 100 px is a 50 dp drag.
     */
    private static final int MIN_FLING_DISTANCE_PX = 100;

    private final SwipeListener listener;
    private final Bus bus = new Bus();

    public SwipeGestureListener(SwipeListener listener) {
        this.listener = listener;
    }

    public Bus getBus() {
        return bus;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false tells the detector that the down event is not consumed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Ties are not posted. The cast truncates, so distanceX -12.6 against distanceY 3 posts
        // XScroll(-12), and a 0.7 step posts XScroll(0).
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            bus.post(new XScroll((int) distanceX));
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The detector can pass a null first event, and without it no distance can be measured.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Example: dx 150, dy 40, velocityX 900 and velocityY -200 pass. The same fling leftward
        // (dx -150) fails the first test.
        if (dx > MIN_FLING_DISTANCE_PX && Math.abs(dx) > Math.abs(dy) && velocityX > Math.abs(velocityY)) {
            // The listener's answer decides whether the fling counts as consumed.
            return listener.onSwipeRightward();
        }
        return false;
    }
}
