/*
 * Checks local notifications through Robolectric's alarm and notification managers.
 * setupLocalNotification schedules an alarm for the given time. When the alarm fires, a
 * notification appears with the app's name as its title and the given text. Opening the game from
 * that notification resumes the engine with true and removes the pending alarms and notifications.
 * clearLocalNotifications cancels every scheduled alarm and every shown notification.
 */
package com.dalbelio.doodleeverything.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.Launcher;
import com.dalbelio.engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	@Test
	public void anAlarmShowsANotificationThatLaunchesTheGameFromTheAlarm() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Launcher.launch();
		GameService service = Launcher.service();
		// The alarm is one hour ahead and must be scheduled at exactly this time.
		long t = System.currentTimeMillis() + 3600000;
		service.setupLocalNotification("Come back", t);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(t, alarm.getTriggerAtMs());
		// Sending the alarm's pending intent runs its receiver, and idling the main looper lets
		// the notification be posted.
		alarm.operation.send();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals(service.getAppName(), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));

		// The notification's tap intent is read back and then used to launch the game.
		Intent launch = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());
		Engine.clear();
		Robolectric.buildActivity(GameActivity.class, launch).setup();
		// A launch from the notification resumes with true, unlike a plain launch.
		assertEquals("resume(true)", Engine.await("resume").line);
		assertNull(alarms.getNextScheduledAlarm());
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void clearingCancelsEveryScheduledAlarmAndNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = Shadows.shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Launcher.launch();
		GameService service = Launcher.service();
		service.setupLocalNotification("One", System.currentTimeMillis() + 1000);
		service.setupLocalNotification("Two", System.currentTimeMillis() + 2000);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Only the first of the two alarms fires, so one notification is showing and one alarm is
		// still pending when clearing starts.
		alarms.getScheduledAlarms().get(0).operation.send();
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// Clearing removes the pending alarm and the shown notification alike.
		service.clearLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
