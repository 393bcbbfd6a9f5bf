/*
 * Turns an alarm broadcast into one posted notification. It reads the text, the target activity
 * class name, the channel ID and an optional date type from the intent extras, and resolves the
 * class by name. It then clears the app's notifications and posts one with ID 0 whose tap opens
 * that activity as a launcher entry. Exceptions, such as missing extras or a null class name, are
 * printed and swallowed.
 */
package com.zalvonex.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zalvonex.bible.R;

import androidx.core.app.NotificationCompat;

public class AlarmNotificationReceiver extends  BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		try {

			Bundle bun = intent.getExtras();
			String msg = bun.getString("notification_message");
			String ticker = bun.getString("notification_ticker");
			String title = bun.getString("notification_title");
			String cls = bun.getString("notification_activity_class_name");
			String channelId = bun.getString("notification_channel_id");
			String dateType = bun.getString("notification_date_type");

			// Accepts Class.toString() output, e.g. "class com.zalvonex.main.X" becomes
			// "com.zalvonex.main.X".
			cls = cls.replace("class ", "");
			// The ticker doubles as the notification title below, so "Update!" becomes the title
			// when the extra is absent.
			if(ticker == null) ticker = "Update!";

			Class<?> clsObj = null;
			try{
				// An unknown class name returns here, before any existing notification is
				// cancelled or a new one is posted.
				clsObj = Class.forName(cls);
			}catch(Exception ex){
				ex.printStackTrace();
				return;
			}


			NotificationManager nm = ((NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
			// Every notification this app has posted is removed, so the one posted below under ID
			// 0 is the only one shown.
			nm.cancelAll();
			
			Intent intentNew = new Intent(context, clsObj);
			intentNew.setAction(Intent.ACTION_MAIN);
			intentNew.addCategory(Intent.CATEGORY_LAUNCHER);
			intentNew.putExtra("notification_launch", "local");
			// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP reuses an
			// existing instance of the target and drops anything above it.
			intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if(dateType != null){
				intentNew.putExtra("notification_date_type", dateType);
			}
			
			// With request code 0 and FLAG_CANCEL_CURRENT, an earlier matching pending intent is
			// cancelled and rebuilt, so the date type extra is always current. FLAG_IMMUTABLE is
			// required on newer Android releases.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intentNew, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			
			// The builder starts without a channel. The icon, content intent, priority, vibrate
			// default and channel ID are then written straight into its fields instead of through
			// setters.
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, null);
			Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			
			notificationBuilder.mNotification.icon = R.drawable.ic_status_bar_white;
			notificationBuilder.setLargeIcon(bm);
			notificationBuilder.setContentTitle(ticker);
			notificationBuilder.mContentIntent = contentIntent;
			notificationBuilder.mPriority = Notification.PRIORITY_MAX;
			notificationBuilder.mNotification.defaults = Notification.DEFAULT_VIBRATE;
			notificationBuilder.mChannelId = channelId;
			notificationBuilder.setContentText(msg);

			Notification n = notificationBuilder.build();
			
			NotificationManager nManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.notify(0, n); 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}  
}
