/*
 * Checks the daily reminder chain. A boot broadcast schedules an alarm for tomorrow at 08:00 that
 * targets Daily_Notification. Firing that alarm posts a notification with a fixed title and text
 * whose tap opens Game_Start_Activity, and schedules the alarm again for tomorrow at 08:00.
 */
package brinoria.meow.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

public class ReminderTest extends GameTest {

    /**
     * This is tomorrow at 08:00:00 local time, in whole seconds; milliseconds are not cleared, so
     * comparisons use seconds.
     */
    static long tomorrowAtEight() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void bootArmsTheReminderWhichOpensTheStartScreenAndArmsTheNextDay() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // Setting the package limits the boot broadcast to the app's own receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        idle(100);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(tomorrowAtEight(), alarm.getTriggerAtMs() / 1000);
        assertEquals(Daily_Notification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the alarm's pending intent acts as the alarm going off.
        alarm.operation.send();
        idle(100);
        Notification reminder = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Rats gone crazy last night", shadowOf(reminder).getContentTitle());
        assertEquals("Your cat need help!", shadowOf(reminder).getContentText());
        assertEquals(Game_Start_Activity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The clock has not moved a day, so the rescheduled alarm is again tomorrow at eight.
        assertEquals(tomorrowAtEight(), alarms.getNextScheduledAlarm().getTriggerAtMs() / 1000);
    }
}
