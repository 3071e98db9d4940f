/*
 * Fragment counterpart of MagBaseActivity, providing navigation-bar helpers, a slide transition on
 * startActivity, toasts and a reference-counted progress dialog. The instance is retained across
 * configuration changes. It gets the EventBus at construction and the IDialog in
 * onActivityCreated, so the dialog and toast helpers work only after that callback. findViewById
 * goes through getView, so every view helper needs the fragment's view to exist.
 */
package net.duohuo.magapp.activity.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.aidangjia.R;

public class MagBaseFragment extends Fragment {

	public MagBaseFragment() {
		super();
		this.setRetainInstance(true);
		eventbus = Ioc.get(EventBus.class);
	}

	public IDialog dialoger;
	Integer dialogcount = 0;
	protected boolean isAutoInject = true;
	public EventBus eventbus;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void setTitle(String title) {
		ViewUtil.bindView(findViewById(R.id.navi_title), title);
	}

	public void setNaviAction(String text, View.OnClickListener onClick) {
		View v = findViewById(R.id.navi_action_text);
		v.setVisibility(View.VISIBLE);
		ViewUtil.bindView(v, text);
		v.setOnClickListener(onClick);
	}

	public void setNaviAction(int icon, View.OnClickListener onClick) {
		ImageView v = (ImageView) findViewById(R.id.navi_action);
		v.setVisibility(View.VISIBLE);
		v.setImageResource(icon);
		v.setOnClickListener(onClick);
	}

	public View findViewById(int id) {
		// getView() is null before onCreateView returns and after the view is destroyed, so calls
		// outside that span throw.
		return getView().findViewById(id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Because the instance is retained, onActivityCreated can run again with a new view, so
		// old view bindings are dropped before injecting anew.
		InjectUtil.unInjectView(this);
		InjectUtil.inject(this);

		dialoger = IocContainer.getShare().get(IDialog.class);
	}

	@Override
	@SuppressLint("NewApi")
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.alpha_out);
	}

	public Dialog progressdialog;

	public Dialog showProgressDialog(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg = "加载中";
		}
		synchronized (dialogcount) {
			// Each show adds one caller and each hidenProgressDialog removes one, so the dialog
			// stays up until every caller has hidden it.
			dialogcount++;
		}
		if (progressdialog == null || !progressdialog.isShowing()) {
			// a dialog the user cancelled no longer counts its callers
			dialogcount = 1;

			progressdialog = dialoger.showProgressDialog(getActivity(), msg);
		}
		return progressdialog;
	}

	public void hidenProgressDialog() {
		// Example: two shows bring the count to 2. The first hide leaves 1 and keeps the dialog;
		// the second reaches 0 and dismisses it. Extra hides push the count below zero, and it is
		// clamped back to 0 only when a dialog exists.
		dialogcount--;
		if (dialogcount <= 0 && progressdialog != null) {
			dialogcount = 0;
			progressdialog.dismiss();
		}
	}

	public void showToast(String msg) {
		dialoger.showToastShort(getActivity(), msg);
	}
}
