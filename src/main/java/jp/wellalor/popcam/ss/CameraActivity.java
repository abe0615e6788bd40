/*
 * Takes a photo and returns its file name to the calling screen. A shutter tap builds a name,
 * configures the CameraView and starts a save, then polls the view every 100 ms on the main thread
 * until it reports the save as finished. Once it is finished, the activity finishes with RESULT_OK
 * and the name in the "fileName" extra. The back button and the hardware back key both go through
 * back(), which finishes with RESULT_CANCELED.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wellalor.popcam.ss.util.Util;
import jp.wellalor.popcam.ss.view.CameraView;

/**
 * カメラ画面
 * 撮影した写真のファイル名を呼び出し元へ返します。
 */
public class CameraActivity extends Activity {

	private CameraView cameraView;

	private final Handler handler = new Handler();

	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_view);

		cameraView = (CameraView) findViewById(R.id.camera_view);

		Button shutter = (Button) findViewById(R.id.camera_shutter);
		shutter.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The name is the local time to the second plus ".jpg", so two shots taken within
				// the same second get the same name.
				fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPAN).format(new Date()) + ".jpg";
				cameraView.setFilePath(Environment.getExternalStorageDirectory().toString() + "/DCIM/MyCamera", fileName);
				// Portrait is taken from the current screen configuration at the moment of the
				// tap, not from a sensor.
				cameraView.setOrientFlg(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
				cameraView.cameraShutter(true);
				// Starts the polling loop in waitSave; the first check runs on the next main-loop
				// pass.
				handler.post(waitSave);
			}
		});

		Button backButton = (Button) findViewById(R.id.back_view);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				back();
			}
		});
	}

	// 保存の完了を待ち、撮影した写真を返す
	private final Runnable waitSave = new Runnable() {

		public void run() {
			// A result of 1 means the save is done and the screen returns the name. A result of 0
			// means it is still saving, so the check runs again in 100 ms. Any other value stops
			// polling without finishing the screen.
			int result = cameraView.isImageSaveComplete();
			if (result == 1) {
				Intent intent = new Intent();
				intent.putExtra("fileName", fileName);
				setResult(RESULT_OK, intent);
				finish();
			} else if (result == 0) {
				handler.postDelayed(this, 100);
			}
		}
	};

	private void back() {
		// The extra defaults to true when it is absent, so Util.deleteActivityFlg is set only when
		// the caller explicitly passed false.
		if (!getIntent().getBooleanExtra(Util.INTENT_KEY_MAIN_PAGE_INTENT, true)) {
			Util.deleteActivityFlg = true;
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so that it always cancels through back() instead of the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
