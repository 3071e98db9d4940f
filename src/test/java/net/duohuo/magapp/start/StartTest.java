/*
 * Checks start-up once: the launcher intent resolves to WelcomeActivity, and the splash shows its
 * ad image. The DhDB database file is at version 22, and the push agent has MyPushIntentService as
 * its intent service. Once the jump table is loaded, a share URL opens ShowDetailActivity.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.next;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.umeng.message.PushAgent;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.login.WelcomeActivity;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.aidangjia.receiver.MyPushIntentService;
import net.duohuo.magapp.util.JumpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void theLauncherOpensTheSplashOnTheSetUpApplication() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity in the package that matches MAIN and LAUNCHER must be the splash.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(WelcomeActivity.class.getName(), launcher.activityInfo.name);
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
		ImageView ad = splash.findViewById(R.id.bg);
		// The ad image reaches the ImageView asynchronously, so it is polled.
		Waits.until(() -> ad.getDrawable() != null); // the image loader shows the ad

		// Getting DhDB first makes the app open its database, so the file exists before it is
		// opened read-only below.
		Ioc.get(DhDB.class);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("dhdbname").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(22, db.getVersion());
		db.close();
		assertEquals(MyPushIntentService.class, PushAgent.getInstance(app).getPushIntentServiceClass());
		// The jump table loads asynchronously at start, so the jump waits for it.
		Steps.jumpTableLoaded();
		JumpUtil.jumpIn(splash, "http://app.portal.example/share?id=1");
		assertEquals(ShowDetailActivity.class.getName(), next(splash));
	}
}
