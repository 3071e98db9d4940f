/*
 * Splash screen that fetches a startup ad config and may show the ad image with a countdown. It
 * also logs in silently with stored credentials, then moves on. Several paths race to call jump: a
 * 3-second fallback when no ad came, the ad's own delay, and the close button. isjumped lets only
 * the first of them navigate, and hasseead blocks all of them once the user taps the ad. The first
 * run of each app versionCode goes to HelpActivity and is saved in helpveison; later runs go to
 * IndexTabActivity.
 */
package net.duohuo.magapp.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.UserLoginApi;
import net.duohuo.magapp.perference.UserPerference;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	
	@Inject UserPerference perference;
	@Inject IDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		InjectUtil.inject(this);
		loadAd();  //请求config 广告
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(new IUmengRegisterCallback() { // 友盟注册回调接口实例
                @Override
                public void onRegistered(String registrationId) {
                	//注册回调
                }
        });
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jump();
			}
		});
		// Fallback for when no ad came within 3 seconds; if an ad is showing, hasAd is true and
		// startDelay sets the timing instead.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!hasAd){
					jump();
				}
			}
		}, 3000);
		
		//如果之前登录过请在后台自动登录
		if(!TextUtils.isEmpty(perference.nickname)&&!TextUtils.isEmpty(perference.pswd)){
			//自动登录
			new UserLoginApi(this).setIsback(true).login(perference.nickname, perference.pswd, new UserLoginApi.LoginScuuessCallBack() {
				// The background login's result is not used; navigation does not wait for it.
				@Override
				public void onSuccess() {
					
				}
			});
		}
		
		
	}
	
	@InjectView(id=R.id.close)
	TextView closeV;
	@InjectView(id = R.id.bg,click="toSeeAd")
	ImageView bgview;
	
	@Inject DhDB db;
	
	
	/**
	 * Drives the countdown label once per second; created in time.
	 */
	Timer timer;//计时器
	
	/**
	 * 加载欢迎页广告配置
	 */
	private void loadAd() {
		DhNet net=new DhNet("http://app.shop.example/s_index_config");
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		net.doGet(new NetTask(this) {
			JSONObject jo;
			@Override
			public void doInBackground(Response response) {
				super.doInBackground(response);
			}
			
			@Override
			public void doInUI(Response response, Integer transfer) {
				if(response.isSuccess()){
					JSONArray array=response.jSONArrayFrom("welcome_first");
					// An empty or missing list means no ad, so hasAd stays false and the 3-second
					// fallback handles navigation.
					if(array==null||array.length()<=0){
						return;
					}
					hasAd=true;
					// Only the first entry is used; its time value, in seconds, sets both the
					// auto-jump delay and where the countdown starts.
					jo=JSONUtil.getJSONObjectAt(array, 0);
					displayPic(jo);
					int time= JSONUtil.getInt(jo, "time");
					startDelay(time);
					time(time);
				}
			}
		});
	}

	/**
	 * The first tick comes after one second and then one per second: with time 3 the label reads
	 * 3s, 2s, 1s, 0s, and the timer is cancelled after 0s is shown.
	 */
	public void time(final int time) {
		timer=new Timer();
		timer.schedule(new TimerTask() {
			int m=time;
			@Override
			public void run() {
				
				// TimerTask runs off the UI thread, so the label update is posted back to it.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Clamps a negative starting time so the label shows 0s once before
						// cancelling.
						if(m<0)
							m=0;
						ViewUtil.bindView(closeV, m+"s后跳转");
						if(--m<0){
							timer.cancel();
						}
					}
				});
			}
		}, 1000, 1000);
		
	}

	/**
	 * Converts seconds to milliseconds: with time 5, jump runs after 5000 ms unless another path
	 * has already navigated.
	 */
	public void startDelay (final int time) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				jump();
			}
		}, time*1000);
	}
	public void displayPic(final JSONObject jo) {
		// The tag holds the ad's config so toSeeAd can tell whether an ad was shown and can read
		// its name and jump_url.
		bgview.setTag(jo);
		ViewUtil.bindView(bgview, JSONUtil.getString(jo, "picurl"),VF.op_write);
		ObjectAnimator.ofFloat(bgview, "alpha", 0.2f,1.0f).setDuration(500).start();
		
	}
	
	
	Handler handler=new Handler();
	boolean hasAd=false;//是否有广告
	boolean hasseead=false;//是否看了广告
	boolean isjumped=false;
	public void toSeeAd () {
		// A null tag means no ad has loaded, so taps on the background do nothing.
		final JSONObject jo=(JSONObject) bgview.getTag();
		if(jo!=null){
			// Set before the dialog opens, so the pending timers and the close button can no
			// longer navigate while the user decides.
			hasseead=true;
			dialog.showDialog(this, "提示", JSONUtil.getString(jo, "name"), new DialogCallBack() {
				
				@Override
				public void onClick(int what) {
					
					PackageInfo packInfo=null;
					try {
						packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String version = packInfo.versionCode+"";
					if(version.equals(perference.helpveison)){
						Intent intent = new Intent(WelcomeActivity.this,IndexTabActivity.class);
						// Only the positive button passes jump_url on to IndexTabActivity; any
						// other choice opens it with no target.
						if(what==DialogInterface.BUTTON_POSITIVE){
							intent.putExtra("jumpurl", JSONUtil.getString(((JSONObject)bgview.getTag()), "jump_url"));
						}
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}else{
						// First run of this version: saving it makes the guide show once per
						// versionCode; the ad's jump_url is not passed on this path.
						perference.helpveison=version;
						perference.commit();
						Intent inte=new Intent(WelcomeActivity.this, HelpActivity.class);
						startActivity(inte);
						finish();
						
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
			});
			
		}
	}
	public void jump(){
		// Stops the timers and the close button from navigating twice; once the ad dialog is up,
		// only its callback navigates.
		if(isjumped||hasseead){
			return;
		}
		isjumped=true;
		PackageInfo packInfo=null;
		try {
			packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The versionCode as text is compared with the saved helpveison, so any version change
		// shows the help pages again.
		String version = packInfo.versionCode+"";
		if(version.equals(perference.helpveison)){
			Intent intent = new Intent(WelcomeActivity.this,IndexTabActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}else{
			perference.helpveison=version;
			perference.commit();
			Intent inte=new Intent(WelcomeActivity.this, HelpActivity.class);
			startActivity(inte);
			finish();
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
}
