/*
 * Runs the "me" tab: it shows the logged-in user's avatar, name, level and unread system-message
 * badge, wires rows to the user's own screens, and handles logout. onActivityCreated sets up the
 * row jumps and registers a "new_msg" listener on the EventBus, which onDestroy removes under the
 * same key. bindInfo shows the stored face and nickname and starts refreshInfo, whose server
 * response, when it arrives, overwrites the name and adds the level. onLogout clears cookies and
 * saved credentials, removes the push alias and the local MagUser record, then fires "logout_out".
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.proguard.aD;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.eventbus.Event;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.eventbus.OnEventListener;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseFragment;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.db.MagUser;
import net.duohuo.magapp.perference.UserPerference;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIndexFragment extends MagBaseFragment {

	@Inject
	UserPerference perference;
	@InjectView(id = R.id.sysmsgcount)
	TextView dotusysmsgV;// 系统信息的提示数字
	@InjectView(id = R.id.head)
	ImageView headV;
	@InjectView(click = "onLogout", id = R.id.logout)
	View logoutV;

	@Inject
	DhDB db;

	@Inject
	EventBus bus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_index, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getResources().getString(R.string.tab_me_title));
		findViewById(R.id.navi_back).setVisibility(View.GONE);
		jump(R.id.userhome, InfoSettingActivity.class);
		jump(R.id.linediscuss, MyDiscussListActivity.class);
		jump(R.id.myshare, MyShowListActivity.class);
		jump(R.id.vistline, UserVisitListActivity.class);
		jump(R.id.sysmsg, UserSysMsgListAcitivity.class);
		// The listener key is the class's simple name, the same string unregisterListener uses in
		// onDestroy, so the two calls must stay in step.
		bus.registerListener("new_msg", getClass().getSimpleName(),
				new OnEventListener() {
					@Override
					public Boolean doInUI(Event event) {
						bindUnreadMsgCountTotal();
						return super.doInUI(event);
					}
				});
		bindInfo();
	}

	public void bindUnreadMsgCountTotal() {
		// The badge is hidden when the count is zero or less; counts above 9 show "9+", so 12
		// reads "9+" and 3 reads "3".
		dotusysmsgV.setVisibility(perference.msgcount > 0 ? View.VISIBLE
				: View.GONE);
		if (perference.msgcount > 9) {
			dotusysmsgV.setText("9+");
		} else {
			dotusysmsgV.setText(perference.msgcount + "");
		}
	}

	public void refreshInfo() {
		DhNet net = new DhNet("http://app.host.example/s_user_detail");
		net.doGet(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (!response.isSuccess()) {
					return;
				}
				JSONObject userInfo = response.jSONFrom("data");
				ViewUtil.bindView(UserIndexFragment.this.findViewById(R.id.name),
						JSONUtil.getString(userInfo, "name"));
				ViewUtil.bindView(UserIndexFragment.this.findViewById(R.id.level),
						JSONUtil.getString(userInfo, "grouptitle"));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		bindUnreadMsgCountTotal();
		bindInfo();
	}

	public void bindInfo() {
		// onActivityCreated runs before the fragment is resumed, so the call made there returns
		// here; the real bind happens in onResume, once per resume.
		if (!isResumed()) {
			return;
		}
		refreshInfo();
		ViewUtil.bindView(headV, perference.faceurl, VF.op_write);
		ViewUtil.bindView(findViewById(R.id.name), perference.nickname);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		bus.unregisterListener("new_msg", getClass().getSimpleName());
	}

	public void onLogout() {
		DhNet.clearCookies();
		// The token and password are cleared, but uid is kept, because the alias removal and the
		// database lookup below still read it.
		perference.token = null;
		perference.pswd = "";
		perference.commit();
		try {
			// Every exception from alias removal is printed and ignored, so logout always
			// continues to the local cleanup and the logout event.
			PushAgent.getInstance(getActivity()).removeAlias(
					"userid_" + perference.uid, "MAGAPP");
		} catch (aD.e e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 删除本地保存的用户
		MagUser user = db.queryFrist(MagUser.class, "userid=?",perference.uid);

		if (user != null) {
			db.delete(user);
		}
		// 通知退出登录
		Ioc.get(EventBus.class).fireEvent("logout_out");
	}

	/**
	 * Each click starts the target screen with no extras, so those screens must work without a
	 * userid.
	 */
	private void jump(int id, final Class clazz) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), clazz);
				startActivity(it);
			}
		});
	}
}
