/*
 * Turns a stamp image into an OpenGL ES 1.x texture and keeps that stamp's screen position,
 * rotation, scale and touch area. Each loader decodes an image, fits it into a square bitmap,
 * uploads it under a new texture name and resets move_x/move_y and the touch area. Two loaders
 * return a GetStampData whose PNG bytes setTextureByte can turn back into a texture. draw renders
 * whatever texture is bound. setMoveStartPoint must precede move, and touchJudge tests a touch
 * against a box rotated by the slider values.
 */
package jp.wellalor.popcam.ss.view.texture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.wellalor.popcam.ss.util.Util;

/**************************************************
* スタンプテクスチャ生成クラス
**************************************************/
public class BitmapTexurePackage {
	//バッファ
	private  FloatBuffer buffer;
	private  FloatBuffer textureBuffer;
	
	float[] gray ={0.5f,0.5f,0.5f,1.0f,
			 		};
	//表示基準倍率
	private final float DISPLAY_BASE_SCALE = 2.4f;
	
    /**
     * Set after each upload to a rectangle that starts at the bitmap's bottom row with a negative
     * height, describing the image flipped vertically.
     */
    int texX;
    int texY;
    int texWidth;
    int texHeight;
    
    //スタンプ情報格納変数
    private int textureNo;
    float pos_z;
    /**
     * Image size in pixels; touchJudge derives its hit box half-sizes from these.
     */
    float width	,height;
    
    /**
     * Stamp position in view pixels; draw maps it to GL coordinates, and move sets it from
     * move_x/move_y plus a drag offset.
     */
    float pos_x	= 0 ;
    float pos_y	= 0 ;
    
    //座標系
    float move_x ,move_y;
    
    /**
     * Degrees applied to the texture matrix in draw; touchJudge ignores it and uses seekRotate
     * instead.
     */
    private float rotate = 0;	//回転量
    /**
     * Rotation slider value where 180 is no turn; touchJudge converts it to an angle, e.g. 90
     * becomes 270 degrees.
     */
    private float seekRotate = 180;
    /**
     * Used as the z component of the rotation axis in draw, so -1 turns the image the other way.
     */
    private float rotateArrow = 1.0f;	//回転方向
    //縮尺を取り扱う変数
    private float scaleX = 0.5f;
    /**
     * Texture-matrix scale factors for draw; a larger value samples a wider part of the texture,
     * so the image looks smaller.
     */
    private float scaleY = 0.5f;
    /**
     * Scale slider value where 50 means factor 1 in touchJudge; setTexture and setTextureInput
     * reset it to 50.
     */
    private float seekScaleSize = 50;
    //スタンプタップエリア操作用
    float tex_pos_x = 0 ;
    /**
     * Centre offset of the touch area; move shifts it together with pos_x/pos_y so the hit box
     * follows the stamp.
     */
    float tex_pos_y = 0 ;
    float tex_pos_w = 0;
    float tex_pos_h = 0;
    float tex_move_x ,tex_move_y ;
    
    private final float COMPENSATION_X = 60.0f;
    private final float COMPENSATION_Y = 35.0f;
    
    float scaleDensity = 0.0f;
    
