package com.dalbelio.doodleeverything.alarms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: each alarm fires AlarmReceiver, which posts the notification. The request
 * codes of the scheduled alarms are kept in preferences so that they can be cancelled later.
 */
public class AlarmManager {
	private static final String PREFS = "alarms";
	private static final String SCHEDULED = "scheduled";
	static final String TICKER = "ticker";
	static final String TEXT = "text";

	/**
	 * alarmTime is the wall-clock time to fire at, in milliseconds since the epoch. The notification
	 * shows the ticker text (the app name) as its title, and the text.
	 */
	public static void createAndScheduleAlarm(Context context, String tickerText, String title, String text, long alarmTime) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		Set<String> scheduled = new HashSet<String>(prefs.getStringSet(SCHEDULED, new HashSet<String>()));
		int requestCode = scheduled.size();
		while (scheduled.contains(String.valueOf(requestCode)))
			++requestCode;

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(TICKER, tickerText);
		intent.putExtra(TEXT, text);
		alarmService(context).set(android.app.AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent(context, requestCode, intent));

		scheduled.add(String.valueOf(requestCode));
		prefs.edit().putStringSet(SCHEDULED, scheduled).commit();
	}

	public static void clearAllAlarms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (String requestCode : prefs.getStringSet(SCHEDULED, new HashSet<String>())) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			alarmService(context).cancel(pendingIntent(context, Integer.parseInt(requestCode), intent));
		}
		prefs.edit().remove(SCHEDULED).commit();
	}

	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static android.app.AlarmManager alarmService(Context context) {
		return (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent pendingIntent(Context context, int requestCode, Intent intent) {
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
