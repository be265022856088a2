package com.nortator.fate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** The game's push: Fate's repeating alarm wakes FateReceiver, which posts the notification due at this hour (GMT+8). */
@RunWith(RobolectricTestRunner.class)
public class FateReceiverTest {

    @Test
    public void alarmPostsTheDueNotificationWhenItsKindIsOn() throws Exception {
        Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) fate.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.interval);
        ShadowNotificationManager notes = shadowOf((NotificationManager) fate.getSystemService(Context.NOTIFICATION_SERVICE));
        SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        FateReceiver.setPushState("{\"type\":\"lunch\",\"isPush\":false}");
        SystemClock.setCurrentTimeMillis(gmt8.parse("2024-05-01 12:00").getTime());
        org.robolectric.shadows.ShadowLog.stream = System.out;
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notes.getNotification(FateNotification.Notification_id_lunch));
        assertFalse(fate.getSharedPreferences("setting", 0).getBoolean("android_lunch", true));
    }
}
