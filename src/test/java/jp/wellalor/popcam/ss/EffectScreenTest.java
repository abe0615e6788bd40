/*
 * Robolectric tests for the effect screen. The tests use a 64x48 picture of one colour placed in
 * Util's shared bitmaps. Each tap is followed by waiting for the progress dialog to close, then
 * sampling the centre pixel. Expected colours come from running Effect directly on a matching
 * pixel array. Util.reset runs before and after each test, because the screen reads and writes
 * static state.
 */
package jp.wellalor.popcam.ss;

import static jp.wellalor.popcam.ss.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import jp.wellalor.popcam.ss.effect.Effect;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {

    /**
     * A single colour makes every pixel the same, so one centre sample represents the whole
     * filtered picture.
     */
    private static final int COLOR = Color.rgb(200, 120, 60);
    /**
     * THUMBNAILS and LIGHTS are parallel arrays: index i is the same effect in both, so mono is 9,
     * sepia is 6 and cyan is 4.
     */
    private static final int[] THUMBNAILS = { R.id.normal_effect, R.id.sketch_effect, R.id.vibrant_effect, R.id.nostalgia_effect,
            R.id.cyan_effect, R.id.silver_effect, R.id.sepia_effect, R.id.toy_effect, R.id.retro_effect, R.id.mono_effect,
            R.id.goodold_effect, R.id.bubble_effect, R.id.heart_effect };
    private static final int[] LIGHTS = { R.id.effect_normal_on, R.id.effect_sketch_on, R.id.effect_vibrant_on,
            R.id.effect_nostalgia_on, R.id.effect_cyan_on, R.id.effect_silver_on, R.id.effect_sepia_on, R.id.effect_toy_on,
            R.id.effect_retro_on, R.id.effect_mono_on, R.id.effect_goodold_on, R.id.effect_bubble_on, R.id.effect_heart_on };

    private EffectActivity screen;

    @Before
    public void start() throws Exception {
        Util.reset();
        Util.effectBitmap = MainScreenTest.picture(64, 48, COLOR);
        Util.thumnailEffectBitmap = Util.effectBitmap;
        screen = Robolectric.buildActivity(EffectActivity.class).setup().get();
        // Effects are rendered while a ProgressDialog shows, so the test waits for it to close
        // before reading the image.
        waitFor(() -> shownDialogIsGone());
    }

    @After
    public void clear() {
        Util.reset();
    }

    private static boolean shownDialogIsGone() {
        // True when the latest dialog is not a progress dialog, or when it is no longer showing.
        return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.effect_result_image)).getDrawable()).getBitmap();
    }

    private int tap(int id) throws Exception {
        assertTrue(screen.findViewById(id).performClick());
        waitFor(() -> shownDialogIsGone());
        return shown().getPixel(32, 24);
    }

    private static int filtered(Effect.effectType type) {
        int[] pixels = new int[64 * 48];
        java.util.Arrays.fill(pixels, COLOR);
        // The index 24 * 64 + 32 = 1568 is row 24, column 32 of a row-major array 64 wide, the
        // same point that tap samples with getPixel(32, 24).
        new Effect().effect(pixels, 48, 64, type, Effect.patternSize.none);
        return pixels[24 * 64 + 32];
    }

    private void assertOnlyLight(int position) {
        for (int i = 0; i < LIGHTS.length; i++) {
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE, screen.findViewById(LIGHTS[i]).getVisibility());
        }
    }

    @Test
    public void thumbnailsAndTheUnfilteredPictureShowOnStart() {
        for (int id : THUMBNAILS) {
            Bitmap thumbnail = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
            // Each thumbnail is 150 pixels wide, with a transparent corner and an opaque centre.
            assertEquals(150, thumbnail.getWidth());
            assertEquals(0, Color.alpha(thumbnail.getPixel(0, 0)));
            assertTrue(Color.alpha(thumbnail.getPixel(75, 75)) > 200);
        }
        assertEquals(64, shown().getWidth());
        assertEquals(filtered(Effect.effectType.normal), shown().getPixel(32, 24));
    }

    @Test
    public void effectsRenderFromTheOriginalAndLightTheirIndicator() throws Exception {
        // the grey drawn at alpha 0.9 over the opaque picture
        int mono = tap(R.id.mono_effect);
        // For 200, 120, 60 the grey is 0.3 * 380 = 114. The expected red is then 0.9 * 114 + 0.1 *
        // 200 = 122.6, green 114.6 and blue 108.6, within 2.
        float grey = 0.3f * (Color.red(COLOR) + Color.green(COLOR) + Color.blue(COLOR));
        assertEquals(255, Color.alpha(mono));
        assertEquals(0.9f * grey + 0.1f * Color.red(COLOR), Color.red(mono), 2);
        assertEquals(0.9f * grey + 0.1f * Color.green(COLOR), Color.green(mono), 2);
        assertEquals(0.9f * grey + 0.1f * Color.blue(COLOR), Color.blue(mono), 2);
        assertOnlyLight(9);

        // The sepia button maps to the enum constant cepia.
        assertEquals(filtered(Effect.effectType.cepia), tap(R.id.sepia_effect));
        assertOnlyLight(6);
        assertEquals(filtered(Effect.effectType.cyan), tap(R.id.cyan_effect));
        Bitmap cyan = shown();
        // Tapping the already active effect keeps the very same Bitmap object, so it is not
        // rendered again.
        assertTrue(screen.findViewById(R.id.cyan_effect).performClick());
        assertSame(cyan, shown());
        assertOnlyLight(4);

        int toy = tap(R.id.toy_effect);
        assertNotEquals(COLOR, toy);
        // The value button scales toy's red by 1.8, capped at 255, and a second tap returns the
        // exact toy colour.
        int bright = tap(R.id.effect_image_value_button);
        assertEquals(Math.min(255, Math.round(Color.red(toy) * 1.8f)), Color.red(bright), 1);
        assertEquals(toy, tap(R.id.effect_image_value_button));

        int normal = tap(R.id.normal_effect);
        assertEquals(filtered(Effect.effectType.normal), normal);
        // For the normal effect the value button uses a factor of 1.3, checked on the green
        // channel.
        int brightNormal = tap(R.id.effect_image_value_button);
        assertEquals(Math.min(255, Math.round(Color.green(normal) * 1.3f)), Color.green(brightNormal), 1);
    }

    @Test
    public void saveOpensTheShareDialogAndBackClearsThePicture() throws Exception {
        // Storage must be initialised before saving, so that getFotoDirPath points at a real
        // folder.
        StrageControl.init(RuntimeEnvironment.getApplication());
        assertTrue(screen.findViewById(R.id.effect_image_save).performClick());
        waitFor(() -> shownDialogIsGone());
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The first file in the photo folder is taken as the saved picture and must hold the
        // unfiltered colour.
        File[] saved = new File(StrageControl.getFotoDirPath()).listFiles();
        assertEquals(filtered(Effect.effectType.normal), BitmapFactory.decodeFile(saved[0].getPath()).getPixel(32, 24));
        // OK starts SocialMediaActivity, with the saved file's path in the "image_path" extra.
        assertTrue(share.findViewById(R.id.social_media_ok_button).performClick());
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SocialMediaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(saved[0].getPath(), intent.getStringExtra("image_path"));

        // The dialog is shown again so that its cancel button can be clicked; cancel finishes the
        // screen.
        share.show();
        assertTrue(share.findViewById(R.id.social_media_cancel_button).performClick());
        assertTrue(screen.isFinishing());

        // The back key clears Util.effectBitmap.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(Util.effectBitmap);
    }
}
