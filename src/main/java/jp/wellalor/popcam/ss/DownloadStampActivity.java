/*
 * Shows one stamp pack's preview and lets the user either download it for free or buy it and then
 * download it. The preview image and the zip are fetched on AsyncTasks through Util.connectUrl.
 * The zip is unpacked into a folder named after the stamp id. After a successful unpack, the
 * database gets a single DOWNLOADED row for the id, the stamp list is rebuilt, and shared Util
 * flags are set so the shop screen closes too.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import billing.PlayBilling;
import jp.wellalor.popcam.ss.db.DBHelper;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;

/**
 * スタンプ購入・ダウンロード画面
 *
 */
public class DownloadStampActivity extends Activity {

	private String zipUrl;

	private String id;

	private String productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_stamp);

		zipUrl = getIntent().getStringExtra("zipUrl");
		id = getIntent().getStringExtra("id");
		productId = getIntent().getStringExtra("product_id");
		// A missing price defaults to 0, which makes the pack count as free below.
		int price = getIntent().getIntExtra("price", 0);

		Button backButton = (Button) findViewById(R.id.back_view);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.stamp_price)).setText(getString(R.string.shop_price, price));

		Button downloadButton = (Button) findViewById(R.id.stamp_download_button);
		downloadButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				download();
			}
		});

		Button buyButton = (Button) findViewById(R.id.stamp_buy_button);
		buyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The purchase call returns its result synchronously. On success a STAMP_BUY row
				// keyed by productId, not by the stamp id, is stored before the download starts.
				if (PlayBilling.purchase(productId)) {
					new DBHelper(DownloadStampActivity.this).insertData(Util.STAMP_BUY, productId, System.currentTimeMillis());
					download();
				} else {
					Toast.makeText(getApplicationContext(), R.string.shop_not_paid, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Exactly one of the two buttons is shown: download when the price is 0, buy otherwise.
		downloadButton.setVisibility(price == 0 ? View.VISIBLE : View.GONE);
		buyButton.setVisibility(price == 0 ? View.GONE : View.VISIBLE);

		new PreviewAncyncTask().execute(getIntent().getStringExtra("imageUrl"));
	}

	private void download() {
		// Without external storage no task starts; a bought pack stays recorded as bought, so it
		// can be downloaded later.
		if (StrageControl.isSDCardExist()) {
			new DownloadAncyncTask().execute();
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_sdcard_exist_stamp, Toast.LENGTH_SHORT).show();
		}
	}

	class PreviewAncyncTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... url) {
			try {
				InputStream in = Util.connectUrl(url[0], DownloadStampActivity.this);
				// A null stream gives a null bitmap, which onPostExecute passes to setImageBitmap
				// and so leaves the preview empty.
				return in == null ? null : BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap preview) {
			((ImageView) findViewById(R.id.stamp_preview)).setImageBitmap(preview);
		}
	}

	// スタンプのzipを取得し、ダウンロードフォルダに展開する
	class DownloadAncyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The target is getDownloadStampPath() followed by the id and "/", so each pack has
			// its own folder.
			File folder = new File(StrageControl.getDownloadStampPath() + id + "/");
			try {
				InputStream in = Util.connectUrl(zipUrl, DownloadStampActivity.this);
				if (in == null) {
					return false;
				}
				// The folder is created only after the connection succeeds, so a failed request
				// leaves no empty folder.
				folder.mkdirs();
				ZipInputStream zip = new ZipInputStream(in);
				byte[] buffer = new byte[8192];
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
					// Only the last path segment of each entry name is used, so the zip's own
					// folders are flattened, and entries with the same base name overwrite one
					// another.
					File file = new File(folder, new File(entry.getName()).getName());
					OutputStream out = new FileOutputStream(file);
					// Each entry is copied in 8 KB chunks until read returns -1 at the end of that
					// entry.
					for (int n = zip.read(buffer); n > 0; n = zip.read(buffer)) {
						out.write(buffer, 0, n);
					}
					out.close();
				}
				zip.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any network, zip or file error reports failure before the database is touched,
				// so the pack is not marked as downloaded.
				return false;
			}
			DBHelper db = new DBHelper(DownloadStampActivity.this);
			// Every row for this id is removed first, so the pack ends with a single DOWNLOADED
			// row. Buy rows are keyed by productId and survive unless the two ids are equal.
			db.deleteData(id);
			db.insertData(Util.DOWNLOADED, id, System.currentTimeMillis());
			StrageControl.recreateDownloadStampList(DownloadStampActivity.this);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (!done) {
				Toast.makeText(getApplicationContext(), R.string.connect_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// These static flags are read by other screens; gotoTopFlag makes the shop screen
			// finish in its onResume.
			Util.downloadStampOpen = true;
			Util.downloadStampOpenId = id;
			Util.gotoTopFlag = true;
			finish();
		}
	}
}
