/*
 * Tracks login credentials and onboarding progress for the single UserService. The onboarding
 * stage is stored as an enum ordinal in the default shared preferences. The account, login and
 * onboarding methods move it forward, and a LogoutEvent resets it to VISITING. Construction
 * registers on the bus and copies credentials left in the "General" preferences into
 * CredentialsStore. login saves credentials and email, sets the stage, starts a quick list fetch,
 * and only then posts LoginEvent.
 */
package com.torvozo.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.torvozo.api.CredentialsStore;
import com.torvozo.api.ProfileStore;
import com.torvozo.domain.events.LoginEvent;
import com.torvozo.domain.events.LogoutEvent;
import com.torvozo.domain.events.UserUpdateEvent;

@Singleton
public class UserService {

    private enum OnboardingState {
        VISITING,
        COLD_STARTING,
        EDUCATING,
        DONE
    }

    /**
     * Field-injected, so it is set only after the constructor returns; migrateV1Credentials, the
     * only work done during construction, touches neither this field nor quicklistService.
     */
    @Inject
    private ProfileStore profileStore;
    @Inject
    private QuicklistService quicklistService;
    private final Context context;
    private Bus bus;
    private CredentialsStore credentialsStore;

    @Inject
    public UserService(Context context, Bus bus, CredentialsStore credentialsStore) {
        this.context = context;
        this.bus = bus;
        this.credentialsStore = credentialsStore;
        bus.register(this);
        migrateV1Credentials();
    }

    public void setCredentials(String accessToken, String userId) {
        credentialsStore.save(accessToken, userId);
    }

    public void createAccount(String accessToken, String userId) {
        credentialsStore.save(accessToken, userId);
        beginColdStarting();
    }

    public void beginColdStarting() {
        storeState(OnboardingState.COLD_STARTING);
    }

    public void login(String accessToken, String userId, String email, boolean firstLaunch) {
        credentialsStore.save(accessToken, userId);
        profileStore.save(email);
        // A firstLaunch of true goes to EDUCATING; false skips straight to DONE.
        storeState(firstLaunch ? OnboardingState.EDUCATING : OnboardingState.DONE);
        quicklistService.fetch();
        bus.post(new LoginEvent());
    }

    public void createProfile(String email, boolean firstLaunch) {
        profileStore.save(email);
        storeState(firstLaunch ? OnboardingState.EDUCATING : OnboardingState.DONE);
    }

    public void beginEducating() {
        storeState(OnboardingState.EDUCATING);
    }

    public void graduate() {
        storeState(OnboardingState.DONE);
        bus.post(new UserUpdateEvent());
    }

    public boolean isUpgrading() {
        // True when credentials exist but no onboarding stage was ever stored, for example right
        // after migrateV1Credentials finds old credentials. Storing any stage, including on
        // logout, makes it false from then on.
        return !preferences().getAll().containsKey("onboardingState") && credentialsStore.hasCredentials();
    }

    public boolean isVisiting() {
        return !isUpgrading() && loadState().equals(OnboardingState.VISITING);
    }

    public boolean isColdStarting() {
        return loadState().equals(OnboardingState.COLD_STARTING);
    }

    public boolean isEducating() {
        return loadState().equals(OnboardingState.EDUCATING);
    }

    public boolean isDoneOnboarding() {
        return loadState().equals(OnboardingState.DONE);
    }

    @Subscribe
    public void onUserLogoutEvent(LogoutEvent event) {
        preferences().edit().remove("cameFromV1").commit();
        storeState(OnboardingState.VISITING);
    }

    private OnboardingState loadState() {
        int ordinal = preferences().getInt("onboardingState", OnboardingState.VISITING.ordinal());
        // Stored values are ordinals, so reordering or inserting constants changes what saved
        // values mean: DONE is stored as 3 and read back by position. With no key, the default is
        // VISITING's ordinal, 0.
        return OnboardingState.values()[ordinal];
    }

    private void storeState(OnboardingState state) {
        preferences().edit().putInt("onboardingState", state.ordinal()).commit();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setCameFromV1(boolean upgrading) {
       preferences().edit().putBoolean("cameFromV1", upgrading).commit();
    }

    public boolean cameFromV1() {
        return preferences().getBoolean("cameFromV1", false);
    }

    public void migrateV1Credentials() {
        SharedPreferences generalPreferences = context.getSharedPreferences("General", Context.MODE_PRIVATE);
        if(generalPreferences != null) {
            String oldId = generalPreferences.getString("UserID", "");
            String oldAccessToken = generalPreferences.getString("AccessToken", "");

            // A missing key reads as empty, so migration runs only when both old values are
            // present; removing them afterwards means it runs once.
            if(!oldId.isEmpty() && !oldAccessToken.isEmpty()) {
               credentialsStore.save(oldAccessToken, oldId);
                setCameFromV1(true);

                SharedPreferences.Editor v1PrefsEditor = context.getSharedPreferences("General", Context.MODE_PRIVATE)
                        .edit()
                        .remove("UserID")
                        .remove("AccessToken");
                v1PrefsEditor.commit();
            }
        }
    }
}
