/*
 * Lets the user load one photo, from the app's camera screen or the system gallery, and place it
 * by drag and pinch, optionally inside a square crop frame. On first focus the edit view's bounds
 * are captured; a pending file name or URI in Util is then decoded by setPhotoData, otherwise a
 * picker is launched and onActivityResult decodes what it returns. Both paths rotate by the EXIF
 * tag, scale to the view width or height, rebuild the frame strips in Util.frameImage, hand PNG
 * bytes to PhotoAdjustmentView and set the vertical drag limits. onTouchEvent edits the view's
 * display matrix and snaps it back to those limits on release. Confirming renders the result into
 * Util.getPhotoByteData on a background task and finishes the screen.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.FloatMath;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wellalor.popcam.ss.data.BitmapData;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;
import jp.wellalor.popcam.ss.view.PhotoAdjustmentView;

/**
 * 撮影した写真の編集（トリミング）画面の画面
 */
public class PhotoAdjustmentActivity extends Activity implements View.OnClickListener{

	/**
	 * Holds the action buttons; it is made visible only once a photo has been decoded, by
	 * setPhotoData or onActivityResult.
	 */
	private LinearLayout bottomLayout;

	/** カメラ画面へ遷移するIntentのリクエストコード */
	private final int CAMERA_START = 10;
	/** 写真取得画面へ遷移するIntentのリクエストコード */
	private final int PHOTO_FOLDER = 20;

	/** 処理待ちダイアログ */
	private ProgressDialog waitDialog;
	/** カスタムViewのインスタンス */
	private PhotoAdjustmentView adjustView;
	/** カメラ、写真フォルダの選択を管轄する */
	private int activityMoveJudge = 0;
	/** トップページからIntentしてきた際に使われるフラグ */
	private boolean maipageIntentFlg = false;
	/** 撮影した写真のマージン設定 */
	private int MARGIN_LINE = 10;
	/** タッチイベントNONE用定数 */
	private final int NONE = 0;
	/** タッチイベントドラッグ用定数 */
	private final int DRAG = 1;
	/** タッチイベントズーム用定数 */
	private final int ZOOM = 2;
	/** MOTIONイベントを納める変数 */
	private int mode = NONE;
	/** ドラッグ時に始点を納めておく変数 */
	private PointF start = new PointF();
	/** Zoom時の中点を納めておく変数 */
	private PointF mid = new PointF();
	/** ピンチ開始時の指の間隔 */
	private float oldDist = 1;
	/** 加工枠時に縦の部分をタッチしたかのフラグ。１＝枠の上部。２＝枠の下部 */
	private int moveJudgeNumY = 0;
	/** 加工枠時に横の部分をタッチしたかフラグ。１＝枠の左部。２＝枠の右部  */
	private int moveJudgeNumX = 0;
	/**
	 * 加工枠のない場合に適用される上下の移動範囲と、
	 * 編集Viewの位置・サイズ
	 */
	private int topPosition = 0,
				bottomPosition = 0,
				adjustViewTop = 0,
				adjustViewBottom = 0,
				adjustViewLeft = 0,
				adjustViewRight = 0,
				width = 0,
				height = 0;

    /**
     * が作成された時のライフサイクル
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_adjustment_view);

        // プログレスダイアログ作成
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getResources().getString(R.string.create_photo));
        // Not cancelable, so it stays up until CreatePhotoBitmap.onPostExecute dismisses it after
        // the edited bytes are stored.
        waitDialog.setCancelable(false);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 写真取得方法のフラグとトップページからの遷移フラグを受け取る
        if (getIntent() != null && getIntent().getExtras() != null) {
        	// A missing extra reads as 0, which selects the camera screen; any other value selects
        	// the gallery picker, both on first launch and on retake.
        	activityMoveJudge = getIntent().getExtras().getInt("get_photo_judge");
        	maipageIntentFlg = getIntent().getExtras().getBoolean("intent_key_main_page_intent", false);
        }
        adjustView = (PhotoAdjustmentView) findViewById(R.id.photo_edit_view);
        bottomLayout = (LinearLayout)findViewById(R.id.camera_bottun_view);
        Button photoUse = (Button)findViewById(R.id.photo_use_decide);
        Button photoDisplayCut = (Button)findViewById(R.id.photo_view_cutting);
        Button photoRetake = (Button)findViewById(R.id.retake);
        // All three buttons share onClick, which dispatches on the view id.
        photoUse.setOnClickListener(this);
        photoDisplayCut.setOnClickListener(this);
        photoRetake.setOnClickListener(this);
	}


    /** 画面描画が完了した後の際に受け取るメソッド */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

