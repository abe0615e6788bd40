/*
 * Shows a captured photo, held as encoded bytes in Util.effectBitmap, with a strip of 150 by 150
 * rounded thumbnails, one per effect, and a large preview of the chosen effect. onCreate sets up
 * the dialogs and starts EffectAncyncTask, which scales the bubble and heart overlay art to the
 * full photo size and then, on the UI thread, builds the thumbnails through create() and shows the
 * plain photo. Tapping a thumbnail or the brightness button runs CreateBitmapAsyncTask, which
 * decodes the bytes again and passes them through createEffectBitmap, where every effect is
 * applied. Saving writes the previewed bitmap to external storage and offers a move on to
 * SocialMediaActivity. Leaving by the back button, back key, cancel button or the flags checked in
 * onResume clears the shared photo bytes.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.wellalor.popcam.ss.effect.Effect;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;

/**
 * Acts as the click listener for every thumbnail in imageList; the other buttons use their own
 * anonymous listeners.
 */
public class EffectActivity extends Activity implements OnClickListener{
	/**
	 * Effect codes passed to createEffectBitmap and CreateBitmapAsyncTask; the _THUM codes, 13 and
	 * 14, appear only in create(), where thumbnails are built.
	 */
	private  final int NORMAL = 0;			//通常
	private  final int SKETCH = 1;			//パターン：写真をペンで擦ったような効果
	private  final int VIBRANT = 2;			//あざやかな色になる
	private  final int NOSTALGIA = 3;		//カラーランダム化われる
	private  final int CYAN = 4;			//シアンっぽくなる
	private  final int SILVER = 5;			//シルバーっぽくなる
	private  final int SEPIA = 6;			//セピア
	private  final int TOY = 7;				//おもちゃ
	private  final int RETRO = 8;			//レトロ
	private  final int MONOCHROME = 9;		//モノクロ化
	private  final int GOODOLD = 10;		//パターン：古いっぽい写真になる
	private  final int BUBBLE = 11;			//パターン：リボン
	private  final int HEART = 12;			//パターン：ハート
	private  final int SKETCH_THUM = 13;	//パターン：SKETCH同様だが、Thumnail視点で最適化している。
	private  final int VIBRANT_THUM = 14;	//パターン：VIBRANT同様だが、Thumnail視点で最適化している。
	private  final int ROUND_CORNER = 30;	//角を丸める
	/**
	 * Shown while the first screen and each effect preview are built, and dismissed at the end of
	 * the tasks' onPostExecute.
	 */
	private ProgressDialog waitDialog;
	private ProgressDialog saveWaitDialog;
	/**
	 * Photo-sized overlays built once by EffectAncyncTask and drawn by the BUBBLE and HEART cases
	 * of createEffectBitmap, so those cases need that task to have finished.
	 */
	private Bitmap bubbleBit;
	private Bitmap balladBit;
	private Dialog socialMedia;
	/**
	 * Thumbnail views, added by create() in strip order and emptied by reset().
	 */
	private ArrayList<ImageView> imageList;
	private ImageView imageResult;
	/**
	 * Scratch ARGB buffer, reassigned to width times height each time it is used; an 800x600 image
	 * needs 480000 ints.
	 */
	private int[] pixels;
	/**
	 * Written by the save task and read by the social dialog's OK button.
	 */
	private String saveImagePath = "";
	/**
	 * Highlight views indexed by effect code, read only by checkLight.
	 */
	private int[] lightResources = {
			R.id.effect_normal_on,  R.id.effect_sketch_on,  R.id.effect_vibrant_on,  R.id.effect_nostalgia_on,
			R.id.effect_cyan_on,  R.id.effect_silver_on,  R.id.effect_sepia_on,  R.id.effect_toy_on,  R.id.effect_retro_on,
			R.id.effect_mono_on,  R.id.effect_goodold_on,  R.id.effect_bubble_on,  R.id.effect_heart_on };
	/**
	 * Effect code of the current preview, reused by the brightness button to render the same
	 * effect again.
	 */
	private int position = 0;
	/**
	 * Whether the preview is currently brightened; toggled by the brightness button and cleared
	 * when another effect is chosen.
	 */
	private boolean imageLighting = false;
	/**
	 * View id of the thumbnail last chosen; 0 until the first preview is shown, then
	 * R.id.normal_effect.
	 */
	private int beforeEffectId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();	// GC実行
		setContentView(R.layout.popcam_effect_view);

