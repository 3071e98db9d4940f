/*
 * Shows and edits the user's profile: head picture, name, signature, age and sex. Each onResume
 * fetches the profile into userInfo and binds it, so values changed in the editor opened by
 * onLineClck appear on return. Sex taps and a new head picture are written back one field per
 * request through saveUserInfo. The head picture is first picked, compressed and uploaded, and its
 * returned path is then saved, stored in preferences and shown.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.PhotoUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.base.SimpleEditActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.view.PicUploadLayout;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoSettingActivity extends MagBaseActivity {
	@InjectView(id=R.id.head,click="onUploadHead")
	ImageView headV;
	
	@InjectView(id=R.id.lineage,click="onLineClck")
	View lineageV;
	@InjectView(id=R.id.linesignature,click="onLineClck")
	View linesignatureV;
	
	@Inject
	DhDB db;
	@Inject
	UserPerference perference;
	/**
	 * Holds the latest profile from the server. It is null until the first load succeeds, and
	 * onSex and bindSex change it locally before the server confirms.
	 */
	JSONObject userInfo;

	@InjectView(id = R.id.sexmale, click = "onSex")
	TextView sexmale;
	@InjectView(id = R.id.sexfemale, click = "onSex")
	TextView sexfemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_home_my);
		setTitle("个人中心");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadUserInfo();
	}
	
	public void loadUserInfo() {
		DhNet net = new DhNet("http://app.sample.example/s_user_detail");
		net.doGet(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response response, Integer arg1) {
				if (response.isSuccess()) {
					userInfo = response.jSONFrom("data");
					bindUserInfo();
				}
			}
		});
	}

	private void bindUserInfo() {
		ViewUtil.bindView(findViewById(R.id.head),
				JSONUtil.getString(userInfo, "faceurl"), VF.op_write);
		ViewUtil.bindView(findViewById(R.id.name),
				JSONUtil.getString(userInfo, "name"));
		ViewUtil.bindView(findViewById(R.id.signature),
				JSONUtil.getString(userInfo, "signature"));
		ViewUtil.bindView(findViewById(R.id.age),
				JSONUtil.getString(userInfo, "age"));
		bindSex();
	}

	/**
	 * The local copy changes and the chips redraw at once, without waiting for the save request.
	 * If put throws, the save is skipped but bindSex still runs.
	 */
	public void onSex(View v) {
		// nothing to change before the profile has loaded
		if (userInfo == null) {
			return;
		}
		try {
			if (v.getId() == R.id.sexfemale) {
				userInfo.put("sex", 2);
				saveUserInfo("sex", "2");
			} else {
				userInfo.put("sex", 1);
				saveUserInfo("sex", "1");
			}
		} catch (Exception e) {
		}
		bindSex();
	}

	/**
	 * Posts a single key and value to the edit endpoint, so each call sends one field.
	 */
	public void saveUserInfo(String key, String value) {
		DhNet net = new DhNet("http://app.sample.example/s_user_edit");
		net.addParam(key, value);
		net.doPost(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {

				}
			}

		});
	}
	
	/**
	 * Opens the shared text editor for one profile field. The name extra matches the userInfo key,
	 * and content prefills the current value.
	 */
	public void onLineClck(View v){
		Intent it = new Intent(getActivity(), SimpleEditActivity.class);
		it.putExtra("url", "http://app.sample.example/s_user_edit");
		switch (v.getId()) {
		case R.id.lineage:
			it.putExtra("title", "修改年龄");
			it.putExtra("hint", "输入年龄");
			it.putExtra("name", "age");
			it.putExtra("type", "num");
			it.putExtra("content", JSONUtil.getString(userInfo, "age"));
			break;
		case R.id.linesignature:
			it.putExtra("title", "修改签名");
			it.putExtra("hint", "输入签名...");
			it.putExtra("name", "signature");
			it.putExtra("content", JSONUtil.getString(userInfo, "signature"));
			it.putExtra("minlines", 4);
			break;
		default:
			break;
		}
		startActivity(it);
	}

	public void onUploadHead() {
		Intent it = new Intent(getActivity(), PicPickAlbumActivity.class);
		it.putExtra("single", true);
		// Request code 1 is never read back, because onActivityResult checks only resultCode.
		startActivityForResult(it, 1);
	}

	/**
	 * The picked photo is compressed and uploaded as BaseWebActivity uploads pictures; the returned
	 * path becomes the user's faceurl.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			File file = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + "temp.jpg");
			// The picker returns a JSON array of paths as a string, and only the first path is
			// used. A missing extra or bad JSON ends in the catch, which shows a toast.
			File picfile = new File(new JSONArray(data.getStringExtra("result")).getString(0));
			// Scales the picture to fit within 1000 x 1000 and writes it at quality 30 to a
			// timestamped cache file, which is the file uploaded.
			PhotoUtil.compressImage(PhotoUtil.getLocalImage(picfile, 1000, 1000), file, 30);
			PicUploadLayout.uploadNet().upload("Filedata", file, new NetTask(this) {
				// doInUI can run more than once for one upload. Skipping calls flagged uploading
				// and latching uploadok make the save, preference write and rebind happen once.
				boolean uploadok = false;

				@Override
				public void doInUI(Response response, Integer transfer) {
					if (response.isSuccess() && !Boolean.TRUE.equals(response.getBundle("uploading")) && !uploadok) {
						uploadok = true;
						String path = JSONUtil.getString(response.jSON(), "path");
						saveUserInfo("faceurl", path);
						perference.faceurl = path;
						perference.commit();
						ViewUtil.bindView(headV, path, VF.op_write);
					}
				}
			});
		} catch (Exception e) {
			showToast("图片读取失败");
		}
	}

	/**
	 * Runs only after userInfo is set, either from bindUserInfo after a successful load or from
	 * onSex past its null check. Sex 2 highlights the female chip, and any other value highlights
	 * the male one.
	 */
	private void bindSex() {
		// an unset sex defaults to female and is saved
		if (JSONUtil.getInt(userInfo, "sex") == 0) {
			try {
				userInfo.put("sex", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			saveUserInfo("sex", "2");
		}
		if (JSONUtil.getInt(userInfo, "sex") == 2) {
			sexmale.setBackgroundResource(android.R.color.transparent);
			sexmale.setTextColor(getResources().getColor(R.color.grey_dark));
			sexfemale.setBackgroundResource(R.drawable.btn_sex_female);
			sexfemale.setTextColor(getResources().getColor(R.color.white));
		} else {
			sexfemale.setBackgroundResource(android.R.color.transparent);
			sexfemale.setTextColor(getResources().getColor(R.color.grey_dark));
			sexmale.setBackgroundResource(R.drawable.btn_sex_male);
			sexmale.setTextColor(getResources().getColor(R.color.white));
		}
	}
}
