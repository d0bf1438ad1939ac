/*
 * Immutable value object carrying one int distance, fixed at construction.
 */
package com.torvozo.activity.events;

public class XScroll {

    public final int distance;

    public XScroll(int distance) {
        this.distance = distance;
    }
}