    /**
     * Stretches a raw resource to exactly 512x512 with separate x and y factors, so the aspect
     * ratio is not kept. It uploads the result with linear filtering and returns a GetStampData
     * with the PNG bytes, texture name, resource id and positions.
     */
    public GetStampData setTexture(GL10 gl,Resources res , int resource ,int selectNumber){
        // テクスチャの読み込み
        InputStream stream = res.openRawResource(resource);
        Bitmap bitmap = null ;
        Bitmap size = null;
        int limit = 512;
		try {

			// An undecodable resource yields null here, so getWidth throws; the finally block
			// still closes the stream.
			size = BitmapFactory.decodeStream(stream);
			float scaleWidth = 0.0f;  
	        float scaleHeight = 0.0f;
	        // For a 256x128 image the factors are 2.0 and 4.0, giving 512x512.
	        scaleWidth = (float)limit/size.getWidth(); 
			scaleHeight =  (float)limit/size.getHeight(); 
			
			// 画像拡縮
			Matrix matrix = new Matrix();  
	        matrix.postScale(scaleWidth, scaleHeight);  
			
	        bitmap = Bitmap.createBitmap(size, 0, 0, size.getWidth(), size.getHeight(),matrix,true); 
			
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
        //テクスチャ設定
        gl.glEnable(GL10.GL_ALPHA_TEST);
        // ブレンディング
        gl.glEnable(GL10.GL_BLEND);
        // Alpha test, alpha blending and MODULATE texturing let transparent stamp pixels show what
        // is drawn behind, and tint texels by the current colour.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        //テクスチャ作成
        int[] textureIDs = new int[selectNumber + 1];
        gl.glGenTextures(1, textureIDs, 0);
        textureNo = textureIDs[0];
        // The texture bound here stays bound for later GL calls, since draw binds nothing itself.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
        //ビットマップをテクスチャとして適用
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        texX = 0;
        texY = bitmap.getHeight();
        texWidth = bitmap.getWidth();
        texHeight = -bitmap.getHeight();
        //描画領域
        pos_z = 0;
        //描画サイズ格納
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        //座標
        move_x = 0;
        move_y = 0;
        
        //テクスチャ管理座標
        tex_pos_x = width / 3;
        // The touch area starts at a third of the image size, e.g. 170.67 for a 512 side.
        tex_pos_y =	height / 3;
        
        //テクスチャタッチエリア設定
        tex_pos_w = width/2;
        tex_pos_h = height/3;
        
        seekScaleSize = 50;
        //縮尺確認
        scaleDensity = Util.metricsScale;
        
        //単品用コストラクタ呼び出し
        GetStampData setStampData = new GetStampData();
        
        // PNG ignores the quality argument; the bytes let setTextureByte rebuild the image later.
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
		
		setStampData.setBitByte(outstr.toByteArray());
        setStampData.setSelect(selectNumber);    //スタンプ選択番号取得
        setStampData.setTextureId(textureNo);	//テクスチャ番号取得
        setStampData.setResource(resource);	//リソース番号取得
        //ポジション
		setStampData.setPos_x(pos_x);    //x位置取得
        // pos_x and pos_y are not reset by this method, so a reused instance reports its previous
        // position.
        setStampData.setPos_y(pos_y);    //y位置取得
        
        setStampData.setTex_pos_x(tex_pos_x);    //x位置取得
        setStampData.setTex_pos_y(tex_pos_y);    //y位置取得
        setStampData.setSeekScale(seekScaleSize);	//スケールシーク位置
        
        if(bitmap != null){
        	bitmap.recycle();	//GCのためにメモリ解放
        }
        if(size != null){
			size.recycle();
		}
		System.gc();
		
		return setStampData;
    }

	/**
	 * Extra quad scale used by draw; the stream and byte loaders set it to 0.3 for images over 512
	 * on both sides, and nothing sets it back to 0.
	 */
	float addScale = 0.0f;
	
    /**
     * Fits a decoded stream into a transparent square canvas of 512, or 1024 for large images,
     * centres it and uploads the canvas. The stream is not closed here, and the returned data has
     * no resource id, so that stays 0.
     */
    public GetStampData setTextureInput(GL10 gl,InputStream input , int selectNumber){
    	int limit = 512;
    	Bitmap bitmap = BitmapFactory.decodeStream(input);
    	// Both sides must exceed 512 for the larger canvas: 800x600 gets 1024, 800x400 stays at
    	// 512.
    	if(bitmap.getWidth() > 512 && bitmap.getHeight() > 512){
    		limit = 1024;
    		addScale = 0.3f;
    	}
    	
    	//加工格納バッファ
		Bitmap alterBitmap = Bitmap.createBitmap(limit,limit, Bitmap.Config.ARGB_8888);
        //加工用キャンバス
        Canvas canvas = new Canvas(alterBitmap);
        
        // First pass scales by height if too tall, otherwise by width if too wide; 800x400 at
        // limit 512 becomes 512x256. Only one side is checked, so 3000x1200 at limit 1024 becomes
        // 2560x1024, still wider than the canvas.
        if(bitmap.getHeight() > limit){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)limit / (float)bitmap.getHeight();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        	
        }else if(bitmap.getWidth() > limit){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)limit / (float)bitmap.getWidth();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            
        }
        // Second pass shrinks whatever still reaches the canvas size to limit-2 on that side,
        // keeping a border: 512x256 becomes 510x255, and 2560x1024 becomes 1022x409.
        if(bitmap.getWidth() >= alterBitmap.getWidth()){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)(limit - 2) / (float)bitmap.getWidth();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        	
        }else if(bitmap.getHeight() >= alterBitmap.getHeight()){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)(limit - 2)/ (float)bitmap.getHeight();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        
        // Offsets centre the image on the canvas, e.g. (512-510)/2 = 1 and (512-255)/2 = 128.5.
        float mWidth = alterBitmap.getWidth()/2.0f - bitmap.getWidth()/2.0f;
        float mHeight = alterBitmap.getHeight()/2.0f - bitmap.getHeight()/2.0f;
        
        canvas.drawBitmap(bitmap, mWidth, mHeight, new Paint());
        
        //テクスチャ設定
        gl.glEnable(GL10.GL_ALPHA_TEST);
        // ブレンディング
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        //テクスチャ作成
        int[] textureIDs = new int[selectNumber + 1];
        gl.glGenTextures(1, textureIDs, 0);
        textureNo = textureIDs[0];
        // The padded canvas, not the scaled bitmap, is uploaded, so the texture is always a 512 or
        // 1024 square.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
        //ビットマップをテクスチャとして適用
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alterBitmap, 0);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // Nearest filtering here, where the other two loaders use linear.
        gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        
        // Crop and size come from the scaled image, not the canvas, so they are smaller than the
        // texture by the padding.
        texX = 0;
        texY = bitmap.getHeight();
        texWidth = bitmap.getWidth();
        texHeight = -bitmap.getHeight();
        
        //描画領域
        pos_z = 0;
        //描画サイズ格納
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        //座標
        move_x = 0;
        move_y = 0;
        
        //テクスチャ管理座標
        tex_pos_x = width / 3;
        tex_pos_y =	height / 3 ;
        
        //テクスチャタッチエリア設定
        tex_pos_w = width/2;
        // Touch area spans half the height here, where setTexture uses a third.
        tex_pos_h = height/2;
        
        seekScaleSize = 50;
        //縮尺確認
        scaleDensity = Util.metricsScale;
        
        //単品用コストラクタ呼び出し
        GetStampData setStampData = new GetStampData();
        
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        // The PNG holds the scaled image without padding; setTextureByte pads it again when
        // rebuilding.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstr);
		
		setStampData.setBitByte(outstr.toByteArray());
        setStampData.setSelect(selectNumber);    //スタンプ選択番号取得
        setStampData.setTextureId(textureNo);	//テクスチャ番号取得
    	
        //ポジション
		setStampData.setPos_x(pos_x);    //x位置取得
        setStampData.setPos_y(pos_y);    //y位置取得
        
        setStampData.setTex_pos_x(tex_pos_x);    //x位置取得
        setStampData.setTex_pos_y(tex_pos_y);    //y位置取得
        setStampData.setSeekScale(seekScaleSize);	//スケールシーク位置
        
        if(alterBitmap != null){
        	alterBitmap.recycle();	//GCのためにメモリ解放
        }
        if(bitmap != null){
			bitmap.recycle();
		}
		System.gc();
    	
    	return setStampData;
    }
    
    
    /**
     * Rebuilds a texture from PNG bytes such as GetStampData.getBitByte, with the same fit and
     * centre steps as setTextureInput but linear filtering and no returned data. A null array or
     * bytes that do not decode make the first lines throw.
     */
    public void setTextureByte(GL10 gl,byte[] selectBit , int selectNumber){
    	int limit = 512;
    	Bitmap bitmap = BitmapFactory.decodeByteArray(selectBit, 0, selectBit.length);
    	
    	if(bitmap.getWidth() > 512 && bitmap.getHeight() > 512){
    		limit = 1024;
    		addScale = 0.3f;
    	}
    	
    	//加工格納バッファ
		Bitmap alterBitmap = Bitmap.createBitmap(limit,limit, Bitmap.Config.ARGB_8888);
        //加工用キャンバス
        Canvas canvas = new Canvas(alterBitmap);
        
        if(bitmap.getHeight() > limit){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)limit / (float)bitmap.getHeight();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        	
        }else if(bitmap.getWidth() > limit){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)limit / (float)bitmap.getWidth();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            
        }
        if(bitmap.getWidth() >= alterBitmap.getWidth()){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)(limit - 2) / (float)bitmap.getWidth();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        	
        }else if(bitmap.getHeight() >= alterBitmap.getHeight()){
        	//2の階乗で加工
        	Matrix matrix = new Matrix();
        	float scaleMargine = (float)(limit - 2)/ (float)bitmap.getHeight();
        	matrix.postScale(scaleMargine, scaleMargine);
        	//長法形からテクスチャに整形   
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        
        float mWidth = alterBitmap.getWidth()/2.0f - bitmap.getWidth()/2.0f;
        float mHeight = alterBitmap.getHeight()/2.0f - bitmap.getHeight()/2.0f;
        
        canvas.drawBitmap(bitmap, mWidth, mHeight, new Paint());
        
        //テクスチャ設定
        gl.glEnable(GL10.GL_ALPHA_TEST);
        // ブレンディング
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        //テクスチャ作成
        int[] textureIDs = new int[selectNumber + 1];
        gl.glGenTextures(1, textureIDs, 0);
        textureNo = textureIDs[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureNo);
        //ビットマップをテクスチャとして適用
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, alterBitmap, 0);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterx( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        
        // Unlike the other loaders, crop, size and touch area come from the canvas, so width and
        // height are 512 or 1024.
        texX = 0;
        texY = alterBitmap.getHeight();
        texWidth = alterBitmap.getWidth();
        texHeight = -alterBitmap.getHeight();
        
        //描画領域
        pos_z = 0;
        //描画サイズ格納
        width = alterBitmap.getWidth();
        height = alterBitmap.getHeight();
        //座標
        move_x = 0;
        move_y = 0;
        
        //テクスチャ管理座標
        tex_pos_x = width / 3;
        tex_pos_y =	height / 3 ;
        
        //テクスチャタッチエリア設定
        tex_pos_w = width/3;
        tex_pos_h = height/3;
        
        if(alterBitmap != null){
        	alterBitmap.recycle();	//GCのためにメモリ解放
        }
        if(bitmap != null){
			bitmap.recycle();
		}
    	}
    
    
    /**
     * Draws the bound texture on a unit quad. Rotation and scale act on the texture coordinates,
     * so the image turns and zooms inside the quad, while the quad itself is only moved and
     * enlarged. GL is left in MODELVIEW mode.
     */
    public void draw(GL10 gl){
    	create(gl);
    	// テクスチャの設定
    	gl.glMatrixMode(GL10.GL_TEXTURE);
    	gl.glLoadIdentity();
    	
    	// GL applies these in reverse: coordinates in -0.5..0.5 from create are rotated, scaled,
    	// then shifted into 0..1, so the image turns about its centre.
    	gl.glTranslatef(0.5f, 0.5f, 0);
    	
    	// Texture scale is scaleX minus addS: for small images 0.5 + 0.15 = 0.65, mapping
    	// coordinates to 0.175..0.825.
    	float addS = -0.15f ;
    	if(addScale > 0){
    		addS = 0.5f; 
    	}
    	gl.glScalef(scaleX-addS, scaleY-addS, 1);
    	
    	gl.glRotatef(rotate, 0, 0,rotateArrow);
    	
    	gl.glMatrixMode(GL10.GL_MODELVIEW);
    	gl.glLoadIdentity();
    	
    	// Maps pos_x from 0..GLViewWidth to -1..1 and pos_y from 0..GLViewHeight to 1.5..-1.5;
    	// e.g. pos_x 540 in a 1080-wide view gives 0.
    	float x = pos_x / Util.GLViewWidth * 2 - 1 ;
    	float y = pos_y / Util.GLViewHeight * -3  + 1.5f ;
    	
    	gl.glTranslatef(x, y, 0.0f);
    	
    	// Quad scale is 2.4, or 3.7 once addScale is 0.3.
    	if(addScale > 0){
    		gl.glScalef(1 + addScale + DISPLAY_BASE_SCALE, 1 + addScale + DISPLAY_BASE_SCALE, 1);
    	}else{
    		gl.glScalef(DISPLAY_BASE_SCALE, DISPLAY_BASE_SCALE, 1);
    	}
    	
    	// テクスチャの描画
    	gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }
    
    /**
     * Builds fresh direct buffers on each call, since GL reads client arrays in native byte order
     * outside the Java heap. The strip runs top-left, bottom-left, top-right, bottom-right over a
     * unit square below the origin.
     */
    private void create(GL10 gl){
    	//各点の座標のバッファーを作成.
    	float[] vertices = { 0.0f, 0.0f, 0.0f ,
    			0.0f, -1.0f, 0.0f,
    			1.0f , 0.0f ,0.0f,
    			1.0f ,-1.0f, 0.0f
    	};
    	ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
    	bb.order( ByteOrder.nativeOrder() );
    	buffer = bb.asFloatBuffer();
    	buffer.put( vertices );
    	buffer.position( 0 );
    	
    	//各点のテクスチャ座標のバッファーを作成.
    	float[] textures = { -0.5f,-0.5f,
    			-0.5f,0.5f,
    			0.5f,-0.5f,
    			0.5f, 0.5f
    	};
    	// Texture coordinates are centred on 0 so the texture matrix rotates and scales about the
    	// image centre.
    	ByteBuffer tb = ByteBuffer.allocateDirect( textures.length * 4);
    	tb.order( ByteOrder.nativeOrder() );
    	
    	textureBuffer = tb.asFloatBuffer();
    	textureBuffer.put( textures );
    	textureBuffer.position( 0 );
    	
    	// バーテックス情報を登録
    	gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, buffer);
    	
    	// テクスチャ情報を登録
    	gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
    }
    
    //アイコン移動用
    public void move(float pointx ,float pointy){
    	// 座標移動
		pos_x = move_x + pointx;
		// pointx/pointy are offsets from where the drag began, added to the setMoveStartPoint
		// anchors: anchor 100 with pointx 30 gives 130 however often move runs.
		pos_y = move_y + pointy;
		// テクスチャ移動
		tex_pos_x = tex_move_x + pointx;
		tex_pos_y = tex_move_y + pointy;
    }
    
    /**
     * Call when a drag starts; without it move adds offsets to stale anchors and the stamp jumps.
     */
    public void setMoveStartPoint(){
    	move_x = pos_x;
    	move_y = pos_y;
    	//テクスチャアイコン移動用の座標スタート
    	tex_move_x = tex_pos_x;
    	tex_move_y = tex_pos_y;
    }
    
    /**
     * Moves only the drawn stamp; the touch area stays put unless setTexturePosition is also
     * called.
     */
    public void setPosition(float x ,float y){
    	//表示位置
    	pos_x = x;
    	pos_y = y;
    }
    public void setTexturePosition(float x ,float y){
    	//スタート位置
    	tex_pos_x = x;
    	tex_pos_y = y;
    }
    //スタンプを選択判断
    public boolean touchJudge(GL10 gl , float x ,float y){
    	// Hit test: the touch point is turned back by the rotation slider angle and compared with
    	// a box whose centre is a density-dependent base point plus tex_pos_x/tex_pos_y. The box
    	// is sized from the image and the scale slider.
    	boolean returnFlag = false;
    	//画面密度のチェック
    	float scalecheck = Util.metricsScale;
    	
    	// seekRotate up to 180 gives 180 + seekRotate, above it seekRotate - 180: 90 maps to 270,
    	// 180 to 360, 270 to 90.
    	float rotateCheck = 0.0f ;
        //回転量が180を超えているか判断
		if(seekRotate <= 180){
			float rotate = 180 - seekRotate;
			rotateCheck = 360 - rotate;
		}else{
			rotateCheck = seekRotate - 180;
		}
        //サイズ倍率
    	float scaleBit = seekScaleSize / 50;
    	//拡縮率の上下限
    	if(seekScaleSize < 30){
    		// scaleBit is seekScaleSize/50, clamped: below 30 gives 0.6 and 80 or more gives 1.6,
    		// so 20 gives 0.6 and 70 gives 1.4.
    		scaleBit = 0.6f;
    	}else if(seekScaleSize >= 80){
    		scaleBit = 1.6f;
    	}
    	
    	//初期位置
    	float setX =280.0f ,setY = 330.0f;
    	//サイズ
    	float setW = width * scaleBit/1.6f , setH= height * scaleBit/2.0f;
    	// Density below 3 and a square view each pick their own base point and divisors; density
    	// 2, non-square, a 512x512 image and scaleBit 1 give half-sizes 320 and 256 around (280,
    	// 330).
    	if(scalecheck < 3.0f){
    		if(Util.GLViewWidth ==Util.GLViewHeight ){
    			setX = 260;
    			setY = 180;
    			setW = width * scaleBit/2.5f;
    			setH= height * scaleBit/3.0f;
    		}else{
    			if(scaleBit <= 0.6f){
    				setY +=20;
    				setX =200;
    			}
    		}
    	}else{
    		setX= 480;
    		setY = 500;
    		setW = width * scaleBit/1.3f;
    		setH= height * scaleBit/1.3f;
    		if(Util.GLViewWidth ==Util.GLViewHeight ){
    			setY = 420;
    			setW = width * scaleBit/2.0f;
    			setH= height * scaleBit/1.5f;
    		}else{
    			if(scaleBit <= 0.6f){
    				setY +=20;
    				setX =480;
    				setH= height * scaleBit/2.0f;
    			}
    		}
    	}
    	
    	//中点に移動するオフセット
    	setX += tex_pos_x;
    	// The box centre follows the touch area, e.g. tex_pos 170.67 moves (280, 330) to (450.67,
    	// 500.67).
    	setY += tex_pos_y;
    	
    	
    	RectF selectArea = new RectF(setX - setW, setY - setH, setX + setW, setY + setH);
    	
    	//中心からの距離
    	double awayFromCenter = Math.sqrt(Math.pow(x - setX,2) + Math.pow(y - setY,2));
    	
    	PointF possitionLetter = new PointF();
    	possitionLetter.x = x - setX;
    	possitionLetter.y = y - setY;
    		
    	double len;
    	// 中心から見たタッチ位置の角度
    	if (possitionLetter.x != 0) {
    		// atan drops the quadrant, so a touch left of centre maps to its mirror through the
    		// centre; the box is symmetric about its centre, so the result is unchanged.
    		len = Math.atan(possitionLetter.y/possitionLetter.x);
    	} else {
    	    // 0で割る番号を回避
    	    len = Math.PI / 2;
    	}
    	
    	// Turning the touch back by the stamp's angle lets an axis-aligned box be tested; 360 is a
    	// full turn and changes nothing.
    	double tan = len - Math.toRadians(rotateCheck);
    	
        //回転座標取得
		PointF rotatePoint = new PointF();
		
		rotatePoint.x = (float)(awayFromCenter * Math.cos(tan));
		rotatePoint.y = (float)(awayFromCenter * Math.sin(tan));
		
		rotatePoint.x = setX + rotatePoint.x;
		rotatePoint.y = setY + rotatePoint.y;
		
		if((selectArea.left <= rotatePoint.x && rotatePoint.x <= selectArea.right) && selectArea.top <= rotatePoint.y && rotatePoint.y <= selectArea.bottom){
    		returnFlag = true;
    	}
		return returnFlag;
		
    }
    
  //GLのテクスチャを解放させるメソッド
  	public void textureDlete(GL10 gl){
  		// textureNo is left as is after deletion, so getTextureNo still returns the deleted name.
  		int[] tex_handle = new int[1];
  		tex_handle[0] = textureNo;
  		
    	gl.glDeleteTextures(1, tex_handle, 0);
  	}

	public int getTextureNo() {
		return textureNo;
	}

	public float getRotate() {
		return rotate;
	}

	/**
	 * draw uses rotate and touchJudge uses seekRotate; change both to keep the picture and its hit
	 * box aligned.
	 */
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

	public float getMove_x() {
		return move_x;
	}

	public void setMove_x(float move_x) {
		this.move_x = move_x;
	}

	public float getMove_y() {
		return move_y;
	}

	public void setMove_y(float move_y) {
		this.move_y = move_y;
	}

	public float getPos_x() {
		return pos_x;
	}

	public void setPos_x(float pos_x) {
		this.pos_x = pos_x;
	}

	public float getPos_y() {
		return pos_y;
	}

	public void setPos_y(float pos_y) {
		this.pos_y = pos_y;
	}

	public float getTex_pos_x() {
		return tex_pos_x;
	}

	public void setTex_pos_x(float tex_pos_x) {
		this.tex_pos_x = tex_pos_x;
	}

	public float getTex_pos_y() {
		return tex_pos_y;
	}

	public void setTex_pos_y(float tex_pos_y) {
		this.tex_pos_y = tex_pos_y;
	}

	public float getTex_pos_w() {
		return tex_pos_w;
	}

	public void setTex_pos_w(float tex_pos_w) {
		this.tex_pos_w = tex_pos_w;
	}

	public float getTex_pos_h() {
		return tex_pos_h;
	}

	public void setTex_pos_h(float tex_pos_h) {
		this.tex_pos_h = tex_pos_h;
	}

	public float getTex_move_x() {
		return tex_move_x;
	}

	public void setTex_move_x(float tex_move_x) {
		this.tex_move_x = tex_move_x;
	}

	public float getTex_move_y() {
		return tex_move_y;
	}

	public void setTex_move_y(float tex_move_y) {
		this.tex_move_y = tex_move_y;
	}


	public float getSeekScaleSize() {
		return seekScaleSize;
	}


	public void setSeekScaleSize(float seekScaleSize) {
		this.seekScaleSize = seekScaleSize;
	}


	public float getSeekRotate() {
		return seekRotate;
	}


	public void setSeekRotate(float seekRotate) {
		this.seekRotate = seekRotate;
	}
}
