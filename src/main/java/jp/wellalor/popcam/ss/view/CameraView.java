/*
 * Shows a live hardware-camera preview on a SurfaceView and saves one JPEG per shutter press. The
 * surface callbacks control the camera's lifetime: it is opened when the surface is created, its
 * preview is restarted when the surface changes, and it is released when the surface is destroyed.
 * cameraShutter optionally autofocuses and then calls takePicture. The JPEG callback stores the
 * bytes and runs savePicture directly, which reads the directory, file name and orientation flag
 * set earlier through setFilePath and setOrientFlg.
 */
package jp.wellalor.popcam.ss.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback{
    /**
     * Null until surfaceCreated opens it and again after surfaceDestroyed releases it;
     * cameraShutter and the surface callbacks check it first.
     */
    private Camera myCamera;
    private Context context = null;
    /**
     * Cleared when a capture starts; within this class only savePicture's failure paths set it
     * back to true.
     */
    private boolean shutterReady = true;
    private String path = "";
    private String fileName = "";
    
    private byte[] photoByte = null;
    private int degree = 0;
    /**
     * 0 until the first picture callback finishes, then the latest savePicture result.
     */
    private int saveResult = 0;
    private boolean orientFlg = false;

    public CameraView(Context context) {
        super(context);

        this.context = context;

        SurfaceHolder mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        SurfaceHolder mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        
        // surfaceCreated only attaches the display, so the first preview starts here, and each
        // later surface change restarts it with the current parameters written back unchanged.
        if( myCamera != null ){
            myCamera.stopPreview();

            Camera.Parameters parameters = myCamera.getParameters();
            myCamera.setParameters(parameters);
            myCamera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        myCamera = Camera.open();
        try {
            myCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if( myCamera != null ){
            // The preview callback is cleared before stopping and releasing, and nulling the field
            // turns later shutter and surface-change calls into no-ops.
            myCamera.setPreviewCallback(null);
            myCamera.stopPreview();
            myCamera.release();
            myCamera = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * With focus true, the picture is taken inside the autofocus callback whether or not focusing
     * succeeded; if autoFocus throws, it is taken right away unfocused.
     */
    public void cameraShutter(boolean focus) {
        if (myCamera != null && shutterReady){
            shutterReady = false;
            if (focus){
                try{
                    myCamera.autoFocus(new Camera.AutoFocusCallback(){
                            @Override
                                public void onAutoFocus(boolean success, Camera camera){
                                if (success){
                                    try{
                                        camera.autoFocus(null);
                                    }catch(Exception e){
                                    }
                                }
                                myCamera.takePicture(mShutterListener, null, mPictureListener);
                            }
                        });
                }catch(Exception e){
                    myCamera.takePicture(mShutterListener, null, mPictureListener);
                }
            }else{
                myCamera.takePicture(mShutterListener, null, mPictureListener);
            }
        }
    }
    
    public int isImageSaveComplete(){
        return saveResult;
    }

    // Returns 1 when the image is saved and registered; on failure the shutter is re-enabled and -1 is returned
    public int savePicture(){
        if (photoByte != null){
            File imageDir = new File(path);
            // File.mkdir creates only the last directory level, and its result is not checked.
            if (!imageDir.exists()){
                imageDir.mkdir();
            }
            String imgName = fileName;
            // Each save starts unrotated, so a landscape shot after a portrait one is not tagged.
            degree = 0;
            if(isPortrait()){
                degree = 90;
            }
            try {
                // For example, path "Pictures/Pop" and fileName "a.jpg" give "Pictures/Pop/a.jpg",
                // overwriting any file there.
                File outFile = new File(path + "/" + imgName);
                FileOutputStream fOut = new FileOutputStream(outFile);
                try {
                    fOut.write(photoByte);
                } finally {
                    fOut.close();
                }
                
                // EXIF is edited after the stream is closed because ExifInterface rewrites the
                // file itself; an EXIF failure sets degree to -1 but the MediaStore insert still
                // runs.
                try{
                    ExifInterface exifInterface = new ExifInterface(path + "/" + imgName);
                    if(degree != 0){
                        exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                        exifInterface.saveAttributes();
                    }
                }catch(IOException e){
                    degree = -1;
                    e.printStackTrace();
                }
                
                ContentValues values = new ContentValues();
                ContentResolver contentResolver = context.getContentResolver();
                
                values.put(MediaStore.Images.Media.TITLE, imgName);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                
                values.put(MediaStore.Images.Media.DATA, path + "/" + imgName);
                // The MediaStore orientation is in degrees: 90 for a portrait shot, else 0.
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, isPortrait() ? 90 : 0);
                try{
                    contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    return 1;
                }catch(Exception e){
                    Toast.makeText(context,"再起動後に画像が認識されます。", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }catch(Exception e){
                Toast.makeText(context,"ファイルの保存中にエラーが発生しました。", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else{
            Toast.makeText(context,"データが取得できませんでした。", Toast.LENGTH_SHORT).show();
        }
        shutterReady = true;
        
        return -1;
    }
    
    public void setFilePath(String filePath, String fileName){
        this.path = filePath;
        this.fileName = fileName;
    }
    
    public void setOrientFlg(boolean flg){
        orientFlg = flg;
    }
    
    public boolean isPortrait(){
        return orientFlg;
    }
    
    private Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {
        public void onShutter(){
        }
    };
    
    /**
     * The third takePicture argument is the JPEG callback, so data holds compressed JPEG bytes,
     * matching the image/jpeg type that savePicture records.
     */
    private Camera.PictureCallback mPictureListener = new Camera.PictureCallback(){
        public void onPictureTaken(byte[] data, Camera camera){
            photoByte = data;
            saveResult = savePicture();
        }
    };
}
