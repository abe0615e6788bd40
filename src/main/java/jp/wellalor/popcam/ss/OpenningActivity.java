/*
 * Splash screen. It shows the default_title drawable as a plain full-window view and starts
 * GCMIntentAncyncTask and NoticeImageAncyncTask with this activity, and it does not move on to
 * another screen itself. testPopUp posts a local notification with a fixed message, opens
 * GCMPopupActivityDialog with that text, and closes the splash.
 */
package jp.wellalor.popcam.ss;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import jp.wellalor.popcam.ss.task.GCMIntentAncyncTask;
import jp.wellalor.popcam.ss.task.NoticeImageAncyncTask;
import jp.wellalor.popcam.ss.util.Util;

/**
 * スプラッシュ画面
 *
 */
public class OpenningActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = new View(this);
        view.setBackgroundResource(R.drawable.default_title);
        setContentView(view);

        // 非同期タスクを実行
        new GCMIntentAncyncTask(this).execute();
        new NoticeImageAncyncTask(this).execute();
    }

    private void testPopUp() {

        String pushMessage = "新ステージ“オレの爺ちゃん”追加！アプリのバージョンアップをお願いします！";

        // テストコード
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String tickerStr = getResources().getString(R.string.app_name);
        String mainStr = pushMessage;
        Intent contentIntent = new Intent(this, OpenningActivity.class);
        // Tapping the notification reopens this activity. Request code and flags are both 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.gcm_icon);
        builder.setTicker(tickerStr);
        builder.setContentTitle(tickerStr);
        builder.setContentText(mainStr);
        builder.setWhen(System.currentTimeMillis());
        // Auto-cancel removes the notification once tapped. Because notify uses the fixed id 1, a
        // repeat call replaces it rather than adding another.
        builder.setAutoCancel(true);

        // notificationManager.notifyで通知を表示
        notificationManager.notify(1, builder.getNotification());

        Intent intent = new Intent(this, GCMPopupActivityDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The branch is stored as a String, so the dialog's getInt finds no int under this key and
        // reads 0.
        intent.putExtra("intent_key_gcm_transition_branch", "");
        intent.putExtra("intent_key_gcm_message", "届いたメッセージの表示");
        startActivity(intent);
        // The splash is finished so it is not kept behind the popup.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, the same as in the help screens.
        Util.facebookAdPublish(OpenningActivity.this);
    }
}
