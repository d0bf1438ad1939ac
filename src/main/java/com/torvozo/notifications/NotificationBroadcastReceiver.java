/*
 * Receives the messaging broadcast and hands the same intent, extras included, to
 * NotificationHandler in this app's package as an explicit service start, so the handler reads the
 * original message.
 */
package com.torvozo.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import roboguice.receiver.RoboBroadcastReceiver;

public class NotificationBroadcastReceiver extends RoboBroadcastReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        // Explicitly specify that NotificationHandler will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(), NotificationHandler.class.getName());
        // Start the service.
        context.startService((intent.setComponent(comp)));
        // The result code only reaches the sender when the broadcast was sent as an ordered
        // broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
