/*
 * Draws one BitmapData with its own display matrix as a plain View. The bitmap is decoded from a
 * stream or handed in through setPhoto.
 */
package jp.wellalor.popcam.ss.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import jp.wellalor.popcam.ss.data.BitmapData;

public class ExtraImageView extends View {
    private Context con;
    
    private BitmapData photo = null;
    
    public ExtraImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        onSetAlpha(0xFF);
    }
    
    public ExtraImageView(Context context) {
        super(context);
        con = context;
        onSetAlpha(0xFF);
    }
    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(photo != null && photo.getDisplayBitmap() != null){
            canvas.drawBitmap(photo.getDisplayBitmap(), photo.getDisplayMatrix(), null);
        }
    }
    
    public void setImageStream(InputStream ins, int id){
        photo = new BitmapData();
        // decodeStream yields null for undecodable data, which onDraw's check tolerates; nothing
        // requests a redraw here.
        photo.setDisplayBitmap(BitmapFactory.decodeStream(ins));
        photo.setId(id);
    }
    
    public void reset(){
        if( photo != null){
            photo.reset();
        }
    }
    
    public BitmapData getPhoto(){
        return photo;
    }
    
    public void setPhoto(BitmapData photo){
        this.photo = photo;
    }
    
    public int getPhotoHeight(){
        // Requires a photo with a decoded bitmap, or this throws.
        return photo.getDisplayBitmap().getHeight();
    }
}
