/*
 * Shows a photo under its display matrix and, when toggled on, paints white rectangles from a
 * frame list over it. It can also render the same photo offscreen to PNG bytes. A BitmapData built
 * by setImageStream or setImageByte, or passed to setPhoto, holds the bitmap and matrix that both
 * onDraw and drawBitmap use. Only setImageByte loads the frame rectangles, so the frame getters
 * and a cropping drawBitmap depend on it having run first.
 */
package jp.wellalor.popcam.ss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jp.wellalor.popcam.ss.data.BitmapData;
import jp.wellalor.popcam.ss.util.Util;

public class PhotoAdjustmentView extends View {
    private boolean cuttingFrameFlg = false;
    private BitmapData photo = null;
    /**
     * Starts empty, so until setImageByte replaces it no frames are painted and the frame getters
     * throw IndexOutOfBoundsException.
     */
    private ArrayList<Rect> frameImageList = new ArrayList<Rect>();
    public PhotoAdjustmentView(Context context) {
        super(context);
        onSetAlpha(255);
    }
    public PhotoAdjustmentView(Context context,AttributeSet attrs) {
        super(context, attrs);
        onSetAlpha(255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
        if (photo != null && photo.getDisplayBitmap() != null) {
        	canvas.drawBitmap(photo.getDisplayBitmap(), photo.getDisplayMatrix(), new Paint());
        }
        if (cuttingFrameFlg) {
            Paint whiteColor = new Paint();
            whiteColor.setColor(Color.WHITE);
            for (Rect whiteFrame : frameImageList) {
                canvas.drawRect(whiteFrame, whiteColor);
            }
        }
    }
    
    /**
     * Toggles rather than sets, so two calls restore the earlier state.
     */
    public void setCuttingFrameFlg() {
        cuttingFrameFlg = !cuttingFrameFlg;
    }
    
    public void setImageStream(InputStream photoBitmap, int id){
        photo = new BitmapData();
        photo.setDisplayBitmap(BitmapFactory.decodeStream(photoBitmap));
        photo.setId(id);
    }
    public void setImageByte(byte[] photoBitmap, int id){
        photo = new BitmapData();
        photo.setDisplayBitmap(BitmapFactory.decodeByteArray(photoBitmap, 0 , photoBitmap.length));
        photo.setId(id);
        // The list is shared, not copied, so later changes to Util.frameImage also change what is
        // painted and cropped here.
        frameImageList = Util.frameImage;
    }

    public void reset(){
    	if(photo != null){
    		photo.reset();
    	}
    }
    public BitmapData getPhoto() {
        return photo;
    }
    public void setPhoto(BitmapData photo) {
        this.photo = photo;
    }

    public boolean isCuttingFrameFlg() {
        return cuttingFrameFlg;
    }

    /**
     * Top, bottom and left come from the first rectangle and right from the second, so these
     * getters need at least two frames.
     */
    public int getFrameTop(){
        return frameImageList.get(0).top;
    }
    public int getFrameBottom(){
        return frameImageList.get(0).bottom;
    }
    public int getFrameLeft(){
        return frameImageList.get(0).left;
    }
    public int getFrameRight(){
        return frameImageList.get(1).right;
    }
    
    /**
     * Draws the photo through its display matrix onto a width by height ARGB bitmap and returns it
     * as PNG bytes. With cuttingFlg set, the result is instead a width by width square cut from
     * that render. The photo must hold a display bitmap.
     */
    public byte[] drawBitmap(final int width, final int height, final boolean cuttingFlg){
        // ByteArrayOutputStreamオブジェクトを生成する
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap baseBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap croppedBitmap = null;

        Paint p = new Paint();
        Canvas can = new Canvas(baseBitmap);
        can.drawBitmap(photo.getDisplayBitmap(), photo.getDisplayMatrix(), p);

        if(cuttingFlg){
            // The crop runs from the left of frame 0 to the left of frame 2, and from the bottom
            // of frame 1 to the bottom of frame 0, so three frames are needed. For example, l 0, r
            // 720, t 200 and b 920 give a 720 by 720 region, copied 1:1 when width is 720.
            int l = frameImageList.get(0).left;
            int r = frameImageList.get(2).left;
            int t = frameImageList.get(1).bottom;
            int b = frameImageList.get(0).bottom;
            Rect c = new Rect(l, t, r, b);

            // The region is stretched to fill this square, so a region that is not square is
            // distorted.
            croppedBitmap = Bitmap.createBitmap(width,width , Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);
            int w = croppedBitmap.getWidth();
            int h = croppedBitmap.getHeight();
            Rect rects = new Rect(0,0,w,h);
            canvas.drawBitmap(baseBitmap, c, rects, null);

            baseBitmap.recycle();
            // Nulling the reference keeps the check below from recycling the full render a second
            // time.
            baseBitmap = null;

            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }else{
            // ストリームにBitmapを出力する
            baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }

        // ストリームからbyte配列を取得する
        byte[] bytes = os.toByteArray();

        // The bitmaps are released only after their PNG data has been copied out of the stream.
        if(baseBitmap != null){
            baseBitmap.recycle();
        }
        if(croppedBitmap != null){
            croppedBitmap.recycle();
        }

        // ByteArrayStreamは実際は何もリソース解放が必要ないが
        // 一応処理としては閉じておく.
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc(); 

        return bytes;
    }
}
