/*
 * Posts a one-off notification, id 1, that opens fv_LauncherActivity when tapped, then stops
 * itself at once.
 */
package com.melribex.status.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melribex.status.R;
import com.melribex.status.activity.fv_LauncherActivity;
import com.melribex.status.util.EPreferences;

@SuppressLint("NewApi")
public class MyNotificationService extends Service {


    EPreferences ePref;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {

        ePref = EPreferences.getInstance(getApplicationContext());
        super.onStart(intent, startId);
        Notification.Builder mBuilder =
                new Notification.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(getString(R.string.slide_show_maker))
                        .setContentText(getString(R.string.create_amazing_video_))
                        .setTicker(null)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(true);
        Intent notificationIntent = new Intent(this, fv_LauncherActivity.class);
        // NEW_TASK lets the activity start from outside an activity context; SINGLE_TOP reuses it
        // if it is already on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes any existing pending intent's extras, and FLAG_ONE_SHOT
        // allows only one tap to fire it.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification not = mBuilder.build();
        mNotificationManager.notify(1, not);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
