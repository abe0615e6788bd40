/*
 * Polls the title screen up to 600 times at 50 ms each, about 30 s, for the activity it starts
 * next. It then builds the main screen from that intent and prints every shown button in its view
 * tree. The server is stopped in finally, so a failing run does not leave ports 80 and 443 held.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import stampserver.StampServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=StartApp`, with the stamp
 * server's replacement running.
 * Prints the activity in front and the words on the main screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StampServer server = StampServer.start();
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Activity title = Robolectric.buildActivity(OpenningActivity.class).setup().get();
        System.out.println("started: " + title.getClass().getSimpleName());
        Intent next = null;
        // Each pass sleeps and then idles the main looper, so work the title screen posted can
        // run. The loop ends at the first started intent.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(title).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("the title screen did not move on");
            return;
        }
        Activity main = Robolectric.buildActivity(BaseComicFotoMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("in front: " + main.getClass().getSimpleName());
        printButtons(main.getWindow().getDecorView());
    }

    private static void printButtons(View view) {
        // Walks the tree depth-first. isShown also checks the ancestors, so buttons under a hidden
        // parent are skipped.
        if (view instanceof Button && view.isShown()) {
            System.out.println("button: " + ((Button) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printButtons(group.getChildAt(i));
            }
        }
    }
}
