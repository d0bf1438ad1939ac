/*
 * Fetches the user's profile on the given executor and returns its email when the response status
 * is 200, or null otherwise. A non-null email is stored as a new profile with a true flag. Any
 * exception from the task posts a LogoutEvent on the bus. In every outcome onFinally completes the
 * optional UpgradingFuture. That future runs its callback whether the callback was registered
 * before or after completion.
 */
package com.torvozo.activity;

import android.content.Context;

import com.squareup.otto.Bus;
import com.torvozo.api.GetProfileResponse;
import com.torvozo.api.Profiles;
import com.torvozo.domain.UserService;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.utils.VoidCallable;

import org.apache.http.HttpStatus;

import java.util.concurrent.Executor;

import roboguice.util.RoboAsyncTask;

public class UpgradingUserApiTask extends RoboAsyncTask<String> {
    private final Profiles api;
    private final UserService userService;
    private final Bus bus;
    private UpgradingFuture upgradingFuture;

    public UpgradingUserApiTask(Context context, Executor executor, Profiles api, UserService userService, Bus bus) {
        super(context, executor);
        this.api = api;
        this.userService = userService;
        this.bus = bus;
    }

    @Override
    public String call() throws Exception {
        GetProfileResponse response = api.getProfile();
        String email = null;
        // Any other status yields null, so onSuccess creates no profile.
        if (response.getStatusCode() == HttpStatus.SC_OK) {
            email = response.getProfile().getEmail();
        }
        return email;
    }

    @Override
    protected void onSuccess(String email) throws Exception {
        if (email != null) userService.createProfile(email, true);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        bus.post(new LogoutEvent());
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (upgradingFuture != null) upgradingFuture.complete();
    }

    public void setFuture(UpgradingFuture upgradingFuture) {
        this.upgradingFuture = upgradingFuture;
    }

    /**
     * Holds a single callback. Registering again before completion replaces it, and registering
     * after completion runs it at once.
     */
    public static class UpgradingFuture {

        private boolean complete;
        private VoidCallable task;

        public void onCompletion(VoidCallable task) {
            if (complete) {
                task.call();
            } else {
                this.task = task;
            }
        }

        /**
         * The flag is set before the callback runs, so a registration made from inside the
         * callback runs immediately.
         */
        public void complete() {
            complete = true;
            if (task != null) task.call();
        }
    }
}
