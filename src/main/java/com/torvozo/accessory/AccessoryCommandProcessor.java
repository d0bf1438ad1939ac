/*
 * Receives broadcasts carrying a JSON string in the "data" extra and routes each one by searching
 * that text for a message identifier from SerializableMessages. Article list requests and article
 * open requests go to AccessoryDataService, each on a new background thread, so handleReceive
 * returns without waiting. A logged-out message opens VisitorActivity when no credentials are
 * stored. Any other text is only logged.
 */
package com.torvozo.accessory;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.inject.Inject;
import com.torvozo.activity.VisitorActivity;
import com.torvozo.api.CredentialsStore;
import com.torvozo.domain.AccessoryDataService;

import roboguice.receiver.RoboBroadcastReceiver;

/**
 * This class takes every jSON command that is received over the accessory Apis and completes the receipt
 * by initiating processing of the jSON messages on work threads.
 *
 */

public class AccessoryCommandProcessor extends RoboBroadcastReceiver {

    @Inject
    private CredentialsStore credentialsStore;

    @Inject
    private AccessoryDataService accessoryDataService;

    public static final String TAG = "AccessoryCommandProcessor";

    @Override
    public void handleReceive(final Context context, Intent intent) {
        final String data = intent.getStringExtra("data");
        // Routing searches for each identifier anywhere in the raw text instead of parsing msgId,
        // and the checks run in this order, so text containing two identifiers takes the first
        // matching branch.
        if (data.contains(SerializableMessages.GET_ARTICLES_REQUEST)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    accessoryDataService.prepareArticlesData(data);
                }
            }).start();
        } else if (data.contains(SerializableMessages.ARTICLE_OPEN_RQST)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    accessoryDataService.openArticle(data);
                }
            }).start();
        } else if (data.contains(SerializableMessages.USER_LOGGED_OUT_RESP)) {
            if (!credentialsStore.hasCredentials()) {
                Intent visitorIntent = new Intent(context, VisitorActivity.class);
                // NEW_TASK is needed because the activity is started from a receiver's context,
                // and CLEAR_TASK makes the visitor screen the root of a fresh task.
                visitorIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(visitorIntent);
            }
        } else {
            Log.e(TAG, "onDataAvailableonChannel: Unknown jSon PDU received");
        }
    }
}
