/*
 * Registers a new account. onRegist checks that the name, password and email are not empty, then
 * posts them while a progress dialog shows. On a successful response it saves the name and
 * password in UserPerference and finishes. LoginActivity fills its fields from those saved values
 * when it resumes.
 */
package net.duohuo.magapp.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;

public class RegisterActivity extends MagBaseActivity {
	@InjectView(id = R.id.name)
	EditText userNameV;
	@InjectView(id = R.id.pswd)
	EditText pswdV;
	@InjectView(id = R.id.mail)
	EditText mailV;
	@Inject
	UserPerference perference;
	@InjectView(id = R.id.regist, click = "onRegist")
	Button regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_activity);
		setTitle("用户注册");
	}

	/**
	 * Kept as fields so the asynchronous response handler can save the exact values that were
	 * sent.
	 */
	String name;
	String pswd;

	public void onRegist(View view) {
		name = userNameV.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入用户名");
			return;
		}
		pswd = pswdV.getText().toString();
		if (TextUtils.isEmpty(pswd)) {
			showToast("请输入密码");
			return;
		}
		String email = mailV.getText().toString();
		if (TextUtils.isEmpty(email)) {
			showToast("请输入邮箱");
			return;
		}
		DhNet net = new DhNet("http://app.shop.example/s_user_regist");
		net.addParam("name", name);
		net.addParam("pswd", pswd);
		net.addParam("email", email);
		net.doPostInDialog(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// The server's message is shown whether or not registration succeeded.
				showToast(response.msg);
				if (response.isSuccess()) {
					// Only a successful response stores credentials; a failure keeps the screen
					// open for another try.
					perference.nickname=name;
					perference.pswd=pswd;
					perference.commit();
					finish();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired under one name: onPageStart here, onPageEnd in onPause.
		MobclickAgent.onPageStart("RegistActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistActivity");
		MobclickAgent.onPause(this);
	}
}
