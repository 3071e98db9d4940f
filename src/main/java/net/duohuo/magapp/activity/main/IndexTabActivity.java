/*
 * Three parallel arrays tie each tab index to a fragment class, its created fragment and its label
 * view. onCreate recovers fragments kept across recreation, wires the labels, shows tab 0, listens
 * for logout and then hands jumpurl to JumpUtil. showTab is the only place that changes which
 * fragment is visible and how the labels are coloured. The logout listener is keyed by this
 * class's name and removed under the same key in onDestroy.
 */
package net.duohuo.magapp.activity.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import net.duohuo.dhroid.eventbus.Event;
import net.duohuo.dhroid.eventbus.OnEventListener;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.discuss.DiscussIndexFragment;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.showself.ShowselfIndexFragment;
import net.duohuo.magapp.activity.user.UserIndexFragment;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;

/**
 * The main screen: forum, shares and me tabs. Each tab's fragment is added on its first show and
 * only hidden afterwards. A "jumpurl" extra (the splash ad) is opened once the tabs are up.
 */
public class IndexTabActivity extends MagBaseActivity {

	@InjectExtra(name = "jumpurl")
	String jumpurl;

	Class[] tabs = { DiscussIndexFragment.class, ShowselfIndexFragment.class, UserIndexFragment.class };
	/**
	 * Slot i stays null until tab i is first shown or a restored fragment with that tag is found.
	 */
	Fragment[] fragments = new Fragment[3];
	TextView[] tabVs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_index_tab);
		tabVs = new TextView[] { (TextView) findViewById(R.id.tab_discuss), (TextView) findViewById(R.id.tab_show),
				(TextView) findViewById(R.id.tab_me) };
		for (int i = 0; i < tabs.length; i++) {
			// Fragments restored with the activity are found again by their tag.
			fragments[i] = getSupportFragmentManager().findFragmentByTag(tabs[i].getName());
			// Copied to a final local so each click listener keeps its own tab index.
			final int index = i;
			tabVs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index != 2) {
						showTab(index);
						return;
					}
					// The me tab is a logged-in user's screen.
					UserPerference.checkLogin(getActivity(), new LoginActivity.LoginCallBack() {
						@Override
						public void onLoginSuccess() {
							showTab(index);
						}

						@Override
						public void onLoginFail() {
						}
					});
				}
			});
		}
		showTab(0);
		// After logout the me tab has nothing to show, so the forum tab comes back.
		eventbus.registerListener("logout_out", IndexTabActivity.class.getName(), new OnEventListener() {
			@Override
			public Boolean doInUI(Event event) {
				showTab(0);
				return super.doInUI(event);
			}
		});
		JumpUtil.jumpIn(getActivity(), jumpurl);
	}

	public void showTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) {
				if (fragments[i] == null) {
					// Tagged with the class name, the tag onCreate searches for after recreation.
					fragments[i] = Fragment.instantiate(this, tabs[i].getName());
					ft.add(R.id.tab_content, fragments[i], tabs[i].getName());
				} else {
					ft.show(fragments[i]);
				}
			} else if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
			// Example: showTab(1) colours the shares label with R.color.link and the other two
			// with R.color.grey_dark.
			tabVs[i].setTextColor(getResources().getColor(i == index ? R.color.link : R.color.grey_dark));
		}
		// After a login the tab is shown while the login screen still covers this one.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same event name and key as the registration, so the listener does not outlive the
		// activity.
		eventbus.unregisterListener("logout_out", IndexTabActivity.class.getName());
	}
}