		imageList = new ArrayList<ImageView>();

		saveWaitDialog = new ProgressDialog(this);
		saveWaitDialog.setMessage(getResources().getString(R.string.dialog_save_photo));
		saveWaitDialog.setCancelable(false);
        saveWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getResources().getString(R.string.now_effect_creating));
		waitDialog.setCancelable(false);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable and stays up until EffectAncyncTask.onPostExecute, which attaches the
        // thumbnail listeners just before dismissing it.
        waitDialog.show();

		Button backButton = (Button)findViewById(R.id.back_view);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the shared photo bytes and thumbnail data and releases the strip's bitmaps
				// before closing.
				if (Util.effectBitmap != null) {
					Util.effectBitmap = null;
				}
				if (Util.thumnailEffectBitmap != null) {
					Util.thumnailEffectBitmap = null;
				}
                reset();
				finish();
			}
		});

		imageResult = (ImageView)findViewById(R.id.effect_result_image);
		// Overlays are built in the background; thumbnails and the first preview follow in the
		// task's onPostExecute.
		EffectAncyncTask oEffectAncyncTask = new EffectAncyncTask();
		oEffectAncyncTask.execute();

		Button effectValueButton = (Button)findViewById(R.id.effect_image_value_button);
		effectValueButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitDialog.show();
				// Mode 1 renders the current effect brightened and mode 0 renders it plain again;
				// both decode the original bytes afresh, so brightening never stacks on an earlier
				// result.
				if (!imageLighting) {
					imageLighting = true;
					new CreateBitmapAsyncTask().execute(position, 1);

				} else {
					imageLighting = false;
					new CreateBitmapAsyncTask().execute(position, 0);
				}
			}
        });

		Button saveEffect = (Button)findViewById(R.id.effect_image_save);
		saveEffect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs external storage; without it only an alert with a single button
				// that closes it is shown.
				if (StrageControl.isSDCardExist()) {
					saveWaitDialog.show();
					new BitmapDataSaveAsyncTask().execute();

				} else {
					AlertDialog sdcardMessageDialog = new AlertDialog.Builder(EffectActivity.this)
					.setMessage(R.string.no_sdcard_exist_save)
					.setNeutralButton(R.string.dialog_rewrite, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					sdcardMessageDialog.show();
				}
			}
        });

		// Shown after a successful save: cancel closes this screen, OK opens SocialMediaActivity
		// with the saved file path.
		socialMedia = new Dialog(this, R.style.Theme_CustomDialogs);
		socialMedia.setContentView(R.layout.social_media_move_dialog_layout);

		Button cancelButton = (Button)socialMedia.findViewById(R.id.social_media_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialMedia.dismiss();
				// Unlike the back button, this clears only effectBitmap and leaves
				// thumnailEffectBitmap as it is.
				if (Util.effectBitmap != null) {
					Util.effectBitmap = null;
				}
                reset();
				finish();
			}
        });

		Button okButton = (Button)socialMedia.findViewById(R.id.social_media_ok_button);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				socialMedia.dismiss();
				Intent intent = new Intent(getApplication(), SocialMediaActivity.class);
				intent.putExtra("image_path", saveImagePath);
				startActivity(intent);
			}
        });
	}

	@Override
	protected void onResume() {
		super.onResume();

		Util.facebookAdPublish(this);

		// Either flag, set elsewhere, makes this screen clear the shared photo data and close as
		// soon as it comes back to the foreground; both branches do the same work.
		if (Util.gotoTopFlag) {
            reset();
			if (Util.effectBitmap != null) {
				Util.effectBitmap = null;
			}
			if (Util.thumnailEffectBitmap != null) {
				Util.thumnailEffectBitmap = null;
			}
			finish();

		} else if (Util.socialGotoFlg) {
            reset();
			if (Util.effectBitmap != null) {
				Util.effectBitmap = null;
			}
			if (Util.thumnailEffectBitmap != null) {
				Util.thumnailEffectBitmap = null;
			}
			finish();
		}
	}

	/**
	 * Runs once per onCreate: the background step builds bubbleBit and balladBit, and
	 * onPostExecute builds the thumbnail strip and shows the plain photo.
	 */
	class EffectAncyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes at about half width and height; the doubling below brings the overlays back
			// to full size. A 1600x1200 photo decodes to 800x600, so the overlay is scaled to
			// 1600x1200, the size CreateBitmapAsyncTask decodes without sampling.
			opts.inSampleSize = 2;
			byte[] by = Util.effectBitmap;
			Bitmap copyBitmap = BitmapFactory.decodeByteArray(by, 0, by.length, opts).copy(Bitmap.Config.ARGB_8888, true);
			int resource = R.drawable.bubble;
			// Portrait photos, width less than height, get the tall bubble art; square and
			// landscape photos get the wide one.
			if (copyBitmap.getWidth() < copyBitmap.getHeight()) {
				resource = R.drawable.bubble_long;
			}
			Bitmap bubble = BitmapFactory.decodeResource(getResources(),resource);
			// Each axis has its own factor, so the art is stretched to the photo's aspect ratio
			// rather than cropped; for the 800-wide decode the factor is 1600 divided by the art's
			// width.
			float sizeX = (float)(copyBitmap.getWidth() * 2) / bubble.getWidth();
			float sizeY = (float)(copyBitmap.getHeight() * 2) / bubble.getHeight();

			// サイズ変更
			Matrix bubbleMatrix = new Matrix();
			bubbleMatrix.postScale(sizeX, sizeY);

			// Scaled with filtering; the unscaled resource is recycled once this copy exists.
			bubbleBit = Bitmap.createBitmap(bubble, 0, 0, bubble.getWidth(), bubble.getHeight(), bubbleMatrix, true);
			bubble.recycle();

			resource = R.drawable.ballad_01;
			if (copyBitmap.getWidth() < copyBitmap.getHeight()) {
				resource = R.drawable.ballad_02;
			}
			Bitmap ballad = BitmapFactory.decodeResource(getResources(), resource);
			sizeX = (float)(copyBitmap.getWidth() * 2) / ballad.getWidth();
			sizeY = (float)(copyBitmap.getHeight() * 2) / ballad.getHeight();

			// サイズ変更
			Matrix balladMatrix = new Matrix();
			balladMatrix.postScale(sizeX, sizeY);

			balladBit = Bitmap.createBitmap(ballad, 0, 0, ballad.getWidth(), ballad.getHeight(), balladMatrix, true);
			copyBitmap.recycle();
			ballad.recycle();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// create() runs here on the UI thread and sets every thumbnail before the views get
			// this activity as their click listener.
			create();
			for (ImageView image : imageList) {
				image.setOnClickListener(EffectActivity.this);
			}

			byte[] by = Util.effectBitmap;
			// Full-resolution decode for the preview, given the same Effect normal pass as the
			// NORMAL case of createEffectBitmap, so the first preview matches a later tap on the
			// normal thumbnail.
			Bitmap copyBitmap = BitmapFactory.decodeByteArray(by, 0, by.length).copy(Bitmap.Config.ARGB_8888, true);
			Effect effect = new Effect();
			Effect.patternSize  patternSize = Effect.patternSize.none; //パターンなし
			Effect.effectType effectType = Effect.effectType.normal;   //エフェクトなし

	        int width = copyBitmap.getWidth();
	        int height = copyBitmap.getHeight();
	        pixels = new int[width * height];
			copyBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	        // Effect.effect takes height before width, the same order used throughout
	        // createEffectBitmap.
	        effect.effect( pixels, height,width, effectType,  patternSize);
			copyBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

	        imageResult.setImageBitmap(copyBitmap);
			// A tap on the normal thumbnail is now ignored until another effect is picked.
			beforeEffectId = R.id.normal_effect;

			waitDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the thumbnail strip. Each effect gets its own scaled copy of originalBit, because
	 * every case draws into the bitmap it is given. The matrix maps any photo to 150x150 whatever
	 * its shape: a 1600x1200 photo scales by 0.09375 across and 0.125 down. Bubble and heart are
	 * composed inline with overlays scaled to 150, not through createEffectBitmap, whose overlays
	 * are photo-sized.
	 */
	private void create() {
		byte[] by = Util.effectBitmap;
		Bitmap originalBit = BitmapFactory.decodeByteArray(by, 0, by.length);
		Matrix matrix = new Matrix();
		float wScale = 150f / originalBit.getWidth();
		float hScale = 150f / originalBit.getHeight();
		matrix.setScale(wScale, hScale);

		// The first copy is filtered and made a mutable ARGB_8888 bitmap; the width and height
		// read from it are reused by the bubble and heart source rectangles below.
		Bitmap effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
        int width = effectBit.getWidth();
        int height = effectBit.getHeight();
        pixels = new int[width * height];

        ImageView image = (ImageView)findViewById(R.id.normal_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, NORMAL, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.sketch_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, SKETCH_THUM, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.vibrant_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, VIBRANT_THUM, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.nostalgia_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, NOSTALGIA, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.cyan_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, CYAN, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.silver_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, SILVER, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.sepia_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, SEPIA, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.toy_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, TOY, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.retro_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, RETRO, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.mono_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, MONOCHROME, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		image = (ImageView)findViewById(R.id.goodold_effect);
		image.setImageBitmap(createEffectBitmap(effectBit, GOODOLD, true));
		imageList.add(image);

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		// Same portrait test as EffectAncyncTask, applied here to the full-size decode.
		int resource = R.drawable.bubble;
		if (originalBit.getWidth() < originalBit.getHeight()) {
			resource = R.drawable.bubble_long;
		}
		Bitmap bubble = BitmapFactory.decodeResource(getResources(),resource);
		float sizeX, sizeY;
		// The overlay is scaled straight to 150x150 to match the thumbnail.
		sizeX = 150f / bubble.getWidth();
		sizeY = 150f / bubble.getHeight();

		// サイズ変更
		Matrix bubbleMatrix = new Matrix();
		bubbleMatrix.postScale(sizeX, sizeY);

		Paint paint = new Paint();
		Bitmap bubbleBit = Bitmap.createBitmap(bubble, 0, 0, bubble.getWidth(), bubble.getHeight(), bubbleMatrix, true);

		// The overlay is drawn at the origin over the scaled photo.
		Canvas can = new Canvas(effectBit);
		can.drawBitmap(bubbleBit, 0, 0, paint);
        // 角を丸める
		int w = 150;
		int h = 150;
        // Rounded-corner mask: an opaque rounded rectangle of radius 30 on a transparent 150x150
        // bitmap. Drawing the photo with SRC_IN keeps only pixels where the mask is opaque, so the
        // four corners become transparent; this repeats the roundCorner step of
        // createEffectBitmap.
        Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(clipArea);
        c.drawRoundRect(new RectF(0, 0, w, h), 30, 30, new Paint(Paint.ANTI_ALIAS_FLAG));
        Bitmap newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImage);
        Paint paint2 = new Paint();
        canvas.drawBitmap(clipArea, 0, 0, paint2);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source rectangle covers the scaled photo and maps it onto the 150x150 target.
        canvas.drawBitmap(effectBit, new Rect(0,0,width,height), new Rect(0,0,w,h), paint2);
		image = (ImageView)findViewById(R.id.bubble_effect);
		image.setImageBitmap(newImage);
		imageList.add(image);
		bubble.recycle();
		bubbleBit.recycle();

		effectBit = Bitmap.createBitmap(originalBit, 0, 0, originalBit.getWidth(), originalBit.getHeight(), matrix, false);
		resource = R.drawable.ballad_01;
		if (originalBit.getWidth() < originalBit.getHeight()) {
			resource = R.drawable.ballad_02;
		}
		Bitmap ballad = BitmapFactory.decodeResource(getResources(), resource);
		sizeX = 150f / ballad.getWidth();
		sizeY = 150f / ballad.getHeight();

		// サイズ変更
		Matrix balladMatrix = new Matrix();
		balladMatrix.postScale(sizeX, sizeY);

		paint = new Paint();
		Bitmap balladBit = Bitmap.createBitmap(ballad, 0, 0, ballad.getWidth(), ballad.getHeight(), balladMatrix, true);

		Canvas canBallad = new Canvas(effectBit);
		canBallad.drawBitmap(balladBit, 0, 0, paint);
        // 角を丸める
		w = 150;
		h = 150;
        clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(clipArea);
        c1.drawRoundRect(new RectF(0, 0, w, h), 30, 30, new Paint(Paint.ANTI_ALIAS_FLAG));
        newImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(newImage);
        Paint paint3 = new Paint();
        canvas1.drawBitmap(clipArea, 0, 0, paint3);
        paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas1.drawBitmap(effectBit, new Rect(0,0,width,height), new Rect(0,0,w,h), paint3);
		image = (ImageView)findViewById(R.id.heart_effect);
		image.setImageBitmap(newImage);
		imageList.add(image);
		ballad.recycle();
		balladBit.recycle();

		originalBit.recycle();
        clipArea.recycle();
	}

	/**
	 * Walks from the last index down so that removing an entry never shifts one not yet visited;
	 * each view drops its bitmap before leaving the list, leaving the strip blank and imageList
	 * empty.
	 */
	private void reset() {
        for(int index = imageList.size() - 1; index >= 0; index--) {
            imageList.get(index).setImageBitmap(null);
            imageList.remove(index);
            System.gc();	// GC実行
        }
	}

	/**
	 * エフェクトによる生成
	 * @return Bitmap
	 */
	private Bitmap createEffectBitmap(Bitmap effectBitmap, int target, boolean roundCorner) {
		// Applies effect target to effectBitmap in place, either through a canvas or by rewriting
		// its pixels, so callers pass a fresh mutable copy. Cases that use Effect read the pixels
		// into the buffer, transform them and write them back. With roundCorner the result is a
		// new 150x150 masked bitmap; otherwise effectBitmap itself is returned. Codes without a
		// case, such as ROUND_CORNER, fall to default and return the image unchanged.
		Effect effect = new Effect();
		Effect.patternSize  patternSize = Effect.patternSize.none; //パターンなし
		Effect.effectType effectType = Effect.effectType.normal;   //エフェクトなし

        int width = effectBitmap.getWidth();
        int height = effectBitmap.getHeight();
        // Sized to this bitmap on every call, so a buffer from a differently sized image is never
        // reused.
        pixels = new int[width * height];
        switch (target) {
		case NORMAL:
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		case SKETCH_THUM:
		case SKETCH:
			// Lowers contrast: each channel is multiplied by 0.8, then red gets 25.5 added, (-0.4
			// + 0.5) times 255, and green and blue get 18, (-0.4 + 0.5) times 180. Black becomes
			// (25.5, 18, 18) and white becomes (229.5, 222, 222), a faded tone leaning slightly
			// red.
			ColorMatrix concat2 = new ColorMatrix();
			ColorMatrix cont2 = new ColorMatrix();

			float scale2 = 0.8f;
            float translate2 = (-.5f * scale2 + .5f) * 180;
            float translates = (-.5f * scale2 + .5f) * 255;
            cont2.set(new float[] {
                    scale2, 0, 0, 0, translates, 0,
                    scale2, 0, 0, translate2, 0, 0, scale2, 0, translate2, 0, 0, 0, 1, 0 });
			concat2.reset();
			concat2.postConcat(cont2);

			ColorMatrixColorFilter cmcf2 = new ColorMatrixColorFilter(concat2);
			Paint paint2  = new Paint();

			paint2.setColorFilter(cmcf2);
			Canvas can2 = new Canvas(effectBitmap);

			// Drawing the bitmap onto its own canvas applies the filter in place.
			can2.drawBitmap(effectBitmap, new Matrix(), paint2);
			// The full-size SKETCH also gets the Effect normal pass; the thumbnail version skips
			// it.
			if (target != SKETCH_THUM) {
				effectType = Effect.effectType.normal;   //エフェクトなし
				patternSize = Effect.patternSize.none; //パターンなし
				effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				effect.effect( pixels, height, width, effectType,  patternSize);
				effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			}
			break;
		case VIBRANT_THUM:
		case VIBRANT:
			effectType = Effect.effectType.vibrant;
			patternSize = Effect.patternSize.none; //パターンなし
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		case NOSTALGIA:
			effectType = Effect.effectType.nostalgia;
			patternSize = Effect.patternSize.none; //パターンなし
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		case CYAN:
			effectType = Effect.effectType.cyan;
			patternSize = Effect.patternSize.none; //パターンなし
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		case SILVER:
			effectType = Effect.effectType.silver;
			patternSize = Effect.patternSize.none; //パターンなし
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		case SEPIA:
			effectType = Effect.effectType.cepia;
			patternSize = Effect.patternSize.none; //パターンなし
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		case TOY:
			// Vignette: a faint translucent tint over the whole image, then a radial gradient
			// centered on the image with radius half the height, going from the lightest to the
			// darkest black at three evenly spaced stops because the positions are null. CLAMP
			// keeps the darkest color beyond the radius, so in an 800x600 image everything more
			// than 300 from the center, the left and right edges included, gets full darkening.
			float w = effectBitmap.getWidth();
			float h = effectBitmap.getHeight();
			Canvas can = new Canvas(effectBitmap);
			int[] colors = new int[3];
            colors[0] = 0x30000000; //中心
            colors[1] = 0x60000000; //中央
            colors[2] = 0xBB000000; //周辺
            RectF rect = new RectF(0, 0, w, h);
            Paint colorPaint = new Paint();
            colorPaint.setColor(0x15F39B76);
			can.drawRect(rect, colorPaint);
            RadialGradient shadeBlack = new RadialGradient( w / 2, h / 2, h / 2, colors, null, Shader.TileMode.CLAMP);
			Paint p = new Paint();
			p.setShader(shadeBlack);
			can.drawRect(rect, p);
			break;
		// Two translucent washes, then a lighter vignette: retroColors[0] and [1] stay 0, fully
		// transparent, so the center is left alone and only the rim darkens.
		case RETRO:
			Paint paint1  = new Paint();
			paint1.setColor(0x30DDDDDD);
			Paint paintB  = new Paint();
			paintB.setColor(0x05DD0000);
			w = effectBitmap.getWidth();
			h = effectBitmap.getHeight();
			Canvas can1 = new Canvas(effectBitmap);
			RectF rect1 = new RectF(0, 0, w, h);
			can1.drawRect(rect1, paintB);
			can1.drawRect(rect1, paint1);
			int[] retroColors = new int[3];
			retroColors[2] = 0x25000000;	//周辺
            RadialGradient retroBlack = new RadialGradient(w / 2, h / 2, h / 2, retroColors, null, Shader.TileMode.CLAMP);
			Paint retroP = new Paint();
			retroP.setShader(retroBlack);
			can1.drawRect(rect1, retroP);
			break;
		case MONOCHROME:
            // The filter reads from a copy while drawing into effectBitmap. Each output channel is
            // 0.3 times (R + G + B) and alpha is 0.9 times A, so (100, 150, 200) becomes (135,
            // 135, 135). Drawn over the original with the default source-over blending at 0.9
            // alpha, about a tenth of the original color still shows through.
            Bitmap layerMonoBitmap = Bitmap.createBitmap(effectBitmap);
            ColorMatrix cm = new ColorMatrix();

            float s = 0.3f;
            cm.set(new float[] {
                    s, s, s, 0, 0, s, s, s, 0, 0, s, s, s, 0, 0, 0, 0, 0, 0.9f, 0 });
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
			Paint p1 = new Paint();
			p1.setColorFilter(cmcf);
			Canvas can3 = new Canvas(effectBitmap);
			can3.drawBitmap(layerMonoBitmap, new Matrix(), p1);
            layerMonoBitmap.recycle();
		break;
		case GOODOLD:
			effectType = Effect.effectType.GoodOld;
			patternSize = Effect.patternSize.none; //パターンなし
			effectBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			effect.effect( pixels, height, width, effectType,  patternSize);
			effectBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			break;
		// Draws the photo-sized bubbleBit at the origin with no scaling, so it lines up only with
		// a full-resolution decode such as CreateBitmapAsyncTask makes.
		case BUBBLE:
			Paint paint = new Paint();
			Canvas can4 = new Canvas(effectBitmap);
			can4.drawBitmap(bubbleBit, 0, 0, paint);
			break;
		case HEART:
			Paint balladP = new Paint();
			Canvas canBallad = new Canvas(effectBitmap);
			canBallad.drawBitmap(balladBit, 0, 0, balladP);
			break;
        default:
            break;
		}

		Bitmap bitmap = effectBitmap;
		// Same 150x150 rounded mask as in create(); the source rectangle is this bitmap's own
		// size, so any input is squeezed into the thumbnail.
		if (roundCorner) {
			// 角を丸める
			int w = 150;
			int h = 150;
	        Bitmap clipArea = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(clipArea);
	        c.drawRoundRect(new RectF(0, 0, w, h), 30, 30, new Paint(Paint.ANTI_ALIAS_FLAG));
	        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint1 = new Paint();
	        canvas.drawBitmap(clipArea, 0, 0, paint1);
	        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(effectBitmap, new Rect(0,0,width,height), new Rect(0,0,w,h), paint1);
		}

		return bitmap;
	}

	/* ハードウェアキーボタンが押された場合の処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the shared photo data and the thumbnails, then the event still goes
		// to the default handling; other keys go straight to it.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (Util.effectBitmap != null) {
				Util.effectBitmap = null;
			}
			if (Util.thumnailEffectBitmap != null) {
				Util.thumnailEffectBitmap = null;
			}
            reset();
		}
		return super.onKeyDown(keyCode, event);
	}

	//各ボタン対応のイベント
	@Override
	public void onClick(View v) {
		// Taps on the thumbnail already chosen are ignored. A new choice always starts
		// unbrightened, shows the wait dialog, renders in the background and moves the highlight
		// at once, before rendering finishes.
		if (beforeEffectId != v.getId()) {
			imageLighting = false;
			beforeEffectId = v.getId();
			waitDialog.show();
			switch (v.getId()) {
			case R.id.normal_effect:
				// The effect constants NORMAL to HEART (0 to 12) also follow the order of
				// lightResources. checkLight and the task both rely on that.
				position = NORMAL;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.sketch_effect:
				position = SKETCH;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.vibrant_effect:
				position = VIBRANT;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.nostalgia_effect:
				position = NOSTALGIA;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.cyan_effect:
				position = CYAN;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.silver_effect:
				position = SILVER;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.sepia_effect:
				position = SEPIA;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.toy_effect:
				position = TOY;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.retro_effect:
				position = RETRO;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.mono_effect:
				position = MONOCHROME;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.goodold_effect:
				position = GOODOLD;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.bubble_effect:
				position = BUBBLE;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
			case R.id.heart_effect:
				position = HEART;
				new CreateBitmapAsyncTask().execute(position, 0);
				checkLight(position);
				break;
            default:
                break;
			}
		}
	}

	/**
	 * Shows only the highlight whose index equals position and hides the other twelve; a position
	 * above 12 lights none.
	 */
	private void checkLight(int position) {
		for (int i = 0; i < lightResources.length; i++) {
			ImageView image = (ImageView) findViewById(lightResources[i]);
			if (i == position) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * ピクセルデータ処理スレッド
	 * 別スレッドで並行生成していく
	 */
	class CreateBitmapAsyncTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * params[0] is an effect code and params[1] the mode, 0 plain or 1 brightened. Each run
		 * decodes Util.effectBitmap at full resolution into a fresh mutable copy, so effects never
		 * stack. A mode other than 0 or 1 leaves copyBitmap null, and onPostExecute then clears
		 * the preview.
		 */
		private Bitmap copyBitmap;

		@Override
		protected Void doInBackground(Integer... params) {
			if (params[1] == 0) {
				if (copyBitmap != null) {
					copyBitmap.recycle();
					copyBitmap = null;
				}
				byte[] by = Util.effectBitmap;
				copyBitmap = createEffectBitmap(BitmapFactory.decodeByteArray(by, 0, by.length).copy(Bitmap.Config.ARGB_8888, true), params[0], false);

			// 明るさ調整モード（ライトモード）
			} else if (params[1] == 1) {
				if (copyBitmap != null) {
					copyBitmap.recycle();
					copyBitmap = null;
				}
				byte[] by = Util.effectBitmap;
				copyBitmap = createEffectBitmap(BitmapFactory.decodeByteArray(by, 0, by.length).copy(Bitmap.Config.ARGB_8888, true), params[0], false);
				// Brightening multiplies R, G and B and leaves alpha unchanged; results clamp at
				// 255. With 1.3, a channel of 150 becomes 195, while 200 would be 260 and clamps
				// to 255.
				float colorLight = 1.3f;
                // TOY is the darkest effect because of its vignette, and it gets the stronger gain.
                colorLight = (params[0] == TOY) ? 1.8f : colorLight;
				//行列定義
                ColorMatrix cm = new ColorMatrix();
                cm.set(new float[] {
                        colorLight, 0, 0, 0, 0, 0, colorLight, 0, 0, 0, 0, 0, colorLight, 0, 0, 0, 0, 0, 1, 0 });
				//フィルタ生成
				ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
				//ペイント生成
				Paint paint = new Paint();
				//フィルタ設定
				paint.setColorFilter(cmcf);

				Canvas can = new Canvas(copyBitmap);
				// Drawing the bitmap onto its own canvas applies the brightening in place.
				can.drawBitmap(copyBitmap, new Matrix(), paint);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, showing the new preview and closing the wait dialog.
			imageResult.setImageBitmap(copyBitmap);
			waitDialog.dismiss();
		}
	}

	/**
	 * 保存スレッド
	 */
	class BitmapDataSaveAsyncTask extends AsyncTask<Boolean, Void, Void> {
		/**
		 * Saves whatever bitmap the preview shows, brightened or not, rather than rendering it
		 * again.
		 */
		@Override
		protected Void doInBackground(Boolean... params) {
			//SDCARDに保存しておく
			saveImagePath = StrageControl.savePhotoData(((BitmapDrawable)imageResult.getDrawable()).getBitmap());
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			saveWaitDialog.dismiss();
			// The social dialog's OK button sends saveImagePath, set just above, to
			// SocialMediaActivity. A save that failed shows its message instead.
			if (saveImagePath != null) {
				socialMedia.show();
			} else {
				Toast.makeText(EffectActivity.this, R.string.photo_not_saved, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
