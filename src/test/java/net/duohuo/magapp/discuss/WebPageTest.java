/*
 * Tests the web screens built on DetailWebActivity and DiscussDetailActivity: open builds one and
 * takes its web view and the bridge registered as androidclient, and loaded reads the last URL the
 * shadow recorded. The tests check how URLs are decorated and routed, drive the bridge's share,
 * dial, text, image, finish and picture calls, and serve the camera path through the MediaScanner
 * provider.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.nio.file.*;

import backend.Backend;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.*;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.uikit.picpick.PhotoPagerActivity;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The web page screens. Robolectric's WebView runs no page: the tests call the WebViewClient and
 * the page's bridge (WebObj) as the page would, and read what the app loads from the shadow.
 */
@RunWith(AppTestRunner.class)
public class WebPageTest {
	static final String RULES = "http://app.portal.example/page?id=rules";
	DetailWebActivity page;
	WebView web;
	WebObj js;

	/**
	 * The device's media scanner: for an app targeting SDK 22 Android turns a camera's file://
	 * output into a content:// one through it, and Robolectric has none.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The content URI handed back for any scanned file; the camera intent must carry it as its
		 * output.
		 */
		static final Uri OUT = Uri.parse("content://media/external/file/1");
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Keeps the path the app passed, so the test can write a photo there.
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

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(Intent it) throws Exception {
		page = Forum.open(it);
		web = (WebView) page.findViewById(R.id.webview);
		js = (WebObj) shadowOf(web).getJavascriptInterface("androidclient");
	}

	void open(String url) throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), DetailWebActivity.class).putExtra("url", url));
	}

	String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void portalPageGetsTokenAndItsLinksGoThroughJumpElsewhereInPlace() throws Exception {
		IndexTabActivity tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		Forum.login(tab);
		Forum.jumpTable();
		// A relative path is resolved against the portal host by the jump table.
		JumpUtil.jumpIn(tab, "/page?id=activity");
		open(Forum.next(tab));
		assertTrue(loaded(), loaded().startsWith("http://app.portal.example/page?id=activity&clienttype=1&"));
		// Portal pages get clienttype=1 appended and the token last.
		assertTrue(loaded(), loaded().endsWith("&_token=" + Ioc.get(UserPerference.class).token));
		// The title the chrome client reports becomes the screen title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "城市美食节");
		assertEquals("城市美食节", ((TextView) page.findViewById(R.id.navi_title)).getText().toString());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A portal thread link is taken over and opens DiscussDetailActivity with its id; an APK
		// link leaves the app through ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.portal.example/thread?id=3"));
		assertEquals("3", Forum.next(page, DiscussDetailActivity.class).getStringExtra("id"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://app.shop.example/app.apk"));
		Intent it = Forum.next(page);
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://app.shop.example/app.apk", it.getDataString());

		open("http://app.site.example/page?id=rules");
		// Pages on other hosts get no extra query: the URL still holds a single '?'.
		assertEquals(loaded(), loaded().indexOf('?'), loaded().lastIndexOf('?'));
		client = shadowOf(web).getWebViewClient();
		// Returning false keeps the other-host link in the web view, which loads it without
		// starting a screen.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://app.site.example/page?id=activity"));
		assertEquals("http://app.site.example/page?id=activity", loaded());
		assertNull(shadowOf(page).getNextStartedActivity());
		// A load error swaps in the bundled error page.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", loaded());
		assertEquals("file:///android_asset/html/error.html", loaded());
		BaseWebActivity thread = Forum.open(new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class).putExtra("url", "http://app.portal.example/thread"));
		// A thread URL without a query gets '?' before clienttype.
		assertEquals("http://app.portal.example/thread?clienttype=1&_token=" + Ioc.get(UserPerference.class).token,
				shadowOf((WebView) thread.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void menuSharesAndBridgeDialsTextsShowsImagesFinishes() throws Exception {
		open(RULES);
		String url = web.getUrl();
		page.findViewById(R.id.navi_action).performClick();
		Forum.choose(0);
		assertEquals("javascript:window.androidclient.onSharePage(document.body.innerHTML);", loaded());
		// the script runs inside the page, so a real WebView keeps the page's URL
		shadowOf(web).pushEntryToHistory(url);
		String html = Forum.call(url);
		// Passes only the markup between the body tags, as the share script would.
		js.onSharePage(html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>")));
		Waits.idle();
		// The started intent wraps the send intent in EXTRA_INTENT; its text is the page's text, a
		// newline, the URL and a trailing "&&&".
		Intent it = Forum.next(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("1. 文明发言。 2. 不发广告。 3. 互相帮助。\n" + RULES + "&&&", it.getStringExtra(Intent.EXTRA_TEXT));

		js.tel("10086");
		it = Forum.next(page);
		assertEquals(Intent.ACTION_DIAL, it.getAction());
		assertEquals("tel:10086", it.getDataString());
		js.msg("10086", "你好");
		it = Forum.next(page);
		assertEquals("smsto:10086", it.getDataString());
		assertEquals("你好", it.getStringExtra("sms_body"));

		// Two page images and the slidepicEnd ad make three pager entries, opened at
		// imageTouchedIndex 1.
		js.onHtmlImageTouched("{'detailImageUrlList':{'0':'/media/pic.png','1':'/media/pic2.png'},'imageTouchedIndex':1,"
				+ "'slidepicEnd':{'url':'/media/ad.png','jump_url':'/page?id=activity'}}");
		Waits.idle();
		ViewPager pager = (ViewPager) Forum.open(Forum.next(page, PhotoPagerActivity.class)).findViewById(R.id.pagerview);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		js.finish();
		Waits.idle();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pickedPictureFromCameraOrAlbumIsUploadedAndHandedToPage() throws Exception {
		// Registers MediaScanner under the MediaStore authority so the app's scan call reaches it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		open(RULES);
		js.onPickPic();
		Waits.idle();
		Forum.choose(0);
		Intent camera = Forum.next(page);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(MediaScanner.OUT, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test plays the camera by writing a JPEG at the scanned path before returning
		// RESULT_OK with no data.
		Files.copy(Forum.photo().toPath(), new File(MediaScanner.scanned).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
		// The app first calls showImage with a numeric id; uploadSuc later reuses that id along
		// with the server's JSON.
		String id = loaded().replaceAll("javascript:showImage\\('(\\d+)',''\\)", "$1");
		assertTrue(id.matches("\\d+"));
		Waits.until(() -> loaded().startsWith("javascript:uploadSuc("));
		// Uploads are numbered in order, 1001 for the first, as the second pick's 1002 shows.
		assertTrue(loaded(), loaded().matches("javascript:uploadSuc\\('" + id + "','\\{\"success\":true.*upload\\\\/1001\\.jpg.*'\\)"));

		js.onPickPic();
		Waits.idle();
		// Item 1 opens the album, which returns paths as a JSON array, as on the post screen.
		Forum.choose(1);
		shadowOf(page).receiveResult(Forum.next(page, PicPickAlbumActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("result", new JSONArray().put(Forum.photo().getAbsolutePath()).toString()));
		Waits.until(() -> loaded().startsWith("javascript:uploadSuc(") && loaded().contains("upload\\/1002.jpg"));
	}
}
