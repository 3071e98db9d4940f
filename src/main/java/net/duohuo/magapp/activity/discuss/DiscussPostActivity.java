/*
 * Composes a new thread with a title, content, emoticons and uploaded pictures, then submits it
 * for a chosen forum. The target forum comes from the intent's fid or from the category picker,
 * and every pick replaces both the fid and the screen title. Submitting first waits for picture
 * uploads and needs non-empty title and content. With no forum chosen yet, it opens the picker
 * instead of sending, so the user presses submit again after picking.
 */
package net.duohuo.magapp.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.FaceLayout;
import net.duohuo.magapp.view.PicUploadLayout;
import net.duohuo.uikit.util.KitUtil;

public class DiscussPostActivity extends MagBaseActivity {

	@InjectExtra(name = "title")
	String title;
	
	@InjectExtra(name = "fid")
	String fid;
	
	/**
	 * When false, the forum is fixed: the picker arrow is hidden and the title has no click
	 * handler.
	 */
	@InjectExtra(name="canChange",def="true")
	Boolean canChange;
	
	@InjectView(id = R.id.title)
	EditText titleV;

	@InjectView(id = R.id.content)
	EditText contentV;
	
	@InjectView(id=R.id.face,click="onFace")
	ImageView faceV;
	
	@InjectView(id=R.id.picuploadlayout)
	PicUploadLayout picUploadLayout;
	
	@InjectView(id=R.id.facelayout)
	FaceLayout faceLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.discuss_post_activity);
		if(!TextUtils.isEmpty(title)){
			setTitle(title);
		}else{
			setTitle("选择模块");
		}
		// Emoticons picked in the face panel go into the content field.
		faceLayout.bindContentView(contentV);
		if(!canChange){
			this.findViewById(R.id.navi_array).setVisibility(View.GONE);
		}else{
			this.findViewById(R.id.navi_title).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getActivity(),DiscussCatPickActivity.class);
					startActivityForResult(it, DiscussCatPickActivity.code_pick);
				}
			});
		}
		setNaviAction("提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current fid is kept.
		if(resultCode ==RESULT_OK){
			if(requestCode==DiscussCatPickActivity.code_pick){
				fid =  data.getStringExtra("fid");
				String title =  data.getStringExtra("title");
				setTitle(title);
			}else{
				// Any other request code is assumed to come from a picture chooser started by the
				// upload layout.
				picUploadLayout.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	public void onFace(View view){
		if(faceLayout.isShow()){
			faceLayout.hide();
		}else{
			faceLayout.show();
			// The keyboard is hidden so it does not cover the face panel being shown.
			KitUtil.hidenSoftInput(contentV);
		}
	}

	public void post() {
		// Sending while an upload is unfinished would drop it from slidepic, so submission is
		// refused until checkPicUpload passes.
		if(!picUploadLayout.checkPicUpload()){
			showToast("图片上传中请稍后发布");
			return;
		}
		if(!TextUtils.isEmpty(titleV.getText().toString())&&!TextUtils.isEmpty(contentV.getText().toString())){
			if(TextUtils.isEmpty(fid)){
				Intent it = new Intent(getActivity(),DiscussCatPickActivity.class);
				startActivityForResult(it, DiscussCatPickActivity.code_pick);
			}else{
				DhNet net=new DhNet("http://app.forum.example/s_bbs_add");
				net.addParam("forumid", fid);
				net.addParam("title", titleV.getText().toString());
				net.addParam("content", contentV.getText().toString());
				net.addParam("slidepic", picUploadLayout.getPicParam());
				net.doPostInDialog(new NetTask(getActivity()){

					@Override
					public void doInUI(Response response, Integer transfer) {
						// A server message takes priority over the local success text; the screen
						// still closes on success whichever message is shown.
						if(!TextUtils.isEmpty(response.msg)){
							showToast(response.msg);
						}else if(response.isSuccess()){
							showToast("发布成功");
						}
						if(response.isSuccess()){
							finish();
						}
					}
					
				});
			}
		}else{
			showToast("请输入标题或内容");
		}
	}
}
