/*
 * Drives PhotoPagerActivity under Robolectric with three pictures passed as a JSON string in the
 * "pics" extra, where only the second has a jump_url. The viewer is opened once by picture URL
 * ("currentpic") and once by index ("piccurrent"). Each time the test checks the page shown and
 * the lit page dot, then taps the photo: a linked picture starts DetailWebActivity, and in both
 * cases the viewer finishes.
 */
package net.duohuo.uikit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.picpick.PhotoPagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import uk.co.senab.photoview.PhotoView;

@RunWith(AppTestRunner.class)
public class PhotoPagerActivityTest {
	static final String MEDIA = "http://app.portal.example/media/";

	/**
	 * Builds the same three-picture list on every call. setup() takes the activity through create,
	 * start and resume, so its views exist when this returns.
	 */
	PhotoPagerActivity open(Intent intent) throws Exception {
		JSONArray pics = new JSONArray().put(new JSONObject().put("url", MEDIA + "pic.png"))
				.put(new JSONObject().put("url", MEDIA + "pic2.png").put("jump_url", "http://app.portal.example/page?id=activity"))
				.put(new JSONObject().put("url", MEDIA + "ad.png"));
		return Robolectric.buildActivity(PhotoPagerActivity.class, intent.putExtra("pics", pics.toString())).setup().get();
	}

	/** Taps the picture on the current page. */
	void tap(PhotoPagerActivity viewer) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pagerview);
		// Relies on each page's view having its position as its id, so the current item number
		// finds the page on screen.
		PhotoView photo = (PhotoView) pager.findViewById(pager.getCurrentItem()).findViewById(R.id.image);
		// Calls the tap listener directly at the photo's centre, given as fractions (0.5, 0.5),
		// rather than sending touch events.
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
	}

	@Test
	public void opensAtTheTappedPictureWhoseLinkOpensOthersClose() throws Exception {
		PhotoPagerActivity viewer = open(new Intent().putExtra("currentpic", MEDIA + "pic2.png"));
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pagerview)).getCurrentItem());
		ViewGroup dots = (ViewGroup) viewer.findViewById(R.id.dots);
		assertEquals(3, dots.getChildCount());
		// Dot 1 uses the light drawable because page 1 is the open page.
		assertEquals(R.drawable.dot_page_light_f, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		tap(viewer);
		Intent web = shadowOf(viewer).getNextStartedActivity();
		assertEquals(DetailWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(viewer.isFinishing());

		// Index 2 is ad.png, which has no jump_url, so the tap starts nothing and only closes the
		// viewer.
		viewer = open(new Intent().putExtra("piccurrent", 2));
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pagerview)).getCurrentItem());
		tap(viewer);
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertTrue(viewer.isFinishing());
	}
}
