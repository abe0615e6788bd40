/*
 * Tests the share screen (SocialMediaActivity) against a StampServer started before each test and
 * stopped after, whose twitter.statuses list records what was posted. Facebook's active session
 * and Util.socialGotoFlg are cleared so no login or flag carries over between tests. Each test
 * opens the screen on a small saved JPEG passed as "image_path". Twitter sign-in is played by
 * fetching the page the dialog's WebView loaded and handing the redirect target to its
 * WebViewClient.
 */
package jp.wellalor.popcam.ss;

import static jp.wellalor.popcam.ss.MainScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import jp.wellalor.popcam.ss.util.Util;
import stampserver.StampServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

    private StampServer server;
    private File picture;

    @Before
    public void start() throws Exception {
        Util.reset();
        // Set false here because tests assert a finished share turns it on.
        Util.socialGotoFlg = false;
        Session.setActiveSession(null);
        server = StampServer.start();
        picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PhotoFlowTest.jpeg(40, 30, Color.MAGENTA));
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
        Session.setActiveSession(null);
    }

    private ActivityController<SocialMediaActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialMediaActivity.class).putExtra("image_path", picture.getPath());
        return Robolectric.buildActivity(SocialMediaActivity.class, intent).setup();
    }

    /**
     * Depth-first search for the first WebView in a view tree, returning null when there is none;
     * the sign-in dialog's page is found by type.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ticks Twitter and plays the sign-in page: the user allows the app, the page goes to the callback. */
    private void linkTwitter(SocialMediaActivity share) throws Exception {
        CheckBox twitter = (CheckBox) share.findViewById(R.id.social_media_button1);
        // Ticking the box opens the sign-in dialog and unticks it again until sign-in completes.
        twitter.setChecked(true);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        Dialog signIn = ShadowDialog.getLatestDialog();
        assertFalse(twitter.isChecked());
        WebView page = webView(signIn.getWindow().getDecorView());
        HttpURLConnection connection = (HttpURLConnection) new URL(Shadows.shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the 302's Location header, the callback address, can be
        // read and reported as the finished page, as the WebView would.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, connection.getHeaderField("Location"));
        waitFor(() -> twitter.isChecked() && !signIn.isShowing());
    }

    private static SharedPreferences twitterSetting() {
        // Twitter tokens and the "status" key live in this preferences file; mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Twitter_seting", 0);
    }

    @Test
    public void okWithNoServiceAsksForOne() {
        SocialMediaActivity share = open().get();
        // With no service ticked, OK only shows a toast and the screen stays open.
        assertTrue(share.findViewById(R.id.social_media_contribution_ok).performClick());
        assertEquals(share.getString(R.string.no_select_social), ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void twitterIsLinkedThenPostsTheMessageAndPicture() throws Exception {
        SocialMediaActivity share = open().get();
        linkTwitter(share);
        assertEquals("available", twitterSetting().getString("status", ""));

        ((EditText) share.findViewById(R.id.contribution_edit)).setText("At the beach #PhotoStamps");
        assertTrue(share.findViewById(R.id.social_media_contribution_ok).performClick());
        waitFor(() -> share.isFinishing());
        assertEquals(share.getString(R.string.complete_social), ShadowToast.getTextOfLatestToast());
        assertTrue(Util.socialGotoFlg);
        assertEquals(1, server.twitter.statuses.size());
        assertEquals("At the beach #PhotoStamps", server.twitter.statuses.get(0).text);
        // Exactly one post must arrive, carrying the typed text and the file's bytes unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.twitter.statuses.get(0).media);
    }

    @Test
    public void twitterSignInThatCantBeReachedShowsAConnectError() throws Exception {
        // Stopping the server first makes the sign-in fetch fail, which must show the connect
        // error, leave the box unticked and show no dialog.
        server.stop();
        SocialMediaActivity share = open().get();
        CheckBox twitter = (CheckBox) share.findViewById(R.id.social_media_button1);
        twitter.setChecked(true);
        waitFor(() -> share.getString(R.string.connect_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(twitter.isChecked());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedTwitterPostShowsTheFailure() throws Exception {
        // Stored credentials the server doesn't know make the post be refused; the screen shows
        // the failure, stays open and records nothing.
        twitterSetting().edit().putString("oauth_token", "1-unknown").putString("oauth_token_secret", "x").putString("status", "available").commit();
        SocialMediaActivity share = open().get();
        ((CheckBox) share.findViewById(R.id.social_media_button1)).setChecked(true);
        assertTrue(share.findViewById(R.id.social_media_contribution_ok).performClick());
        waitFor(() -> share.getString(R.string.fail_social).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(share.isFinishing());
        assertEquals(0, server.twitter.statuses.size());
    }

    @Test
    public void facebookLogsInThenUploadsThePicture() throws Exception {
        SocialMediaActivity share = open().get();
        CheckBox facebook = (CheckBox) share.findViewById(R.id.social_media_button2);
        facebook.setChecked(true);
        // Waits until the session holds publish permission, which arrives after the login.
        waitFor(() -> Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(share.findViewById(R.id.social_media_contribution_ok).performClick());
        waitFor(() -> share.isFinishing());
        assertEquals(share.getString(R.string.complete_social), ShadowToast.getTextOfLatestToast());
        assertTrue(Util.socialGotoFlg);
    }

    @Test
    public void boxStatesAreKeptAndTheFirstTouchDropsThePrefix() throws Exception {
        ActivityController<SocialMediaActivity> controller = open();
        SocialMediaActivity share = controller.get();
        EditText edit = (EditText) share.findViewById(R.id.contribution_edit);
        // The default text starts with "MESSAGE". The first touch strips that word, and a touch
        // after the user's own text leaves it alone.
        assertEquals("MESSAGE #PhotoStamps", edit.getText().toString());
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(" #PhotoStamps", edit.getText().toString());
        edit.setText("mine");
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("mine", edit.getText().toString());

        linkTwitter(share);
        // Pausing saves the tick states to "Social_check". Defaults opposite to the expected
        // values mean the asserts also prove both keys were written.
        controller.pause();
        SharedPreferences check = share.getSharedPreferences("Social_check", 0);
        assertTrue(check.getBoolean("twitter", false));
        assertFalse(check.getBoolean("facebook", true));
    }

    @Test
    public void releasingTwitterInTheSettingsAsksForSignInAgain() throws Exception {
        SocialMediaActivity share = open().get();
        linkTwitter(share);
        assertTrue(share.findViewById(R.id.setting_button).performClick());
        Intent intent = Shadows.shadowOf(share).getNextStartedActivity();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertTrue(setting.findViewById(R.id.twitter_release_button).performClick());
        // Releasing Twitter in the settings stores empty strings for the token and status.
        assertEquals("", twitterSetting().getString("oauth_token", null));
        assertEquals("", twitterSetting().getString("status", null));

        // Clears the remembered dialogs so linkTwitter waits for a new sign-in dialog rather than
        // finding the old one; a fresh screen must ask for sign-in again.
        ShadowDialog.reset();
        linkTwitter(open().get());
    }
}
