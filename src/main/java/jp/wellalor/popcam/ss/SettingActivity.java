/*
 * Shows whether Twitter and Facebook are linked and unlinks either one. Twitter's state lives in
 * the "Twitter_seting" preferences, and only a status of "available" counts as linked. Facebook's
 * state comes from the active SDK session. Each unlink button clears its stored data and then
 * calls showState to refresh both labels.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;

/**
 * 設定画面
 * TwitterとFacebookの連携状態を表示し、解除します。
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);

		Button backButton = (Button) findViewById(R.id.back_view);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		Button twitterRelease = (Button) findViewById(R.id.twitter_release_button);
		twitterRelease.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Writing an empty status, not "available", is what makes showState report Twitter
				// as unlinked.
				SharedPreferences.Editor editor = getSharedPreferences("Twitter_seting", MODE_PRIVATE).edit();
				editor.putString("oauth_token", "");
				editor.putString("oauth_token_secret", "");
				editor.putString("status", "");
				editor.commit();
				showState();
			}
		});

		Button facebookRelease = (Button) findViewById(R.id.facebook_release_button);
		facebookRelease.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null) {
					// The session is closed before the preferences are cleared, so showState,
					// which reads the session, reports unlinked right away.
					session.close();
				}
				getSharedPreferences("Facebook_seting", MODE_PRIVATE).edit().clear().commit();
				showState();
			}
		});

		showState();
	}

	private void showState() {
		// A missing status key defaults to "", which counts as unlinked.
		boolean twitter = "available".equals(getSharedPreferences("Twitter_seting", MODE_PRIVATE).getString("status", ""));
		((TextView) findViewById(R.id.twitter_state)).setText(twitter ? R.string.setting_twitter_linked : R.string.setting_twitter_unlinked);
		Session session = Session.getActiveSession();
		boolean facebook = session != null && session.isOpened();
		((TextView) findViewById(R.id.facebook_state)).setText(facebook ? R.string.setting_facebook_linked : R.string.setting_facebook_unlinked);
	}
}
