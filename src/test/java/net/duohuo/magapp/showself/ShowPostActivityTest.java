/*
 * Tests the share posting form while logged in as xiaoming. open builds ShowPostActivity with a
 * type and a label id and returns the picker the form starts for a result right away: type 2
 * starts the album, type 1 the camera and type 0 starts none. Picker results are fed back through
 * the shadow activity. record then drives the voice popup and pickLabel the label dialog, and post
 * taps the action button. The tests check what the backend receives, that cancelling the first
 * pick closes the form, and that posting is refused while picture or voice uploads are still
 * running.
 */
package net.duohuo.magapp.showself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.showself.ShowPostActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.PicUploadLayout;
import net.duohuo.magapp.view.voiceplay.RecordPopWindow;
import net.duohuo.uikit.MediaImages;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;
import net.duohuo.uikit.view.DhCheckBox;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ShowPostActivityTest {
	ShowPostActivity form;

	@Before
	public void setUp() {
		Backend.reset();
		// Posting needs a logged-in user; xiaoming is stored as userid 1.
		Shows.login("xiaoming", "123456");
	}

	Intent open(int type, String labelid) {
		form = Robolectric.buildActivity(ShowPostActivity.class, new Intent().putExtra("type", type).putExtra("labelid", labelid)).setup().get();
		return shadowOf(form).getNextStartedActivityForResult().intent;
	}

	/** The form opened from the popup's album button, given back pictures by the picker. */
	void openWithPictures(String labelid, int pictures) throws Exception {
		Intent pick = open(2, labelid);
		assertEquals(PicPickAlbumActivity.class.getName(), pick.getComponent().getClassName());
		JSONArray paths = new JSONArray();
		for (int i = 0; i < pictures; i++) {
			// Real PNG files are written to the cache, and their paths go back as a JSON array
			// string under result.
			paths.put(png(new File(form.getCacheDir(), i + ".png")).getPath());
		}
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", paths.toString()));
	}

	static File png(File f) throws Exception {
		Files.copy(Shows.class.getResourceAsStream("/backend/pic.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	PicUploadLayout pictures() {
		return (PicUploadLayout) form.findViewById(R.id.picuploadlayout);
	}

	String tag() {
		return Shows.text(form.getWindow().getDecorView(), R.id.tag);
	}

	boolean voiceShown() {
		return form.findViewById(R.id.voic).getVisibility() == View.VISIBLE;
	}

	PopupWindow record(int ms, int button) throws Exception {
		// The clip length must be set before recording, and speak must come after the popup has
		// started its recording file.
		Shows.clipsLast(ms);
		form.findViewById(R.id.recording).performClick();
		Shows.speak();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(button).performClick();
		return pop;
	}

	void pickLabel(int position) {
		form.findViewById(R.id.tagline).performClick();
		Dialog labels = ShadowDialog.getLatestDialog();
		((ListView) ((ViewGroup) labels.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, position, 0);
		assertFalse(labels.isShowing());
	}

	void post() {
		form.findViewById(R.id.navi_action_text).performClick();
	}

	@Test
	public void postFromAlbumSendsTextPictureVoiceAndLabel() throws Exception {
		openWithPictures("2", 1);
		// Label 2's name loads from the server asynchronously.
		Waits.until(() -> "旅行".equals(tag()));
		record(3000, R.id.confirm);
		// Posting waits until the voice is shown, its upload indicator is gone and every picture
		// has uploaded.
		Waits.until(() -> voiceShown() && form.findViewById(R.id.voice_upload).getVisibility() == View.GONE && pictures().checkPicUpload());
		((EditText) form.findViewById(R.id.content)).setText("西湖{:爱你:}");
		post();
		Waits.until(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject share = Shows.rec(Backend.state().shares, -1);
		assertEquals("西湖{:爱你:}", share.getString("des"));
		assertEquals(1, share.getInt("userid"));
		assertEquals(2, share.getInt("labelid"));
		assertEquals(1, share.getJSONArray("pics").length());
		// The 3000 ms recording is sent with time 3.
		assertEquals(3, share.getJSONArray("att").getJSONObject(0).getInt("time"));
	}

	@Test
	public void backingOutOfTheFirstPickClosesTheFormLaterOnesDoNot() throws Exception {
		MediaImages.install();
		Intent camera = open(1, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(form).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// Cancelling the camera on the form's first pick finishes the form.
		assertTrue(form.isFinishing());

		camera = open(1, null);
		// The captured image is written to the EXTRA_OUTPUT path the camera intent carries.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout).getVisibility());
		((ViewGroup) pictures().getChildAt(0)).getChildAt(1).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(PicPickAlbumActivity.class.getName(), album.getComponent().getClassName());
		shadowOf(form).receiveResult(album, Activity.RESULT_CANCELED, null);
		// A cancel on a later pick leaves the form open, and the camera picture stays.
		assertFalse(form.isFinishing());
		Waits.until(pictures()::checkPicUpload);
		assertEquals(1, new JSONArray(pictures().getPicParam()).length());

		// a form opened with no picker stays when a later pick is cancelled
		form = Robolectric.buildActivity(ShowPostActivity.class, new Intent().putExtra("type", 0)).setup().get();
		((ViewGroup) pictures().getChildAt(0)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(form.isFinishing());
	}

	@Test
	public void postingWaitsForUploadsAndReviewClipsAndLabelsHaveTheirRules() throws Exception {
		openWithPictures("2", 2);
		post();
		// Posting while the pictures are still uploading is refused with a toast.
		assertEquals("图片上传中请稍后发布", ShadowToast.getTextOfLatestToast());
		Waits.until(pictures()::checkPicUpload);
		ViewGroup row = (ViewGroup) pictures().getChildAt(0);
		row.getChildAt(0).performClick();
		PopupWindow review = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The review popup shows one dot per picture.
		assertEquals(2, ((ViewGroup) review.getContentView().findViewById(R.id.dots)).getChildCount());
		DhCheckBox keep = (DhCheckBox) review.getContentView().findViewById(R.id.ischecked);
		assertTrue(keep.isChecked());
		keep.performClick();
		review.dismiss();
		assertEquals(2, row.getChildCount());
		// Unchecking keep drops that picture from the parameters once the popup is dismissed.
		assertEquals(1, new JSONArray(pictures().getPicParam()).length());

		Field recorder = RecordPopWindow.class.getDeclaredField("recorder");
		recorder.setAccessible(true);
		// Cancel leaves the popup's private recorder field null; reflection reads it.
		assertNull(recorder.get(record(3000, R.id.cancle)));
		record(1500, R.id.confirm);
		Waits.until(() -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()));
		// A clip that is too short never shows the voice item.
		assertFalse(voiceShown());
		// nothing spoken: the server refuses the empty clip, and the form can still post
		Shows.clipsLast(3000);
		form.findViewById(R.id.recording).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
		Waits.until(() -> "没有上传文件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, form.findViewById(R.id.voice_upload).getVisibility());
		assertFalse(voiceShown());
		// Recording and posting happen while the test holds the backend state's monitor; the
		// assert inside expects the voice upload to be still pending.
		synchronized (Backend.state()) {
			record(2000, R.id.confirm);
			Waits.until(this::voiceShown);
			post();
			assertEquals("声音文件上传中请稍后发布", ShadowToast.getTextOfLatestToast());
		}
		Waits.until(() -> form.findViewById(R.id.voice_upload).getVisibility() == View.GONE);

		Waits.until(() -> "旅行".equals(tag()));
		pickLabel(1);
		// List position 1 shows the no-label text; positions 0 and 2 follow, and the last one
		// picked is the one posted.
		assertEquals("暂无", tag());
		pickLabel(0);
		pickLabel(2);
		assertEquals("萌宠", tag());
		post();
		Waits.until(form::isFinishing);
		JSONObject share = Shows.rec(Backend.state().shares, -1);
		// Picking position 2 posts labelid 3.
		assertEquals(3, share.getInt("labelid"));
	}
}
