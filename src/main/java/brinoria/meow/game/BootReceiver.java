/*
 * Schedules a one-shot alarm that fires Daily_Notification at 08:00 tomorrow whenever any
 * broadcast reaches this receiver. Daily_Notification re-arms the same alarm each time it fires,
 * so this receiver only starts the daily chain.
 */
package brinoria.meow.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
            daily_notify(context);
    }
    public void daily_notify(Context context) {
        Calendar calendar = Calendar.getInstance();
        int cur_year = calendar.get(Calendar.YEAR);
        int cur_month = calendar.get(Calendar.MONTH);
        int cur_day = calendar.get(Calendar.DATE);

        calendar.set(Calendar.YEAR, cur_year);
        calendar.set(Calendar.MONTH, cur_month);
        // The calendar is lenient by default, so day 32 rolls over: on 31 January this yields 1
        // February 08:00:00.
        calendar.set(Calendar.DATE, cur_day + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Intent myIntent = new Intent(context,
                Daily_Notification.class);

        // Request code 0 and the same target component match Daily_Notification's own
        // PendingIntent, so set() replaces the pending alarm rather than adding a second; RTC does
        // not wake a sleeping device.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                myIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
                pendingIntent);
    }
}
