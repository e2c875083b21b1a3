/*
 * Schedules a daily 20:50 broadcast to this receiver. On arrival, it starts MyNotificationService
 * while "pref_key_daily_alert" is true, exactly as the 08:45 receiver does. setOnetimeTimer
 * cancels any equal earlier PendingIntent and registers a daily repeating alarm, or on one device
 * model a single exact alarm via setAlarm. setAlarm reads the static alarmManager assigned in
 * setOnetimeTimer, so it has to be called after that.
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
import com.melribex.status.util.Log;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AlarmManagerBroadcastReceiverEve extends BroadcastReceiver {
    final static int ALARM_ID = 2;
     EPreferences ePref;
    static AlarmManager alarmManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        ePref=EPreferences.getInstance(context);
        // Defaults to true, so an unset preference still starts the service.
        if(ePref.getBoolean("pref_key_daily_alert",true)) {
            Intent service = new Intent(context, MyNotificationService.class);
            context.startService(service);
        }

    }

    public void setOnetimeTimer(Context context) {

        Intent intent = new Intent(context, AlarmManagerBroadcastReceiverEve.class);
        // The intent targets this class, so although request code 0 matches the 08:45 receiver's,
        // the two PendingIntents differ and cancelling one leaves the other in place.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);

        Calendar calendar = Calendar.getInstance();
        // 20:50:00 today, or tomorrow once that has passed; milliseconds keep the value from
        // getInstance().
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                20,50,
               0);
        // For example, when called at 21:30, 20:50 today has passed, so the alarm first fires at
        // 20:50 tomorrow.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes the alarm an earlier call registered with this same PendingIntent before a new
        // one is added.
        alarmManager.cancel(pi);

      // Below KitKat, setRepeating fires again every INTERVAL_DAY after the first trigger.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
          alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

      }
        else{
           if (Build.MODEL.toLowerCase().equals("xt1022")){
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            }
        else if(Build.MODEL.toLowerCase().equals("asus_z00ed")){
                // On this model only, the code hides the app's first task from recents and sets
                // one exact alarm, which fires once, not daily.
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if(manager != null) {
                    List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                    if(tasks != null && tasks.size() > 0) {
                        tasks.get(0).setExcludeFromRecents(true);
                    }
                }
                setAlarm(context,calendar,pi);

            }

        else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            }

        }
    }

    @SuppressLint("NewApi")
    private static void setAlarm(final Context context, final Calendar calendar, final PendingIntent pIntent){
        Log.debug("TAG", "set alarm call ev");
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
    }

    @SuppressLint("NewApi")
    public static void setAlarmNewAPI(AlarmManager alarmManager, long timeInMillis, PendingIntent pendingIntent, int requestID){
        // requestID appears only in this log line.
        Log.debug("alarmtest", "setEXACT - " + timeInMillis + " -- " + requestID);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
    }


}
