/*
 * Shows another user's profile, loaded from the server by the "userid" extra, and links to that
 * user's shares, threads and network. onCreate sets the network navigation action and starts
 * loadUserInfo. On success, the response's "data" object is kept in userInfo, its name and face
 * url are cached in the local UserInfo table, and bindUserInfo fills the views. Each navigation
 * method forwards the same userid to its target screen.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.db.UserInfo;
import net.duohuo.magapp.util.MagIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHomeActivity extends MagBaseActivity{
	
	@Inject
	DhDB db;
	@InjectExtra(name="userid")
	String userid;
	@InjectView(click="toThreadList",id=R.id.threadline)
	View threadline;
	@InjectView(click="toShowList",id=R.id.toshowlist)
	View toshowlistV;
	/**
	 * Holds the last successful "data" object; it is null until loadUserInfo succeeds, and
	 * bindUserInfo runs only after it is set.
	 */
	JSONObject userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home);
		setTitle("TA的主页");
		setNaviAction("TA的人脉", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toFans();
			}
		});
		loadUserInfo();
	}
	
	
	public void loadUserInfo(){
		//拉去服务器数据刷新本地数据库
		DhNet net = new DhNet("http://app.host.example/s_user_info");
		net.addParam("userid", userid);
		net.doGet(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response,Integer transfer) {
				if(response.isSuccess()){
					userInfo = response.jSONFrom("data");
					UserInfo user = new UserInfo();
					user.setFaceurl(JSONUtil.getString(userInfo, "faceurl"));
					user.setId(userid);
					user.setName(JSONUtil.getString(userInfo, "name"));
					// Deleting any row with this id before saving keeps a single cached UserInfo
					// per user, refreshed on each successful load.
					db.delete(UserInfo.class, "id=?", user.getId());
					db.save(user);
					bindUserInfo();
				}
			}
		});
	}
	
	private void bindUserInfo(){
		ViewUtil.bindView(findViewById(R.id.head), JSONUtil.getString(userInfo, "faceurl"), VF.op_write);
		ViewUtil.bindView(findViewById(R.id.name), JSONUtil.getString(userInfo, "name"));
		ViewUtil.bindView(findViewById(R.id.level), JSONUtil.getString(userInfo, "grouptitle"));
		ViewUtil.bindView(findViewById(R.id.signature), JSONUtil.getString(userInfo, "signature"));
		ViewUtil.bindView(findViewById(R.id.postcount), JSONUtil.getString(userInfo, "threads"));
		
		ViewGroup toshowlist = (ViewGroup)findViewById(R.id.toshowlist);
		JSONArray array = JSONUtil.getJSONArray(userInfo,"wshare_images");
		// The first and last children of toshowlist are skipped; the children between them are
		// image slots filled in order from "wshare_images". With 5 children and 2 images, slots 1
		// and 2 show images 0 and 1, and slot 3 is hidden.
		for(int i =1;i<toshowlist.getChildCount()-1;i++){
			try {
			View v = toshowlist.getChildAt(i);
			if(i-1<array.length()){
				v.setVisibility(View.VISIBLE);
				ViewUtil.bindView(v,array.getString(i-1) , VF.op_write);
			}else{
				v.setVisibility(View.GONE);
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		MagIUtil.setSexView(findViewById(R.id.sex), userInfo);
	}
	
	
	/**
	 * These methods are bound by name through the click attributes on the injected views, so
	 * renaming one requires changing its annotation string too.
	 */
	public void toShowList(){
		Intent it = new Intent(getActivity(),UserDtActivity.class);
		it.putExtra("userid", userid);
		startActivity(it);
	}
	
	
	public void toThreadList(){
		Intent it = new Intent(getActivity(),MyDiscussListActivity.class);
		it.putExtra("userid", userid);
		startActivity(it);
	}
	
	public void toFans(){
		Intent it = new Intent(getActivity(),UserFriendListActivity.class);
		it.putExtra("userid", userid);
		startActivity(it);
	}
}
