/*
 * Base activity for the app's screens. It wires up a shared navigation bar (title, back button,
 * action text or icon), slide transitions on every start and finish, and progress and toast
 * helpers backed by an IDialog taken from Ioc. onCreate registers the activity with ActivityTack
 * and fetches the dialog helper, and finish or finishWithoutAnim unregister it, so the helpers can
 * be used only after onCreate. Event subscriptions are injected on resume and removed on pause.
 * Umeng analytics and push are notified along the way.
 */
package net.duohuo.magapp.activity.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.eventbus.EventInjectUtil;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.util.IUtil;

public class MagBaseActivity extends SwipeBackActivity {
	@Inject
	public EventBus eventbus;

	/**
	 * When the launching intent carries this extra, it replaces every title passed to setTitle.
	 */
	@InjectExtra(name = "navititle")
	String navititle;

	// Orientation requests are deliberately ignored
	@Override
	public void setRequestedOrientation(int requestedOrientation) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any Error or Exception thrown while dispatching is swallowed after requesting garbage
		// collection, and the touch is then reported as not consumed by returning false.
		boolean dispatchTouchEvent = false;
		try {
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
		} catch (Error | Exception e) {
			System.gc();
		}
		return dispatchTouchEvent;
	}

	public void setTitle(String title) {
		// Example: launched with navititle "News", a call to setTitle("Detail") shows "News" in
		// both the window title and the navi_title view.
		if (!TextUtils.isEmpty(navititle)) {
			title = navititle;
		}
		super.setTitle(title);
		ViewUtil.bindView(findViewById(R.id.navi_title), title);
	}

	public void jump(int id, final Class clazz) {
		// The view with this id must be in the current layout; findViewById returns null otherwise
		// and this line throws.
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), clazz);
				startActivity(it);
			}
		});
	}

	public void setNaviAction(String text, View.OnClickListener onClick) {
		View v = findViewById(R.id.navi_action_text);
		// The view is forced visible before binding, so calling this also reveals an action that
		// the layout keeps hidden.
		v.setVisibility(View.VISIBLE);
		ViewUtil.bindView(v, text);
		v.setOnClickListener(onClick);
	}

	public void setNaviIcon(int icon, View.OnClickListener onClick) {
		ImageView v = (ImageView) findViewById(R.id.navi_action);
		v.setVisibility(View.VISIBLE);
		v.setImageResource(icon);
		v.setOnClickListener(onClick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Injected here and removed in onPause, so this activity stays subscribed only between
		// onResume and onPause.
		EventInjectUtil.inject(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EventInjectUtil.unInject(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	@SuppressLint("NewApi")
	public void finish() {
		super.finish();
		// The removal matches the addActivity in onCreate, and the exit transition mirrors the one
		// that startActivity plays.
		ActivityTack.getInstanse().removeActivity(this);
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IUtil.init(this);
		// dialoger is assigned only here, so showToast and showProgressDialog need onCreate to
		// have run first.
		dialoger = Ioc.get(IDialog.class);
		ActivityTack.getInstanse().addActivity(this);
		PushAgent mPushAgent = PushAgent.getInstance(getActivity());
		mPushAgent.onAppStart();
	}

	public IDialog dialoger;

	public MagBaseActivity getActivity() {
		return this;
	}

	@Override
	@SuppressLint("NewApi")
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.alpha_out);
	}

	@Override
	@SuppressLint("NewApi")
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.alpha_out);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection and the back-button hookup run whenever a layout is set, not in onCreate, so
		// they take effect only once a subclass calls this.
		InjectUtil.inject(this);
		// navi_back is optional; layouts without it simply get no back handler.
		View backV = findViewById(R.id.navi_back);
		if (backV != null) {
			backV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public Dialog progressdialog;

	public Dialog showProgressDialog(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = "加载中...";
		}
		// A dialog that is still showing is reused with its old message; a new one is created only
		// when none exists or the previous one was dismissed.
		if (progressdialog == null || !progressdialog.isShowing()) {
			progressdialog = dialoger.showProgressDialog(this, msg);
		}

		return progressdialog;
	}

	public void hidenProgressDialog() {
		// Any exception is swallowed, including the NullPointerException when no dialog was ever
		// shown.
		try {
			progressdialog.dismiss();
		} catch (Exception e) {
		}
	}

	public void showToast(String msg) {
		dialoger.showToastShort(this, msg);
	}

	public void finishWithoutAnim() {
		// Same ActivityTack bookkeeping as finish, but without the custom exit transition.
		super.finish();
		ActivityTack.getInstanse().removeActivity(this);
	}
}
