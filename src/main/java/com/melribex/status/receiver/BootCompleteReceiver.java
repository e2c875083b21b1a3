/*
 * On receipt, re-registers the 08:45 daily alarm through
 * AlarmManagerBroadcastReceiver.setOnetimeTimer when "pref_key_daily_alert" is true (the default);
 * the 20:50 alarm is not set here.
 */
package com.melribex.status.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melribex.status.util.EPreferences;

public class BootCompleteReceiver extends BroadcastReceiver {
    private AlarmManagerBroadcastReceiver alarm ;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(EPreferences.getInstance(context).getBoolean("pref_key_daily_alert",true)) {
            alarm = new AlarmManagerBroadcastReceiver();
            alarm.setOnetimeTimer(context);
        }
    }

}
