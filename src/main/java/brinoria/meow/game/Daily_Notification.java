/*
 * Posts a fixed reminder notification and then schedules itself again for 08:00 the next day, so
 * each firing arms the following one. The alarm it sets uses the same target and request code as
 * BootReceiver's, so either one replaces the pending alarm instead of stacking a second.
 */
package brinoria.meow.game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class Daily_Notification extends BroadcastReceiver {
    NotificationManager mManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent startIntent = new Intent(context, Game_Start_Activity.class);
        Calendar calendar = Calendar.getInstance();
        int cur_year = calendar.get(Calendar.YEAR);
        int cur_month = calendar.get(Calendar.MONTH);
        int cur_day = calendar.get(Calendar.DATE);

        // Next reminder: tomorrow at 08:00
        calendar.set(Calendar.YEAR, cur_year);
        calendar.set(Calendar.MONTH, cur_month);
        calendar.set(Calendar.DATE, cur_day + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Notification notification = new Notification(R.drawable.notification_icon,"Meow", System.currentTimeMillis()) ;
        // CLEAR_TOP with SINGLE_TOP reuses a running Game_Start_Activity at the top of the stack
        // instead of starting a new copy.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, startIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, "Rats gone crazy last night","Your cat need help!", pendingNotificationIntent);
        // Fixed id 0: a new day's reminder replaces yesterday's if it was not dismissed, and
        // AUTO_CANCEL removes it on tap.
        mManager.notify(0, notification);

        // Rescheduling happens after the notice is posted; without it the chain stops after one
        // day.
        Intent myIntent = new Intent(context, Daily_Notification.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                myIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(),
                pendingIntent);
    }




}
