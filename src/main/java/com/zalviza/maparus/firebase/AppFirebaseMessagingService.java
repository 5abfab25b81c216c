/*
 * Receives push messages from Firebase Cloud Messaging and announces each one through a local
 * broadcast. Unless the data payload carries a "custom" key, it also broadcasts a chat-update
 * signal and posts a system notification built from the payload's "message" and "title" values.
 * Tapping that notification opens MainActivity.
 */
package com.zalviza.maparus.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalviza.maparus.R;
import com.zalviza.maparus.activities.MainActivity;

import org.json.JSONObject;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    public static final String SHOULD_SCROLL_DOWN = "should_scroll_down";
    /**
     * Action of the local broadcast sent for each message without a "custom" key, so that
     * listening screens can refresh the chat.
     */
    public static final String NEW_MESSAGE_SHOULD_UPDATE_CHAT = "new_mess_should_update_chat";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Sent for every incoming message, profile updates included, before the payload is
        // inspected.
        Intent intent = new Intent("DataUpdated");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // The data map is wrapped in a JSONObject only to test for the "custom" key. A message
        // with that key is treated as a profile update and produces no notification.
        JSONObject remoteMessageJson = new JSONObject(remoteMessage.getData());
        boolean isUserProfileUpdate = remoteMessageJson.has("custom");

        if (!isUserProfileUpdate) {
            Intent updateChatIntent = new Intent(NEW_MESSAGE_SHOULD_UPDATE_CHAT);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateChatIntent);

            // A key missing from the payload yields null from the map, which leaves that title or
            // text unset.
            sendNotification(remoteMessage.getData().get("message"), remoteMessage.getData().get("title"));
        }
    }

    private void sendNotification(String message, String title) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity by removing the activities above it in the
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 a notification shows only on a channel of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one, so
            // calling this for every message is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("messages",
                    getString(R.string.tab_messages), NotificationManager.IMPORTANCE_DEFAULT));
            notificationBuilder.setChannelId("messages");
        }

        // The fixed id 0 makes each new notification replace the previous one rather than add
        // another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