        // adjustViewBottom still being 0 marks that the view bounds have not been captured; focus
        // changes repeat, so this guard makes the capture and the first load or picker launch run
        // once, as soon as the view reports a nonzero bottom.
        if(adjustViewBottom == 0) {
        	// The load code scales and places the photo from these bounds, so they must be read
        	// before setPhotoData runs.
        	adjustViewLeft = adjustView.getLeft();
        	adjustViewRight = adjustView.getRight();
        	adjustViewTop = adjustView.getTop();
        	adjustViewBottom = adjustView.getBottom();
        	// 読み込む写真が指定されていない場合はカメラまたはギャラリーへ遷移する
        	if(Util.lodingFileUri == null && Util.lodingFileName.equals("")) {
        		// With no pending file but bytes already held in Util.getPhotoByteData, neither
        		// screen is launched and nothing is decoded here.
        		if(Util.getPhotoByteData == null) {
        			Intent intent = null;
                	if(activityMoveJudge == 0) {
	                	// カメラを起動し、結果を受け取る
		        		intent = new Intent(PhotoAdjustmentActivity.this, CameraActivity.class);
		                intent.putExtra("intent_key_main_page_intent", maipageIntentFlg);
		                startActivityForResult(intent, CAMERA_START);
	
        			} else {
        				// ギャラリーでの写真選択を実施
	        			intent = new Intent();
		                intent.setType("image/*");
		                intent.setAction(Intent.ACTION_GET_CONTENT);
		                startActivityForResult(intent, PHOTO_FOLDER);
	        		}
        		}
        	} else {
        		// A pending Util.lodingFileUri or Util.lodingFileName is loaded directly instead
        		// of opening a picker.
        		setPhotoData();
        	}
        	// Stored for CreatePhotoBitmap, which passes them to drawBitmap when the result is
        	// rendered.
        	width = adjustView.getWidth();
        	height = adjustView.getHeight();
        }
	}


	@Override
	protected void onResume() {
		super.onResume();
		Util.facebookAdPublish(this);
		// Whenever the shared Util.deleteActivityFlg is true, this screen closes as soon as it
		// resumes.
		if (Util.deleteActivityFlg) {
			finish();
		}
	}

	/**
	 * 保持しているファイル名またはURIから写真を読み込んで表示する
	 */
	private void setPhotoData() {

		// Reads the source chosen by Util.requestFile from shared Util state and mirrors
		// onActivityResult step for step, so a change to decoding, scaling or frame geometry has
		// to be made in both places.
		bottomLayout.setVisibility(View.VISIBLE);
		// Decoding starts at full resolution; the value is raised to 2 only by the single
		// out-of-memory retry below.
		int bitScaleSize = 1;
		// 加工枠の設定
		ArrayList<Rect> frameImage = new ArrayList<Rect>();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point p = new Point();
        disp.getSize(p);

		// The crop frame is a square whose side is the display width, centred vertically in the
		// edit view. For a 1080-pixel-wide display and adjustViewBottom 1500, space is
		// (1500-1080)/2 = 210, so the frame spans y 210 to 1290.
		int startLeft = adjustViewLeft, startRight = p.x;
		int space = (adjustViewBottom - startRight)/2;

		int startTop = 0+space, startBottom = startTop + p.x;
		// Four strips of MARGIN_LINE thickness form the frame's left, top, right and bottom edges,
		// in that list order.
		Rect rects = new Rect(startLeft, startTop, startLeft + MARGIN_LINE, startBottom);
		Rect rects2 = new Rect(startLeft, startTop, startRight, startTop+MARGIN_LINE);
		Rect rects3 = new Rect(startRight - MARGIN_LINE, startTop, startRight, startBottom);
		Rect rects4 = new Rect(startLeft, startBottom - MARGIN_LINE, startRight, startBottom);
		frameImage.add(rects);
		frameImage.add(rects2);
		frameImage.add(rects3);
		frameImage.add(rects4);
		// The strip list is published through the shared Util.frameImage, replacing any earlier
		// list.
		Util.frameImage = frameImage;

        // カメラを呼び出した場合
        if(Util.requestFile == CAMERA_START) {
        	int degree = 0;
        	String cameraFileName = Util.lodingFileName;
	        // The camera file is looked up by Util.lodingFileName inside the DCIM/MyCamera folder
	        // under StrageControl's camera directory.
	        File file = new File(StrageControl.getCameraFotoDirPath().toString() + "/DCIM" + "/MyCamera");
	        ExifInterface exifInterface;
			try {
				exifInterface = new ExifInterface(file.getPath() + "/" + cameraFileName);
				// A missing tag reads as 0; only the three rotation values set a degree, so flips
				// and every other orientation are drawn unrotated.
				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					degree = 90;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					degree = 180;
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					degree = 270;
				}
			} catch (IOException e) {
				// An unreadable Exif block leaves degree at 0: nothing is rotated, and the
				// width-based scale is used.
				degree = 0;
				e.printStackTrace();
			}

	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inSampleSize = bitScaleSize;

	        Bitmap cameraPhoto;
	        // One retry follows an OutOfMemoryError, at inSampleSize 2 after a GC request, which
	        // halves each dimension; a second OutOfMemoryError is not caught.
	        try {
	        	cameraPhoto = BitmapFactory.decodeFile(file.getPath() + "/" + cameraFileName, opts);
	        } catch (OutOfMemoryError oom) {
	        	oom.printStackTrace();
	        	bitScaleSize++;
	        	System.gc();
	        	opts.inSampleSize = bitScaleSize;
	        	cameraPhoto = BitmapFactory.decodeFile(file.getPath() + "/" + cameraFileName, opts);
	        }
			float wScale, hScale;
			// The scale makes the final on-screen extent match the view: for a 90 or 270 degree
			// photo the stored width becomes the height after rotation, so it is fitted to
			// adjustViewBottom, otherwise to adjustViewRight. A 4000x3000 photo rotated 90 degrees
			// with adjustViewBottom 1600 scales by 0.4 and ends up 1200x1600.
			if(degree == 90 || degree == 270) {
				wScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
				hScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
			} else {
				wScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
				hScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
			}
	        Matrix m = new Matrix();
	        m.postScale(wScale, hScale);
	        // postRotate after postScale applies the scale first and then the rotation, and
	        // createBitmap with filtering on bakes both into a new bitmap.
	        m.postRotate(degree);
	        Bitmap bitmap = Bitmap.createBitmap(cameraPhoto, 0, 0, cameraPhoto.getWidth(), cameraPhoto.getHeight(), m, true);
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect and the scaled pixels reach
			// the view unchanged.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			adjustView.setImageByte(os.toByteArray(), 1);
			BitmapData back = adjustView.getPhoto();
			adjustView.setPhoto(back);
			adjustView.invalidate();
			// toByteArray returns a fresh copy, so the view and Util.getPhotoByteData hold
			// separate arrays; retake and BACK set the shared one back to null.
			Util.getPhotoByteData = os.toByteArray();
			Util.bindCount++;
			// A portrait result may move over the whole view height while the frame is off; a
			// landscape or square one is held between the frame's top and bottom, here the
			// startTop and startBottom computed above. These become the vertical limits in
			// moveSpaceY and in the snap-back of onTouchEvent.
			if(bitmap.getHeight() > bitmap.getWidth()) {
				topPosition = adjustViewTop;
				bottomPosition = adjustViewBottom;
			} else {
				topPosition = startTop;
				bottomPosition = startBottom;
			}
			// Both bitmaps are recycled only after their pixels were copied into PNG bytes;
			// neither is used again here.
			cameraPhoto.recycle();
			bitmap.recycle();
			// Clearing the name marks the pending camera file as consumed.
			Util.lodingFileName = "";

        // 写真フォルダーから呼び出した場合
        } else if(Util.requestFile == PHOTO_FOLDER){
        	// This folder and timestamp name are only a fallback URI for when no
        	// Util.lodingFileUri is set; the format gives names of the form yyyyMMdd_HHmmss with a
        	// .jpg suffix.
        	File file = new File(Environment.getExternalStorageDirectory().toString()
    				+ "/DCIM" + "/MyCamera");

        	Date date = new Date(System.currentTimeMillis());
    		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    		String filename = dataFormat.format(date)+".jpg";

    		Uri uri = null;
    		if(Util.lodingFileUri != null) {
    			uri = Util.lodingFileUri;
    		} else {
    			uri = Uri.fromFile(new File(file.getPath()+"/"+filename));
    		}
			ContentResolver cr = getContentResolver();
    		String[] proj = { MediaStore.Images.Media.DATA };
    		// The query asks only for the DATA column and may return null, for example for a plain
    		// file URI; a null cursor is still accepted when the path names an image file.
    		Cursor cursor = cr.query(uri, proj, null, null, null);
    		boolean directFilePath = false;
    		// The extension test is a substring match anywhere in the path, so any path containing
    		// .jpg, .png or .bmp counts as a direct file.
    		if(uri.getPath().indexOf(".jpg") != -1 || uri.getPath().indexOf(".png") != -1 || uri.getPath().indexOf(".bmp") != -1 ){
    			directFilePath = true;
    		}

    		if(cursor != null || directFilePath) {
    			String picPath = "";

    			File cacheFile = new File(getExternalCacheDir(), "image_cache");
    			if(directFilePath) {
    				// Below API 19 the URI path is used as a file path; from 19 on the content is
    				// copied through the resolver into the image_cache file in the external cache
    				// directory, which each load overwrites.
    				if (android.os.Build.VERSION.SDK_INT < 19) {
    					picPath = uri.getPath();
    				} else {
    					try {
							InputStream is = getContentResolver().openInputStream(uri);
							OutputStream os = new FileOutputStream(cacheFile);
							CopyStream(is, os);
							picPath = cacheFile.getAbsolutePath();
						} catch (IOException e) {
							e.printStackTrace();
						}
    				}
    			} else {

	    			if (android.os.Build.VERSION.SDK_INT < 19) {
	    				// The cursor is non-null here, since the outer test requires it when the
	    				// path is not direct; below API 19 the content URI is resolved to a file
	    				// path through the DATA column of its first row.
	    				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    			cursor.moveToFirst();
		    			picPath = cursor.getString(column_index);
		    		} else {
		    			try {
							InputStream is = getContentResolver().openInputStream(uri);
							OutputStream os = new FileOutputStream(cacheFile);
							CopyStream(is, os);
							picPath = cacheFile.getAbsolutePath();
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		}
    			}

	    		// The cursor is closed on both the direct-path and the cursor route, before the
	    		// early return below.
	    		if (cursor != null) {
	    			cursor.close();
	    		}
	    		// A photo that the resolver could not open is not loaded, nor the last one's cache.
	    		if ("".equals(picPath)) {
	    			Toast.makeText(PhotoAdjustmentActivity.this, R.string.not_photo_getting, Toast.LENGTH_SHORT).show();
	    			return;
	    		}
	    		// Orientation is read from the resolved file, which from API 19 on is the cached
	    		// copy.
	    		int degree = 0;
				try {
					ExifInterface exifInterface = new ExifInterface(picPath);
					int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						degree = 90;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						degree = 180;
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						degree = 270;
					}
				} catch (IOException e) {
					degree = 0;
					e.printStackTrace();
				}

    			BitmapFactory.Options opts = new BitmapFactory.Options();
    	        opts.inSampleSize = bitScaleSize;
    	        Bitmap cameraPhoto;
    	        try {
    	        	cameraPhoto = BitmapFactory.decodeFile(picPath, opts);
    	        } catch (OutOfMemoryError oom) {
    	        	oom.printStackTrace();
    	        	bitScaleSize++;
    	        	System.gc();
    	        	opts.inSampleSize = bitScaleSize;
    	        	cameraPhoto = BitmapFactory.decodeFile(picPath, opts);
    	        }

				float wScale, hScale;
    			// Same rule as the camera branch, written with the condition inverted: 90 and 270
    			// fit to adjustViewBottom, every other degree to adjustViewRight.
    			if(degree != 90 && degree != 270) {
    				wScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
    				hScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
    			} else {
    				wScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
            		hScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
    			}

    	        Matrix m = new Matrix();
            	m.postScale(wScale, hScale);
            	m.postRotate(degree);
            	Bitmap bitmap = Bitmap.createBitmap(cameraPhoto, 0, 0, cameraPhoto.getWidth(), cameraPhoto.getHeight(), m, true);
  	            ByteArrayOutputStream os = new ByteArrayOutputStream();
    			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				adjustView.setImageByte(os.toByteArray(), 1);
				BitmapData back = adjustView.getPhoto();
				adjustView.setPhoto(back);
				adjustView.invalidate();
				Util.getPhotoByteData = os.toByteArray();
				Util.bindCount++;
    			// Unlike the camera branch, a landscape or square gallery photo takes its limits
    			// from the view's own frame top and bottom.
    			if(bitmap.getHeight() > bitmap.getWidth()) {
    				topPosition = adjustViewTop;
    				bottomPosition = adjustViewBottom;
    			} else {
    				topPosition = adjustView.getFrameTop();
    				bottomPosition = adjustView.getFrameBottom();
    			}

    			cameraPhoto.recycle();
    			bitmap.recycle();
    			// Clearing the URI marks the pending gallery photo as consumed.
    			Util.lodingFileUri = null;

    		} else {
    			// Reached when the resolver returns no cursor and the path has no recognised image
    			// extension.
    			Toast.makeText(PhotoAdjustmentActivity.this, R.string.not_photo_getting, Toast.LENGTH_SHORT).show();
    		}
        }
	}

	/** カメラ・ギャラリーからの戻り時に結果を受け取って、処理を分ける */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // Repeats setPhotoData's pipeline, but takes the camera file name from the result extra
        // fileName and the gallery URI from data.getData(), and leaves Util.lodingFileName and
        // Util.lodingFileUri untouched.
        if(resultCode  == RESULT_OK ){
        	bottomLayout.setVisibility(View.VISIBLE);
        	int bitScaleSize = 1;
			// 加工枠の設定
			ArrayList<Rect> frameImage = new ArrayList<Rect>();
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        Display disp = wm.getDefaultDisplay();
	        Point p = new Point();
	        disp.getSize(p);

			int startLeft = adjustViewLeft, startRight = p.x;
			int space = (adjustViewBottom - startRight)/2;

			int startTop = 0+space, startBottom = startTop + p.x;
			Rect rects = new Rect(startLeft, startTop, startLeft + MARGIN_LINE, startBottom);
			Rect rects2 = new Rect(startLeft, startTop, startRight, startTop+MARGIN_LINE);
			Rect rects3 = new Rect(startRight - MARGIN_LINE, startTop, startRight, startBottom);
			Rect rects4 = new Rect(startLeft, startBottom - MARGIN_LINE, startRight, startBottom);
			frameImage.add(rects);
			frameImage.add(rects2);
			frameImage.add(rects3);
			frameImage.add(rects4);
			Util.frameImage = frameImage;

			// カメラを呼び出した場合
        	if(requestCode == CAMERA_START) {
            	int degree = 0;
            	// The camera result must carry extras with a fileName string; the file is read
            	// from the same DCIM/MyCamera folder that setPhotoData uses.
            	String cameraFileName = data.getExtras().getString("fileName");
    	        File file = new File(StrageControl.getCameraFotoDirPath().toString() + "/DCIM" + "/MyCamera");
    	        ExifInterface exifInterface;
    			try {
    				exifInterface = new ExifInterface(file.getPath() + "/" + cameraFileName);
    				int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
    				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
    					degree = 90;
    				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
    					degree = 180;
    				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
    					degree = 270;
    				}
    			} catch (IOException e) {
    				degree = 0;
    				e.printStackTrace();
    			}

    	        BitmapFactory.Options opts = new BitmapFactory.Options();
    	        opts.inSampleSize = bitScaleSize;
    	        Bitmap cameraPhoto;
    	        try {
    	        	cameraPhoto = BitmapFactory.decodeFile(file.getPath() + "/" + cameraFileName, opts);
    	        } catch (OutOfMemoryError oom) {
    	        	oom.printStackTrace();
    	        	bitScaleSize++;
    	        	System.gc();
    	        	opts.inSampleSize = bitScaleSize;
    	        	cameraPhoto = BitmapFactory.decodeFile(file.getPath() + "/" + cameraFileName, opts);
    	        }
				float wScale, hScale;
    			if(degree == 90 || degree == 270) {
    				wScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
            		hScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
    			} else {
    				wScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
    				hScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
    			}
            	Matrix m = new Matrix();
            	m.postScale(wScale, hScale);
            	m.postRotate(degree);
            	Bitmap bitmap = Bitmap.createBitmap(cameraPhoto, 0, 0, cameraPhoto.getWidth(), cameraPhoto.getHeight(), m, true);
    	        ByteArrayOutputStream os = new ByteArrayOutputStream();
    			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    			adjustView.setImageByte(os.toByteArray(), 1);
    			BitmapData back = adjustView.getPhoto();
    			adjustView.setPhoto(back);
    			adjustView.invalidate();
    			Util.getPhotoByteData = os.toByteArray();
    			Util.bindCount++;
    			if(bitmap.getHeight() > bitmap.getWidth()) {
    				topPosition = adjustViewTop;
    				bottomPosition = adjustViewBottom;
    			} else {
    				topPosition = startTop;
    				bottomPosition = startBottom;
    			}
    			cameraPhoto.recycle();
    			bitmap.recycle();

            // 写真フォルダーから呼び出した場合
        	} else if(requestCode == PHOTO_FOLDER){
        		File file = new File(Environment.getExternalStorageDirectory().toString()
        				+ "/DCIM" + "/MyCamera");

            	Date date = new Date(System.currentTimeMillis());
        		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        		String filename = dataFormat.format(date)+".jpg";

        		Uri uri = null;
        		// Without result data, the timestamp file name is used as the URI instead.
        		if(data != null) {
        			uri = data.getData();
        		} else {
        			uri = Uri.fromFile(new File(file.getPath()+"/"+filename));
        		}
    			ContentResolver cr = getContentResolver();
        		String[] proj = { MediaStore.Images.Media.DATA };
        		Cursor cursor = cr.query(uri, proj, null, null, null);
        		boolean directFilePath = false;
    			if(uri.getPath().indexOf(".jpg") != -1 || uri.getPath().indexOf(".png") != -1 || uri.getPath().indexOf(".bmp") != -1){
        			directFilePath = true;
        		}

        		if(cursor != null || directFilePath) {
        			String picPath = "";
    				File cacheFile = new File(getExternalCacheDir(), "image_cache");

        			if(directFilePath) {
        				if (android.os.Build.VERSION.SDK_INT < 19) {
        					picPath = uri.getPath();
        				} else {
        					try {
								InputStream is = getContentResolver().openInputStream(uri);
								OutputStream os = new FileOutputStream(cacheFile);
								CopyStream(is, os);
								picPath = cacheFile.getAbsolutePath();
							} catch (IOException e) {
								e.printStackTrace();
							}
        				}
        			} else {
    	    			if (android.os.Build.VERSION.SDK_INT < 19) {
    	    				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		    			cursor.moveToFirst();
    		    			picPath = cursor.getString(column_index);
    		    		} else {
    		    			try {
    							InputStream is = getContentResolver().openInputStream(uri);
    							OutputStream os = new FileOutputStream(cacheFile);
    							CopyStream(is, os);
    							picPath = cacheFile.getAbsolutePath();
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
    		    		}
        			}

	    			if (cursor != null) {
	    				cursor.close();
	    			}
	    			// A photo that the resolver could not open is not loaded, nor the last one's cache.
	    			if ("".equals(picPath)) {
	    				Toast.makeText(PhotoAdjustmentActivity.this, R.string.not_photo_getting, Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			int degree = 0;
					try {
						ExifInterface exifInterface = new ExifInterface(picPath);
						int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							degree = 90;
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							degree = 180;
						} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							degree = 270;
						}
					} catch (IOException e) {
						degree = 0;
						e.printStackTrace();
					}

	    			BitmapFactory.Options opts = new BitmapFactory.Options();
	    	        opts.inSampleSize = bitScaleSize;
	    	        Bitmap cameraPhoto;
	    	        try {
	    	        	cameraPhoto = BitmapFactory.decodeFile(picPath, opts);
	    	        } catch (OutOfMemoryError oom) {
	    	        	oom.printStackTrace();
	    	        	bitScaleSize++;
	    	        	System.gc();
	    	        	opts.inSampleSize = bitScaleSize;
	    	        	cameraPhoto = BitmapFactory.decodeFile(picPath, opts);
	    	        }

					float wScale, hScale;
	    			if(degree != 90 && degree != 270) {
	    				wScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
	    				hScale = (float) adjustViewRight / (float) cameraPhoto.getWidth();
	    			} else {
	    				wScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
	            		hScale = (float) adjustViewBottom / (float) cameraPhoto.getWidth();
	    			}
	    	        Matrix m = new Matrix();
	            	m.postScale(wScale, hScale);
	            	m.postRotate(degree);
	            	Bitmap bitmap = Bitmap.createBitmap(cameraPhoto, 0, 0, cameraPhoto.getWidth(), cameraPhoto.getHeight(), m, true);
	    	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	    			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					adjustView.setImageByte(os.toByteArray(), 1);
					BitmapData back = adjustView.getPhoto();
					adjustView.setPhoto(back);
					adjustView.invalidate();
					Util.getPhotoByteData = os.toByteArray();
					Util.bindCount++;
	    			if(bitmap.getHeight() > bitmap.getWidth()) {
	    				topPosition = adjustViewTop;
	    				bottomPosition = adjustViewBottom;
	    			} else {
	    				topPosition = adjustView.getFrameTop();
	    				bottomPosition = adjustView.getFrameBottom();
	    			}

	    			cameraPhoto.recycle();
	    			bitmap.recycle();

        		} else {
        			Toast.makeText(PhotoAdjustmentActivity.this, R.string.not_photo_getting, Toast.LENGTH_SHORT).show();
        		}
        	}
        } else if(resultCode == RESULT_CANCELED) {
        	// Cancelling either picker resets the view and leaves this screen; result codes other
        	// than OK and CANCELED change nothing.
        	adjustView.reset();
        	finish();
        }
    }


	/** viewをタッチした時に受け取るメソッド */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no photo loaded every touch is ignored, yet true is still returned so the event
		// counts as handled.
		BitmapData back = adjustView.getPhoto();
		if(back != null) {
			Matrix matrix = back.getDisplayMatrix();
			Matrix savedMatrix = back.getSaveMatrix();

			// 加工ボタンを押したかのフラグ
			boolean flg = adjustView.isCuttingFrameFlg();
			float[] v;
			// ACTION_MASK strips the pointer index so second-finger down and up events match the
			// POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// ACTION_DOWNの場合はmoveイベントの値を保持
				case MotionEvent.ACTION_DOWN:
					// Drags are measured from this snapshot and the down position, so each move
					// replaces the offset instead of adding to it.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Zoom starts only when the two fingers are more than 10 pixels apart; this
					// distance stays the reference for the whole pinch.
					oldDist = spacing(event);
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one finger ends the gesture; the remaining finger does not drag
					// until a new ACTION_DOWN.
					mode = NONE;
					break;
				case MotionEvent.ACTION_UP:
					// On release the image is snapped back toward the edge it last crossed, as
					// recorded by moveSpaceY and moveSpaceX on the final move. moveCount is the
					// gap in whole pixels and the loop shifts one pixel per step; a zero or
					// negative gap leaves the image in place. With moveJudgeNumY 1, top edge v[5]
					// at 250 and frame top 200, fifty shifts of -1 bring the top edge to 200.
					if(flg) {
						v = new float[9];
						matrix.getValues(v);
						if(moveJudgeNumY != 0) {
							float height = adjustView.getPhoto().getDisplayBitmap().getHeight();
							// v[4]*height+v[5] is the image's bottom edge on screen, from the
							// vertical scale and translation in the matrix.
							height = v[4] * height + v[5];
							int moveCount = 0;
							if(moveJudgeNumY == 1) {
								moveCount = (int)(v[5] - adjustView.getFrameTop());
							} else {
								// For the bottom case, an image bottom at 1200 and a frame bottom
								// at 1290 give 90 shifts of +1, bringing the bottom edge down to
								// 1290.
								moveCount = (int)(adjustView.getFrameBottom() - height);
							}
							int direction = 0;
							if(moveJudgeNumY == 1) {
								direction = 1;
							} else {
								direction = -1;
							}
							for (int i = 0; i<moveCount; i++) {
								matrix.postTranslate(0, 1*direction*-1);
							}
						}
						// Horizontal snapping mirrors the vertical one: 1 pulls the left edge back
						// to the frame's left, 2 pulls the right edge to the frame's right.
						if(moveJudgeNumX != 0) {
							float width = adjustView.getPhoto().getDisplayBitmap().getWidth();
							width = v[0] * width + v[2];
							int moveCount = 0;
							if(moveJudgeNumX == 1) {
								moveCount = (int)(v[2] - adjustView.getFrameLeft());
							} else {
								moveCount = (int)(adjustView.getFrameRight() - width);
							}
							int direction = 0;
							if(moveJudgeNumX == 1) {
								direction = 1;
							} else {
								direction = -1;
							}
							for (int i = 0; i<moveCount; i++) {
								matrix.postTranslate(1*direction*-1, 0);
							}
						}
						// moveJudgeNumY and moveJudgeNumX keep their values after release; only
						// the next drag move recomputes them.
						mode = NONE;
						break;
					} else {
						// Without the frame, vertical snapping uses topPosition and bottomPosition
						// from the load, while horizontal snapping still uses the frame's left and
						// right.
						v = new float[9];
						matrix.getValues(v);
						if(moveJudgeNumY != 0) {
							float height = adjustView.getPhoto().getDisplayBitmap().getHeight();
							height = v[4] * height + v[5];
							int moveCount = 0;
							if(moveJudgeNumY == 1) {
								moveCount = (int)(v[5] - topPosition);
							} else {
								moveCount = (int)(bottomPosition - height);
							}
							int direction = 0;
							if(moveJudgeNumY == 1) {
								direction = 1;
							} else {
								direction = -1;
							}
							for (int i = 0; i<moveCount; i++) {
								matrix.postTranslate(0, 1*direction*-1);
							}
						}
						if(moveJudgeNumX != 0) {
							float width = adjustView.getPhoto().getDisplayBitmap().getWidth();
							width = v[0] * width + v[2];
							int moveCount = 0;
							if(moveJudgeNumX == 1) {
								moveCount = (int)(v[2] - adjustView.getFrameLeft());
							} else {
								moveCount = (int)(adjustView.getFrameRight() - width);
							}
							int direction = 0;
							if(moveJudgeNumX == 1) {
								direction = 1;
							} else {
								direction = -1;
							}
							for (int i = 0; i<moveCount; i++) {
								matrix.postTranslate(1*direction*-1, 0);
							}
						}
						mode = NONE;
						break;
					}

				case MotionEvent.ACTION_MOVE:
					// MOTION処理→移動処理
					if (mode == DRAG) {
						// 枠を超える移動かを判定しておく
						moveJudgeNumY = moveSpaceY(matrix, event.getY());
						// Both edge tests read the matrix before this move's translation is
						// applied, so they judge the position left by the previous move event.
						moveJudgeNumX = moveSpaceX(matrix, event.getX());
						// ビットマップの移動
			            matrix.set(savedMatrix);
			            // Resetting to the snapshot and translating by the total offset from the
			            // down point keeps the drag exact however many move events arrive.
			            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					// MOTION処理→拡大縮小処理
					} else if(mode == ZOOM) {
						// newDist must exceed 5 pixels, which keeps a near-zero finger spread from
						// driving a step.
						float newDist = spacing(event);
			            if (newDist > 5f) {
			                v = new float[9];
			            	matrix.getValues(v);
			                // Zoom steps by a fixed 5 percent per move event, not by the finger
			                // ratio; the direction compares with the spread at pinch start, which
			                // is not updated. From a 200-pixel start, a 250-pixel spread grows the
			                // image by 1.05 on every move event while the fingers stay that far
			                // apart.
			                float scale = newDist / oldDist;
			                if(scale >= 1) {
			                	scale = 1.05F;
			                } else {
			                	scale = 0.95F;
			                }
			                // v[4] is the vertical scale. Any step is allowed while it is at least
			                // 1; below 1 only enlarging steps pass, so shrinking stops after the
			                // first step under 1, never lower than 0.95 (for example 1.02 times
			                // 0.95 gives 0.969).
			                if(v[4] >= 1 || (v[4] <= 1.2F && scale >= 1)) {
			                	matrix.postScale(scale, scale, mid.x, mid.y);
			                }
			            }
					}
					break;

				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
				default:
					break;
			}
			// Both matrices are written back and the view redrawn after every event, including
			// ignored actions.
			back.setDisplayMatrix(matrix);
			back.setSaveMatrix(savedMatrix);
			adjustView.setPhoto(back);
			adjustView.invalidate();
		}
		return true;
	}

	/** リスナーの受け取りのライフサイクル */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// 撮り直しボタン選択時の処理
		case R.id.retake:
			// データ再取得させるため、byteデータをnull化
			// 表示をリセットする
			Util.getPhotoByteData = null;
			// Clearing the bytes and the view first means the reopened camera or gallery loads a
			// fresh photo through onActivityResult.
			adjustView.reset();
			Intent intent = null;
        	// The retake source follows the same activityMoveJudge rule as the first launch.
        	if(activityMoveJudge == 0) {
        		// カメラを起動し、結果を受け取る
        		intent = new Intent(PhotoAdjustmentActivity.this, CameraActivity.class);
                intent.putExtra("intent_key_main_page_intent", maipageIntentFlg);
                startActivityForResult(intent, CAMERA_START);
			} else {
				// ギャラリーでの写真選択を実施
    			intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, PHOTO_FOLDER);
    		}
			break;
		// トリミングボタン選択時の処理
		case R.id.photo_view_cutting:
			// 加工枠の表示を切り替える
			adjustView.setCuttingFrameFlg();
			// After the toggle, turning the frame on also fits a landscape or square image into
			// it; turning it off leaves the image where it is.
			if(adjustView.isCuttingFrameFlg()) {
				((Button)findViewById(R.id.photo_view_cutting)).setBackgroundResource(R.drawable.trim_cut_on_button);
				imagePointAutoMove();
			} else {
				((Button)findViewById(R.id.photo_view_cutting)).setBackgroundResource(R.drawable.trim_cut_button);
			}
			adjustView.invalidate();
			break;
		// 決定ボタン選択時の処理
		case R.id.photo_use_decide:
			Util.sonySelectMoveFlg = false;
			// 表示中の画像の行列値を取得
			BitmapData back = adjustView.getPhoto();
            Matrix matrix = back.getDisplayMatrix();
            float view[] = new float[9];
            matrix.getValues(view);

            // The dialog is shown before the task starts and cannot be cancelled, so input is
            // blocked until onPostExecute dismisses it and closes the screen.
            waitDialog.show();
    		new CreatePhotoBitmap().execute(adjustView.isCuttingFrameFlg());

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// BACK drops the held photo bytes, then the default key handling runs.
			Util.getPhotoByteData = null;
		}
		return super.onKeyDown(keyCode, event);
	}


	/** 加工枠に合わせた画像の位置調整（横長・正方形の画像のみ） */
	private void imagePointAutoMove() {
		// 画像の位置を決める
		// 自動位調整
		BitmapData back = adjustView.getPhoto();
		// Portrait images are left alone. A landscape or square one is translated to the frame top
		// and scaled about the frame centre so its height equals the frame height, then moved down
		// until its bottom edge meets the frame bottom.
		float frameHeight = adjustView.getFrameBottom()-adjustView.getFrameTop();
        Matrix matrix = back.getDisplayMatrix();
        Matrix savedMatrix = back.getSaveMatrix();
        float height = adjustView.getPhoto().getDisplayBitmap().getHeight();
        float width = adjustView.getPhoto().getDisplayBitmap().getWidth();
        if(!(height > width)) {
        	// adjustView.getFrameTop() + (dst_h) / 2  <== 画像の拡大縮小バランス
        	matrix.setScale(1, 1, adjustView.getFrameRight()/2, (adjustView.getFrameTop()+frameHeight)/2);
        	// adjustView.getFrameTop() <== 画像の移動した位置の幅
            matrix.setTranslate(0, adjustView.getFrameTop());
            // With the frame at 210 to 1290, frame right 1080 and a 1080x810 image, the scale is
            // 1080/810 = 1.333; scaling about (540, 750) puts the top at 30 and the bottom at
            // 1110, so bottomSpace 180 moves it to 210..1290, while x runs from -180 to 1260,
            // centred.
            float scale = frameHeight / height;
            matrix.postScale(scale, scale, adjustView.getFrameRight()/2, adjustView.getFrameTop()+(frameHeight / 2));
            float v[] = new float[9];
            matrix.getValues(v);
            height = v[4] * height + v[5];
            int bottomSpace = (int)(adjustView.getFrameBottom() - height);
            for(int i = 0; i<bottomSpace; i++) {
            	matrix.postTranslate(0, 1);
            }
            // savedMatrix is written back unchanged; the next ACTION_DOWN snapshots the new
            // display matrix.
            back.setDisplayMatrix(matrix);
            back.setSaveMatrix(savedMatrix);
            adjustView.setPhoto(back);
        }
	}

	/**
	 * Tells whether a vertical drag would open a gap at a limit: 1 when moving down while the top
	 * edge v[5] is at or below the top limit, 2 when moving up while the bottom edge is at or
	 * above the bottom limit, 0 otherwise, including no vertical offset. Limits are the frame when
	 * it is shown, else topPosition and bottomPosition. With top 200, v[5] 205 and a 30-pixel
	 * downward drag, it returns 1.
	 */
	private int moveSpaceY(Matrix matrix, float y) {
		float v[] = new float[9];
		matrix.getValues(v);
		boolean moveDown = false;
		if(y-start.y > 0) {
			moveDown = true;
		}
		boolean moveUp = false;
		if(y-start.y < 0) {
			moveUp = true;
		}
		int top = adjustView.getFrameTop();
		int bottom = adjustView.getFrameBottom();
		if(!adjustView.isCuttingFrameFlg()) {
			top = topPosition;
			bottom = bottomPosition;
		}
		// 画像の移動
        // 上下の枠を超えないように制限。超えた際は移動できない
		int judge = 0;
		float height = 0;
        if(moveDown) {
        	if(v[5] < top) {
        		judge = 0;
        	} else {
        		if(v[5]+(y-start.y) > top) {
        			judge = 1;
        		}
        	}
        } else if(moveUp){
        	height = adjustView.getPhoto().getDisplayBitmap().getHeight();
            height = v[4] * height + v[5];
        	if(height > bottom) {
        		judge = 0;
        	} else {
        		if(y-start.y+height < bottom) {
        			judge = 2;
        		}
        	}
        }
        return judge;
	}
	/**
	 * Horizontal counterpart of moveSpaceY, always against the frame's left and right: 1 when
	 * moving right while the left edge v[2] is at or right of the frame left, 2 when moving left
	 * while the right edge v[0]*width+v[2] is at or left of the frame right, 0 otherwise.
	 */
	private int moveSpaceX(Matrix matrix, float x) {
		float v[] = new float[9];
		matrix.getValues(v);
		boolean moveLeft = false;
		if(x-start.x < 0) {
			moveLeft = true;
		}
		boolean moveRight = false;
		if(x-start.x > 0) {
			moveRight = true;
		}
		// 画像の移動
        // 左右の枠を超えないように制限。超えた際は移動できない
		int judge = 0;
		float width = 0;
        if(moveLeft) {
        	width = adjustView.getPhoto().getDisplayBitmap().getWidth();
        	width = v[0] * width + v[2];
        	if(width > adjustView.getFrameRight()) {
        		judge = 0;
        	} else {
        		if(x-start.x+width < adjustView.getFrameRight()) {
        			judge = 2;
        		}
        	}
    	} else if(moveRight){
        	if(v[2] < adjustView.getFrameLeft()) {
        		judge = 0;
        	} else {
        		if(v[2]+(x-start.x) > adjustView.getFrameLeft()) {
        			judge = 1;
        		}
        	}
    	}
        return judge;
	}


	// カットエリアの実座標位置を保ってあげないといけない
	private void setPoint() {
    	BitmapData back = adjustView.getPhoto();
        Matrix matrix = back.getDisplayMatrix();
        float v[] = new float[9];
        matrix.getValues(v);
        float height = adjustView.getPhoto().getDisplayBitmap().getHeight();
		height = v[4] * height + v[5];
        int y = (int)(height - adjustView.getFrameBottom());
        Point p = new Point();
        p.set((int)v[2], -y);
        Util.cutPoint = p;
	}


	/** 2本の指の間隔を求める */
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1, so the event must carry two pointers; fingers offset
		// by 3 and 4 pixels give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 中点導き出す
	private void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers' positions, written into the caller's PointF; it stays
		// the fixed centre for every zoom step of the pinch.
		final float x = event.getX(0) + event.getX(1);
		final float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}


    /** 編集後のBitmapデータを求めるスレッド */
    class CreatePhotoBitmap extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Runs off the UI thread. params[0] is the frame flag: when on, frameSize becomes 0 and
		 * drawBitmap gets true; when off, frameSize becomes 1 and it gets false. Both clear
		 * Util.cutPoint and render at the view size captured in onWindowFocusChanged into
		 * Util.getPhotoByteData.
		 */
		@Override
		protected Void doInBackground(Boolean... params) {
			if(params[0]) {
				Util.frameSize = 0;
				Util.cutPoint = null;
				Util.getPhotoByteData = adjustView.drawBitmap(width, height, true);
			} else {
				Util.frameSize = 1;
				Util.cutPoint = null;
				Util.getPhotoByteData = adjustView.drawBitmap(width, height, false);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread once the bytes are stored: the dialog is dismissed and the
			// screen finished, leaving the result in Util.getPhotoByteData.
			waitDialog.dismiss();

			finish();
			super.onPostExecute(result);
		}
    }


	// ファイルコピー用ストリーム
	void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Copies in 1024-byte chunks. Only an IOException from opening the streams in the caller,
		// or from close, reaches the caller's catch, which then leaves picPath empty.
		final int buffer_size = 1024;
		try
		{
			byte[] bytes = new byte[buffer_size];
			while (true)
			{
				// A read of -1 means end of stream. Any exception simply ends the copy, and
				// whatever was written so far stays in the file. Both streams are closed either way.
				int count = is.read(bytes, 0, buffer_size);
				if(count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		}
		catch (Exception ex) { }
		finally
		{
			is.close();
			os.close();
		}
	}

}
