/*
 * Holds a heart count in memory for the single HeartService; callers set, increment or decrement
 * it directly, and it drops to zero when the bus delivers a LogoutEvent.
 */
package com.torvozo.domain;

import com.google.inject.Inject;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.domain.events.LogoutEvent;

import javax.inject.Singleton;

@Singleton
public class HeartService {
    private int hearts;

    @Inject
    public HeartService(Bus bus) {
        bus.register(this);
    }

    public int getHeartCount() {
        return hearts;
    }

    public void setHeartCount(int hearts) {
        this.hearts = hearts;
    }

    public void increment() {
        hearts++;
    }

    public void decrement() {
        hearts--;
    }

    @Subscribe
    public void onUserLogout(LogoutEvent event) {
        hearts = 0;
    }
}
