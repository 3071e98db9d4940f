/*
 * Shows the "帮帮" question list from the help-list endpoint, reading rows from the response's
 * "list" array. The first successful load saves the response's "forum" object. The "提问" action
 * checks login, then opens DiscussPostActivity. If the forum is known, the post screen gets that
 * forum's fid with changing the forum turned off; if not, it opens with its own defaults.
 */
package net.duohuo.magapp.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussHelpListActivity extends MagBaseActivity {

	@InjectView(id=R.id.listview) MagListView listV;
	NetJSONAdapter adapter;
	/**
	 * Null until a successful response carries "forum"; once set, it stays for the life of the
	 * activity.
	 */
	JSONObject forum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_list_view);
		setTitle("帮帮");
		 setNaviAction("提问",new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 UserPerference.checkLogin(getActivity(), new LoginActivity.LoginCallBack() {
					@Override
					public void onLoginSuccess() {
						Intent it=new Intent(getActivity(),DiscussPostActivity.class);
						// Before the first successful load no fid is passed, so the post screen
						// picks its own forum.
						if(forum!=null){
							it.putExtra("fid", JSONUtil.getString(forum, "fid"));
							it.putExtra("title", "帮帮");
							it.putExtra("canChange", false);
						}
						startActivity(it);
					}
				@Override
					public void onLoginFail() {
				 }
			});
			}
		});
		adapter =new NetJSONAdapter("http://app.portal.example/s_cms_helplist", this, R.layout.discuss_help_list_item);
		adapter.addField("pubdate",R.id.time,VF.neartime);
		// Every request carries an empty "fid" parameter.
		adapter.addparam("fid", "");

		adapter.addField("faceurl",R.id.head);
		adapter.addField("username", R.id.name);
		adapter.addField("title", R.id.content);
		adapter.addField("click", R.id.renqi);

		adapter.fromWhat("list");
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				if(response.isSuccess()){
					// Only the first successful response with a "forum" key sets the field. If the
					// key is missing, it stays null and the next successful load tries again.
					if(forum ==null){
						JSONObject jo = response.jSON();
						try {
							forum=jo.getJSONObject("forum");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		adapter.showProgressOnFrist(false);
		adapter.showNext();
		listV.setDivider(null);
		listV.setAdapter(adapter);
		JumpUtil.jumpAdapter(getActivity(),listV,adapter);
	}

}
