/*
 * Handles an incoming push message by posting a notification and immediately opening a popup
 * activity. The message text and the numeric transition branch come from string extras. The
 * notification opens OpenningActivity when tapped, while the popup receives the same message and
 * the branch as an int.
 */
package jp.wellalor.popcam.ss;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import jp.wellalor.popcam.ss.util.Util;

/**
 * プッシュ通知の受信
 * 通知を表示し、メッセージのポップアップを開きます。
 */
public class GCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(Util.INTENT_KEY_GCM_MESSAGE);
		// The branch arrives as a string; a missing or non-numeric value throws here, before any
		// notification is shown.
		int branch = Integer.parseInt(intent.getStringExtra(Util.INTENT_KEY_GCM_TRANSITON_BRANCH));

		String title = context.getResources().getString(R.string.app_name);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, OpenningActivity.class), PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.gcm_icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.getNotification());

		Intent popup = new Intent(context, GCMPopupActivityDialog.class);
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// from an activity.
		popup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popup.putExtra(Util.INTENT_KEY_GCM_TRANSITON_BRANCH, branch);
		popup.putExtra(Util.INTENT_KEY_GCM_MESSAGE, message);
		context.startActivity(popup);
	}
}
