/*
 * Follows a picture from the main screen through the trim screen (PhotoAdjustmentActivity) and the
 * camera or gallery, then back into the main frame. Robolectric does not launch activities that
 * are started, so each screen is built by hand from the intent the previous one started, and
 * results go back with receiveResult. Further tests cover the trim screen's drag, pinch, cut and
 * retake handling and the cancel path from the camera. Util's static state is reset before and
 * after each test, since getPhotoByteData carries the trimmed picture from one screen to the next.
 */
package jp.wellalor.popcam.ss;

import static jp.wellalor.popcam.ss.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import jp.wellalor.popcam.ss.data.BitmapData;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;
import jp.wellalor.popcam.ss.view.PhotoAdjustmentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * JPEG so the file can carry EXIF orientation, which ExifInterface writes only into JPEG data.
     */
    static byte[] jpeg(int width, int height, int color) {
        return MainScreenTest.picture(width, height, color, Bitmap.CompressFormat.JPEG);
    }

    @Before
    public void storage() {
        Util.reset();
        StrageControl.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void clear() {
        Util.reset();
        // Also set to null here so a trimmed picture from one test can't be read by the next.
        Util.getPhotoByteData = null;
    }

    /**
     * Takes the next started intent off the queue and checks where it points, returning it so the
     * caller can build that activity.
     */
    private static Intent started(Activity activity, Class<?> expected) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The main screen's button opens the trim screen, which asks for a picture at once. */
    private ActivityController<PhotoAdjustmentActivity> trimFromMain(BaseComicFotoMainActivity main, int button) {
        assertTrue(main.findViewById(button).performClick());
        // Built from the exact intent the main screen started, so its extras, such as which source
        // to use, reach the trim screen.
        ActivityController<PhotoAdjustmentActivity> trim = Robolectric.buildActivity(PhotoAdjustmentActivity.class,
                started(main, PhotoAdjustmentActivity.class)).setup().windowFocusChanged(true);
        return trim;
    }

    /**
     * The decide button finishes the trim screen. The main screen is then cycled through pause,
     * resume and focus so it reads the result, and it must show one entry with the camera button
     * gone.
     */
    private static void backToMain(ActivityController<BaseComicFotoMainActivity> main, PhotoAdjustmentActivity trim) throws Exception {
        assertTrue(trim.findViewById(R.id.photo_use_decide).performClick());
        waitFor(() -> trim.isFinishing());
        main.pause().resume().windowFocusChanged(true);
        waitFor(() -> Util.bytelist.size() == 1);
        assertEquals(View.GONE, main.get().findViewById(R.id.camera_start1).getVisibility());
    }

    @Test
    public void cameraPictureGoesThroughTheTrimScreenIntoTheMainFrame() throws Exception {
        ActivityController<BaseComicFotoMainActivity> main = Robolectric.buildActivity(BaseComicFotoMainActivity.class).setup();
        ActivityController<PhotoAdjustmentActivity> trim = trimFromMain(main.get(), R.id.camera_start1);
        ShadowActivity.IntentForResult forCamera = Shadows.shadowOf(trim.get()).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), forCamera.intent.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, forCamera.intent).setup().get();
        // The shutter saves under DCIM/MyCamera, returns the file name in "fileName" and records a
        // media insert whose orientation column is 90.
        assertTrue(camera.findViewById(R.id.camera_shutter).performClick());
        waitFor(() -> camera.isFinishing());
        Intent result = Shadows.shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
        File picture = new File(Environment.getExternalStorageDirectory() + "/DCIM/MyCamera/" + result.getStringExtra("fileName"));
        assertTrue(picture.length() > 0);
        assertEquals(Integer.valueOf(90), Shadows.shadowOf(camera.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsInteger(android.provider.MediaStore.Images.ImageColumns.ORIENTATION));

        // Hands the camera's result back to the trim screen, which must load it as the photo being
        // edited.
        Shadows.shadowOf(trim.get()).receiveResult(forCamera.intent, Activity.RESULT_OK, result);
        assertNotNull(((PhotoAdjustmentView) trim.get().findViewById(R.id.photo_edit_view)).getPhoto());
        backToMain(main, trim.get());
    }

    @Test
    public void galleryPictureIsTurnedByItsExifAndGoesIntoTheMainFrame() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(300, 200, Color.GREEN));
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The stored picture is 300 by 200 and tagged as rotated 90 degrees. The displayed bitmap
        // must come out taller than wide, showing the trim screen applied the tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        ActivityController<BaseComicFotoMainActivity> main = Robolectric.buildActivity(BaseComicFotoMainActivity.class).setup();
        ActivityController<PhotoAdjustmentActivity> trim = trimFromMain(main.get(), R.id.gallary_start1);
        ShadowActivity.IntentForResult forGallery = Shadows.shadowOf(trim.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, forGallery.intent.getAction());

        Shadows.shadowOf(trim.get()).receiveResult(forGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Bitmap shown = ((PhotoAdjustmentView) trim.get().findViewById(R.id.photo_edit_view)).getPhoto().getDisplayBitmap();
        assertTrue(shown.getHeight() > shown.getWidth());
        backToMain(main, trim.get());
    }

    /**
     * Two pointers at y 200, placed symmetrically about x 160 and gap apart. For example, a gap of
     * 100 puts them at x 110 and 210. The trailing arguments are meta state 0, button state 0,
     * precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
     */
    private static MotionEvent pinch(int action, float gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -gap : gap) / 2;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns the photo's display matrix in Matrix order, where index 4 is the y scale and index 5
     * the y translation.
     */
    private static float[] matrix(PhotoAdjustmentActivity trim) {
        float[] values = new float[9];
        ((PhotoAdjustmentView) trim.findViewById(R.id.photo_edit_view)).getPhoto().getDisplayMatrix().getValues(values);
        return values;
    }

    @Test
    public void trimScreenFramesMovesScalesRetakesAndCloses() throws Exception {
        // Judge 1 with the main-page flag makes the trim screen ask the gallery, as the
        // ACTION_GET_CONTENT check after the retake shows.
        Intent fromMain = new Intent().putExtra(Util.GET_PHOTO_JUDGE, 1).putExtra(Util.INTENT_KEY_MAIN_PAGE_INTENT, true);
        ActivityController<PhotoAdjustmentActivity> controller = Robolectric.buildActivity(PhotoAdjustmentActivity.class,
                fromMain.setClass(RuntimeEnvironment.getApplication(), PhotoAdjustmentActivity.class)).setup().windowFocusChanged(true);
        PhotoAdjustmentActivity trim = controller.get();
        File file = new File(trim.getCacheDir(), "wide.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(400, 200, Color.RED));
        }
        ShadowActivity.IntentForResult forGallery = Shadows.shadowOf(trim).getNextStartedActivityForResult();
        Shadows.shadowOf(trim).receiveResult(forGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        View cut = trim.findViewById(R.id.photo_view_cutting);
        assertTrue(cut.performClick());
        // Turning cutting on swaps the button to its "on" drawable and sets the view's
        // cutting-frame flag.
        assertEquals(R.drawable.trim_cut_on_button, Shadows.shadowOf(cut.getBackground()).getCreatedFromResId());
        assertTrue(((PhotoAdjustmentView) trim.findViewById(R.id.photo_edit_view)).isCuttingFrameFlg());

        float[] before = matrix(trim);
        long now = SystemClock.uptimeMillis();
        trim.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        trim.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 130, 0));
        // A 30 px downward drag must shift the y translation by the same 30 px.
        assertEquals(before[5] + 30, matrix(trim)[5], 0.01f);
        trim.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 130, 0));

        // Second finger goes down as pointer index 1, shifted into the action's pointer-index
        // bits.
        trim.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        trim.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 150));
        // Widening the gap from 100 to 150 is expected to raise the scale by exactly 5%, not by
        // the 1.5 gap ratio.
        assertEquals(before[4] * 1.05f, matrix(trim)[4], 0.001f);
        for (int i = 0; i < 40; i++) {
            trim.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 50));
        }
        // After forty narrowing moves, the assert expects the scale to rest in [0.95, 1) rather
        // than keep shrinking.
        float smallest = matrix(trim)[4];
        assertTrue(smallest >= 0.95f && smallest < 1f);
        trim.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));

        assertTrue(trim.findViewById(R.id.photo_use_decide).performClick());
        waitFor(() -> trim.isFinishing());
        Bitmap framed = BitmapFactory.decodeByteArray(Util.getPhotoByteData, 0, Util.getPhotoByteData.length);
        // Deciding with cutting on gives frame size 0 and a square picture.
        assertEquals(0, Util.frameSize);
        assertEquals(framed.getWidth(), framed.getHeight());

        assertTrue(trim.findViewById(R.id.retake).performClick());
        // Retake clears the stored picture and asks the gallery again; the same file is then
        // delivered once more.
        assertNull(Util.getPhotoByteData);
        assertEquals(Intent.ACTION_GET_CONTENT, Shadows.shadowOf(trim).getNextStartedActivityForResult().intent.getAction());
        Shadows.shadowOf(trim).receiveResult(forGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(cut.performClick());
        assertEquals(R.drawable.trim_cut_button, Shadows.shadowOf(cut.getBackground()).getCreatedFromResId());
        // Kept by reference so the wait below ends when the decide step stores a new array,
        // whatever its contents.
        byte[] shown = Util.getPhotoByteData;
        assertTrue(trim.findViewById(R.id.photo_use_decide).performClick());
        waitFor(() -> Util.getPhotoByteData != shown);
        // With cutting off, frame size is 1 and the picture matches the edit view's full width and
        // height.
        assertEquals(1, Util.frameSize);
        Bitmap whole = BitmapFactory.decodeByteArray(Util.getPhotoByteData, 0, Util.getPhotoByteData.length);
        View view = trim.findViewById(R.id.photo_edit_view);
        assertEquals(view.getWidth(), whole.getWidth());
        assertEquals(view.getHeight(), whole.getHeight());
    }

    @Test
    public void leavingTheCameraCancelsAndClosesTheTrimScreen() {
        // Judge 0 with the main-page flag false sends the trim screen straight to the camera.
        Intent fromSelector = new Intent(RuntimeEnvironment.getApplication(), PhotoAdjustmentActivity.class)
                .putExtra(Util.GET_PHOTO_JUDGE, 0).putExtra(Util.INTENT_KEY_MAIN_PAGE_INTENT, false);
        PhotoAdjustmentActivity trim = Robolectric.buildActivity(PhotoAdjustmentActivity.class, fromSelector).setup().windowFocusChanged(true).get();
        ShadowActivity.IntentForResult forCamera = Shadows.shadowOf(trim).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, forCamera.intent).setup().get();
        assertTrue(camera.findViewById(R.id.back_view).performClick());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(camera).getResultCode());
        // Leaving the camera through its back view returns RESULT_CANCELED and sets the static
        // deleteActivityFlg. The cancelled result then makes the trim screen finish too.
        assertTrue(Util.deleteActivityFlg);

        Shadows.shadowOf(trim).receiveResult(forCamera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(trim.isFinishing());
    }
}
