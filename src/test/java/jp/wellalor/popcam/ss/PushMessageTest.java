/*
 * Sends a push broadcast the way the push service would, then checks the notification it posts and
 * the popup activity it starts. The popup's OK button leads on by the branch value: to the Google
 * Play page or to OpenningActivity. The close button finishes the popup without starting anything.
 */
package jp.wellalor.popcam.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import jp.wellalor.popcam.ss.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** Delivers a push message as the push service would, and returns the popup it opens. */
    private static Intent push(String message, int branch) {
        Application app = RuntimeEnvironment.getApplication();
        // The category is the app's package name so its receiver matches the broadcast; the branch
        // travels as a string.
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra(Util.INTENT_KEY_GCM_MESSAGE, message).putExtra(Util.INTENT_KEY_GCM_TRANSITON_BRANCH, String.valueOf(branch));
        app.sendBroadcast(received);
        // Broadcast receivers run on the main looper, so it is idled before looking for the
        // started popup.
        ShadowLooper.idleMainLooper();
        Intent popup = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(GCMPopupActivityDialog.class.getName(), popup.getComponent().getClassName());
        // The popup is started from the application context, not an activity, which is why the
        // new-task flag must be set.
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return popup;
    }

    @Test
    public void pushPostsTheNotificationAndThePopupLeadsOnByItsBranch() {
        Intent popup = push("New stamps are in the shop!", Util.TRANSITION_GOOGLE_PLAY);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1, and tapping it opens OpenningActivity.
        Notification notification = Shadows.shadowOf(manager).getNotification(1);
        assertEquals("New stamps are in the shop!", Shadows.shadowOf(notification).getContentText());
        assertEquals("Photo Stamps", Shadows.shadowOf(notification).getContentTitle());
        assertEquals(OpenningActivity.class.getName(),
                Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Activity dialog = Robolectric.buildActivity(GCMPopupActivityDialog.class, popup).setup().get();
        assertEquals("New stamps are in the shop!", ((TextView) dialog.findViewById(R.id.popup_message)).getText().toString());
        assertTrue(dialog.findViewById(R.id.popup_back_image).getBackground() != null);
        assertTrue(dialog.findViewById(R.id.popup_ok).performClick());
        Intent market = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // For the Google Play branch, OK opens a VIEW intent for the app's store URL and finishes
        // the popup.
        assertEquals(Util.URL_GOOGLE_PLAY_APP, market.getDataString());
        assertTrue(dialog.isFinishing());

        Activity top = Robolectric.buildActivity(GCMPopupActivityDialog.class, push("Come back", Util.TRANSITION_TOP_PAGE)).setup().get();
        assertTrue(top.findViewById(R.id.popup_ok).performClick());
        assertEquals(OpenningActivity.class.getName(), Shadows.shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        Activity closed = Robolectric.buildActivity(GCMPopupActivityDialog.class, push("Later", Util.TRANSITION_TOP_PAGE)).setup().get();
        assertTrue(closed.findViewById(R.id.popup_close).performClick());
        assertTrue(closed.isFinishing());
        // Close finishes the popup and starts no activity.
        assertEquals(null, Shadows.shadowOf(closed).getNextStartedActivity());
    }
}
