/*
 * Decodes a photo from bytes, pastes it at the top-left of a square transparent canvas, uploads
 * that canvas as an OpenGL ES texture and draws it on screen with the draw-texture extension.
 * setTexture must run first: it fills the texture name, crop rectangle, position and size that
 * draw reads on every frame. Dragging works by calling setMoveStartPoint once when a drag starts
 * and then move with each finger offset. touchJudge hit-tests against the rectangle stored by
 * setTocuh, and textureDlete frees the GL texture.
 */
package jp.wellalor.popcam.ss.view.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import jp.wellalor.popcam.ss.util.Util;

public class PhotoTexurePackage {

	private int textureNo;

	// テクスチャの書き込み範囲
	int texX, texY;
	int texWidth, texHeight;

	// 用紙上の描画位置
	float pos_x, pos_y, pos_z;

	float width, height;

	// テクスチャの描画位置
	int dispX, dispY;
	int dispEndX, dispEndY;

	// タッチ判定用
	int touchX, touchY, touchEndX, touchEndY;

	// 選択状態
	private int selectID = -1;


	// 移動量
	float move_x, move_y;
	// フリック時の移動flg
	private boolean moveFlg = true;

	// 回転量
	private float rotate = 0f;
	private float rotateArrow = -1;

	// 拡縮率
	private float scaleX = 1f;
	private float scaleY = 1f;

	// 選択時のテクスチャの色味用
	float gray[] = new float[] { 0.5f, 0.5f, 0.5f, 1.0f};

	/**
	 * 画像の読込
	 */
	public int setTexture(GL10 gl, byte[] in, int i, float rotate, float act_x, float act_y) {

		// The canvas is square, 1024 pixels on a side by default or 2048 when Util.bigSize is set;
		// any part of the photo beyond it is cut off.
		int imgsize = 1024;
		if (Util.bigSize) {
			imgsize = 2048;
		}

		Bitmap bitmap = null;
		Canvas canvas = null;

		bitmap = BitmapFactory.decodeByteArray(in,0,in.length);

		Bitmap canvasBmp = Bitmap.createBitmap(imgsize, imgsize,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(canvasBmp);
		// 用紙にそのまま貼り付ける
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint());

		// Only the decoded photo's height, cut at the canvas, is used as the crop; width stays the
		// full canvas size, so columns right of the photo draw from the transparent area of the canvas.
		tex2D(gl, i, canvasBmp, 0f, 0f, Math.min(bitmap.getHeight(), imgsize), act_x, act_y);
		if (bitmap != null) {
			bitmap.recycle();
		}
		if (canvasBmp != null) {
			canvasBmp.recycle();
		}
		return textureNo;
	}


	private void tex2D(GL10 gl, int i, Bitmap bmp,
			float crop_x, float crop_y, int crop_height,
			float act_x, float act_y) {


		// 上下反転して切り出す
		texX = 0;
		// A negative crop height flips the image vertically: for a 768-pixel-tall photo the crop
		// is {0, 768, canvas width, -768}, read from row 768 upward.
		texY = crop_height;
		texWidth = bmp.getWidth();
		texHeight = -1 * crop_height;

		pos_x = act_x;
		pos_y = act_y;
		pos_z = 0;

		width = bmp.getWidth();
		height = crop_height;

		move_x = 0f;
		move_y = 0f;
		moveFlg = true;

		// アルファブレンドを有効にする
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
		GL10.GL_MODULATE);

		int[] textures = new int[i+1];

		gl.glGenTextures(1, textures, 0);
		textureNo = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);


		// Clamping stops the edge texels from wrapping to the opposite side of the texture.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);

	}

	public void draw(GL10 gl) {
		// These are fixed-point values where 65536 equals 1.0, so the color is opaque white and
		// MODULATE leaves the texels unchanged.
		gl.glColor4x(65536, 65536, 65536, 65536);
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
		final int[] crop = { texX, texY, texWidth, texHeight };

		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

		((GL11Ext) gl).glDrawTexfOES(pos_x, pos_y, pos_z, width * scaleX,
				height * scaleY);
	}

	public void move(float new_x, float new_y) {
		// 指定した場所に移動
		pos_x = move_x + new_x;
		pos_y = move_y + new_y;
	}

	public void setMoveStartPoint() {
		// 移動開始場所を保持
		move_x = pos_x;
		move_y = pos_y;
	}

	public boolean touchJudge(float newx, float newy) {
		// 判定用x
		float disp_x = touchX;
		float disp_y = touchY;
		// touchEndX and touchEndY act as width and height, not as end points: with touchX 100 and
		// touchEndX 50, x passes from 100 to 150 inclusive.
		float disp_endx = disp_x + touchEndX;
		float disp_endy = disp_y + touchEndY;
		// x・yとも範囲内かを判定
		if (disp_endx >= newx && disp_x <= newx && disp_endy >= newy
				&& disp_y <= newy) {
			return true;
		}
		return false;
	}


	public void setdisplay(float x,float y, float endx, float endy) {
		// Casting to int cuts off the fraction, rounding toward zero.
		dispX = (int)x;
		dispY = (int)y;
		dispEndX = (int)endx;
		dispEndY = (int)endy;
	}

	public void setTocuh(float x,float y, float endx, float endy) {
		touchX = (int)x;
		touchY = (int)y;
		touchEndX = (int)endx;
		touchEndY = (int)endy;
	}

	public void textureDlete(GL10 gl) {
		// textureNo keeps its old value after the texture is deleted.
		int[] textures = { textureNo };
		gl.glDeleteTextures(1, textures, 0);

	}

	public int getDispX() {
		return dispX;
	}


	public int getDispY() {
		return dispY;
	}


	public int getDispEndX() {
		return dispEndX;
	}


	public int getDispEndY() {
		return dispEndY;
	}

	public int getTextureNo() {
		return textureNo;
	}


	public float getRotate() {
		return rotate;
	}


	public void setRotate(float rotate) {
		this.rotate = rotate;
	}


	public float getRotateArrow() {
		return rotateArrow;
	}


	public void setRotateArrow(float rotateArrow) {
		this.rotateArrow = rotateArrow;
	}


	public float getScaleX() {
		return scaleX;
	}


	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}


	public float getScaleY() {
		return scaleY;
	}


	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}


	public int getSelectID() {
		return selectID;
	}


	public void setSelectID(int selectID) {
		this.selectID = selectID;
	}


	public float getMove_x() {
		return move_x;
	}


	/**
	 * Overwrites the drag origin that move adds its offset to.
	 */
	public void setMove_x(float move_x) {
		this.move_x = move_x;
	}


	public float getMove_y() {
		return move_y;
	}


	public void setMove_y(float move_y) {
		this.move_y = move_y;
	}


	public float getWidth() {
		return width;
	}


	/**
	 * Changes the drawn size only; the crop rectangle stays as tex2D set it.
	 */
	public void setWidth(float width) {
		this.width = width;
	}


	public float getHeight() {
		return height;
	}


	public void setHeight(float height) {
		this.height = height;
	}


	public boolean isMoveFlg() {
		return moveFlg;
	}


	/**
	 * tex2D sets this flag back to true each time a texture is loaded.
	 */
	public void setMoveFlg(boolean moveFlg) {
		this.moveFlg = moveFlg;
	}



}
