/*
 * Robolectric tests that drive the main editing screen through clicks, touches, key presses and
 * lifecycle steps. They check the results in Util's static fields, started intents, dialogs,
 * toasts and the picture folder. Each test starts from Util.reset and StrageControl.init, builds
 * the activity with setup and drains the main looper. A photo is fed in by setting
 * Util.getPhotoByteData and then cycling pause, resume and window focus, after which the screen
 * adds it to Util.bytelist. Every helper idles the main looper after it acts so that posted work
 * runs before the asserts, and waitFor polls for work finished on other threads.
 */
package jp.wellalor.popcam.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so tests can cycle the lifecycle, for example pause, resume and window focus to make
     * the screen pick up a returned photo; main is its activity.
     */
    private ActivityController<BaseComicFotoMainActivity> controller;
    private BaseComicFotoMainActivity main;

    @Before
    public void startMain() {
        // Util's lists and flags are static and outlive each activity, so they are cleared here
        // and again after the test to keep one test's stamps or photos out of the next.
        Util.reset();
        StrageControl.init(org.robolectric.RuntimeEnvironment.getApplication());
        // setup drives the activity through create, start, post-create, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(BaseComicFotoMainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void clear() {
        Util.reset();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each round
     * so callbacks posted by background work get to run. The condition is checked once more at the
     * end, so a timeout fails the test instead of returning quietly.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    static byte[] picture(int width, int height, int color) {
        return picture(width, height, color, Bitmap.CompressFormat.PNG);
    }

    /**
     * Builds a solid-colour bitmap of the given size and compresses it at quality 90. PNG ignores
     * the quality value and JPEG uses it.
     */
    static byte[] picture(int width, int height, int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * performClick returns true only when a click listener is attached, so the assert also proves
     * the button is wired.
     */
    private void click(int id) {
        View view = main.findViewById(id);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private void touch(int action, float x, float y) {
        touch(SystemClock.uptimeMillis(), action, x, y);
    }

    /**
     * Down time and event time are the same; passing the time in lets a test space events apart to
     * shape tap timing.
     */
    private void touch(long time, int action, float x, float y) {
        main.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private void clickDialogButton(Dialog dialog, int id) {
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call takes the next queued intent off the shadow's list, so repeated calls walk through
     * the started activities in order.
     */
    private Intent next() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void photoFromTheTrimScreenGoesIntoTheFrame() throws Exception {
        click(R.id.camera_start1);
        Intent trim = next();
        assertEquals(PhotoAdjustmentActivity.class.getName(), trim.getComponent().getClassName());
        // The camera button asks the trim screen for judge 0; the -1 default makes a missing extra
        // fail the assert.
        assertEquals(0, trim.getIntExtra(Util.GET_PHOTO_JUDGE, -1));

        // Acts as the trim screen's result: the screen reads this byte array when it comes back to
        // the front.
        Util.getPhotoByteData = picture(400, 300, Color.RED);
        controller.pause().resume().windowFocusChanged(true);
        // The back button showing up and the entry appearing together mark the end of the photo's
        // asynchronous load.
        waitFor(() -> Util.bytelist.size() == 1 && main.findViewById(R.id.main_view_back_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.camera_start1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gallary_start1).getVisibility());
    }

    @Test
    public void deletingAPhotoDropsEverySavedEntryOfItsCell() throws Exception {
        click(R.id.camera_start1);
        for (int photos = 1; photos <= 2; photos++) {
            Util.getPhotoByteData = picture(400, 300, Color.RED);
            controller.pause().resume().windowFocusChanged(true);
            // Copied into a local so the lambda gets an effectively final value: 1 on the first
            // pass and 2 on the second.
            int count = photos;
            waitFor(() -> Util.bytelist.size() == count);
        }
        ((jp.wellalor.popcam.ss.view.MyGLView) main.findViewById(R.id.stamp_view)).deleteTexture(Util.bytelist.get(0).getTextureId());
        assertEquals(0, Util.bytelist.size());
    }

    @Test
    public void stampIsPlacedMovedChangedAndDeleted() throws Exception {
        click(R.id.stamp_add);
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.bottom_base_view3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_base_view_scroll).getVisibility());
        // The stamp menu has six entries; the third opens a tray of 31 thumbnails.
        assertEquals(6, menu.getChildCount());

        assertTrue(menu.getChildAt(2).performClick());
        ViewGroup thumbnails = (ViewGroup) main.findViewById(R.id.stamp_image_view);
        assertEquals(31, thumbnails.getChildCount());

        assertTrue(thumbnails.getChildAt(0).performClick());
        waitFor(() -> main.findViewById(R.id.stamp_menu_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, Util.stampList.size());

        float x0 = Util.stampList.get(0).getTex_pos_x();
        // Drag from (280, 330) to (300, 350); only a change in the stamp's x position is asserted,
        // not the exact offset.
        touch(MotionEvent.ACTION_DOWN, 280, 330);
        touch(MotionEvent.ACTION_MOVE, 300, 350);
        touch(MotionEvent.ACTION_UP, 300, 350);
        assertTrue(Util.stampList.get(0).getTex_pos_x() != x0);

        SeekBar size = (SeekBar) main.findViewById(R.id.stamp_size_changer);
        // setProgress alone never calls onStartTrackingTouch, so the test calls it first to mimic
        // a user starting to drag the bar.
        Shadows.shadowOf(size).getOnSeekBarChangeListener().onStartTrackingTouch(size);
        size.setProgress(80);
        // Progress is stored as the stamp's scale value as it stands: progress 80 gives 80f.
        assertEquals(80f, Util.stampList.get(0).getSeekScale(), 0f);

        SeekBar rotate = (SeekBar) main.findViewById(R.id.stamp_rotate_changer);
        Shadows.shadowOf(rotate).getOnSeekBarChangeListener().onStartTrackingTouch(rotate);
        rotate.setProgress(270);
        assertEquals(270f, Util.stampList.get(0).getSeekRotate(), 0f);

        // Starts a second later so these touches are kept apart in time from the drag above. The
        // point is the stamp's stored position added to the same 280, 330 base, and a second down
        // 150 ms after the first brings up the delete dialog.
        long t = SystemClock.uptimeMillis() + 1000;
        float x = 280 + Util.stampList.get(0).getTex_pos_x(), y = 330 + Util.stampList.get(0).getTex_pos_y();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        touch(t + 50, MotionEvent.ACTION_UP, x, y);
        touch(t + 150, MotionEvent.ACTION_DOWN, x, y);
        Dialog delete = ShadowDialog.getLatestDialog();
        clickDialogButton(delete, R.id.delete_button);
        assertEquals(0, Util.stampList.size());
    }

    @Test
    public void saveWritesThePictureThenTheShareDialogOpensTheShareScreen() throws Exception {
        click(R.id.foto_save);
        Dialog share = waitForDialog();
        // Exactly one non-empty file must land in the picture folder, along with one content
        // resolver insert.
        File[] saved = new File(StrageControl.getFotoDirPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertEquals(1, Shadows.shadowOf(main.getContentResolver()).getInsertStatements().size());
        clickDialogButton(share, R.id.social_media_ok_button);
        Intent intent = next();
        assertEquals(SocialMediaActivity.class.getName(), intent.getComponent().getClassName());
        // The share screen gets the saved file's path under the "image_path" extra.
        assertEquals(saved[0].getPath(), intent.getStringExtra("image_path"));
    }

    @Test
    public void saveWithoutStorageShowsTheMessage() throws Exception {
        // With storage reported as removed, saving shows the no-card message and never creates the
        // picture folder.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        click(R.id.foto_save);
        Dialog message = waitForDialog();
        assertEquals(main.getString(R.string.no_sdcard_exist_save),
                Shadows.shadowOf((android.app.AlertDialog) message).getMessage().toString());
        assertFalse(new File(StrageControl.getFotoDirPath()).exists());
    }

    @Test
    public void saveThatCantBeWrittenShowsTheFailure() throws Exception {
        // A plain file is created where the picture folder should be, so the folder can't be made.
        // The save then ends in the not-saved toast with no insert.
        File folder = new File(StrageControl.getFotoDirPath());
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        click(R.id.foto_save);
        waitFor(() -> main.getString(R.string.photo_not_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Shadows.shadowOf(main.getContentResolver()).getInsertStatements().size());
    }

    /**
     * The save shows a ProgressDialog first, so this waits until the latest dialog is something
     * else and is showing.
     */
    private Dialog waitForDialog() throws InterruptedException {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void effectButtonHandsThePictureToTheEffectScreen() throws Exception {
        click(R.id.effect_add);
        // The picture is handed over through static bitmaps set in the background before
        // EffectActivity starts.
        waitFor(() -> Util.effectBitmap != null);
        assertNotNull(Util.thumnailEffectBitmap);
        assertEquals(EffectActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void backKeyAndButtonsOpenTheirDialogsAndScreens() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog close = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.close_app_message), Shadows.shadowOf(close).getMessage().toString());
        // Gives the close path a bind count of 1 and one stamp, so the asserts can see that the
        // negative button clears the stamp list while finishing the activity.
        Util.bindCount = 1;
        Util.stampList.add(new jp.wellalor.popcam.ss.view.texture.GetStampData());
        assertTrue(close.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick());
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(0, Util.stampList.size());

        // The activity is already finishing, but Robolectric still delivers clicks, so the
        // remaining buttons can be checked on the same instance.
        click(R.id.go_help_button);
        assertEquals(HelpActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.stamp_sample);
        assertEquals(SampleStampActivity.class.getName(), next().getComponent().getClassName());
        click(R.id.main_view_back_button);
        android.app.AlertDialog startOver = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_rewrite_message), Shadows.shadowOf(startOver).getMessage().toString());
    }

    @Test
    public void modeSelectorOpensAndTheBackKeyClosesIt() {
        click(R.id.selector_button);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.selector_button).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.go_help_button).getVisibility());
        // While the selector is open, the back key is consumed (returns true) and only closes the
        // selector: the buttons come back and no close dialog shows.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.selector_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_help_button).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickingAModeClosesTheMenuAndShowsTheButtonsAgain() {
        click(R.id.selector_button);
        // The selector is held in a private field and read by reflection; selecting "video" must
        // close it without finishing the activity.
        CapturingModeSelector menu = ReflectionHelpers.getField(main, "mCapturingModeSelector");
        menu.select("video");
        assertFalse(menu.isOpened());
        assertEquals(View.VISIBLE, main.findViewById(R.id.selector_button).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_help_button).getVisibility());
        assertFalse(main.isFinishing());
    }
}
