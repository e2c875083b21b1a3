/*
 * Schedules a daily 08:45 broadcast to this receiver. Each time it arrives, it starts
 * MyNotificationService while "pref_key_daily_alert" is true. setOnetimeTimer builds the
 * PendingIntent, cancels any equal earlier one, and registers a daily repeating alarm, or on one
 * device model a single exact alarm through setAlarm. setAlarm reads the static alarmManager that
 * setOnetimeTimer assigns, so it must run after that assignment.
 */
package com.melribex.status.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melribex.status.util.EPreferences;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    final static int ALARM_ID = 1;
     EPreferences ePref;
    @Override
    public void onReceive(Context context, Intent intent) {

        ePref=EPreferences.getInstance(context);
        // The preference defaults to true, so the service also starts when the key was never
        // written.
        if(ePref.getBoolean("pref_key_daily_alert",true)) {
            Intent service = new Intent(context, MyNotificationService.class);
            context.startService(service);
        }

    }

    /**
     * Sets a daily 08:45 broadcast starting today, or tomorrow if 08:45 has already passed today.
     */
    public void setOnetimeTimer(Context context) {

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        // Request code 0 and flags 0 give an equal PendingIntent on every call, which lets the
        // cancel below remove the alarm an earlier call registered.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        // Keeps today's date and sets 08:45:00. For example, at 09:10 that time has already
        // passed, so the check below moves it to 08:45 tomorrow.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                8, 45,
                0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        }
        else{
            if (Build.MODEL.toLowerCase().equals("xt1022")){
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            }else if(Build.MODEL.toLowerCase().equals("asus_z00ed")){
                // For this model only, the code hides the app's first task from the recent-apps
                // list and then registers one exact alarm, which fires once rather than daily.
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if(manager != null) {
                    List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                    if(tasks != null && tasks.size() > 0) {
                        tasks.get(0).setExcludeFromRecents(true);
                    }
                }
                setAlarm(context,calendar,pi);

            }else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            }

        }
    }

    @SuppressLint("NewApi")
    private static void setAlarm(final Context context, final Calendar calendar, final PendingIntent pIntent){
        // Reads the static alarmManager, which setOnetimeTimer assigns before calling this.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }

    @SuppressLint("NewApi")
    public static void setAlarmNewAPI(AlarmManager alarmManager, long timeInMillis, PendingIntent pendingIntent, int requestID){
        // Unlike setAlarm, this uses the AlarmManager passed in, not the static field.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }


    static AlarmManager alarmManager;

}
