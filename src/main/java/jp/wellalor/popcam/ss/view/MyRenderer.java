/*
 * Renders a photo collage in a GLSurfaceView, drawing back to front a background texture, photo
 * textures placed in their own viewports, a frame-line overlay, and stamp textures on top.
 * onSurfaceCreated rebuilds every texture from the shared Util records (bytelist, stampList,
 * lineByte), so those records, not the lists here, are what carry the layout from one surface to
 * the next. Edit methods find a texture by its texture number, checking stamps before photos, and
 * copy each change into the matching Util record so the next rebuild restores it. judge and
 * judgePhoto turn a touch into that texture number, with 0 meaning no hit. Methods outside the GL
 * callbacks use the GL object saved by those callbacks, so they depend on the surface having been
 * created.
 */
package jp.wellalor.popcam.ss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.wellalor.popcam.ss.R;
import jp.wellalor.popcam.ss.util.Util;
import jp.wellalor.popcam.ss.view.texture.BackTexurePackage;
import jp.wellalor.popcam.ss.view.texture.BitmapTexurePackage;
import jp.wellalor.popcam.ss.view.texture.GetPhotoData;
import jp.wellalor.popcam.ss.view.texture.GetStampData;
import jp.wellalor.popcam.ss.view.texture.PhotoTexurePackage;

public class MyRenderer implements GLSurfaceView.Renderer{

	/**
	 * Stamp textures in draw order; later entries are drawn over earlier ones, which is why judge
	 * scans this list from the end.
	 */
	private ArrayList<BitmapTexurePackage>textureList;
	/**
	 * Photo textures, each drawn inside its own viewport rectangle.
	 */
	private ArrayList<PhotoTexurePackage> photoList;
	private BackTexurePackage textureBack;
	/**
	 * Frame-line overlay; setLine replaces this object, and onSurfaceCreated reloads it from
	 * Util.lineByte.
	 */
	private BackTexurePackage LineBack;
	private Context context;

	public MyRenderer(Context context) {
		textureList = new ArrayList<BitmapTexurePackage>();
		photoList = new ArrayList<PhotoTexurePackage>();
		textureBack = new BackTexurePackage();
		LineBack = new BackTexurePackage();
		this.context = context;
	}

	/**
	 * Saved by onSurfaceCreated and onSurfaceChanged for use by methods called outside the GL
	 * callbacks; null until one of those callbacks has run.
	 */
	private GL10 gl;

