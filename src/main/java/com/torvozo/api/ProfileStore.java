/*
 * Remembers the signed-in profile's email in the default shared preferences; having an email
 * stored is what counts as having a profile.
 */
package com.torvozo.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.domain.events.LogoutEvent;

@Singleton
public class ProfileStore {

    private final Context context;

    private static final String EMAIL_KEY = "profileEmail";

    @Inject
    public ProfileStore(Application context, Bus bus) {
        this.context = context;
        // Registering here makes onUserLogoutEvent receive logout events for the life of this
        // singleton.
        bus.register(this);
    }

    public void save(String email) {
        preferences().edit().putString(EMAIL_KEY, email).commit();
    }

    public boolean hasProfile() {
        // Saving a null email is treated by the preferences editor as removing the key, so it
        // reads back as no profile.
        return getProfileEmail() != null;
    }

    public String getProfileEmail(){
        return preferences().getString(EMAIL_KEY, null);
    }

    @Subscribe
    public void onUserLogoutEvent(LogoutEvent e) {
        preferences().edit().remove(EMAIL_KEY).commit();
    }

    private SharedPreferences preferences() {
       return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
