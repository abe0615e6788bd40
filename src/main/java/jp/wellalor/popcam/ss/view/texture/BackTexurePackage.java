/*
 * Loads an image into an OpenGL ES texture and draws it as a screen-space rectangle with the
 * draw-texture extension. Either setTexture overload decodes a bitmap, fits it to 1024 pixels and
 * uploads it under a new texture name kept in textureNo. It also fills the crop rectangle and draw
 * size that draw uses. set, setScale and setScaleLine later change that size, and textureDlete
 * frees the texture name.
 */
package jp.wellalor.popcam.ss.view.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * 背景描写用
 */

public class BackTexurePackage {
	
	/**
	 * Window position given to glDrawTexfOES; both setTexture overloads reset it to the origin.
	 */
	float	pos_x;
	float	pos_y;
	float	pos_z;
	float	width;
	float	height;
	public int		textureNo;
	/**
	 * Crop rectangle in texels. texY at the last row with a negative height reads the rows in
	 * reverse, so the bitmap's top row lands at the top of a quad whose window origin is bottom
	 * left.
	 */
	int		texX;
	int		texY;
	int		texWidth;
	int		texHeight;
	
	/**
	 * Multiplies both width and height in draw.
	 */
	float scale = 1.0f;
	
	public void setTexture( GL10 gl, Resources res, int id ){
		
		InputStream is = res.openRawResource(id);
		
		Bitmap   bitmap = null;

		Bitmap resourceBit = null;
		try{
			resourceBit = BitmapFactory.decodeStream(is);
			
			//縦横比1:1対応
			float wScale = 1024f/resourceBit.getWidth();
			float hScale = 1024f/resourceBit.getHeight();
			
			Matrix m = new Matrix();
			// Width and height are scaled separately, so every source becomes 1024 by 1024. For
			// example, a 512 by 768 image gets factors 2 and about 1.333, which changes its aspect
			// ratio.
			m.postScale(wScale, hScale);
			bitmap = Bitmap.createBitmap( resourceBit,0,0,resourceBit.getWidth(),resourceBit.getHeight(),m,true);
		}
		finally{
			if(resourceBit != null){
				// Only the source bitmap is recycled; the scaled copy is still needed for the
				// upload below. A 1024 by 1024 source is not copied, so it is kept.
				if(resourceBit != bitmap){
					resourceBit.recycle();
				}
			}
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// These blend and texture-environment settings stay in effect in the GL context after this
		// call.
		gl.glEnable( GL10.GL_ALPHA_TEST );
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

		// プレーンなテクスチャを用意
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );

		int[] textureID = {1};
		gl.glGenTextures(1, textureID, 0 );
		textureNo = textureID[0];
		gl.glBindTexture( GL10.GL_TEXTURE_2D, textureNo );

		GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bitmap, 0 );

		// すみっこを補間しない
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// 拡大縮小時の補間方法
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );		

		texX = 0;
		texY = bitmap.getHeight();
		texWidth = bitmap.getWidth();
		texHeight = -bitmap.getHeight();
		
		pos_x = 0;
		pos_y = 0;
		pos_z = 0;
		
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		scale = 1.0f;
		
		// texImage2D has already copied the pixels into the GL texture, so the bitmap is no longer
		// needed.
		if(bitmap != null){
			bitmap.recycle();
		}
	}
	/**
	 * Keeps the decoded width and stretches the height to 1024 for the texture, but records the
	 * decoded height as the draw height. A 720 by 960 image gives a 720 by 1024 texture that draw
	 * shows at 720 by 960 before scaling.
	 */
	public void setTexture( GL10 gl,byte[] input){
		
		Bitmap   bitmap;
		byte[] is = input;

		int drawHeight;
		Bitmap resourceBit = null;
		try{
			resourceBit = BitmapFactory.decodeByteArray( is,0, is.length );
			
			//高さを1024に合わせる
			int width = resourceBit.getWidth();
			bitmap = Bitmap.createBitmap(width, 1024, Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(bitmap);
			
				//縦横比1:1対応
			float hScale = 1024f/resourceBit.getHeight();
			Matrix m = new Matrix();
			m.postScale(1.0f, hScale);
			can.drawBitmap(resourceBit, m , new Paint());
			
			drawHeight = resourceBit.getHeight();
		}
		finally{
			if(resourceBit != null){
				resourceBit.recycle();
			}
			System.gc(); 
		}
		gl.glEnable( GL10.GL_ALPHA_TEST );
		gl.glEnable( GL10.GL_BLEND );
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);

		// プレーンなテクスチャを用意
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE );

		int[] textureID = {1};
		gl.glGenTextures(1, textureID, 0 );
		textureNo = textureID[0];
		gl.glBindTexture( GL10.GL_TEXTURE_2D, textureNo );

		GLUtils.texImage2D( GL10.GL_TEXTURE_2D, 0, bitmap, 0 );

		// すみっこを補間しない
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// 拡大縮小時の補間方法
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );		

		texX = 0;
		texY = bitmap.getHeight();
		texWidth = bitmap.getWidth();
		texHeight = -bitmap.getHeight();
		
		pos_x = 0;
		pos_y = 0;
		pos_z = 0;
		
		width = bitmap.getWidth();
		height = drawHeight;
		if(bitmap != null){
			bitmap.recycle();
		}
		System.gc(); 
	}
	
	public void setLine(byte[] input){
	}
	public void draw( GL10 gl ){
		// 65536 is 1.0 in 16.16 fixed point, so under GL_MODULATE the texture colours pass through
		// unchanged.
		gl.glColor4x(65536,65536,65536,65536);
		// The crop applies to whatever texture is bound to GL_TEXTURE_2D, so the caller must bind
		// textureNo first. The casts need a GL object implementing GL11 and GL11Ext.
		int[] rect = {texX, texY, texWidth, texHeight};
		((GL11)gl).glTexParameteriv( GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, rect, 0 );
		((GL11Ext)gl).glDrawTexfOES( pos_x, pos_y, pos_z, width*scale, height*scale);
	}
	public void set( float x, float y ){
		width = x;
		height = y;
	}
	public void setScale(  float w, float h ){
		// Fits height to h but never shrinks. Height 800 with h 1600 gives 2.0, while h 600 gives
		// 0.75, which is raised to 1.0.
		scale = h/height;
		if(scale <= 1.0f){
			scale = 1.0f;
		}
	}
	
	/**
	 * Unlike setScale, this value is not clamped, so values below 1 shrink the drawing.
	 */
	public void setScaleLine(  float lineSclae ){
		scale = lineSclae;
	}
	
	public void textureDlete( GL10 gl ){
		int[] texId = { textureNo };
		gl.glDeleteTextures(1, texId, 0);
	}
}
