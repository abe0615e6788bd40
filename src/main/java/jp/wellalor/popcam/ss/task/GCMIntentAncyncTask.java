/*
 * Asks the Google services framework to register this app for push messages with the legacy C2DM
 * intent. The PendingIntent identifies the calling app, and the sender extra names the project
 * that may send it messages.
 */
package jp.wellalor.popcam.ss.task;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;

import jp.wellalor.popcam.ss.util.Util;

/**
 * プッシュ通知の受信登録を要求します。
 *
 */
public class GCMIntentAncyncTask extends AsyncTask<Void, Void, Void> {

	private final Activity activity;

	public GCMIntentAncyncTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
		registration.setPackage("com.google.android.gsf");
		// A broadcast PendingIntent on an empty intent is enough to carry this app's identity to
		// the service.
		registration.putExtra("app", PendingIntent.getBroadcast(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		registration.putExtra("sender", Util.SENDER_ID);
		activity.startService(registration);
		return null;
	}
}
