/*
 * Keeps the access token and user id in the app's default shared preferences and hands them to
 * Guice as the Credentials provider. The single instance registers on the event bus at
 * construction and wipes the stored values when a LogoutEvent arrives.
 */
package com.torvozo.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.utils.Logger;

@Singleton
public class CredentialsStore implements Provider<Credentials> {

    private final Context context;

    @Inject
    public CredentialsStore(Application context, Bus bus) {
        this.context = context;
        bus.register(this);
    }

    @Override
    public Credentials get() {
        // Does not fail when no token is stored; it only logs and then returns Credentials holding
        // nulls.
        if (!hasCredentials()) {
            new Logger().i("WARNING! Somebody is asking for Credentials and we are giving them busted ones.");
        }
        SharedPreferences preferences = preferences();
        return new Credentials(preferences.getString("accessToken", null), preferences.getString("userId", null));
    }

    public void save(String accessToken, String userId) {
        // commit writes synchronously, so a following get sees the new values.
        preferences().edit().putString("userId", userId).putString("accessToken", accessToken).commit();
    }

    public boolean hasCredentials() {
        // Only the token key is checked; a stored user id alone does not count.
        return preferences().contains("accessToken");
    }

    public void removeCredentials() {
        // Also drops the hasLaunchedV2 flag so it does not carry over to the next login.
        preferences().edit().remove("accessToken").remove("userId").remove("hasLaunchedV2").commit();
    }

    @Subscribe
    public void onUserLogoutEvent(LogoutEvent e) {
        removeCredentials();
    }


    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
