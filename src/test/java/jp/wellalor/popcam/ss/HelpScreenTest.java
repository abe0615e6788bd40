/*
 * Robolectric tests for the help screens. The test checks the URLs that each help button passes to
 * HelpWebActivity, including the language parameter. It also checks how the web screen sets its
 * user agent and routes mailto, store and plain page links.
 */
package jp.wellalor.popcam.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.wellalor.popcam.ss.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HelpScreenTest {

    /**
     * Returns the intent the click started, or null if nothing was started.
     */
    private static Intent click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static WebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpWebActivity.class).putExtra("URL", url);
        return (WebView) Robolectric.buildActivity(HelpWebActivity.class, intent).setup().get().findViewById(R.id.help_web_view);
    }

    @Test
    public void helpButtonsOpenTheirPagesAndTheWebScreenHandlesLinks() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Intent howTo = click(help, R.id.how_to_button);
        assertEquals(HelpWebActivity.class.getName(), howTo.getComponent().getClassName());
        // Under the default English configuration the page URL carries la=en.
        assertEquals("http://photo-app.example/info/howto.php?la=en", howTo.getStringExtra("URL"));
        assertEquals("http://app-studio.example/app/favorite.php", click(help, R.id.popular_button).getStringExtra("URL"));
        assertEquals(SettingActivity.class.getName(), click(help, R.id.setting_button).getComponent().getClassName());
        assertTrue(help.findViewById(R.id.back_view).performClick());
        assertTrue(help.isFinishing());

        // The new qualifier applies only to activities built after it, so this screen's URL
        // carries la=ja.
        RuntimeEnvironment.setQualifiers("ja");
        Activity japanese = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("http://photo-app.example/info/faq.php?la=ja", click(japanese, R.id.question_button).getStringExtra("URL"));

        WebView page = open(howTo.getStringExtra("URL"));
        assertEquals(howTo.getStringExtra("URL"), Shadows.shadowOf(page).getLastLoadedUrl());
        // The how-to page gets Util.getUserAgent, but the favorite page on another host does not.
        assertEquals(Util.getUserAgent(page.getContext()), page.getSettings().getUserAgentString());
        assertNotEquals(Util.getUserAgent(page.getContext()), open("http://app-studio.example/app/favorite.php").getSettings().getUserAgentString());

        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        Activity web = (Activity) page.getContext();
        // mailto links are handled outside the WebView with ACTION_SENDTO, and the method reports
        // them as consumed.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:support@photo-app.example"));
        assertEquals(Intent.ACTION_SENDTO, Shadows.shadowOf(web).getNextStartedActivity().getAction());
        // Store links open through ACTION_VIEW with the same URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://play.google.com/store"));
        Intent view = Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store", view.getDataString());
        // Other http pages load inside the WebView itself; the return value is not checked.
        client.shouldOverrideUrlLoading(page, "http://photo-app.example/info/other.php");
        assertEquals("http://photo-app.example/info/other.php", Shadows.shadowOf(page).getLastLoadedUrl());
    }
}
