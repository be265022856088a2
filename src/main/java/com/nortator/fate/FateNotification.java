/*
 * Builds and posts, or cancels, the game's reminder notifications. The notification id picks both
 * the text and the slot passed to NotificationManager, so posting the same kind again replaces the
 * earlier one, and removeNotification with that id cancels it. Tapping a notification opens the
 * Fate activity.
 */
package com.nortator.fate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obnezo.sword.R;

/**
 * 通用系统通知类
 * 
 */
public class FateNotification {
    /**
     * These three values are both notify ids and the keys used by getNotificationContent.
     */
    public static final int Notification_id_lunch = 1;
    public static final int Notification_id_super = 2;
    public static final int Notification_id_pvp = 3;
    
    /**
     * 生成notification推送
     * 
     * @param ct
     *            上下文
     * @param notification_id
     *            notification id
     */
    public static void showDefaultNotification(Context ct, int notification_id) {
        // The title is the app name; the text comes from getNotificationContent and is empty for
        // an unknown id.
        long when = System.currentTimeMillis();
        CharSequence title = ct.getResources().getString(R.string.app_name);
        String msg = getNotificationContent(notification_id, ct);
        Notification.Builder builder = new Notification.Builder(ct);
        builder.setContentText(msg); // 设置内容
        builder.setContentTitle(title); // 设置标题
        builder.setSmallIcon(R.drawable.icon); // 设置图标
        builder.setWhen(when);
        builder.setAutoCancel(true);
        // 生成该对象的Intent对象,用于点击该条Notification后转向的Activity页面
        Intent intent = new Intent(ct, Fate.class);
        // Request code 0 and flags 0, so all these notifications share one PendingIntent to Fate.
        PendingIntent pendingIntent = PendingIntent.getActivity(ct, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        notification.defaults |= Notification.DEFAULT_ALL; // 设置默认声音、震动和闪光
        notification.defaults |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notification_id, notification);
    }

    /**
     * 删除一个notification
     * 
     * @param ct
     * @param notification_id
     */
    public static void removeNotification(Context ct, int notification_id) {
        // Cancels only the slot with this id; the other reminders stay.
        NotificationManager mNotificationManager = (NotificationManager) ct
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notification_id);
    }
    
    /**
     * 获得notification显示内容
     * @param id
     * @return
     */
    private static String getNotificationContent(int id, Context ct) {
		// Maps 1, 2 and 3 to their string resources; any other id returns an empty string.
		String string = "";
		switch (id) {
			case Notification_id_lunch:
				string = ct.getResources().getString(R.string.notification_lunch);
				break;
			case Notification_id_super:
				string = ct.getResources().getString(R.string.notification_super);
				break;
			case Notification_id_pvp:
				string = ct.getResources().getString(R.string.notification_pvp);
				break;
			default:
				break;
		}
		return string;
	}
}
