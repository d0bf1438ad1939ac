/*
 * Keeps the chosen text size in the app's default shared preferences under the key textSize, and
 * resets it to 0 when the Otto bus delivers a logout.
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
public class UserPreferencesStore {

    private final Context context;

    @Inject
    public UserPreferencesStore(Application context, Bus bus) {
        this.context = context;
        // Logout events reach only an instance that has registered here, so one must exist before
        // logout.
        bus.register(this);
    }

    @Subscribe
    public void onUserLogout(LogoutEvent event) {
        saveTextSize(0);
    }

    public void saveTextSize(int textSize) {
        getDefaultSharedPreferences()
                .edit()
                .putInt("textSize", textSize)
                .commit();
    }

    public int getTextSize() {
        // Returns 0 when nothing was saved, the same value logout writes.
        return getDefaultSharedPreferences().getInt("textSize", 0);
    }

    private SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
