/*
 * Logs a user in against the server and stores the returned profile locally. login posts name,
 * password and, if known, coordinates, then copies the reply into UserPerference and a MagUser
 * row. It registers a push alias for the user id and finally reports success through the callback.
 * The isback flag suppresses the progress dialog and toasts for background logins. It must be set
 * before login is called, because login reads it immediately and the response callbacks read it
 * again.
 */
package net.duohuo.magapp.net;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.aD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;
import net.duohuo.magapp.db.MagUser;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.uikit.util.LocationCmp;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginApi {
	@Inject
	UserPerference perference;
	@Inject
	LocationCmp locationCmp;
	@Inject
	DhDB db;
	Dialog dia;
	/**
	 * When true, no progress dialog is created, so dia stays null and the dismiss calls skip it.
	 */
	boolean isback = false;
	/**
	 * Returns this so the flag can be chained between construction and login.
	 */
	public UserLoginApi setIsback(boolean isback) {
		this.isback = isback;
		return this;
	}
	Activity context;
	/**
	 * Field injection happens here, so perference, locationCmp and db are ready only after
	 * construction.
	 */
	public UserLoginApi(Activity context) {
		this.context =context;
		InjectUtil.inject(this);
	}
	LoginScuuessCallBack loginScuuessCallBack;
	
	public void login(final String name,final String  pswd,LoginScuuessCallBack loginScuuessCallBack){
		this.loginScuuessCallBack = loginScuuessCallBack;
		DhNet net = new DhNet(API.User.login );
		net.addParam("name", name);
		net.addParam("pswd", pswd);
		// Location is optional for login. Both coordinates are added only when a fix already
		// exists.
		if(locationCmp.getLocation()!=null){
			net.addParam("ulat", locationCmp.getLocation().getLatitude());
		net.addParam("ulng", locationCmp.getLocation().getLongitude());
		}
		if(!isback){
			dia= Ioc.get(IDialog.class).showProgressDialog(context, "登录中...");
		}
		net.doPost(new NetTask(context) {
			@Override
			public void onErray(Response response) {
				// Network failures dismiss the dialog and, unless isback is set, show a fixed
				// failure toast instead of the server message.
				super.onErray(response);
				if(dia!=null){
					dia.dismiss();
				}
				if(!isback){
					Ioc.get(IDialog.class).showToastShort(context,"登录失败,网络异常");
				}
			}
			public void doInBackground(Response r) {
				super.doInBackground(r);
			};
			@Override
			public void doInUI(Response response,Integer transfer) {
				if (response.success) {
					JSONObject jo = response.jSON();
					// Every profile field from the reply is written to preferences and committed
					// before the local user row is built, because the row is filled from these
					// preference values.
					perference.uid = JSONUtil.getString(jo, "id");
					perference.faceurl = JSONUtil.getString(jo, "faceurl");
					perference.account = name;	
					perference.grouptitle = 	JSONUtil.getString(jo, "grouptitle");
					perference.credits = 	JSONUtil.getString(jo, "credits");
					// The password is stored as entered, not taken from the reply. The chat
					// password comes from "easemobpswd".
					perference.pswd = 	pswd;
					perference.nickname = JSONUtil.getString(jo, "name");
					perference.token = JSONUtil.getString(jo, "token");
					perference.chartpswd = JSONUtil.getString(jo, "easemobpswd");
					perference.commit();
					
				
					
					// An existing row for this user id is reused and updated, so logging in again
					// does not start a fresh MagUser object.
					MagUser user =	db.queryFrist(MagUser.class, "userid=?", perference.uid);
					if(user==null){
						user = new MagUser();
					}
					user.setFaceurl(perference.faceurl);
					user.setUserid(perference.uid);
					user.setAccount(perference.account);
					user.setNickname(perference.nickname);
					user.setPswd(perference.pswd);
					user.setToken(perference.token);
					// The alias runs on a worker thread and does not block the steps below. Login
					// completion does not wait for it or depend on its outcome.
					setAlias();

					db.save(user);
					// Despite its name, this step only finishes the login: it closes the dialog,
					// shows the success toast and calls the callback.
					logoutChart();
				} else {
					if(dia!=null){
						dia.dismiss();
					}
					if(!isback){
					Ioc.get(IDialog.class).showToastShort(context,response.msg);
					}
				}
			}
		});
	}
	
	private void setAlias(){
        ThreadWorker.execuse(false, new Task(context) {
			@Override
			public void doInBackground() {
				super.doInBackground();
				 try {
				    	PushAgent mPushAgent = PushAgent.getInstance(context);
						// The alias is "userid_" followed by the user id, under the alias type
						// "MAGAPP". Every exception is caught and printed, so a failed alias
						// leaves the login unaffected.
						mPushAgent.addAlias("userid_"+perference.uid,"MAGAPP");
					} catch (aD.e e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			@Override
			public void doInUI(Object obj, Integer what) {
			}
		});
    }
	private void logoutChart(){
		// The dialog is dismissed and the toast shown only inside this check, so both depend on a
		// callback having been passed to login.
		if(loginScuuessCallBack!=null){
			if(dia!=null){
				dia.dismiss();
			}
			if(!isback){
			Ioc.get(IDialog.class).showToastShort(context,"登录成功");
			}
			loginScuuessCallBack.onSuccess();
		}
	}
	private void loginChart(){
		final long start = System.currentTimeMillis();
		EMChatManager.getInstance().login(perference.uid, perference.chartpswd, new EMCallBack() {

			@Override
			public void onSuccess() {

				DemoApplication.getInstance().setUserName(perference.nickname);
				DemoApplication.getInstance().setPassword(perference.pswd);
				try {
					// ** 第一次登录或者之前logout后，加载所有本地群和回话
					// ** manually load all local groups and
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// 处理好友和群组
				
					//每次登陆都去获取好友list
					List<String> usernames = EMContactManager.getInstance().getContactUserNames();
					EMLog.d("roster", "contacts size: " + usernames.size());
					Map<String, User> userlist = new HashMap<String, User>();
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						setUserHearder(username, user);
						userlist.put(username, user);
					}

					// 存入内存
					DemoApplication.getInstance().setContactList(userlist);
					// 存入db
					UserDao dao = new UserDao(context);
					List<User> users = new ArrayList<User>(userlist.values());
					dao.saveContactList(users);
			
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						perference.nickname);
				
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				context.runOnUiThread(new Runnable() {
					public void run() {
						
						if(loginScuuessCallBack!=null){
							if(dia!=null){
								dia.dismiss();
							}
							if(!isback){
							Ioc.get(IDialog.class).showToastShort(context,"登录成功");
							}
							loginScuuessCallBack.onSuccess();
						}
						
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int code, final String message) {
					context.runOnUiThread(new Runnable() {
						public void run() {
						Ioc.get(IDialog.class).showToastShort(context,"登录失败: " + message);
					}
					});
			}
		});
		}
	private void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	public interface LoginScuuessCallBack{
		void onSuccess();
	}
}