	/**
	 * The alpha test discards fragments with alpha of 0.1 or less, so nearly transparent texels of
	 * one layer do not cover the layers below.
	 */
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL10.GL_GREATER, 0.1f);

		gl.glViewport(0, 0, width, height);

		// The background is skipped while Util.noDrawable is set, leaving the transparent clear
		// colour behind the photos.
		if(!Util.noDrawable){	
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureBack.textureNo);
			textureBack.draw(gl);
		}

		for(PhotoTexurePackage texture: photoList){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureNo());
			// glViewport takes x, y, width and height, so the two end values are used as the
			// viewport's size and the photo is mapped into that rectangle.
			gl.glViewport(texture.getDispX(), texture.getDispY(), texture.getDispEndX(), texture.getDispEndY());
			texture.draw(gl);
		}

		// Resets the viewport, which the photo loop left at the last photo's rectangle, so the
		// overlay covers the whole view.
		gl.glViewport(0, 0, width, height);
		if(LineBack != null){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, LineBack.textureNo);
			LineBack.draw(gl);
		}


		gl.glViewport(0, 0, width, height);

		//画像が格納されている順にTextureを読み込み描く
		for(BitmapTexurePackage texture: textureList){
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureNo());
			texture.draw(gl);
		}
	}

	/**
	 * Surface size, 0 until onSurfaceChanged runs; onDrawFrame and createCanvasBitmap read it.
	 */
	int width = 0;
	int height = 0;

	/**
	 * Copies the size into Util so createDisplayFrame can build display areas from it, then sets a
	 * 50 degree perspective with the camera at z = 3 looking at the origin.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		this.gl = gl;
		Util.GLViewHeight = height;
		Util.GLViewWidth = width;
		textureBack.setScale(width, height);
		//Viewport(画面表示領域)全体を描画領域として指定
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 50.0f, (float) width / (float) height, 0.01f, 100.0f);

		GLU.gluLookAt(gl, 0, 0, 3, 0, 0, 0, 0, 1, 0);
	}


	/**
	 * Clears to fully transparent black and enables standard source-alpha blending before
	 * rebuilding all textures.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		//背景を透明で初期化
		gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_ALPHA_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Both lists are emptied so that rebuilding from the Util records does not add entries
		// twice.
		photoList.clear();
		textureList.clear();
		System.gc();
		this.gl = gl;

		if(textureBack != null){
			textureBack.setTexture(gl, context.getResources(), R.drawable.main_bg);
			Util.bindCount++;
		}
		System.gc();

		// setPhoto writes the new texture number into every record with the same select, so
		// getTextureId here already returns the new number; after the loop controllId holds the
		// last record's number.
		for(GetPhotoData get: Util.bytelist){
			setPhoto(gl, get.getBitByte(), get.getSelect(), get.getRotate(),
					get.getScaleX(), get.getPos_x(), get.getPos_y(), get.isMoveFlg());
			Util.controllId = get.getTextureId();
		}
		// Restores the move flag on the photo that was being controlled, when Util.nowControll is
		// set.
		for(PhotoTexurePackage p: photoList){
			if(p.getTextureNo() == Util.controllId && Util.nowControll){
				p.setMoveFlg(true);
			}
		}
		// The overlay is rebuilt from the stored PNG bytes with the same 2f line scale that
		// setLine applies after halving the bitmap.
		if(Util.lineByte != null){
			LineBack.setTexture(gl, Util.lineByte);
			LineBack.setScaleLine(2f);
			System.gc();
		}
		for(GetStampData s: Util.stampList){
			 BitmapTexurePackage b = new BitmapTexurePackage();
			 GetStampData ss = new GetStampData();
			 // A resource of 0 marks a stamp loaded from a file path; if that file is missing the
			 // error is printed and ss stays a new GetStampData, whose texture id is then copied.
			 if(s.getResource() != 0){
				 ss = b.setTexture(gl, context.getResources(), s.getResource(), s.getSelect());
			 }else{
				 try {
					ss = b.setTextureInput(gl, new FileInputStream(new File(s.getPath())), s.getSelect());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			 }
			// The record takes the new texture number so that later lookups by id, such as
			// deleteTexture, find it.
			s.setTextureId(ss.getTextureId());
			b.setPosition(s.getPos_x(), s.getPos_y());
			b.setTexturePosition(s.getTex_pos_x(), s.getTex_pos_y());
			b.setScaleX(s.getScaleX());
			b.setScaleY(s.getScaleY());
			b.setSeekScaleSize(s.getSeekScale());
			b.setRotate(s.getRotate());
			b.setRotateArrow(s.getRotateArrow());
			b.setSeekRotate(s.getSeekRotate());
			// Taken after the position is restored, so the next drag starts from the saved
			// position.
			b.setMoveStartPoint();

			textureList.add(b);
			System.gc();
		}
	}

	/**
	 * タッチした座標を送り画像を移動する
	 * @param x
	 * @param y
	 * @param Id
	 */
	public void move(float x, float y, int Id){
		// No early exit: every stamp and every photo with this number is moved.
		for(BitmapTexurePackage t: textureList){
			if(t.getTextureNo() == Id){
				t.move(x, y);
			}
		}
		for(PhotoTexurePackage p: photoList){
			if(p.getTextureNo() == Id){
				p.move(x, y);
			}
		}
	}

	/**
	 * タッチ開始点を設定する
	 * @param Id
	 */
	public void setMoveStartPoint(int Id){
		// Commits a finished drag by copying the texture's current position into its record;
		// stamps also store the texture offset, photos only the position. Stamps are checked first
		// and the method stops at the first matching stamp.
		for(BitmapTexurePackage t: textureList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
				t.setMoveStartPoint();
				for(GetStampData s: Util.stampList){
					if(s.getTextureId() == Id){
						s.setPos_x(t.getMove_x());
						s.setPos_y(t.getMove_y());
						s.setTex_pos_x(t.getTex_move_x());
						s.setTex_pos_y(t.getTex_move_y());
					}
				}
				return;
			}
		}
		for(PhotoTexurePackage p: photoList){
			if(p.getTextureNo() != Id){
				continue;
			}else{
				p.setMoveStartPoint();
				for(GetPhotoData s: Util.bytelist){
					if(s.getTextureId() == Id){
						s.setPos_x(p.getMove_x());
						s.setPos_y(p.getMove_y());
					}
				}
				break;
			}
		}
	}

	/**
	 * イメージのスケールを変更する
	 * @param x
	 * @param y
	 * @param Id
	 */
	public void scaleChange(float x, float y, int Id, int Type, float per){
		// For stamps x, y and per are stored as given; for photos x and y are ignored and only the
		// sign of Type matters.
		for(BitmapTexurePackage t: textureList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
					t.setScaleX(x);
					t.setScaleY(y);
					t.setSeekScaleSize(per);
				for(GetStampData s: Util.stampList){
					if(s.getTextureId() == Id){
						s.setScaleX(x);
						s.setScaleY(y);
						s.setSeekScale(per);
					}
				}
				return;
			}
		}

		//写真の拡大縮小タッチに対する処理
		for(PhotoTexurePackage p: photoList){
			if(p.getTextureNo() != Id){
				continue;
			}else{
				// Steps the photo scale by 0.02. Shrinking is refused once the result is not above
				// 0.4, so 0.41 minus 0.02 gives 0.39 and is dropped, while growing applies at any
				// result except exactly 0.4.
				float scaleTmp = p.getScaleX();

				if(Type >= 0){
					scaleTmp = scaleTmp+0.02f;
				}else{
					scaleTmp = scaleTmp-0.02f;
				}

				if(scaleTmp > 0.4f){
					p.setScaleX(scaleTmp);
					p.setScaleY(scaleTmp);
				}else if((Type >= 0) && (scaleTmp < 0.4f)){
					p.setScaleX(scaleTmp);
					p.setScaleY(scaleTmp);
				}

				// Applies the same rule to the record, so the record and the texture keep the same
				// scale.
				for(GetPhotoData s: Util.bytelist){
					if(s.getTextureId() == Id){				
						if(scaleTmp > 0.4f){
							s.setScaleX(scaleTmp);
							s.setScaleY(scaleTmp);
						}else if((Type >= 0) && (scaleTmp < 0.4f)){
							s.setScaleX(scaleTmp);
							s.setScaleY(scaleTmp);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 回転時の処理
	 * @param neg
	 * @param scale
	 * @param Id
	 * @param per
	 */
	public void rotateChange(float neg, float scale, int Id, int per){
		// Stamps store the angle, arrow value and slider value; photos store angle and arrow, and
		// their records keep only the angle.
		for(BitmapTexurePackage t: textureList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
				t.setRotate(neg);
				t.setRotateArrow(scale);
				t.setSeekRotate(per);
				for(GetStampData s: Util.stampList){
					if(s.getTextureId() == Id){
						s.setRotate(neg);
						s.setSeekRotate(per);
						s.setRotateArrow(scale);
					}
				}
				return;
			}
		}

		//写真が対象の場合
		for(PhotoTexurePackage p: photoList){
			if(p.getTextureNo() != Id){
				continue;
			}else{
				p.setRotate(neg);
				p.setRotateArrow(scale);
				for(GetPhotoData s: Util.bytelist){
					if(s.getTextureId() == Id){
						s.setRotate(neg);
					}
				}
				break;
			}
		}

	}

	/**
	 * イメージのスケールを返す
	 * @param Id
	 * @return
	 */
	public float getScale(int Id){
		// Returns the slider scale for a stamp, the X scale for a photo, and 1.0 for an unknown
		// number.
		for(BitmapTexurePackage t: textureList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
				return t.getSeekScaleSize();
			}
		}
		for(PhotoTexurePackage t: photoList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
				return t.getScaleX();
			}
		}
		return 1.0f;
	}

	/**
	 * イメージの回転角を返す
	 * @param Id
	 * @return
	 */
	public float getRotate(int Id){
		// Returns the slider angle for a stamp, the angle for a photo, and 0 for an unknown
		// number.
		for(BitmapTexurePackage t: textureList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
				return t.getSeekRotate();
			}
		}
		for(PhotoTexurePackage t: photoList){
			if(t.getTextureNo() != Id){
				continue;
			}else{
				return t.getRotate();
			}
		}
		return 0;
	}

	/**
	 * タッチされたイメージに対し判定を行う
	 * @param x
	 * @param y
	 * @return
	 */
	public int judge(float x, float y){
		// Scans from the end so the stamp drawn on top wins when stamps overlap; photos are not
		// tested here.
		for(int i = textureList.size()-1; i > -1; i--){
			BitmapTexurePackage t = textureList.get(i);
			if(t.touchJudge(gl, x, y)){
				return t.getTextureNo();
			}
		}
		return 0;
	}

	/**
	 * タッチされた写真のテクスチャ番号を返す(該当なしは0)
	 * @param x
	 * @param y
	 * @return
	 */
	public int judgePhoto(float x, float y){
		// Returns the first photo, in list order, whose touch area contains the point.
		for(PhotoTexurePackage t: photoList){
			if(t.touchJudge(x, y)){
				return t.getTextureNo();
			}
		}
		return 0;
	}

	/**
	 * 指定したテクスチャ番号が写真かどうかを返す
	 * @param id
	 * @return
	 */
	public boolean judgePhoto(int id){
		for(PhotoTexurePackage t: photoList){
			if(t.getTextureNo() == id){
				return true;
			}
		}
		return false;
	}
	/**
	 * 写真をセットする
	 * @param gl
	 * @param photo
	 * @param per
	 */
	public void setPhoto(GL10 gl, byte[] photo, int select, float neg, float per, float posx, float posy, boolean move){
		PhotoTexurePackage t = new PhotoTexurePackage();
		// Util.bindCount is passed to the texture setup; the display and touch areas are looked up
		// by select, and after createDisplayFrame(0) only select 0 has entries.
		int no = t.setTexture(gl, photo, Util.bindCount, neg, posx, posy);

		float[] f = Util.displayList.get(select);
		float[] touch = Util.touchMap.get("touch"+select);
		t.setRotate(neg);
		t.setTocuh(touch[0], touch[1], touch[2], touch[3]);
		t.setdisplay(f[0], f[1], f[2], f[3]);
		t.setSelectID(select);
		t.setScaleX(per);
		t.setScaleY(per);
		t.setMoveFlg(move);
		t.setMoveStartPoint();
		// Maps "frame" plus the texture number to the select index for code that works from the
		// texture number.
		Util.frameMap.put("frame"+no, ""+select);
		for(GetPhotoData g: Util.bytelist){
			if(g.getSelect() == select){
				g.setTextureId(no);
			}
		}

		photoList.add(t);

	}
	/**
	 * 写真をセットする
	 * @param photo
	 * @param per
	 */
	public void setPhoto(byte[] photo, int select, float neg, float per, float posx, float posy, boolean move){
		PhotoTexurePackage t = new PhotoTexurePackage();
		// Same as the other overload but uses the saved GL object, for callers outside the GL
		// callbacks.
		int no = t.setTexture(gl, photo, Util.bindCount, neg, posx, posy);

		float[] f = Util.displayList.get(select);
		float[] touch = Util.touchMap.get("touch"+select);
		t.setRotate(neg);
		t.setTocuh(touch[0], touch[1], touch[2], touch[3]);
		t.setdisplay(f[0], f[1], f[2], f[3]);
		t.setSelectID(select);
		t.setScaleX(per);
		t.setScaleY(per);
		t.setMoveFlg(move);
		t.setMoveStartPoint();
		Util.frameMap.put("frame"+no, ""+select);
		for(GetPhotoData g: Util.bytelist){
			if(g.getSelect() == select){
				g.setTextureId(no);
			}
		}

		photoList.add(t);
	}

	/**
	 * スタンプに対しテクスチャをセットする
	 * @param resource
	 * @return 
	 */
	public int setStampTextureResource(int resource){
		// The new stamp starts at the origin and is added both to textureList and to
		// Util.stampList, so onSurfaceCreated can recreate it; the returned texture number is the
		// id used by the edit methods.
		BitmapTexurePackage b = new BitmapTexurePackage();
		GetStampData s = b.setTexture(gl, context.getResources(), resource, Util.bindCount);
		b.setPosition(0, 0);
		s.setPos_x(0);
		s.setPos_y(0);
		textureList.add(b);
		Util.stampList.add(s);
		return b.getTextureNo();
	}
	
	/**
	 * ファイルから読み込んだのスタンプに対しテクスチャをセットする
	 * @param in
	 * @param path
	 * @return 
	 */
	public int setStampTextureInput(InputStream in, String path){
		BitmapTexurePackage b = new BitmapTexurePackage();
		GetStampData s = b.setTextureInput(gl, in, Util.bindCount);
		b.setPosition(0, 0);
		s.setPos_x(0);
		s.setPos_y(0);
		// The path is kept so onSurfaceCreated can reopen the file for records whose resource is
		// 0.
		s.setPath(path);
		textureList.add(b);
		Util.stampList.add(s);
		return b.getTextureNo();
	}

	/**
	 * 枠線を描いた画像を作成しテクスチャにセットする
	 * @param line
	 */
	public void setLine(ArrayList<Rect> line, int lenHeight, int lenWidth){
		System.gc();
		// Filled rectangles are drawn on a transparent bitmap, then halved; for example 1080 by
		// 1920 becomes 540 by 960 before PNG encoding, where the quality argument has no effect.
		Bitmap bits = Bitmap.createBitmap(lenWidth, lenHeight, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bits);

		if(Util.imageFrameWhite){
			Paint p = new Paint();
			p.setColor(Color.WHITE);
			for(Rect rect: line){
				can.drawRect(rect, p);
			}
		}else{
			Paint p = new Paint();
			p.setColor(Color.BLACK);
			for(Rect rect: line){
				can.drawRect(rect, p);
			}
		}
		
		//縮小
		Matrix mtx = new Matrix();
		mtx.setScale(0.5f, 0.5f);
		Bitmap b = Bitmap.createBitmap(bits, 0, 0, bits.getWidth(), bits.getHeight(), mtx, false);
		bits.recycle();

		// The old texture is deleted only when a GL object exists; with none, only Util.lineByte
		// is updated and onSurfaceCreated uploads it later.
		if(gl != null){
			LineBack.textureDlete(gl);
		}
		LineBack = new BackTexurePackage();
		ByteArrayOutputStream fileData = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 20, fileData);
		b.recycle();
		Util.lineByte = fileData.toByteArray();
		try {
			fileData.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();

		if(gl != null){
			LineBack.setTexture(gl, Util.lineByte);
			LineBack.setScaleLine(2f);
		}
	}


	/**
	 * 写真の移動可否を設定する
	 * @param flg
	 * @param Id
	 */
	public void setMoveFlg(boolean flg, int Id){
		// Sets the flag on the photo and on every record sharing its select index, so the flag
		// survives a rebuild.
		for(int i = 0; i < photoList.size(); i++){
			PhotoTexurePackage pack = photoList.get(i);
			if(pack.getTextureNo() == Id){
				pack.setMoveFlg(flg);
				int selectId = pack.getSelectID();
				for(int j = 0; j < Util.bytelist.size(); j++){
					GetPhotoData get = Util.bytelist.get(j);
					if(get.getSelect() == selectId){
						get.setMoveFlg(flg);
					}
				}
				break;
			}
		}
	}

	/**
	 * 写真の移動可否を返す(該当なしはtrue)
	 * @param Id
	 * @return
	 */
	public boolean isMoveFlg(int Id){
		// Returns true when no photo has this number, so stamps and unknown ids count as movable.
		for(int i = 0; i < photoList.size(); i++){
			PhotoTexurePackage pack = photoList.get(i);
			if(pack.getTextureNo() == Id){
				return pack.isMoveFlg();
			}
		}
		return true;
	}

	/**
	 * Frees only the overlay and background textures; photo and stamp textures are left as they
	 * are.
	 */
	public void pause(){
		if(gl != null){
			LineBack.textureDlete(gl);
			textureBack.textureDlete(gl);
		}
		System.gc();
	}

	/**
	 * テクスチャを削除する
	 */
	public void deleteTexture(int Id){
		// Stamps are searched first; removing a stamp or photo also removes its Util record and
		// decrements Util.bindCount.
		for(int i = 0; i < textureList.size(); i++){
			BitmapTexurePackage t = textureList.get(i);
			if(t.getTextureNo() == Id){
				t.textureDlete(gl);
				textureList.remove(i);
				for(int j = 0; j < Util.stampList.size(); j++){
					GetStampData s = Util.stampList.get(j);
					if(s.getTextureId() == Id){
						Util.stampList.remove(j);
					}
				}
				Util.bindCount--;
				return ;
			}
		}
		for(int i = 0; i < photoList.size(); i++){
			PhotoTexurePackage t = photoList.get(i);
			if(t.getTextureNo() == Id){
				t.textureDlete(gl);
				photoList.remove(i);
				int selectId = t.getSelectID();
				// Removes every record with the photo's select index; j-- keeps the scan from
				// skipping the record that moves into the removed slot.
				for(int j = 0; j < Util.bytelist.size(); j++){
					GetPhotoData s = Util.bytelist.get(j);
					if(s.getSelect() == selectId){
						Util.bytelist.remove(j);
						j--;
					}
				}
				Util.bindCount--;
				return ;
			}
		}
	}

	/**
	 * フレーム数に基づき表示エリアを計算しArrayListに格納する
	 * @param frame
	 */
	public void createDisplayFrame(int frame){
		// Only frame 0 is handled: it stores one area covering the whole view, [0, 0, width,
		// height], at index 0 and under "touch0", sharing one array. Other values leave the lists
		// empty.
		float[] displies = new float[4];
		Util.displayList.clear();
		Util.frameImage.clear();
		Util.touchMap.clear();
		int cont = 0;
		float viewWidth = Util.GLViewWidth;
		float viewHeight = Util.GLViewHeight;
		float disWidth = Util.GLViewWidth;
		float disHeight = Util.GLViewHeight;

		switch(frame){
		case 0:{
			displies[0] = 0;
			displies[1] = 0;
			displies[2] = disWidth;
			displies[3] = disHeight;
			Util.displayList.add(displies);
			Util.touchMap.put("touch"+cont, displies);
			break;
		}
		}
	}

	/**
	 * 現状の表面数から画像を作成する
	 * @return
	 */
	public Bitmap createCanvasBitmap(){

		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);

		ByteBuffer dBuf = ByteBuffer.allocateDirect(width*height*4);
		// Reads the current framebuffer, so it must run while the rendered frame is still in the
		// buffer.
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, dBuf);

		final Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Matrix mtx = new Matrix();
		// GL rows run bottom to top, so the canvas is flipped: row y lands at height - y, and with
		// height 1920 row 0 ends up at 1920.
		mtx.postScale(1.0f, -1.0f);
		mtx.postTranslate(0, height);

		final int[] glPixels = new int[width*height];
		IntBuffer iBuf = IntBuffer.wrap(glPixels);
		iBuf.position(0);
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, iBuf);
		final Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

		// Swaps the red and blue channels so that the RGBA bytes read as ints come out in the
		// channel order the Bitmap expects.
		ColorMatrix cmxRed = new ColorMatrix(new float[] {
				0f,0f,1f,0f,0f,
				0f,1f,0f,0f,0f,
				1f,0f,0f,0f,0f,
				0f,0f,0f,1f,0f,
		});
		p.setColorFilter(new ColorMatrixColorFilter(cmxRed));
		final Canvas mCanvas = new Canvas(mBitmap);
		mCanvas.concat(mtx);
		mCanvas.drawBitmap(glPixels, 0, width, 0, 0, width, height, false, p);

		// Restores the unpack alignment to 4, the GL default, after it was set to 1 at the start.
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 4);

		return mBitmap;
	}
}
