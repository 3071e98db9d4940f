/*
 * Builds an auto-cancelling notification whose tap starts an activity, creating the "push" channel
 * first on Android 8 and later.
 */
package net.duohuo.uikit.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import net.duohuo.magapp.aidangjia.R;

public class NotifiUtil {
	static final String CHANNEL = "push";

	/**
	 * A notification that opens target with the extras when tapped.
	 */
	public static Notification buildNotify(Context context, String title, String text, Class<?> target, Bundle extras) {
		Intent it = new Intent(context, target);
		if (extras != null) {
			it.putExtras(extras);
		}
		// Needed because the context passed in need not be an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Android 12 and later require PendingIntents to state mutability; immutable is set
			// from Android 6, where the flag exists.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Request code 0 with FLAG_UPDATE_CURRENT means notifications for the same target share
		// one PendingIntent, and the latest extras replace earlier ones.
		PendingIntent pi = PendingIntent.getActivity(context, 0, it, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build();
	}
}
