/*
 * Rebuilds a single download notification from the download manager's lists each time it is asked
 * to. Requests are queued on one background thread, so rebuilds run one at a time in order and the
 * last one decides what is shown. The running count covers entries with status 1 or 2. The
 * finished count covers completed entries with status 8 that succeeded after the time stored by
 * markNotificationHasSeen, so opening the list drops earlier ones from it.
 */
package com.evlador.browser.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evlador.browser.R;
import com.evlador.browser.activity.DownloadActivity;
import com.evlador.browser.utils.PreferanceUtil;
import com.gionee.download.core.DownloadInfo;
import com.gionee.download.manager.DownloadMgr;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One status-bar notification for the downloads: how many are running, and how many finished since
 * the download list was last opened. It is rebuilt off the UI thread; a tap opens the list.
 */
public class DownloadNotification {

	/**
	 * Every rebuild posts under this id, replacing the previous notification.
	 */
	private static final int NOTIFICATION_ID = 1001;

	private static final String CHANNEL_ID = "downloads";

	private static final String KEY_SEEN_TIME = "download_notification_seen_time";

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	public static void asyncUpdateNotification(Context context) {
		asyncUpdate(context);
	}

	/**
	 * Does the same full rebuild as asyncUpdateNotification; counts are recomputed, so a deleted
	 * download simply drops out.
	 */
	public static void asyncUpdateNotificationOnDelete(Context context) {
		asyncUpdate(context);
	}

	/**
	 * The download list is open: the finished downloads are no longer new.
	 */
	public static void markNotificationHasSeen(Context context) {
		PreferanceUtil.saveLong(KEY_SEEN_TIME, System.currentTimeMillis());
		asyncUpdate(context);
	}

	private static void asyncUpdate(Context context) {
		// The application context is queued, so a pending task holds no activity.
		final Context appContext = context.getApplicationContext();
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				updateNotification(appContext);
			}
		});
	}

	private static void updateNotification(Context context) {
		int running = 0;
		for (DownloadInfo info : DownloadMgr.getInstance().getUncompletedList()) {
			// 1 pending, 2 running
			if (info.getStatus() == 1 || info.getStatus() == 2) {
				running++;
			}
		}
		int finished = 0;
		long seenTime = PreferanceUtil.getLong(KEY_SEEN_TIME);
		for (DownloadInfo info : DownloadMgr.getInstance().getCompleteList()) {
			if (info.getStatus() == 8 && info.getSucceedTime() > seenTime) {
				finished++;
			}
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// With nothing to show, any earlier notification is removed.
		if (running == 0 && finished == 0) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android O on; the channel is created on each rebuild
			// before the builder uses its id.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW));
		}
		String runningText = context.getString(R.string.download_notification_running, running);
		String finishedText = context.getString(R.string.download_notification_finished, finished);
		Intent intent = new Intent(context, DownloadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Newer Android versions require FLAG_IMMUTABLE on a PendingIntent; FLAG_UPDATE_CURRENT
		// keeps a single intent for request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// With 2 running and 1 finished: download icon, running text as title, finished text
		// below, ongoing and not auto-cancelled. With 0 running and 3 finished: done icon,
		// finished title only, dismissable and removed on tap. Updates alert only once.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(running > 0 ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
				.setContentTitle(running > 0 ? runningText : finishedText)
				.setContentText(running > 0 && finished > 0 ? finishedText : null)
				.setContentIntent(pendingIntent)
				.setOngoing(running > 0)
				.setAutoCancel(running == 0)
				.setOnlyAlertOnce(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

}
