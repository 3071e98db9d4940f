/*
 * Screen for composing a post from text, emoticons, pictures, one optional voice clip and at most
 * one label, then sending it to the server. Depending on the "type" extra, onCreate opens the
 * camera or the gallery at once, and onActivityResult passes each picked result to
 * picUploadLayout. tagjo holds the chosen label: the label-list load callback, the label dialog
 * and postShow all read or change it. A recorded clip is uploaded right away, and its server id
 * and path go into voiceArray. postShow refuses to send while a picture or voice upload is still
 * running.
 */
package net.duohuo.magapp.activity.showself;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.view.FaceLayout;
import net.duohuo.magapp.view.PicUploadLayout;
import net.duohuo.magapp.view.dialog.ListDialog;
import net.duohuo.magapp.view.voiceplay.RecordPopWindow;
import net.duohuo.magapp.view.voiceplay.VoicePlayView;
import net.duohuo.uikit.util.KitUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPostActivity extends MagBaseActivity {

	@InjectView(click = "onFace", id = R.id.face)
	ImageView faceV;

	@InjectView(id = R.id.content)
	EditText contentV;

	@InjectView(id = R.id.facelayout)
	FaceLayout faceLayout;
	@Inject
	UserPerference perference;

	@InjectExtra(name = "labelid")
	String labelid;

	@InjectView(id = R.id.picuploadlayout)
	PicUploadLayout picUploadLayout;

	public static final int Code_Select_lable = 500;

	/**
	 * Defaults to 0. A value of 1 opens the camera in onCreate, 2 opens the gallery, and any other
	 * value opens nothing.
	 */
	@InjectExtra(name = "type", def = "0")
	Integer postType;

	@InjectView(click = "onRecord", id = R.id.recording)
	View recordV;

	RecordPopWindow popWindow;

	@InjectView(id = R.id.voic)
	VoicePlayView voicePlayV;

	@InjectView(id = R.id.voice_upload)
	View voiceUploadV;

	@InjectView(id = R.id.tag)
	TextView tagV;
	@InjectView(click = "toSelectLable", id = R.id.tagline)
	View lableLayoutV;
	NetJSONAdapter tagadapter;
	/**
	 * The picked label item. It is the same JSONObject held by tagadapter, so changing its
	 * "ispick" also changes the checkmark drawn in the list. It is null when no label is picked.
	 */
	JSONObject tagjo;

	@InjectView(id = R.id.lable)
	TextView lableV;

	ListDialog listDialog;
	MediaRecorder recorder;

	/**
	 * Holds at most one entry (id, src, time), taken from the last finished voice upload. While no
	 * clip is uploaded it stays empty, and postShow sends it as an empty array.
	 */
	JSONArray voiceArray = new JSONArray();

	/**
	 * The last recorded clip, deleted in finish.
	 */
	File voiceFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showself_post_activity);
		setSwipeBackEnable(false); 
		setTitle("发布微分享");
		setNaviAction("完成", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postShow();

			}
		});
		// The picker's result comes back through onActivityResult, where a cancel on this first
		// pick closes the screen.
		if (postType == 1) {
			picUploadLayout.getPicfromCamera();
		}else if(postType == 2){
			picUploadLayout.getPicFromPhoto(); 
		}
		checkLable();
		faceLayout.bindContentView(contentV);
	}

	public void onFace(View view) {
		if (faceLayout.isShow()) {
			faceLayout.hide();
		} else {
			faceLayout.show();
			KitUtil.hidenSoftInput(contentV);
		}
	}

	private void checkLable() {

		// Loads the label list. A row shows its checkmark whenever the item's "ispick" is
		// non-zero.
		tagadapter = new NetJSONAdapter(
				"http://app.showcase.example/s_wshare_lablelist", getActivity(),
				R.layout.showself_tag_item) {

			@Override
			public void bindView(View itemV, int position,
					JSONObject item) {
				super.bindView(itemV, position, item);
				ImageView checkbox = (ImageView) BeanAdapter.ViewHolder
						.getHolder(itemV).getView(R.id.checkbox);
				checkbox.setVisibility(JSONUtil.getInt(item, "ispick", 0) == 0 ? View.INVISIBLE
						: View.VISIBLE);
			}

		};
		tagadapter.addField("name", R.id.text);

		tagadapter
				.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

					@Override
					public void callBack(Response response) {
						JSONArray array = response.jSONArrayFrom("data");
						// With no labels returned, the label row and its divider are hidden, so
						// the label dialog can't be opened on an empty list.
						findViewById(R.id.tagtopline).setVisibility(
								array != null && array.length() > 0 ? View.VISIBLE
										: View.GONE);
						lableLayoutV.setVisibility(array != null && array.length() > 0 ? View.VISIBLE
								: View.GONE);

						// When the screen is opened with a labelid extra, the matching item is
						// marked picked and its name shown. The loop doesn't stop at a match, so
						// if ids repeat, the last match becomes tagjo.
						if (!TextUtils.isEmpty(labelid) && array != null
								&& array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject jo = array.getJSONObject(i);
									if (JSONUtil.getString(jo, "id").equals(
											labelid)) {
										ViewUtil.bindView(tagV,
												JSONUtil.getString(jo, "name"));
										tagV.setTextColor(getResources()
												.getColor(R.color.grey_dark));
										jo.put("ispick", 1);

										tagjo = jo;

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
		tagadapter.showProgressOnFrist(false);
		tagadapter.fromWhat("data");
		// The cached list is used only when the network request fails.
		tagadapter.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		tagadapter.refresh();

	}

	public void onRecord(View view) {
		// Each tap makes a new popup. When recording ends, the callback receives the file and its
		// duration, shows the clip and starts its upload.
		popWindow = new RecordPopWindow(getActivity(),
				new RecordPopWindow.RecordCallback() {

					@Override
					public void callback(File file, int time) {
						voicePlayV.setFile(file, time);
						voiceFile = file;
						voicePlayV.setVisibility(View.VISIBLE);
						uploadVoice(file, time);
					}
				});
		popWindow.showAtLocation(getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);

		popWindow.start();

	}

	// 选择标签
	public void toSelectLable(View view) {
		listDialog = new ListDialog(getActivity(), tagadapter,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						JSONObject jo = (JSONObject) tagadapter
								.getTItem(position);
						try {
							// Toggles between 0 and 1: |0-1| = 1 and |1-1| = 0.
							jo.put("ispick",Math.abs(JSONUtil.getInt(jo, "ispick", 0) - 1));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Keeps at most one label picked by clearing a different item that was
						// picked before. Tapping the already picked item just toggles it off
						// through the line above.
						if (tagjo != null&&JSONUtil.getInt(tagjo, "id") !=JSONUtil.getInt(jo, "id")) {
							try {
								tagjo.put("ispick", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						
						// After the toggle, 1 means this item is now the choice. 0 means it was
						// just unpicked, so no label is chosen and tagjo becomes null.
						if (JSONUtil.getInt(jo, "ispick", 0) == 1) {

							ViewUtil.bindView(tagV,
									JSONUtil.getString(jo, "name"));
							tagV.setTextColor(getResources().getColor(
									R.color.grey_dark));
							tagjo = jo;

						} else {
							ViewUtil.bindView(tagV, "暂无");
							tagV.setTextColor(getResources().getColor(
									R.color.grey_light));
							tagjo = null;
						}
						// Redraws the rows so the changed "ispick" flags show as checkmarks.
						tagadapter.notifyDataSetChanged();
						listDialog.dismiss();
						listDialog = null;
					}
				});
		listDialog.show();

	}

	/**
	 * Stays true until the first successful activity result.
	 */
	boolean isFrist = true;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// While nothing has been picked yet, a cancelled result closes the form, so backing out of
		// the initial camera or gallery leaves the screen. A form opened without a picker (type 0)
		// stays.
		if (resultCode != RESULT_OK) {
			if (isFrist && postType != 0) {
				finishWithoutAnim();
				return;
			}
		} else {
			if (isFrist) {
				// The form layout is made visible on the first successful pick.
				findViewById(R.id.layout).setVisibility(View.VISIBLE);
			}
			isFrist = false;
			// Only successful results reach the picture layout. A cancel after the first pick, or
			// any cancel when type is 0, does nothing.
			picUploadLayout.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void uploadVoice(File file, final int time) {
		// The spinner's visibility doubles as the busy flag that postShow checks. A completed
		// upload hides it; a failed one hides the clip too, as it will not be posted.
		voiceUploadV.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(ShowPostActivity.this,
				R.anim.rotate_anim);
		voiceUploadV.startAnimation(anim);
		DhNet net = new DhNet(
				"http://app.showcase.example/s_attachment_uploadatt");
		// The upload is tagged with the current user id and the clip's duration in the form
		// fields.
		net.addParam("userid", perference.uid);
		net.addParam("modelname", "Wshare");
		net.addParam("time", time);

		net.upload("Filedata", file, new NetTask(getActivity()) {
			// Makes sure a finished response builds the voiceArray entry only once, even if doInUI
			// is called again for this upload.
			boolean uploadok = false;

			@Override
			public void onErray(Response response) {

				super.onErray(response);
				// a network error is a failed upload
				doInUI(response, 0);
			}

			@Override
			public void doInUI(final Response response, Integer transfer) {

				if (response.isSuccess()) {
					// The "uploading" bundle value tells progress callbacks apart from the final
					// one. Only the final one, with false, stores the result.
					Boolean uploading = (Boolean) response
							.getBundle("uploading");
					if (!uploading) {
						if (!uploadok) {
							uploadok = true;
							JSONObject jo = new JSONObject();
							try {
								jo.put("id",
										JSONUtil.getString(response.jSON(),
												"id"));
								jo.put("src",
										JSONUtil.getString(response.jSON(),
												"path"));
								jo.put("time",
										JSONUtil.getString(response.jSON(),
												"time"));
							} catch (JSONException e) {

								e.printStackTrace();
							}

							// The array is replaced, not appended to, so only the newest clip is
							// posted.
							voiceArray = new JSONArray();
							voiceArray.put(jo);
							voiceUploadV.clearAnimation();
							voiceUploadV.setVisibility(View.GONE);

						}
					}

				} else if (!Boolean.TRUE.equals(response.getBundle("uploading"))) {
					voiceUploadV.clearAnimation();
					voiceUploadV.setVisibility(View.GONE);
					voicePlayV.setVisibility(View.GONE);
				}
			}

		});

	}

	@Override
	public void finish() {
		super.finish();
		// The recorded clip is removed whenever the screen closes, whether it was posted or not.
		if (voiceFile != null && voiceFile.exists()) {
			voiceFile.delete();
		}
	}

	public void postShow() {
		// Posting is refused while a picture or voice upload runs. The server gets only their ids
		// and paths, not the files.
		if (!picUploadLayout.checkPicUpload()) {
			showToast("图片上传中请稍后发布");
			return;
		} else if(voiceUploadV.getVisibility()==View.VISIBLE){
			showToast("声音文件上传中请稍后发布");
			return;
		}
		// "fromtype" is always sent as 2, and the pictures and voice go as the JSON strings built
		// by picUploadLayout and voiceArray.
		DhNet net = new DhNet("http://app.showcase.example/s_wshare_add");
		net.addParam("fromtype", 2);
		net.addParam("content", contentV.getText().toString());
		net.addParam("slidepic", picUploadLayout.getPicParam());
		net.addParam("slideatt", voiceArray.toString());
		// Without a picked label, no labelid is sent.
		if (tagjo != null)
			net.addParam("labelid", JSONUtil.getString(tagjo, "id"));

		net.doPost(new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// The screen closes only on success, but the server's message is shown as a toast
				// in both cases.
				if (response.isSuccess()) {
					finish();
				}
				showToast(response.msg);
			}

		});

	}

}
