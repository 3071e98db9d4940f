package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussCatPickActivity;
import net.duohuo.magapp.activity.discuss.DiscussPostActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.PicUploadLayout;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PostThreadTest {
	DiscussPostActivity post;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(Intent it) {
		post = Robolectric.buildActivity(DiscussPostActivity.class, it).setup().get();
		Forum.login(post, "xiaoming", "123456");
	}

	void type(String title, String content) {
		((EditText) post.findViewById(R.id.title)).setText(title);
		EditText contentV = (EditText) post.findViewById(R.id.content);
		contentV.setText(content);
		contentV.setSelection(content.length());
	}

	void submit() {
		ShadowToast.reset();
		post.findViewById(R.id.navi_action_text).performClick();
	}

	/** The last thread on the server. */
	JSONObject lastThread() {
		JSONArray all = Forum.server(Backend.state().threads);
		return all.optJSONObject(all.length() - 1);
	}

	@Test
	public void postsTitleContentAndFaceTokensThenCloses() {
		open(new Intent().putExtra("fid", "2").putExtra("title", "二手市场"));
		type("出一台旧电脑", "八成新");
		post.findViewById(R.id.face).performClick();
		View faces = post.findViewById(R.id.facelayout);
		assertEquals(View.VISIBLE, faces.getVisibility());
		Waits.idle();
		View firstFace = ((ViewGroup) ((ViewGroup) ((ViewGroup) faces.findViewById(R.id.face_view_page)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		firstFace.performClick();
		String content = ((EditText) post.findViewById(R.id.content)).getText().toString();
		assertEquals("八成新{:" + firstFace.getTag() + ":}", content);
		submit();
		Waits.until(() -> post.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject t = lastThread();
		assertEquals("出一台旧电脑", t.optString("title"));
		assertEquals(content, t.optString("content"));
		assertEquals(2, t.optInt("fid"));
		assertEquals(1, t.optInt("userid"));
	}

	@Test
	public void emptyFieldsRefusedNoForumOpensPickerAndFailureKeepsText() {
		open(new Intent());
		type("", "内容");
		submit();
		assertEquals("请输入标题或内容", ShadowToast.getTextOfLatestToast());
		type("标题", "");
		submit();
		assertEquals("请输入标题或内容", ShadowToast.getTextOfLatestToast());
		type("标题", "内容");
		submit();
		assertEquals(DiscussCatPickActivity.class.getName(), Forum.next(post).getComponent().getClassName());

		open(new Intent().putExtra("fid", "6").putExtra("title", "站务公告").putExtra("canChange", false));
		assertEquals(View.GONE, post.findViewById(R.id.navi_array).getVisibility());
		post.findViewById(R.id.navi_title).performClick();
		assertEquals(null, shadowOf(post).getNextStartedActivity());
		type("标题", "内容");
		submit();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该版块不允许发帖", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		assertEquals("内容", ((EditText) post.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void picturesUploadFirstAndPostingWaitsForThem() throws Exception {
		open(new Intent().putExtra("fid", "2"));
		type("自行车", "看图");
		final PicUploadLayout pics = (PicUploadLayout) post.findViewById(R.id.picuploadlayout);
		ViewGroup row = (ViewGroup) pics.getChildAt(0);
		row.getChildAt(row.getChildCount() - 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = Forum.next(post);
		assertEquals(PicPickAlbumActivity.class.getName(), pick.getComponent().getClassName());
		String path = Forum.photo().getAbsolutePath();
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", new JSONArray().put(path).toString()));
		submit();
		assertEquals("图片上传中请稍后发布", ShadowToast.getTextOfLatestToast());
		Waits.until(() -> pics.checkPicUpload());
		submit();
		Waits.until(() -> post.isFinishing());
		String url = Backend.state().uploads.values().iterator().next().url;
		assertEquals(url, lastThread().getJSONArray("pics").getString(0));
	}
}
