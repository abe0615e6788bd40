/*
 * Prepares storage at startup, fetches the notice image, then opens the main screen. It
 * initialises StrageControl and runs its cleanup check before any network use. The image is kept
 * in Util.firstDialogByteData only when it has not been shown yet. onPostExecute starts the main
 * screen and finishes the launching activity even when the fetch fails.
 */
package jp.wellalor.popcam.ss.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import jp.wellalor.popcam.ss.BaseComicFotoMainActivity;
import jp.wellalor.popcam.ss.util.StrageControl;
import jp.wellalor.popcam.ss.util.Util;

/**
 * 起動時の準備とお知らせ画像の取得を行い、メイン画面へ遷移します。
 *
 */
public class NoticeImageAncyncTask extends AsyncTask<Void, Void, Void> {

	private static final String NOTICE_URL = "https://stamp-server.example/wapp/stamp/notice";

	private final Activity activity;

	public NoticeImageAncyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		StrageControl.init(activity);
		StrageControl.checkDeleteDownloadStamp(activity);
		try {
			String url = NOTICE_URL + Util.getLanguageQuery(activity) + "&uuid=" + Util.getDeviceUuid(activity);
			HttpEntity entity = Util.connectUrlWithHeader(url, activity);
			// 未表示のお知らせのみメイン画面で表示する
			if (entity != null) {
				byte[] image = EntityUtils.toByteArray(entity);
				// The saved "new_key_version" is compared with Util.newInformationHeader; when
				// they are equal the image is downloaded but discarded.
				String shown = activity.getSharedPreferences("Social_check", 0).getString("new_key_version", "");
				if (!Util.newInformationHeader.equals(shown)) {
					Util.firstDialogByteData = image;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.startActivity(new Intent(activity, BaseComicFotoMainActivity.class));
		activity.finish();
	}
}
