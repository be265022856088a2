/*
 * Starts Fate so that it schedules its alarm, then plays that alarm at chosen times to check which
 * notifications FateReceiver posts and what they hold. fireAt sets Robolectric's clock from a
 * GMT+8 time, fires the next scheduled alarm, and idles the main looper so the receiver has run
 * before the asserts. The alarms field must be set before fireAt is used. The second test checks
 * that a notification's tap target resolves to a declared activity.
 */
package com.nortator.fate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.obnezo.sword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** The game's push: Fate's repeating alarm wakes FateReceiver, which posts the notification due at that time (GMT+8). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.nortator.fate") // so the receiver reads Robolectric's clock
public class FateReceiverTest {

    /**
     * Taken from the activity's AlarmManager in the first test; fireAt reads it.
     */
    private ShadowAlarmManager alarms;

    @Test
    public void alarmPostsTheDueNotificationWhenItsKindIsOn() throws Exception {
        Fate fate = Robolectric.buildActivity(Fate.class).setup().get();
        alarms = shadowOf((AlarmManager) fate.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // One wall-clock wake-up alarm repeating every 60 s, so the receiver can check the time
        // once a minute.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(60 * 1000, alarm.interval);
        assertEquals(FateReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        ShadowNotificationManager notes = shadowOf((NotificationManager) fate.getSystemService(Context.NOTIFICATION_SERVICE));

        // With the lunch kind off, the 12:00 alarm posts nothing.
        FateReceiver.setPushState("{\"type\":\"lunch\",\"isPush\":false}");
        fireAt("2024-05-01 12:00");
        assertEquals(0, notes.size());

        // With lunch turned on, the same 12:00 alarm posts the lunch notice, titled "Fate", whose
        // tap opens Fate.
        FateReceiver.setPushState("{\"type\":\"lunch\",\"isPush\":true}");
        fireAt("2024-05-01 12:00");
        Notification lunch = notes.getNotification(FateNotification.Notification_id_lunch);
        assertEquals("Fate", lunch.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(fate.getString(R.string.notification_lunch), lunch.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Fate.class.getName(), shadowOf(lunch.contentIntent).getSavedIntent().getComponent().getClassName());

        // 18:00 posts the super notice and 20:50 the pvp notice, with no setPushState call for
        // those kinds.
        fireAt("2024-05-01 18:00");
        assertEquals(fate.getString(R.string.notification_super),
                notes.getNotification(FateNotification.Notification_id_super).extras.getString(Notification.EXTRA_TEXT));
        fireAt("2024-05-01 20:50");
        assertEquals(fate.getString(R.string.notification_pvp),
                notes.getNotification(FateNotification.Notification_id_pvp).extras.getString(Notification.EXTRA_TEXT));
        // 20:51 is due for none of them, so the count stays at three, one per id.
        fireAt("2024-05-01 20:51");
        assertEquals(3, notes.size());

        FateNotification.removeNotification(fate, FateNotification.Notification_id_lunch);
        assertNull(notes.getNotification(FateNotification.Notification_id_lunch));
    }

    @Test
    public void tapOnANotificationOpensADeclaredActivity() {
        // no Fate is built first: Robolectric would then resolve it, declared or not
        Context app = RuntimeEnvironment.getApplication();
        FateNotification.showDefaultNotification(app, FateNotification.Notification_id_pvp);
        Notification pvp = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(FateNotification.Notification_id_pvp);
        // resolveActivity finds the target only if the manifest declares it.
        assertEquals(Fate.class.getName(), app.getPackageManager()
                .resolveActivity(shadowOf(pvp.contentIntent).getSavedIntent(), 0).activityInfo.name);
    }

    /**
     * Parses the time in GMT+8, so "2024-05-01 12:00" is 04:00 UTC in any JVM zone, and makes that
     * the current time.
     */
    private void fireAt(String gmt8Time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SystemClock.setCurrentTimeMillis(format.parse(gmt8Time).getTime());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the repeating alarm comes round
        shadowOf(Looper.getMainLooper()).idle();
    }
}
