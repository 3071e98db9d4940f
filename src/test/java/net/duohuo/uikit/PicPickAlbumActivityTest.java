/*
 * Tests PicPickAlbumActivity against device images faked by MediaImages.install. The grid first
 * lists albums; clicking one shows its pictures; clicking pictures picks them and numbers them in
 * pick order; the action text returns their paths as a JSON array in the "result" extra. The
 * fields controller, picker and grid are shared by the helpers. shown() must run after every open
 * or recreate, because a recreate makes a new activity with new views.
 */
package net.duohuo.uikit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.picpick.AlbumnInfo;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PicPickAlbumActivityTest {
	ActivityController<PicPickAlbumActivity> controller;
	PicPickAlbumActivity picker;
	GridView grid;

	void open(Intent intent) {
		controller = Robolectric.buildActivity(PicPickAlbumActivity.class, intent).setup();
		shown();
	}

	/**
	 * Waits until the adapter holds at least one entry, since the grid fills after setup() has
	 * returned.
	 */
	void shown() {
		picker = controller.get();
		grid = (GridView) picker.findViewById(R.id.gridview);
		Waits.until(() -> grid.getAdapter().getCount() > 0);
	}

	/**
	 * Gives "" when the check label is hidden, meaning the cell is not picked; otherwise it gives
	 * the pick number.
	 */
	String cell(int position) {
		TextView check = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.check);
		return check.getVisibility() == View.VISIBLE ? check.getText().toString() : "";
	}

	@Test
	public void albumsByFolderNewestFirstPickedInOrder() {
		// The expected list below counts only a, b, h, i and j. The .thumbnails, imagecache,
		// tmpfiles, ab and averyveryverylongname folders are expected to give no album. Camera
		// shows as "相册" (2), Screenshots as "屏幕截图" (1) and tencent/WeiXin as "微信" (1), and the
		// first entry holds all 5 kept pictures.
		MediaImages.install("/sdcard/DCIM/Camera/a.jpg", "/sdcard/Pictures/Screenshots/b.png", "/sdcard/.thumbnails/c.jpg",
				"/sdcard/app/imagecache/d.jpg", "/sdcard/tmpfiles/e.jpg", "/sdcard/ab/f.jpg", "/sdcard/averyveryverylongname/g.jpg",
				"/sdcard/tencent/WeiXin/h.jpg", "/sdcard/MyTrip/i.jpg", "/sdcard/DCIM/Camera/j.jpg");
		open(new Intent());
		List<String> albums = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			AlbumnInfo album = (AlbumnInfo) grid.getAdapter().getItem(i);
			albums.add(album.getName() + album.getPics().size());
		}
		assertEquals("[最新 图片5, 相册2, MyTrip1, 微信1, 屏幕截图1]", albums.toString());
		// j.jpg was installed last and is expected at the head of the first album.
		assertEquals("/sdcard/DCIM/Camera/j.jpg", ((AlbumnInfo) grid.getAdapter().getItem(0)).getPics().get(0).getName());
		// a rotation: the loader hands its cursor to the new screen
		controller.recreate();
		shown();
		assertEquals(5, grid.getAdapter().getCount());

		// Position 1 is the Camera album. Opening it switches the grid from 2 to 3 columns.
		grid.performItemClick(null, 1, 1);
		Waits.idle();
		assertEquals(3, grid.getNumColumns());
		assertEquals("相册", ((TextView) picker.findViewById(R.id.navi_title)).getText().toString());
		// Position 1 (a.jpg) is picked first and then position 0 (j.jpg), so the labels read "1"
		// and "2" and the result keeps that pick order.
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 0, 0);
		assertEquals("2", cell(0));
		assertEquals("1", cell(1));
		picker.findViewById(R.id.navi_action_text).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// In the expected text each slash is written as \/.
		assertEquals("[\"\\/sdcard\\/DCIM\\/Camera\\/a.jpg\",\"\\/sdcard\\/DCIM\\/Camera\\/j.jpg\"]",
				shadowOf(picker).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void atMostNinePickedOrOneWhenSingle() {
		String[] photos = new String[101];
		for (int i = 0; i < photos.length; i++) {
			photos[i] = "/sdcard/DCIM/Camera/" + i + ".jpg";
		}
		MediaImages.install(photos);
		open(new Intent());
		// 101 pictures were installed but the first album is expected to hold 100.
		assertEquals(100, ((AlbumnInfo) grid.getAdapter().getItem(0)).getPics().size());
		grid.performItemClick(null, 1, 1);
		// Ten clicks at the 9-picture limit: positions 0 to 8 get numbers 1 to 9, and the tenth
		// click only shows the toast.
		for (int i = 0; i < 10; i++) {
			grid.performItemClick(null, i, i);
		}
		assertEquals("一次最多选中9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("9", cell(8));
		assertEquals("", cell(9));
		// The on-screen back returns from the pictures to the album grid, which has 2 columns and
		// no action text. Only the back key then finishes the activity.
		picker.findViewById(R.id.navi_back).performClick();
		Waits.idle();
		assertEquals(2, grid.getNumColumns());
		assertEquals(View.GONE, picker.findViewById(R.id.navi_action_text).getVisibility());
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(picker.isFinishing());

		open(new Intent().putExtra("single", true));
		grid.performItemClick(null, 1, 1);
		// In single mode position 0 is clicked twice and then position 3. Only position 3 comes
		// back, and it is 97.jpg because the album runs down from 100.jpg.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 3, 3);
		picker.findViewById(R.id.navi_action_text).performClick();
		assertEquals("[\"\\/sdcard\\/DCIM\\/Camera\\/97.jpg\"]", shadowOf(picker).getResultIntent().getStringExtra("result"));
	}
}
