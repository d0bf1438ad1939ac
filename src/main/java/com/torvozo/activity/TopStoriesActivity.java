/*
 * Top-stories version of the topic screen, with the fixed topic id "topstories". It has no like
 * button or menu item, a leftward swipe opens the first quicklist topic, and fetched documents are
 * also passed to accessoryService. Except on Kindle Fire, onCreate waits three seconds, then
 * checks Play services and the notifications-declined preference and reads the stored GCM
 * registration id. If that id is empty, a background task registers and hands the token to a
 * second task for the backend. It also stores the id with the app's versionCode in default shared
 * preferences. onResume opens ReaderActivity once when launched with the "openArticle" extra.
 */
package com.torvozo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.actionbarsherlock.view.Menu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;
import com.torvozo.R;
import com.torvozo.api.Accounts;
import com.torvozo.api.Document;
import com.torvozo.api.RegisterTokenResponse;
import com.torvozo.api.Topic;
import com.torvozo.domain.AccessoryDataService;
import com.torvozo.domain.EventService;
import com.torvozo.domain.events.NetworkAvailableEvent;
import com.torvozo.domain.events.QuicklistChange;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.utils.Logger;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.util.RoboAsyncTask;

public class TopStoriesActivity extends TopicActivity {
    @Inject
    protected Executor executor;

    @Inject
    protected Logger logger;

    @Inject
    protected EventService eventService;

    @Inject
    protected AccessoryDataService accessoryService;

    @Inject
    private AndroidVersion androidVersion;

    GoogleCloudMessaging gcm;
    String notificationToken;
    AtomicInteger msgId = new AtomicInteger();

