/*
 * Robolectric tests of the daily reminder. Opening the launcher should register two repeating
 * alarms, and firing one should start MyNotificationService, whose notification reopens the
 * launcher. With the daily-alert preference off, the launcher, the evening receiver and the boot
 * receiver must schedule nothing and start no service. Both tests change the shared preference and
 * the JVM default time zone, so the @After method puts both back.
 */
package com.melribex.status.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melribex.status.activity.fv_LauncherActivity;
import com.melribex.status.util.EPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * This is captured when the test instance is built, before any test changes the default, so
     * restoreAlert can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreAlert() {
        // The second test turns the alert off, so it is switched back on after every test;
        // otherwise later tests would inherit it.
        EPreferences.getInstance(app).putBoolean("pref_key_daily_alert", true);
        TimeZone.setDefault(zone);
    }

    @Test
    public void launcherSchedulesBothRemindersAndAFiredOnePostsTheNotification() throws Exception {
        // Opened at 23:xx local time, after both reminder times: each is set for tomorrow.
        long now = System.currentTimeMillis();
        // This picks a whole-hour GMT offset that makes the local hour 23 now. now / 3600000 % 24
        // is the UTC hour h, and the offset 23 - h is folded into -12..+11. For h = 10, ((13 + 12)
        // % 24) - 12 gives -11, so the zone is GMT-11:00; %+03d writes the sign and two digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((23 - now / 3600000 % 24 + 24) % 24 + 12) % 24 - 12)));
        Robolectric.setupActivity(fv_LauncherActivity.class);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // Tomorrow's 8:45 and 20:50 are both less than a day after 23:xx, so each trigger must
            // fall within the next 24 hours.
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() < now + AlarmManager.INTERVAL_DAY);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.getTriggerAtMs());
            times.add(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
        }
        assertEquals(true, times.contains("8:45") && times.contains("20:50"));

        // This fires the first alarm's PendingIntent; idling the main looper delivers the
        // broadcast, whose receiver must start the notification service.
        alarms.get(0).operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyNotificationService.class.getName(), service.getComponent().getClassName());

        // The service is expected to post its notification under id 1.
        Robolectric.buildService(MyNotificationService.class, service).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(fv_LauncherActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void withDailyAlertOffNothingIsScheduledOrStarted() {
        EPreferences.getInstance(app).putBoolean("pref_key_daily_alert", false);
        Robolectric.setupActivity(fv_LauncherActivity.class);
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // The receivers are called directly; with the alert off, neither may start the service or
        // set alarms.
        new AlarmManagerBroadcastReceiverEve().onReceive(app, new Intent(app, AlarmManagerBroadcastReceiverEve.class));
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }
}
