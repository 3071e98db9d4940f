package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import backend.Backend;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.base.SimpleEditActivity;
import net.duohuo.magapp.activity.base.WebObj;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.uikit.picpick.PhotoPagerActivity;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class WebPageTest {
	DetailWebActivity page;
	WebView web;
	WebObj js;

	@Before
	public void setUp() {
		Backend.reset();
	}

	/**
	 * The device's media scanner: for an app targeting SDK 22, Android turns a camera's file:// output
	 * into a content:// one through it. Robolectric has none.
	 */
	public static class MediaScanner extends ContentProvider {
		static final Uri OUT = Uri.parse("content://media/external/file/1");
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, OUT);
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	void open(String url) {
		page = Forum.open(new Intent(RuntimeEnvironment.getApplication(), DetailWebActivity.class).putExtra("url", url));
		web = (WebView) page.findViewById(R.id.webview);
		js = (WebObj) shadowOf(web).getJavascriptInterface("androidclient");
	}

	String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void portalPageGetsTokenAndItsLinksGoThroughJumpElsewhereInPlace() {
		IndexTabActivity tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		Forum.login(tab, "xiaoming", "123456");
		Forum.jumpTable();
		JumpUtil.jumpIn(tab, "/page?id=activity");
		page = Forum.open(Forum.next(tab));
		web = (WebView) page.findViewById(R.id.webview);
		String token = Ioc.get(UserPerference.class).token;
		assertTrue(loaded(), loaded().startsWith("http://app.portal.example/page?id=activity&clienttype=1&"));
		assertTrue(loaded(), loaded().endsWith("&_token=" + token));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "城市美食节");
		assertEquals("城市美食节", ((TextView) page.findViewById(R.id.navi_title)).getText().toString());

		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.portal.example/thread?id=3"));
		Intent it = Forum.next(page);
		assertEquals(DiscussDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("3", it.getStringExtra("id"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.shop.example/app.apk"));
		it = Forum.next(page);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals(Uri.parse("http://app.shop.example/app.apk"), it.getData());

		open("http://app.site.example/page?id=rules");
		client = shadowOf(web).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(web, "http://app.site.example/page?id=activity"));
		assertEquals("http://app.site.example/page?id=activity", loaded());
		assertNull(shadowOf(page).getNextStartedActivity());
		client.onReceivedError(web, -2, "offline", loaded());
		assertEquals("file:///android_asset/html/error.html", loaded());
	}

	@Test
	public void menuReportsOrSharesAndBridgeDialsTextsShowsImagesFinishes() throws Exception {
		open("http://app.portal.example/page?id=rules");
		String url = web.getUrl();
		page.findViewById(R.id.navi_action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent it = Forum.next(page);
		assertEquals(SimpleEditActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(url, new JSONObject(it.getStringExtra("extraParams")).getString("value"));

		page.findViewById(R.id.navi_action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("javascript:window.androidclient.onSharePage(document.body.innerHTML);", loaded());
		// the script runs inside the page: a real WebView keeps the page's URL
		shadowOf(web).pushEntryToHistory(url);
		String html = Forum.call(url);
		js.onSharePage(html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
		Waits.idle();
		it = Forum.next(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("1. 文明发言。 2. 不发广告。 3. 互相帮助。\nhttp://app.portal.example/page?id=rules&&&",
				it.getStringExtra(Intent.EXTRA_TEXT));

		js.tel("10086");
		it = Forum.next(page);
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:10086", it.getDataString());
		js.msg("10086", "你好");
		it = Forum.next(page);
		assertEquals("smsto:10086", it.getDataString());
		assertEquals("你好", it.getStringExtra("sms_body"));

		js.onHtmlImageTouched("{\"detailImageUrlList\":{\"0\":\"http://app.portal.example/media/pic.png\",\"1\":\"http://app.portal.example/media/pic2.png\"},"
				+ "\"imageTouchedIndex\":1,\"slidepicEnd\":{\"url\":\"http://app.portal.example/media/ad.png\",\"jump_url\":\"http://app.portal.example/page?id=activity\"}}");
		Waits.idle();
		it = Forum.next(page);
		assertEquals(PhotoPagerActivity.class.getName(), it.getComponent().getClassName());
		ViewPager pager = (ViewPager) Forum.open(it).findViewById(R.id.pagerview);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		js.finish();
		Waits.idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pickedPictureFromCameraOrAlbumIsUploadedAndHandedToPage() throws Exception {
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		open("http://app.portal.example/page?id=rules");
		js.onPickPic();
		Waits.idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = Forum.next(page);
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		assertEquals(MediaScanner.OUT, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Files.copy(Forum.photo().toPath(), new File(MediaScanner.scanned).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		String id = loaded().replaceAll("javascript:showImage\\('(\\d+)',''\\)", "$1");
		assertTrue(id.matches("\\d+"));
		Waits.until(() -> loaded().startsWith("javascript:uploadSuc("));
		assertTrue(loaded().startsWith("javascript:uploadSuc('" + id + "','"));
		JSONObject answer = new JSONObject(loaded().substring(loaded().indexOf("','") + 3, loaded().length() - 2));
		assertEquals("http://app.portal.example/upload/1001.jpg", answer.getString("url"));

		js.onPickPic();
		Waits.idle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent album = Forum.next(page);
		assertEquals(PicPickAlbumActivity.class.getName(), album.getComponent().getClassName());
		shadowOf(page).receiveResult(album, Activity.RESULT_OK,
				new Intent().putExtra("result", new JSONArray().put(Forum.photo().getAbsolutePath()).toString()));
		Waits.until(() -> loaded().contains("upload\\/1002.jpg"));
		assertTrue(loaded().startsWith("javascript:uploadSuc("));
	}
}
