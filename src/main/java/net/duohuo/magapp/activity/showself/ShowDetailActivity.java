/*
 * Shows one shared post and its comments: the post fills a header view placed above a list whose
 * rows come from a comment request keyed by the post id. onCreate sets up the comment adapter,
 * starts the comment load and calls loadDetail. The detail response is kept in data, which later
 * handlers read, and the applaud toggle edits it in place. Text comments go through onPostComment,
 * while voice comments are recorded, uploaded by uploadVoice and then posted by onPostVoice, and
 * each success refreshes the comment list. Every server write first passes perference.checkLogin
 * and does nothing if login fails.
 */
package net.duohuo.magapp.activity.showself;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.duohuo.dhroid.adapter.BeanAdapter;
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
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.user.UserHomeActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.magapp.view.FaceLayout;
import net.duohuo.magapp.view.MagListView;
import net.duohuo.magapp.view.voiceplay.RecordCommentButton;
import net.duohuo.magapp.view.voiceplay.VoicePlayView;
import net.duohuo.uikit.util.IUtil;
import net.duohuo.uikit.util.KitUtil;
import net.duohuo.uikit.view.PicShowBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetailActivity extends MagBaseActivity {
	/**
	 * Post id, sent as contentid to the comment list, comment posts and applaud, and as id to the
	 * detail request.
	 */
	@InjectExtra(name = "id")
	String id;

	@Inject
	UserPerference perference;

	@InjectView(layout = R.layout.showself_detail_head)
	View headV;
	@InjectView(id = R.id.listview)
	MagListView listV;

	@InjectView(id = R.id.head, inView = "headV", click = "toUserHome")
	View userHeadV;

	@InjectView(id = R.id.picshowbox, inView = "headV")
	PicShowBox picShowBox;

	@InjectView(id = R.id.voiceplay, inView = "headV")
	VoicePlayView playV;

	@InjectView(id = R.id.zan, inView = "headV", click = "onChange")
	ImageView zanV;
	@InjectView(id = R.id.unzan, inView = "headV", click = "onChange")
	ImageView unzanV;

	@InjectView(id = R.id.lable, inView = "headV", click = "toLable")
	TextView lableV;

	@InjectView(id = R.id.facelayout)
	FaceLayout faceLayout;

	@InjectView(id = R.id.recordComment)
	RecordCommentButton recordCommentV;

	@InjectView(id = R.id.content)
	EditText contentV;

	@InjectView(id = R.id.face, click = "onFace")
	ImageView faceV;

	@InjectView(id = R.id.voice, click = "onVoice")
	ImageView voiceV;

	@InjectView(id = R.id.postComment, click = "onPostComment")
	View postCommentV;

	/**
	 * Detail JSON, set only in loadDetail's callback and null before it arrives, so toUserHome,
	 * toLable and onChange depend on that load having returned.
	 */
	JSONObject data;

	NetJSONAdapter adapter;

	/**
	 * Set when a comment row's reply view is tapped; onPostComment sends this id only while the
	 * input still starts with commentuser.
	 */
	String commentid;
	String commentuser;
	int comment_type = 1;// 留言框模式 0录音 1键盘

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showself_detail_activity);
		setTitle("微分享详情");
		listV.addHeaderView(headV);
		// Kept hidden until the detail loads successfully; loadDetail then shows it with an alpha
		// fade from 0.2 to 1.
		listV.setVisibility(View.INVISIBLE);
		adapter = new NetJSONAdapter("http://app.forum.example/s_wshare_commentlist",
				this, R.layout.showself_detail_comment_item) {
			@Override
			public void bindView(View itemV, int position, JSONObject item) {
				super.bindView(itemV, position, item);
				ViewHolder holder = ViewHolder.getHolder(itemV);
				// A row with at least one "slideatt" entry is a voice comment: only the first
				// entry's time and url are played and the text view is hidden; otherwise the text
				// view is shown instead.
				JSONArray array = JSONUtil.getJSONArray(item, "slideatt");
				TextView contentV = (TextView) holder.getView(R.id.content);
				VoicePlayView playView = (VoicePlayView) holder.getView(R.id.voiceplay);
				if (array != null && array.length() > 0) {
					JSONObject jsonObject = JSONUtil.getJSONObjectAt(array, 0);
					contentV.setVisibility(View.GONE);
					playView.setVisibility(View.VISIBLE);
					playView.setVoice(JSONUtil.getInt(jsonObject, "time"),
							JSONUtil.getString(jsonObject, "url"));
				} else {
					playView.setVisibility(View.GONE);
					contentV.setVisibility(View.VISIBLE);
					try {
						// The cast relies on the data builder below having already replaced each
						// row's "content" string with the TextFaceUtil.spanText result before rows
						// are bound.
						contentV.setText((SpannableString) item.get("content"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		adapter.showProgressOnFrist(false);
		// Runs on each loaded page of the "list" array and turns every comment's content into
		// face-spanned text once, so bindView only sets it; a row whose put fails keeps its raw
		// value.
		adapter.setDataBulider(new NetJSONAdapter.DataBulider() {
			@Override
			public JSONArray onDate(Response response) {
				JSONArray array = response.jSONArrayFrom("list");
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jo = array.getJSONObject(i);
						jo.put("content",
								TextFaceUtil.spanText(JSONUtil
										.getString(jo, "content")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return array;
			}
		});
		adapter.setOnInViewClickListener(R.id.reply, new BeanAdapter.InViewClickListener() {

			@Override
			public void OnClickListener(View parentV, View v, Integer position,
					Object values) {
				JSONObject jo = (JSONObject) values;

				commentid = JSONUtil.getString(jo, "id");
				// For username "tom" this gives "@tom:"; the cursor moves to the end and the
				// keyboard opens so the reply is typed after the prefix.
				commentuser = "@" + JSONUtil.getString(jo, "username") + ":";
				ViewUtil.bindView(contentV, commentuser);
				contentV.setSelection(contentV.getText().length());
				IUtil.showSoftInput(contentV);
			}
		});
		adapter.setOnInViewClickListener(R.id.head, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position,
					Object values) {
				JSONObject jo = (JSONObject) values;
				Intent it = new Intent(getActivity(), UserHomeActivity.class);
				it.putExtra("userid", JSONUtil.getString(jo, "userid"));
				startActivity(it);
			}
		});
		// Parameters and field bindings are set before refresh sends the request; fromWhat names
		// the same "list" array the data builder reads.
		adapter.addparam("contentid", id);
		adapter.addField("faceurl", R.id.head, "circle");
		adapter.addField("pubdate", R.id.time, "neartime");
		adapter.addField("username", R.id.name);
		adapter.addField("content", R.id.content);
		adapter.fromWhat("list");
		adapter.refresh();
		listV.setAdapter(adapter);
		// The detail request runs separately from the comment request, and the header is filled
		// whenever it returns.
		loadDetail();
		faceLayout.bindContentView(contentV);

		// A finished recording is uploaded only after login succeeds; if login fails, nothing is
		// sent.
		recordCommentV.setOnRecordCallBack(new RecordCommentButton.OnRecordCallBack() {
			@Override
			public void onRecord(final File file, final int time) {
				perference.checkLogin(getActivity(), new LoginActivity.LoginCallBack() {

					@Override
					public void onLoginSuccess() {
						uploadVoice(file, time);
					}

					@Override
					public void onLoginFail() {
					}
				});

			}
		});
	}

	/**
	 * Toggles the emoji panel; showing it also hides the soft keyboard.
	 */
	public void onFace(View v) {
		if (faceLayout.isShow()) {
			faceLayout.hide();
		} else {
			faceLayout.show();
			KitUtil.hidenSoftInput(contentV);
		}
	}

	/**
	 * The cache is used only when the network request fails. The picture widths are set to the
	 * screen width before the request so the pictures lay out at full width.
	 */
	public void loadDetail() {
		DhNet net = new DhNet("http://app.forum.example/s_wshare_view");
		net.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		net.addParam("id", id);
		int width = IUtil.getDisplayWidth();
		picShowBox.initPicWidth(width);
		picShowBox.singlePicWidth(width);
		net.doGetInDialog(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// data is assigned even when the response is not a success, but the header is
				// bound only on success.
				data = response.jSONFromData();
				if (response.isSuccess()) {
					listV.setVisibility(View.VISIBLE);
					ObjectAnimator.ofFloat(listV, "alpha", 0.2f, 1f)
							.setDuration(1000).start();
					ViewUtil.bindView(userHeadV,
							JSONUtil.getString(data, "faceurl"), "circle");
					ViewUtil.bindView(headV.findViewById(R.id.name),
							JSONUtil.getString(data, "username"));
					ViewUtil.bindView(headV.findViewById(R.id.content),
							TextFaceUtil.spanText(JSONUtil.getString(data,
									"des")));
					ViewUtil.bindView(headV.findViewById(R.id.time),
							JSONUtil.getString(data, "pubdate"), "neartime");
					ViewUtil.bindView(headV.findViewById(R.id.comment),
							JSONUtil.getString(data, "comment"));
					ViewUtil.bindView(headV.findViewById(R.id.click),
							JSONUtil.getString(data, "click"));

					// The label row is hidden when "laeblname" is empty; otherwise it shows the
					// name, and tapping it calls toLable.
					if (TextUtils.isEmpty(JSONUtil.getString(data, "laeblname"))) {
						lableV.setVisibility(View.GONE);
					} else {
						ViewUtil.bindView(lableV,
								JSONUtil.getString(data, "laeblname"));

						lableV.setVisibility(View.VISIBLE);
					}
					JSONArray array = JSONUtil.getJSONArray(data, "slidepicurl");
					picShowBox.setPics(array);
					JSONArray voiceArray = JSONUtil.getJSONArray(data,
							"slideatt");
					if (voiceArray != null && voiceArray.length() > 0) {
						JSONObject obj = JSONUtil.getJSONObjectAt(voiceArray, 0);
						playV.setVisibility(View.VISIBLE);
						playV.setVoice(JSONUtil.getInt(obj, "time"),
								JSONUtil.getString(obj, "url"));
					} else {
						playV.setVisibility(View.GONE);
					}
					// An "isapplaud" of "0" shows unzanV and hides zanV; any other value shows
					// zanV instead.
					zanV.setVisibility(JSONUtil.getString(data, "isapplaud")
							.equals("0") ? View.INVISIBLE : View.VISIBLE);
					unzanV.setVisibility(JSONUtil.getString(data, "isapplaud")
							.equals("0") ? View.VISIBLE : View.INVISIBLE);
					ViewUtil.bindView(headV.findViewById(R.id.applauduser),
							JSONUtil.getString(data, "applauduser"));
					// The row of applauding names is hidden when that string is empty.
					headV.findViewById(R.id.zanlayout)
							.setVisibility(
									TextUtils.isEmpty(JSONUtil.getString(data,
											"applauduser")) ? View.GONE
											: View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Optimistic toggle: an "isapplaud" read as anything but 1 counts as not applauded and is
	 * switched to 1, and 1 is switched to 2. The images and data change before the login check,
	 * and both directions post the same applaud request with only contentid. Its result does not
	 * change the local state.
	 */
	public void onChange(View v) {
		// Both images are made visible so the opposing alpha animations below decide which one
		// ends up showing.
		zanV.setVisibility(View.VISIBLE);
		unzanV.setVisibility(View.VISIBLE);
		String users;
		if (JSONUtil.getInt(data, "isapplaud") != 1) {
			zanV.setImageResource(R.drawable.btn_praised);
			ObjectAnimator.ofFloat(zanV, "scaleX", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(zanV, "scaleY", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(zanV, "alpha", 0f, 1f).setDuration(500)
					.start();
			ObjectAnimator.ofFloat(unzanV, "scaleX", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(unzanV, "scaleY", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(unzanV, "alpha", 1f, 0f).setDuration(500)
					.start();

			try {
				data.put("isapplaud", 1);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			users = JSONUtil.getString(data, "applauduser", "");
			// The own nickname is added only if it is not already in the comma list: "a,b" becomes
			// "a,b,me", and "" becomes "me".
			if (perference.nickname != null && !Arrays.asList(users.split(",")).contains(perference.nickname)) {
				try {
					if (!TextUtils.isEmpty(users)) {
						users = users + ",";
					}
					data.put("applauduser", users + perference.nickname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ObjectAnimator.ofFloat(zanV, "scaleX", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(zanV, "scaleY", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(unzanV, "scaleX", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(unzanV, "scaleY", 0.8f, 0.9F, 1.100F, 1.0f)
					.setDuration(500).start();
			ObjectAnimator.ofFloat(zanV, "alpha", 1f, 0f).setDuration(500)
					.start();
			ObjectAnimator.ofFloat(unzanV, "alpha", 0f, 1f).setDuration(500)
					.start();

			users = JSONUtil.getString(data, "applauduser", "");
			// only the user's own name is taken out of the comma-separated list
			List<String> names = new ArrayList<String>(Arrays.asList(users.split(",")));
			names.remove(perference.nickname);
			users = TextUtils.join(",", names);
			try {
				data.put("applauduser", users);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			zanV.setImageResource(R.drawable.btn_praise);
			try {
				data.put("isapplaud", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Read again after either branch so the header shows the updated names; an empty list
		// hides the row.
		users = JSONUtil.getString(data, "applauduser", "");

		ViewUtil.bindView(headV.findViewById(R.id.applauduser), users);
		headV.findViewById(R.id.zanlayout)
				.setVisibility(
						TextUtils.isEmpty(users) ? View.GONE : View.VISIBLE);

		// If login fails, no request is sent and the local toggle stays as set above.
		perference.checkLogin(getActivity(), new LoginActivity.LoginCallBack() {

			@Override
			public void onLoginSuccess() {
				DhNet net = new DhNet(
						"http://app.forum.example/s_wshare_applaud");
				net.addParam("contentid", id);

				net.doPost(new NetTask(getActivity()) {
					@Override
					public void doInUI(Response response, Integer transfer) {
						response.isSuccess();
					}
				});
			}

			@Override
			public void onLoginFail() {
			}
		});

	}

	/**
	 * Switches the input bar between keyboard mode (1) and record mode (0), only after login; the
	 * keyboard and emoji panel are closed first in either case.
	 */
	public void onVoice(View fiew) {
		IUtil.hidenSoftInput(contentV);
		faceLayout.hide();
		perference.checkLogin(this, new LoginActivity.LoginCallBack() {

			@Override
			public void onLoginSuccess() {
				if (comment_type == 0) {
					// 显示留言
					voiceV.setImageResource(R.drawable.toolbar_icon_voice);
					comment_type = 1;
					contentV.setVisibility(View.VISIBLE);
					recordCommentV.setVisibility(View.GONE);
					postCommentV.setVisibility(View.VISIBLE);
				} else if (comment_type == 1) {
					voiceV.setImageResource(R.drawable.toolbar_icon_keyboard);
					comment_type = 0;
					contentV.setVisibility(View.GONE);
					recordCommentV.setVisibility(View.VISIBLE);
					postCommentV.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onLoginFail() {
			}
		});

	}

	/**
	 * The server replies with id, path and time, and path is stored under "src". The local
	 * recording is deleted once the server reports the upload finished, and the result is handed
	 * to onPostVoice as a one-element JSON array.
	 */
	private void uploadVoice(final File file, final int time) {
		showToast("语音发布中...");
		DhNet net = new DhNet(
				"http://app.forum.example/s_attachment_uploadatt");
		net.addParam("userid", perference.uid);
		net.addParam("modelname", "Wshare");
		net.addParam("time", time);
		net.upload("Filedata", file, new NetTask(getActivity()) {
			// doInUI can run more than once per upload, using the "uploading" bundle flag; this
			// flag makes sure the comment is posted only once, on the first call that reports
			// uploading false.
			boolean uploadok = false;

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					Boolean uploading = (Boolean) response
							.getBundle("uploading");
					if (uploading == false && !uploadok) {
						uploadok = true;
						JSONObject jo = new JSONObject();
						try {
							jo.put("id", JSONUtil.getString(response.jSON(),
									"id"));
							jo.put("src", JSONUtil.getString(response.jSON(),
									"path"));
							jo.put("time", JSONUtil.getString(response.jSON(),
									"time"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						file.delete();
						JSONArray voiceArray = new JSONArray();
						voiceArray.put(jo);
						onPostVoice((voiceArray).toString());
					}
				}
			}
		});

	}

	/**
	 * Posts a voice comment with only contentid and the slideatt array string, with no content
	 * text; on success it shows a toast and reloads the comments.
	 */
	private void onPostVoice(String voiceinfo) {

		DhNet net2 = new DhNet("http://app.forum.example/s_wshare_comment");
		net2.addParam("contentid", id);
		net2.addParam("slideatt", voiceinfo);
		net2.doPost(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					showToast("语音评论成功");
					adapter.refresh();
				}
			}
		});
	}

	/**
	 * Opens the post author's home page using "userid" from data; it is wired to the header
	 * avatar.
	 */
	public void toUserHome() {
		Intent it = new Intent(getActivity(), UserHomeActivity.class);
		it.putExtra("userid", JSONUtil.getString(data, "userid"));
		startActivity(it);
	}

	public void onPostComment() {
		IUtil.hidenSoftInput(contentV);
		faceLayout.hide();
		if (TextUtils.isEmpty(contentV.getText().toString())) {
			showToast("内容不能为空");
			return;
		}
		perference.checkLogin(this, new LoginActivity.LoginCallBack() {

			@Override
			public void onLoginSuccess() {

				DhNet net2 = new DhNet(
						"http://app.forum.example/s_wshare_comment");
				net2.addParam("contentid", id);
				if (!TextUtils.isEmpty(commentuser)
						&& contentV.getText().toString()
								.startsWith(commentuser)) {
					net2.addParam("commentid", commentid);
				}
				net2.addParam("content", contentV.getText().toString());
				net2.doPost(new NetTask(getActivity()) {
					@Override
					public void doInUI(Response response, Integer transfer) {

						if (response.isSuccess()) {
							contentV.setText("");
							adapter.refresh();
						}
					}
				});
			}

			@Override
			public void onLoginFail() {
			}
		});
	}

	/**
	 * Opens the label's post list, passing "labelid" and "laeblname" from data as the list's id
	 * and title.
	 */
	public void toLable() {
		Intent it = new Intent(getActivity(), ShowListActivity.class);
		it.putExtra("labelid", JSONUtil.getString(data, "labelid"));
		it.putExtra("title", JSONUtil.getString(data, "laeblname"));
		startActivity(it);
	}

}
