/*
 * Tests of the Firebase messaging service and of the push token's round trip, run against the stub
 * backend. The first test passes RemoteMessage data maps straight to onMessageReceived. A local
 * receiver records every broadcast of the two update actions in order, and the NotificationManager
 * shadow shows what was posted. The second test checks that the app has a saved token at start. It
 * then follows that token onto the server at sign-in and off it at logout, through StubBackend's
 * record per account.
 */
package com.zalviza.maparus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zalviza.maparus.TestHost;
import com.zalviza.maparus.activities.MainActivity;
import com.zalviza.maparus.app.App;
import com.zalviza.maparus.database.RealmHelper;
import com.zalviza.maparus.firebase.AppFirebaseInstanceIDManager;
import com.zalviza.maparus.firebase.AppFirebaseMessagingService;
import com.zalviza.maparus.model.SignInModel;
import com.zalviza.maparus.network.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private StubBackend mBackend;

    @Before
    public void setUp() {
        mBackend = TestHost.start();
    }

    @After
    public void tearDown() {
        // No null check here, since neither test stops the backend.
        TestHost.stop(mBackend);
    }

    @Test
    public void aMessageRefreshesAndNotifiesAProfileUpdateOnlyRefreshes() {
        List<String> heard = new ArrayList<>();
        // Actions are appended in arrival order, so the asserts check both which broadcasts came
        // and their sequence.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("DataUpdated");
        filter.addAction(AppFirebaseMessagingService.NEW_MESSAGE_SHOULD_UPDATE_CHAT);
        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(receiver, filter);
        AppFirebaseMessagingService service = Robolectric.setupService(AppFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // A data map with only "custom" gives one DataUpdated broadcast and no notification.
        service.onMessageReceived(new RemoteMessage(Map.of("custom", "{\"profile\": 1}")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("DataUpdated"), heard);
        assertEquals(0, shadowOf(notifications).size());

        service.onMessageReceived(new RemoteMessage(Map.of("title", "Olga Kalnina", "message", "We are going to the park.")));
        shadowOf(Looper.getMainLooper()).idle();
        // The list keeps the earlier entry, so this message added a DataUpdated and then the
        // chat-update action, in that order, and posted exactly one notification.
        assertEquals(List.of("DataUpdated", "DataUpdated", AppFirebaseMessagingService.NEW_MESSAGE_SHOULD_UPDATE_CHAT), heard);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // From Android 8 a notification without a channel of the app is dropped.
        assertTrue(notifications.getNotificationChannel(shown.getChannelId()) != null);
        assertEquals("Olga Kalnina", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("We are going to the park.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent is read back from the PendingIntent shadow and must
        // target MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void thePushTokenGoesWithSignInAndLogout() throws Exception {
        // Idling first runs any work the app posted to the main looper at start, before the saved
        // token is checked.
        shadowOf(Looper.getMainLooper()).idle();
        AppFirebaseInstanceIDManager ids = AppFirebaseInstanceIDManager.getInstance(App.getContext());
        assertTrue(ids.isTokenSaved());

        SignInModel model = new SignInModel();
        model.signIn(App.getContext(), Session.ANNA, "parent123", null, null);
        // Sign-in is finished once an account is stored and a child is selected; -1 means no
        // child.
        TestHost.waitFor(() -> RealmHelper.getAccount() != null && RealmHelper.getSelectedChildPK() != -1);
        // The server must hold exactly the app's token for this account, no more.
        assertEquals(Set.of(ids.getNewToken()), StubBackend.pushTokens(Session.ANNA));

        RestClient.getInstance().logout(App.getContext());
        // Checked with no wait, so logout must have removed the token before it returns.
        assertEquals(Set.of(), StubBackend.pushTokens(Session.ANNA));
    }
}
