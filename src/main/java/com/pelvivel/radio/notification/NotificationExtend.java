/*
 * Posts and cancels one ongoing, non-clearable notification under id 0, whose text is a string
 * resource followed by the given title and whose tap reopens the context's own class.
 */
package com.pelvivel.radio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.internet.radio.Hindi.R;

public class NotificationExtend {
	private Context context;
	/**
	 * Overwritten by every constructor call, so it holds the most recently created instance.
	 */
	public static NotificationExtend instance;

	public NotificationExtend(Context context) {
		this.context = context;
		instance = this;
	}

	public void showNotification(String title) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.push_icon, context.getResources().getString(R.string.notification_str1) + title,
				System.currentTimeMillis());

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		CharSequence contentTitle = context.getResources().getString(R.string.notification_title);
		CharSequence contentText = context.getResources().getString(R.string.notification_str1) + title;
		try {
			// Targets the stored context's class, so the tap opens something only when that
			// context is an Activity; the extra "is" is set to true.
			Intent notificationIntent = new Intent(context, context.getClass()); // 调入的Intent

			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Bundle bundle = new Bundle();
			// 添加数据

			bundle.putBoolean("is", true);
			notificationIntent.putExtras(bundle);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 设置通知的事件消息
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0); // 在notification中设置
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			// 把Notification传递给NotificationManager
			notificationManager.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}
}
