/*
 * A translucent OpenGL surface that overlays stamp and photo textures and hands every editing,
 * hit-test and export call to one MyRenderer instance. Gestures move, scale and rotate a texture
 * by id, and the id passes through unchanged. Touch judging, texture loading, line setup and
 * canvas export return whatever the renderer produces. onPause pauses the GL thread and then the
 * renderer.
 */
package jp.wellalor.popcam.ss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.wellalor.popcam.ss.view.texture.GetPhotoData;

public class MyGLView extends GLSurfaceView{
    private MyRenderer myRenderer = null;
    
    public MyGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        
        // glSurfaceView が半透明であることを宣言
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        
        myRenderer = new MyRenderer(context);
        
        setRenderer(myRenderer);
    }
    
    public MyGLView(Context context) {
        super(context);
        // glSurfaceView が半透明であることを宣言
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        myRenderer = new MyRenderer(context);
        setRenderer(myRenderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    
    // 透視投影の設定
    public void onSurfaceChanged(GL10 gl, int w, int h){
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The aspect ratio is width over height, for example 1080 by 1920 gives 0.5625, with a
        // 45-degree vertical field and depth clipped to between 1 and 50.
        GLU.gluPerspective(gl, 45f, (float) w / (float) h, 1f, 50f);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config){
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
    }
    
    //アクティビティがポーズ状態の時の処理
    public void onPause(){
        // The base class pauses the rendering thread first, then the renderer gets its own pause.
        super.onPause();
        myRenderer.pause();
    }
    
    public void createDisplayFrame(int frame){
        myRenderer.createDisplayFrame(frame);
    }
    
    //テクスチャの移動
    public void move(float x, float y, int id){
       myRenderer.move(x, y, id);
    }
    
    //移動操作のスタートポイントを示す。
    public void setMoveStartPoint(int id){
        myRenderer.setMoveStartPoint(id);
    }
    
    //テクスチャの拡大、縮小
    public void scaleChange(float scaleX, float scaleY, int id, int type, float seekScale){
       myRenderer.scaleChange(scaleX, scaleY, id, type, seekScale);
    }
    
    //テクスチャの回転
    public void rotateChange(float rotate, float rotateArrow, int id, int seekRotate){
       myRenderer.rotateChange(rotate, rotateArrow, id, seekRotate);
    }
    
    public float getRotate(int id){
        return myRenderer.getRotate(id);
    }
    
    public float getScale(int id){
        return myRenderer.getScale(id);
    }
    
    //タッチ判定が乗っているか判定を行う
    public int touchJudge(float x, float y){
      return myRenderer.judge(x, y);
    }

    public int touchJudgePhoto(float x, float y){
      return myRenderer.judgePhoto(x, y);
    }

    public boolean touchJudgePhoto(int id){
        return myRenderer.judgePhoto(id);
    }

    //被写体用テクスチャ用関数
    public int setStampResource(int resourceID){
        return myRenderer.setStampTextureResource(resourceID);
    }

    //被写体用テクスチャ用関数
    public int setStampInputStream(InputStream in, String path){
        return myRenderer.setStampTextureInput(in, path);
    }
    
    //ライン切り替え用関数
    public void setLine(ArrayList <Rect> line, int height , int width){
        
         myRenderer.setLine(line, height, width);
       
    }

    public void setPhoto(GetPhotoData photo){
        // Unpacks the GetPhotoData fields into the renderer's argument list in the order the
        // renderer expects.
        myRenderer.setPhoto(photo.getBitByte(), photo.getSelect(), photo.getRotate(), photo.getScaleX(), photo.getPos_x(), photo.getPos_y(), photo.isMoveFlg());
    }

    //写真用テクスチャ用の描画処理
    public Bitmap createBitmap(){

        return myRenderer.createCanvasBitmap();
        
    }
    
    public void deleteTexture(int id){
        myRenderer.deleteTexture(id);
    }

    public void setPhotoMoveStop(boolean flg, int id){
        myRenderer.setMoveFlg(flg, id);
    }
    
    public boolean isPhotoMove(int id){
        return myRenderer.isMoveFlg(id);
    }
}
