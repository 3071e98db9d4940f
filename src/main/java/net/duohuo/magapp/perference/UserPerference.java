/*
 * Decides whether a user is logged in by checking if the stored token is empty, and if not, routes
 * them to the login screen. The static checkLogin reads the shared instance from Ioc, so the token
 * must already be loaded into that instance when it runs. The other public fields hold the user's
 * profile and settings values.
 */
package net.duohuo.magapp.perference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.util.Perference;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;

public class UserPerference extends Perference {
	public String uid = "997";
	public String token;
	public String chartpswd = "";
	public String nickname;
	public String credits;
	public String grouptitle;
	public String faceurl;
	public String helpveison;
	public long lastlogintime = 0l;// 上次登陆时间
	public int msgcount = 0;
	public boolean tianqi = true;
	public String pswd = "";

	

	@SuppressLint("NewApi")
	public static boolean checkLogin(Activity context, LoginActivity.LoginCallBack loginCallBack) {
		boolean islogin = false;
		if (!TextUtils.isEmpty(Ioc.get(UserPerference.class).token)) {
			islogin = true;
		}
		if (!islogin && context != null) {
			LoginActivity.loginCall = loginCallBack;
			Intent it = new Intent(context, LoginActivity.class);
			context.startActivity(it);
			context.overridePendingTransition(R.anim.slide_up_in, R.anim.fade_out);
		} else {
			if (loginCallBack != null) {
				if (islogin) {
					loginCallBack.onLoginSuccess();
				} else {
					loginCallBack.onLoginFail();
				}
			}
		}
		return islogin;
	}

}
