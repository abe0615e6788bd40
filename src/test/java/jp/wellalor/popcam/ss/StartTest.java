/*
 * Waits up to 200 passes of 50 ms, about 10 s, for the title screen to start the main screen. It
 * checks that the title also started a push registration service with the app's sender id and an
 * app extra. It then builds main from that intent and checks that two of its buttons are visible.
 */
package jp.wellalor.popcam.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import jp.wellalor.popcam.ss.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void titleScreenReachesMainScreenWithItsButtons() throws Exception {
        ActivityController<OpenningActivity> title = Robolectric.buildActivity(OpenningActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(title.get()).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(BaseComicFotoMainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric returns the first service the title started, so the registration has to be
        // the first service start.
        Intent registration = Shadows.shadowOf(title.get()).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", registration.getAction());
        assertEquals(Util.SENDER_ID, registration.getStringExtra("sender"));
        assertNotNull(registration.getParcelableExtra("app"));
        // Built from the title's intent, so any extras it carries reach the main screen.
        Activity main = Robolectric.buildActivity(BaseComicFotoMainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.stamp_add).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.camera_start1).getVisibility());
    }
}