    public static final String PROPERTY_REG_ID = "gcm_registration_id";
    public static final String PROPERTY_NOTIFICATIONS_DECLINED = "notifications_declined";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * True between onResume and onStop; checkPlayServices shows its recovery dialog only while
     * this is set.
     */
    private boolean mVisible = false;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!androidVersion.isKindleFire()) {
            // Defers the Play services check and registration by 3000 ms after creation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (checkPlayServices()) {
                                gcm = GoogleCloudMessaging.getInstance(TopStoriesActivity.this);
                                notificationToken = getRegistrationId(TopStoriesActivity.this);

                                // getRegistrationId yields "" both when nothing is stored and when
                                // the app version changed, so either case re-registers.
                                if (notificationToken.isEmpty()) {
                                    registerForGCMNotifications();
                                }
                            } else {
                                logger.i("Couldn't find Google Play services");
                            }
                        }
                    });
                }
            }, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent launchIntent = getIntent();

        // Resetting this extra to false and calling setIntent afterwards stops later onResume
        // calls, such as returning from the reader, from opening the article again.
        boolean shouldOpenArticle = launchIntent.getBooleanExtra("openArticle", false);
        if(shouldOpenArticle) {
            String openArticleSource = launchIntent.getStringExtra("alternateOpenArticleSource");

            Document document = getDocument();
            Intent intent = new Intent(this, ReaderActivity.class);
            intent.putExtra("document", document);
            startActivity(intent);

            if(openArticleSource != null) {
                // The view event is logged only when the launch intent carries
                // alternateOpenArticleSource; the last argument is the negation of
                // document.isReader().
                eventService.articleView(openArticleSource, originalTopicFromIntent().getId(), document.getUrl(), !document.isReader());
            }

            launchIntent.putExtra("openArticle",  false);
            setIntent(launchIntent);
        }

        mVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVisible = false;
    }

    @Subscribe
    @Override
    public void onQuicklistChange(QuicklistChange event) {
        super.onQuicklistChange(event);
    }

    @Subscribe
    @Override
    public void onNetworkAvailable(NetworkAvailableEvent event) {
        super.onNetworkAvailable(event);
    }

    @Override
    protected String activityTitle() {
        return getString(R.string.top_stories);
    }

    @Override
    protected Topic originalTopicFromIntent() {
        return new Topic.Builder().withId("topstories").build();
    }

    @Override
    protected void setupLikeButton() { }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Drops the like item from the menu built by the superclass, in line with the empty
        // setupLikeButton.
        menu.removeItem(R.id.like);

        return true;
    }

    @Override
    public boolean onSwipeLeftward() {
        List<Topic> topics = quicklistDrawer.getTopics();
        // With an empty quicklist nothing opens; the method returns false either way.
        if(topics.size() > 0) {
            TopicActivity.start(topics.get(0), this);
        }

        return false;
    }

    @Override
    public void onFetchComplete(List<Document> documents) {
        super.onFetchComplete(documents);

        accessoryService.setDocuments(documents);
    }

    private boolean checkPlayServices() {
        // Stays false if the user declined notifications, so no availability check or dialog
        // happens and registration is skipped.
        boolean noErrors = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean declined = prefs.getBoolean(PROPERTY_NOTIFICATIONS_DECLINED, false);

        if(!declined) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

            if (resultCode != ConnectionResult.SUCCESS) {
                // A recoverable error shows the dialog only while the activity is visible; either
                // way this call returns false and registration does not proceed.
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GPlayDialogFragment gPlayDialog = new GPlayDialogFragment(resultCode);

                    if(mVisible) {
                        gPlayDialog.show(getSupportFragmentManager(), "");
                    }
                } else {
                    logger.i("Notification setup failed; won't be able to receive notifications.");
                }
            } else {
                noErrors = true;
            }
        }

        return noErrors;
    }

    private void registerForGCMNotifications() {
        new RegisterForNotificationsTask(this, executor).execute();
    }

    private void sendRegistrationIdToBackend(String token) {
        new SendNotificationIdToBackendTask(this, executor, token).execute();
    }

    private void storeRegistrationId(Context context, String regId) {
        logger.debugOnlyLog("GCM Reg ID is: %s", regId);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The versionCode is saved next to the id so getRegistrationId can discard it after an app
        // update.
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously; this runs on the registration task's background thread.
        editor.commit();
    }

    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            logger.i("Didn't find an existing GCM registration ID");

            registrationId = "";
        }
        else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /**
     * Returns this package's versionCode; a missing package turns into a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Runs on the injected executor; call() catches every exception and only logs it, so a failed
     * registration leaves the stored id unchanged.
     */
    private class RegisterForNotificationsTask extends RoboAsyncTask<Void> {
        public RegisterForNotificationsTask(Context context, Executor executor) {
            super(context, executor);
        }

        @Override
        public Void call() throws Exception {
            try {
                if(gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                notificationToken = gcm.register(SENDER_ID);

                // The backend send starts its own task without waiting for it, so the id is stored
                // locally even if the backend rejects it.
                sendRegistrationIdToBackend(notificationToken);
                storeRegistrationId(context, notificationToken);
            }
            catch(Exception ex) {
                logger.e("Error while registering for GCM: %s", ex.toString());
            }

            return null;
        }
    }

    private class SendNotificationIdToBackendTask extends RoboAsyncTask<RegisterTokenResponse> {
        private String token;

        @Inject
        Accounts accounts;

        protected SendNotificationIdToBackendTask(Context context, Executor executor, String token) {
            super(context, executor);
            this.token = token;
        }

        @Override
        public RegisterTokenResponse call() throws Exception {
            // Runs off the UI thread; RoboAsyncTask passes the response to onSuccess and any
            // thrown exception to onException, and both only log problems.
            return accounts.registerNotificationToken(token);
        }

        @Override
        protected void onSuccess(RegisterTokenResponse response) throws Exception {
            if(response.getStatusCode() != 200) {
                logger.e("Problem storing GCM token on backend, error code: %s", response.getStatusCode());
            }
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            logger.e("Error while storing GCM token: %s", e);
        }
    }

}
