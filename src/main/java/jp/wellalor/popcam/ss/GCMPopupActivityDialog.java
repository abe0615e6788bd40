/*
 * Shows a pushed message as a dialog-style screen. It reads a transition branch and the message
 * text from the launching intent's extras, and draws a base image stretched to the screen width as
 * the background. It then wires two buttons: OK opens either a store page or the opening screen
 * and closes this one, and close only finishes.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wellalor.popcam.ss.util.Util;

public class GCMPopupActivityDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_popup_dialog);

        // getInt yields 0 when the extra is absent or not stored as an int. The value is final so
        // the OK listener can switch on it later.
        final int transitionBranch = getIntent().getExtras().getInt("intent_key_gcm_transition_branch");
        final String gcmMessage = getIntent().getExtras().getString("intent_key_gcm_message");
        // Stays null if decoding or scaling below throws, so the image view then gets no
        // background.
        Drawable background = null;

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.popcam_gcm_base, options);
        try {
            
            Bitmap image_pre = BitmapFactory.decodeResource(getResources(), R.drawable.popcam_gcm_base);
            // Width fills the screen and height is scaled by (screen width − 100) / image width,
            // so the aspect ratio is not kept. A 1080-px screen and a 540-px image give 2.0 across
            // and 980/540 ≈ 1.81 down.
            float wScale = (float) screenWidth / image_pre.getWidth();
            float hScale = (float) (screenWidth-100) / image_pre.getWidth();

            Matrix matrix = new Matrix();
            matrix.setScale(wScale, hScale);
            Bitmap backGround = Bitmap.createBitmap
                    (image_pre, 0, 0, image_pre.getWidth(), image_pre.getHeight(), matrix, false);
            
            background = new BitmapDrawable(getResources(), backGround);

            // wScale and hScale always differ by 100/width, so the matrix is never identity and
            // createBitmap returned a new bitmap. The source can therefore be recycled without
            // touching the drawable.
            image_pre.recycle();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        ((ImageView) findViewById(R.id.popup_back_image)).setBackground(background);
        ((TextView) findViewById(R.id.popup_message)).setText(gcmMessage);
        ((Button) findViewById(R.id.popup_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only TRANSITION_GOOGLE_PLAY leaves the app for the store URL.
                // TRANSITION_TOP_PAGE and every other value go to OpenningActivity.
                switch (transitionBranch) {
                case Util.TRANSITION_GOOGLE_PLAY:
                    Uri uri = Uri.parse(Util.URL_GOOGLE_PLAY_APP);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    break;
                case Util.TRANSITION_TOP_PAGE:
                default:
                    intent = new Intent(getApplicationContext(), OpenningActivity.class);
                    break;
                }
                startActivity(intent);
                // Finishing after startActivity keeps the popup out of the back stack whichever
                // target was opened.
                finish();
            }
        });

        ((Button) findViewById(R.id.popup_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }
    
}
