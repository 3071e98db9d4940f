/*
 * Shows a post in the base class's web view with a comment box and an emoji panel below it. Script
 * on the page can call onReplyBtnClick with a comment's JSON. That stores the comment as
 * commentUser and prefills "@username:", so the next post becomes a reply. onPost checks that the
 * text is not empty and that the user is logged in, then postComment sends it. On success the box
 * and the reply target are cleared and the page is reloaded. The navigation menu either shares the
 * page or opens a report form that carries the current page URL.
 */
package net.duohuo.magapp.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.ImageView;

import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.activity.base.BaseWebActivity;
import net.duohuo.magapp.activity.base.SimpleEditActivity;
import net.duohuo.magapp.activity.base.WebObj;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.view.FaceLayout;
import net.duohuo.magapp.view.dialog.MenuDialog;
import net.duohuo.uikit.util.IUtil;
import net.duohuo.uikit.util.KitUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussDetailActivity extends BaseWebActivity implements WebObj.JsInit{
	@InjectView(layout=R.layout.discuss_detail_activity)View headV;
	@InjectView(id=R.id.facelayout)FaceLayout faceLayout;
	@InjectView(click="onFace",id=R.id.face)ImageView faceV;
	@InjectView(id=R.id.content)EditText contentV;
	/**
	 * The post id, sent as "contentid" with every comment.
	 */
	@InjectExtra(name="id")String id;
	@InjectView(click="onPost",id=R.id.postComment)View postCommentV;
	/**
	 * Reply target chosen from the page; null means the next post is a top-level comment.
	 */
	JSONObject commentUser;
	JSONObject data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_detail_activity);
		
		faceLayout.bindContentView(contentV);
 		 
		WebObj js=new WebObj(this){
			@JavascriptInterface
			public void onReplyBtnClick(final String parms) {
				// Methods marked @JavascriptInterface are called off the UI thread, so the view
				// work is posted to the handler.
				DiscussDetailActivity.this.mHandler.post(new Runnable() {
					public void run() {
						try {
							// Remembered so onPost sends a reply to this comment; cleared once
							// the reply is posted.
							commentUser = new JSONObject(parms);
							contentV.setText("@"+JSONUtil.getString(commentUser, "username")+":");
							IUtil.showSoftInput(contentV);
							// Puts the cursor after the "@username:" prefix so typing continues
							// from there.
							contentV.setSelection(contentV.length());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
 			}
		};
		addWebObj(js);
		setNaviIcon(R.drawable.navi_icon_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] items =new String[]{"立即分享","举报"};
				MenuDialog dialog=new MenuDialog(getActivity(), items, new DialogCallBack() {
					@Override
					public void onClick(int what) {
						// Index 0 is share; any other index, which here can only be the report
						// item, opens the report editor.
						if(what==0){
							sharePage();
						}else{
							Intent it=new Intent(getActivity(), SimpleEditActivity.class);  
							it.putExtra("url", "http://app.portal.example/s_index_userreport");
							it.putExtra("title", "举报");
							it.putExtra("name", "content");
							it.putExtra("hint", "输入举报内容");
							it.putExtra("minlines", 4);
							JSONObject jo=new JSONObject();
							try {
								// The current page URL goes into extraParams as "value", so the
								// report names the page it is about.
								jo.put("value", webView.getUrl());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							it.putExtra("extraParams", jo.toString());
							startActivity(it); 
						}
					}
				});
				dialog.show();
			}
		});
		loadUrl(url);
		
	}
	
	
	public void onFace(View view){
		// Showing the panel also hides the keyboard, so the panel and the keyboard never cover the
		// screen together.
		if(faceLayout.isShow()){
			faceLayout.hide();
		}else{
			faceLayout.show();
			KitUtil.hidenSoftInput(contentV);
		}
	}
	

	/**
	 * Receives page-supplied JSON; text that does not parse leaves data as it was.
	 */
	public void onJsInit(String params) {
		try {
			data=new JSONObject(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void onPost(View v){
		// Read once, before the login check, so the callback posts the text that was present at
		// the tap.
		final String  comment = contentV.getText().toString();
		faceLayout.hide();
		// TextUtils.isEmpty checks only for zero length, so whitespace-only text still gets
		// posted.
		if(TextUtils.isEmpty(comment)){
		    showToast("内容不能为空!");
		}else {  
			UserPerference.checkLogin(this, new LoginActivity.LoginCallBack() {
				@Override
				public void onLoginSuccess() {
					// A stored reply target sends its commentid and username; otherwise both are
					// null for a top-level comment.
					if(commentUser !=null){
						postComment(comment,JSONUtil.getString(commentUser, "commentid"),JSONUtil.getString(commentUser, "username"));
					}else{
						postComment(comment,null,null);
					}
				}
				@Override
				public void onLoginFail() {
					
				}
			});
        }
	}
	
	public void postComment(String content,String commentid ,String username){
		DhNet net=new DhNet("http://app.portal.example/s_bbs_commentadd");
		net.addParam("contentid",id);
		net.addParam("content",content);
		net.addParam("commentid",commentid );
		net.addParam("username",username);
		// The keyboard is hidden before the request's progress dialog appears.
		IUtil.hidenSoftInput(contentV);
		net.doPostInDialog(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// On success, clearing commentUser makes the next post top-level again, and the
				// reload shows the new comment. On failure, the text and the target are kept so
				// the user can retry.
				if(response.isSuccess()){
					contentV.getText().clear();
					commentUser = null;
					webView.reload();
				}else{
					showToast(response.getMsg());
				}
			}
		});
	}
	
	
	
}
