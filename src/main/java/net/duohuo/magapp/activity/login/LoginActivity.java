/*
 * Takes a user name and password, checks that neither is empty, and logs in through UserLoginApi;
 * on success it sets isLogin and finishes. finish reports the result to the static loginCall and
 * then clears it. A caller therefore sets loginCall before starting this activity and gets either
 * onLoginSuccess or onLoginFail. Saved credentials from UserPerference fill the fields on every
 * resume, and the navigation action opens RegisterActivity.
 */
package net.duohuo.magapp.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.uikit.util.LocationCmp;

public class LoginActivity extends MagBaseActivity {
	@InjectView(id = R.id.name)
	EditText nameV;
	@InjectView(id = R.id.pswd)
	EditText pswdV;
	@InjectView(id = R.id.login, click = "onLogin")
	Button loginV;

	@Inject
	UserPerference perference;
	@Inject
	LocationCmp locationCmp;
	@Inject
	DhDB db;
	@InjectExtra(name = "type")
	String type;

	/**
	 * Static so a caller can register it before launching this activity; finish always nulls it,
	 * so each registration fires at most once.
	 */
	public static LoginCallBack loginCall;
	
	
	public interface LoginCallBack {
		void onLoginSuccess();
		void onLoginFail();
	}
	/**
	 * Set only in the login success callback; any other way of finishing reports failure.
	 */
	boolean isLogin=false;

	Handler handler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_activity);
		setTitle("登录");
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		setNaviAction("注册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toRegister();
			}
		});
		// Loaded here so onResume can fill the fields from the stored nickname and password.
		perference.load();
		locationCmp.getLocation(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation arg0) {
				
			}
			@Override
			public void onReceiveLocation(BDLocation arg0) {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so credentials saved by RegisterActivity appear after returning
		// from it.
		if(!TextUtils.isEmpty(perference.nickname)){
			nameV.setText(perference.nickname);
		}
		if(!TextUtils.isEmpty(perference.pswd)){
			pswdV.setText(perference.pswd);
		}
	}
	public void onLogin(View view) {
		String name = nameV.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入用户名");
			return;
		}
		String pswd = pswdV.getText().toString();
		if (TextUtils.isEmpty(pswd)) {
			showToast("请输入密码");
			return;
		}
		UserLoginApi login=new UserLoginApi(getActivity());
		//登录
		login.login(name, pswd, new UserLoginApi.LoginScuuessCallBack() {
			@Override
			public void onSuccess() {
				isLogin=true;
				// Finishing after isLogin is set is what makes finish report success.
				finish();
			}
		});
	}

	public void toRegister() {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		// A Back press or any finish without a successful login calls onLoginFail.
		if (loginCall != null) {
			if(isLogin){
				loginCall.onLoginSuccess();
			}else{
				loginCall.onLoginFail();
			}
		}
		// Cleared even when no callback was set, so a stale listener never outlives this screen.
		loginCall=null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}
}
