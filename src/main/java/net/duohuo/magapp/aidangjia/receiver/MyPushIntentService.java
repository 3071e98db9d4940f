/*
 * Handles pushed messages that arrive through the Umeng base intent service. The "body" extra is
 * parsed as JSON holding an "extra" object with the action data and a "body" object with the
 * display text. Action 1 posts a system notification that opens JumpActivity with the jump URL.
 * Any parse failure or missing key ends in the catch block, so a bad message is only logged.
 */
package net.duohuo.magapp.aidangjia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengBaseIntentService;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.magapp.activity.base.JumpActivity;
import net.duohuo.uikit.util.NotifiUtil;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try {
			// The raw payload is a JSON string. A null or malformed value makes the JSONObject
			// constructor throw, which lands in the catch below.
			String message = intent.getStringExtra("body");

			JSONObject msg = new JSONObject(message);
			// getJSONObject throws when a key is absent, so both "extra" and "body" must be
			// present before any notification is built.
			JSONObject jo = msg.getJSONObject("extra");

			JSONObject body = msg.getJSONObject("body");
			// action 1: 系统通知，点击后跳转到 jump_url
			if (JSONUtil.getInt(jo, "action") == 1) {
				Bundle bundle = new Bundle();
				// JumpActivity receives the target address under the key "jumpurl", taken from the
				// payload's "jump_url".
				bundle.putString("jumpurl", JSONUtil.getString(jo, "jump_url"));
				Notification notif = NotifiUtil.buildNotify(context,
						JSONUtil.getString(body, "title"),
						JSONUtil.getString(body, "text"), JumpActivity.class,
						bundle);
				// A fixed notification id is used, so each new action-1 message replaces the one
				// already shown instead of stacking.
				Ioc.get(NotificationManager.class).notify(10086, notif);
			}

			Log.e("message", message);

		} catch (Exception e) {
			com.umeng.common.message.Log.e(TAG, e.getMessage());
		}

	}

}
