/*
 * Tests the new-thread screen: open builds it with the given extras and logs in, submit fills both
 * fields, clears the toast record and taps the action, and results are checked against toasts and
 * the thread records the backend keeps. The picker test builds each level of
 * DiscussCatPickActivity itself and hands each result back by hand, child to parent to the post
 * screen, since Robolectric does not carry results between activities built separately.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.*;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.PicUploadLayout;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The new thread screen and the forum picker it opens. */
@RunWith(AppTestRunner.class)
public class PostThreadTest {
	DiscussPostActivity post;
	EditText content;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(Intent it) {
		post = Robolectric.buildActivity(DiscussPostActivity.class, it).setup().get();
		content = (EditText) post.findViewById(R.id.content);
		Forum.login(post);
	}

	/** Types both fields (the caret after the text, as typing leaves it) and taps "提交". */
	void submit(String title, String text) {
		((EditText) post.findViewById(R.id.title)).setText(title);
		content.setText(text);
		content.setSelection(text.length());
		// Clearing the recorded toasts lets a caller tell a fresh message from one left by an
		// earlier submit.
		ShadowToast.reset();
		post.findViewById(R.id.navi_action_text).performClick();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.navi_title)).getText().toString();
	}

	@Test
	public void postsTitleAndTextWithFaceTokensThenCloses() throws Exception {
		open(new Intent().putExtra("fid", "2").putExtra("title", "二手市场"));
		content.setText("八成新");
		// Caret after the three characters, so the face inserted next lands at the end of the
		// text.
		content.setSelection(3);
		post.findViewById(R.id.face).performClick();
		View faces = post.findViewById(R.id.facelayout);
		assertEquals(View.VISIBLE, faces.getVisibility());
		Waits.idle();
		// First face of the first page: pager, page, first cell, then its first child, whose tag
		// is the face's token.
		View face = ((ViewGroup) ((ViewGroup) ((ViewGroup) faces.findViewById(R.id.face_view_page)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		face.performClick();
		String text = "八成新{:" + face.getTag() + ":}";
		assertEquals(text, content.getText().toString());
		submit("出一台旧电脑", text);
		Waits.until(() -> post.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject t = Forum.last(Backend.state().threads);
		assertEquals("出一台旧电脑", t.getString("title"));
		assertEquals(text, t.getString("content"));
		assertEquals(2, t.getInt("fid"));
		// userid 1 is the account Forum.login signs in with.
		assertEquals(1, t.getInt("userid"));
	}

	@Test
	public void emptyFieldsRefusedNoForumOpensPickerFixedForumFailureKeepsText() {
		open(new Intent());
		submit("", "内容");
		assertEquals("请输入标题或内容", ShadowToast.getTextOfLatestToast());
		submit("标题", "");
		assertEquals("请输入标题或内容", ShadowToast.getTextOfLatestToast());
		submit("标题", "内容");
		// With neither fid nor title in the intent, valid text opens the forum picker instead of
		// posting.
		Forum.next(post, DiscussCatPickActivity.class);

		open(new Intent().putExtra("fid", "6").putExtra("title", "站务公告").putExtra("canChange", false));
		// canChange false hides the arrow by the title and makes tapping the title start nothing.
		assertEquals(View.GONE, post.findViewById(R.id.navi_array).getVisibility());
		post.findViewById(R.id.navi_title).performClick();
		assertNull(shadowOf(post).getNextStartedActivity());
		submit("标题", "内容");
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// A refusal from the server keeps the screen open and the typed content intact.
		assertEquals("该版块不允许发帖", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());
		assertEquals("内容", content.getText().toString());
	}

	@Test
	public void picturesUploadFirstAndPostingWaitsForThem() throws Exception {
		open(new Intent().putExtra("fid", "2"));
		final PicUploadLayout pics = (PicUploadLayout) post.findViewById(R.id.picuploadlayout);
		ViewGroup row = (ViewGroup) pics.getChildAt(0);
		// The last child of the upload row is the add button; item 1 of its dialog opens the album
		// picker, which returns its picks as a JSON array of file paths in the result extra.
		row.getChildAt(row.getChildCount() - 1).performClick();
		Forum.choose(1);
		Intent pick = Forum.next(post, PicPickAlbumActivity.class);
		String photo = Forum.photo().getAbsolutePath();
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", new JSONArray().put(photo).toString()));
		submit("自行车", "看图");
		// Posting before the upload completes is refused with a toast rather than sent.
		assertEquals("图片上传中请稍后发布", ShadowToast.getTextOfLatestToast());
		Waits.until(() -> pics.checkPicUpload());
		// Once checkPicUpload reports done the same tap posts, and the thread's first picture is
		// the URL the backend recorded for the only upload.
		post.findViewById(R.id.navi_action_text).performClick();
		Waits.until(() -> post.isFinishing());
		assertEquals(Backend.state().uploads.values().iterator().next().url,
				Forum.last(Backend.state().threads).getJSONArray("pics").getString(0));
	}

	@Test
	public void pickerHandsLeafBackThroughEveryLevelAndCancelKeepsLevelOpen() throws Exception {
		open(new Intent());
		assertEquals("选择模块", title(post));
		post.findViewById(R.id.navi_title).performClick();
		Intent pickIntent = Forum.next(post, DiscussCatPickActivity.class);
		DiscussCatPickActivity top = Forum.open(pickIntent);
		final GridView grid = (GridView) top.findViewById(R.id.gridview);
		Waits.until(() -> grid.getCount() > 0);
		assertEquals("生活杂谈|二手市场|帮帮|", Forum.items(grid, "name"));

		shadowOf(grid).performItemClick(0);
		// A canceled child leaves the top level open, so its grid can be tapped again.
		shadowOf(top).receiveResult(Forum.next(top), Activity.RESULT_CANCELED, null);
		assertFalse(top.isFinishing());
		shadowOf(grid).performItemClick(0);
		Intent childIntent = Forum.next(top);
		DiscussCatPickActivity child = Forum.open(childIntent);
		GridView childGrid = (GridView) child.findViewById(R.id.gridview);
		assertEquals("生活杂谈", title(child));
		assertEquals("美食天地|摄影分享|", Forum.items(childGrid, "name"));
		shadowOf(childGrid).performItemClick(0);
		assertTrue(child.isFinishing());

		// Results are passed up by hand: the child's code and data to the top level, which then
		// finishes, then the top's to the post screen, which shows the leaf's name and posts to
		// its forum, here 4.
		shadowOf(top).receiveResult(childIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertTrue(top.isFinishing());
		shadowOf(post).receiveResult(pickIntent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertEquals("美食天地", title(post));
		submit("红烧肉", "好吃");
		Waits.until(() -> post.isFinishing());
		assertEquals(4, Forum.last(Backend.state().threads).getInt("fid"));
	}
}
