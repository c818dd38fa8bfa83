/*
 * Builds a notification from the ticker and text extras that AlarmManager put on the alarm intent
 * and posts it. A channel is created first on platforms that require one.
 */
package com.dalbelio.doodleeverything.alarms;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;

/**
 * Shows the notification of a fired alarm; tapping it launches the game with launchFromAlarm set.
 */
public class AlarmReceiver extends BroadcastReceiver {
	private static final String CHANNEL = "game";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26. Creating a channel whose id already exists does
		// not add a second one, so repeating this on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent launch = new Intent(context, GameActivity.class);
		// GameActivity.onCreate turns this extra into the LAUNCH_FROM_ALARM setting. NEW_TASK lets
		// the activity start from outside an activity context.
		launch.putExtra(GameService.LAUNCH_FROM_ALARM, true);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(R.drawable.icon)
				.setTicker(intent.getStringExtra(AlarmManager.TICKER))
				.setContentTitle(intent.getStringExtra(AlarmManager.TICKER))
				.setContentText(intent.getStringExtra(AlarmManager.TEXT))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, launch,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// The id is the current time in milliseconds cut to an int, so alarms posted at different
		// moments show separately instead of replacing each other.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
