/*
 * Handles incoming cloud-messaging intents on the IntentService worker thread: send-error and
 * deleted-message types are only logged, while regular messages go to sendNotification. That
 * method acts only once onboarding is done. It reads an article URL from a JSON extra and fetches
 * the article, then stores it as the forced document. It broadcasts the article title and a small
 * encoded icon to a watch provider and posts a notification. buildReaderIntent supplies the tap
 * action, choosing a single activity launch or a built back stack by API level.
 */
package com.torvozo.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Base64;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.inject.Inject;
import com.torvozo.R;
import com.torvozo.activity.ReaderActivity;
import com.torvozo.activity.TopStoriesActivity;
import com.torvozo.api.Document;
import com.torvozo.api.Documents;
import com.torvozo.domain.AccessoryDataService;
import com.torvozo.domain.UserService;
import com.torvozo.utils.AndroidVersion;
import com.torvozo.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class NotificationHandler extends RoboIntentService {
    /**
     * Looked up again on every sendNotification call, which is the only place it is read.
     */
    private NotificationManager mNotificationManager;
    /**
     * A fixed id makes each new notification replace the previous one rather than stack; it also
     * serves as the back-stack PendingIntent request code.
     */
    public static final int NOTIFICATION_ID = 1001;

    @Inject private Documents api;
    @Inject private AccessoryDataService accessoryService;
    @Inject private UserService userService;
    @Inject private Logger logger;
    @Inject private AndroidVersion androidVersion;

    /**
     * Action of the broadcast that carries the article title and the Base64 PNG icon for the watch
     * provider.
     */
    public static final String sSendNotificationToProviderIntentAction = "com.torvozo.watchprovider.receivenotification";

    public NotificationHandler() {
        super("NotificationHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new Logger().i("Handling incoming GCM notification intent");

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents whose message type matches none of the three branches below are dropped without
        // any logging.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                logger.i("Notification returned a send error: %s", extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                logger.i("Notification returned deleted messages on server: %s", extras.toString());

                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
                logger.i("Received GCM notification: %s", extras.toString());
            }
        }
    }

    private void sendNotification(Bundle extras) {
        // Before onboarding finishes the message is dropped entirely, with no broadcast and no
        // notification.
        if (userService.isDoneOnboarding()) {
            mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

            Document documentToOpen = null;
            try {
                // Without the JSON extra, documentToOpen stays null and the message is only logged
                // below as ignored.
                if (extras.containsKey("zite")) {
                    JSONObject zite = new JSONObject(extras.getString("zite"));
                    String articleUrl = zite.getString("url");
                    // A network fetch on the worker thread. An IOException here, malformed JSON or
                    // a missing url field each print a stack trace and return with nothing shown.
                    documentToOpen = accessoryService.fetchArticleForUrl(articleUrl);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            if (documentToOpen == null) {
                logger.i("NotificationHandler couldn't fetch a valid document; ignoring notification");
            } else {
                accessoryService.setForcedDocument(documentToOpen);

                String alert = extras.getString("alert");
                // A null or empty alert falls back to a fixed default, which is then used for the
                // content text, ticker and big text alike.
                if(alert == null || alert.isEmpty()) {
                    alert = "Zite has a new article for you!";
                }

                // Broadcast the notification title and icon to the watch provider
                Intent intentToSend = new Intent(sSendNotificationToProviderIntentAction);
                intentToSend.putExtra("title", documentToOpen.getTitle());
                Bitmap baseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon);
                // Scaled to 75 by 75 pixels without bilinear filtering before it is encoded.
                Bitmap smallIcon = Bitmap.createScaledBitmap(baseIcon, 75, 75, false);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // The quality argument is ignored for lossless PNG; NO_WRAP below produces a
                // single Base64 line with no line breaks.
                smallIcon.compress(Bitmap.CompressFormat.PNG,50, byteStream);
                intentToSend.putExtra("encodedIconData", Base64.encodeToString(byteStream.toByteArray(), Base64.NO_WRAP));
                sendBroadcast(intentToSend);

                // Auto-cancel removes the notification as soon as the user taps it.
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.notification_icon)
                                .setContentTitle("New from Zite")
                                .setContentText(alert)
                                .setTicker(alert)
                                .setAutoCancel(true);


                PendingIntent pendingIntent = buildReaderIntent(documentToOpen);
                mBuilder.setContentIntent(pendingIntent);

                // IF RUNNING ANDROID 4.1+, setup BigNotification
                if (androidVersion.getApiLevel() >= Build.VERSION_CODES.JELLY_BEAN) {
                    // On API 16 and up the expanded view shows the whole alert; building through
                    // the style returns the builder's notification with that style attached.
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
                    mNotificationManager.notify(
                            NOTIFICATION_ID,
                            bigTextStyle
                                    .bigText(alert)
                                    .setBigContentTitle("New from Zite")
                                    .build());
                } else {
                    // Older versions get the plain single-line notification from the same builder.
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            }
        }
    }

    /**
     * Both branches put the document and a source tag in the extras; only the pre-Honeycomb branch
     * targets TopStoriesActivity and sets openArticle.
     */
    private PendingIntent buildReaderIntent(Document document){

        PendingIntent pendingIntent;
        if (androidVersion.getApiLevel() < Build.VERSION_CODES.HONEYCOMB) {
            new Logger().i("buildReaderIntent document: %s", document.toString());
            Intent intent = new Intent(this, TopStoriesActivity.class)
                    .putExtra("document", document)
                    .putExtra("openArticle", true)
                    .putExtra("alternateOpenArticleSource", "topStoryNotification");

            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent,
            // so the new one carries this document's extras.
            pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
        } else { // Honeycomb or later- construct in-app back stack leading to ReaderActivity
            // Create the TaskStackBuilder and add the intent, which inflates the back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Adds the parent activities declared for ReaderActivity in the manifest, so Back from
            // the article steps through them within the app.
            stackBuilder.addParentStack(ReaderActivity.class);
            Intent intent = new Intent(getApplicationContext(), ReaderActivity.class);
            intent.putExtra("document", document)
                    .putExtra("alternateOpenArticleSource", "topStoryNotification");

            stackBuilder.addNextIntent(intent);
            // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with request code
            // NOTIFICATION_ID but replaces its extras with this document.
            pendingIntent =
                    stackBuilder.getPendingIntent(
                            NOTIFICATION_ID,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return pendingIntent;
    }

}
