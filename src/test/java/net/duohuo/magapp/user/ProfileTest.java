/*
 * Exercises the profile settings screen opened from the user tab. Each test logs in, opens the
 * screen, changes the sex, age, signature or avatar, then waits until the backend's user record
 * shows the change. Age and signature are edited in SimpleEditActivity forms that send the value
 * to the server; the settings screen shows the new values only after it is resumed. The avatar
 * test answers the album picker's request itself with a file copied from the backend's resources.
 * It then checks that the upload store, the user record and the stored preference agree.
 */
package net.duohuo.magapp.user;

import static net.duohuo.magapp.user.UserSteps.call;
import static net.duohuo.magapp.user.UserSteps.loggedIn;
import static net.duohuo.magapp.user.UserSteps.meTab;
import static net.duohuo.magapp.user.UserSteps.next;
import static net.duohuo.magapp.user.UserSteps.serverUser;
import static net.duohuo.magapp.user.UserSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.SimpleEditActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.user.InfoSettingActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Profile settings (InfoSettingActivity) opened from the me tab. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	@Test
	public void profileShowsTheUserAndSavesASexTapAtOnce() throws Exception {
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		meTab(tabs).findViewById(R.id.userhome).performClick();
		ActivityController<InfoSettingActivity> c;
		// Holds the backend state's monitor while the screen is built and tapped. The profile
		// answer waits for that lock, so the male tap comes before the profile.
		synchronized (Backend.state()) {
			c = next(tabs, InfoSettingActivity.class);
			// a tap before the profile has come changes nothing
			c.get().findViewById(R.id.sexmale).performClick();
		}
		View v = c.get().getWindow().getDecorView();
		Waits.until(() -> "xiaoming".equals(text(v, R.id.name)));
		// Age and signature come from user 1's seed record.
		assertEquals("26", text(v, R.id.age));
		assertEquals("爱生活，爱摄影", text(v, R.id.signature));
		v.findViewById(R.id.sexfemale).performClick();
		// The chosen button turns white at once, before the save's answer.
		assertEquals(c.get().getResources().getColor(R.color.white), ((TextView) v.findViewById(R.id.sexfemale)).getCurrentTextColor());
		// On the server, sex 2 is the female choice and 1 the male one.
		Waits.until(() -> serverUser(1).getInt("sex") == 2);
		v.findViewById(R.id.sexmale).performClick();
		Waits.until(() -> serverUser(1).getInt("sex") == 1);
	}

	@Test
	public void anUnsetSexIsSavedAsFemale() throws Exception {
		// Registers user 5 with no sex set.
		call("s_user_regist?name=newbie&pswd=abc&email=newbie@example.com");
		openSettings("newbie", "abc");
		// Merely opening the settings saves sex 2 for a user who has none.
		Waits.until(() -> serverUser(5).getInt("sex") == 2);
	}

	@Test
	public void ageAndSignatureAreEditedInTheFormAndShownOnReturn() throws Exception {
		ActivityController<InfoSettingActivity> c = openSettings("xiaoming", "123456");
		View v = c.get().getWindow().getDecorView();
		Waits.until(() -> "26".equals(text(v, R.id.age)));
		v.findViewById(R.id.lineage).performClick();
		Activity age = next(c.get(), SimpleEditActivity.class).get();
		// The form opens prefilled with the current value.
		assertEquals("26", text(age.getWindow().getDecorView(), R.id.content));
		// the server refuses an impossible age and the form stays open
		submit(age, "200");
		// String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
		// throwing.
		Waits.until(() -> "年龄不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(age.isFinishing());
		submit(age, "33");
		Waits.until(age::isFinishing);
		v.findViewById(R.id.linesignature).performClick();
		Activity sign = next(c.get(), SimpleEditActivity.class).get();
		submit(sign, "新的签名");
		Waits.until(sign::isFinishing);
		// Only the resume reloads the profile; without it the screen would still show 26 and the
		// old signature.
		c.pause().resume();
		Waits.until(() -> "33".equals(text(v, R.id.age)) && "新的签名".equals(text(v, R.id.signature)));
	}

	@Test
	public void tappingTheAvatarPicksUploadsAndSavesANewOne() throws Exception {
		ActivityController<InfoSettingActivity> c = openSettings("xiaoming", "123456");
		c.get().findViewById(R.id.head).performClick();
		Intent pick = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(PicPickAlbumActivity.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for a single image.
		assertTrue(pick.getBooleanExtra("single", false));
		// what the album picker hands back: a JSON array with the chosen file
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// Copies a real image into the app's cache dir so the returned path points at an existing
		// file.
		try (InputStream in = Backend.class.getResourceAsStream("/backend/pic.png")) {
			Files.write(photo.toPath(), in.readAllBytes());
		}
		// The result is delivered for the same intent the avatar tap started, as the picker's own
		// answer would be.
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("result", "[\"" + photo.getAbsolutePath() + "\"]"));
		// faceurl holds an upload path only after both the upload and the profile save have gone
		// through.
		Waits.until(() -> serverUser(1).getString("faceurl").contains("/upload/"));
		String face = serverUser(1).getString("faceurl");
		// The last path segment of the URL is the key the backend stores the upload under.
		assertTrue(Backend.state().uploads.containsKey(face.substring(face.lastIndexOf('/') + 1)));
		// The new face URL is also written to the stored user preference.
		assertEquals(face, Ioc.get(UserPerference.class).faceurl);
	}

	private static ActivityController<InfoSettingActivity> openSettings(String name, String pswd) {
		IndexTabActivity tabs = loggedIn(name, pswd).get();
		meTab(tabs).findViewById(R.id.userhome).performClick();
		return next(tabs, InfoSettingActivity.class);
	}

	private static void submit(Activity form, String s) {
		((TextView) form.findViewById(R.id.content)).setText(s);
		// The title action is the form's submit button.
		form.findViewById(R.id.navi_action_text).performClick();
	}
}
