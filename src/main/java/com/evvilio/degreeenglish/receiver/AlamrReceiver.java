/*
 * Posts a study-reminder notification each time this receiver gets a broadcast, and tapping it
 * brings MainActivity forward. onReceive hands the context to showNotificationCompat, which builds
 * the notification with the support library and posts it under id 0, so a new reminder replaces
 * any earlier one still showing.
 */
package com.evvilio.degreeenglish.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;

public class AlamrReceiver extends BroadcastReceiver{

	/**
	 * The intent's contents are ignored, so every broadcast to this receiver produces the same
	 * notification.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		showNotificationCompat(context);
	}
	
	/**
	 * 通知栏提示
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(Context oContext) {
		NotificationManager mNotificationManager = (NotificationManager) oContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification = new Notification(
				R.drawable.icon_notification, "《成人学外语》提醒",
				System.currentTimeMillis());
		// 显示LED灯光
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 默认声音与震动
		mNotification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		mNotification.ledARGB = Color.BLUE;
		mNotification.ledOnMS = 5000; // 闪光时间，毫秒
		
		CharSequence contentTitle = "练习时间到了";
		CharSequence contentText = "《成人学外语》喊你赶快开始学习！相信我，不挂科！";
		// 需要跳转的Activity
		Intent notificationIntent = new Intent(oContext, MainActivity.class);
		// 如果activity在栈中已经存在,则清除其上的所有activity并显示它
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentItent = PendingIntent.getActivity(oContext, 0,
				notificationIntent, 0);

		// recoverBuilder rebuilds a Notification.Builder from the fields set above (icon, ticker,
		// lights, defaults) so the title, text and tap intent can be added, and the built result
		// replaces the first object.
		mNotification = Notification.Builder.recoverBuilder(oContext, mNotification).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentItent).build();
		// 通知, 默认使用0
		mNotificationManager.notify(0, mNotification);
	}

	private void showNotificationCompat(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 and an equal
		// intent, so each notification carries a fresh one.
		PendingIntent contentItent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 创建一个Notification
		Notification mNotification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_notification, 1)
				.setContentTitle("《成人学外语》提醒您练习时间到了")
				.setContentText("《成人学外语》喊你赶快开始学习！相信我，不挂科！")
				.setContentIntent(contentItent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true).build();

		// 显示Notificaion
		// 通知, 默认使用0
		mNotificationManager.notify(0, mNotification);
	}
}
