/*
 * Base screen that hosts a WebView. setContentView configures the WebView's clients and settings,
 * and loadUrl appends client parameters, adding the stored token for the portal host. While a
 * portal page is showing, tapped links are routed to native screens through JumpUtil. Pages call
 * native code through a WebObj exposed as "androidclient", which covers sharing, favorites and
 * picture upload. An upload picks a picture from the camera or album, compresses it, has the page
 * show a placeholder through showImage, posts the file and passes the reply to uploadSuc. A
 * subclass must set a layout containing R.id.webview before calling loadUrl or the script helpers.
 */
package net.duohuo.magapp.activity.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.PhotoUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.API;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.uikit.picpick.PicPickAlbumActivity;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class BaseWebActivity extends MagBaseActivity {


	/**
	 * Request codes that onActivityResult uses to tell camera results from album results.
	 */
	private static final int code_image_came = 4097;
	private static final int code_image_pick = 4098;
	@InjectExtra(name = "url")
	public String url;

	@InjectView(id = R.id.webview)
	protected WebView webView;
	@Inject
	UserPerference perference;
	Long favId;
	Dialog progressDialog;
	/**
	 * Path of the current camera target file; onActivityResult reads it after the camera returns,
	 * and the album branch overwrites it for each picture.
	 */
	String pictemp;
	/**
	 * True while the page's own title should drive the screen title; it is cleared when a
	 * non-empty title is set and set again when a link loads in place.
	 */
	boolean isShowWebTitle = true;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every subclass layout gets the WebView clients and settings as soon as it is set, so
		// webView must exist in that layout.
		initWebView();
	}

	/**
	 * 添加JS调用
	 * @param webobj
	 */
	@SuppressLint("JavascriptInterface")
	public void addWebObj(WebObj webobj) {
		// The page sees this object as window.androidclient, the name that sharePage and favPage
		// call into.
		webView.addJavascriptInterface(webobj, "androidclient");
	}

	public void loadUrl(String url) {
		url = API.fixUrl(url);
		if(url.startsWith("http://app.portal.example/")){
			url += (url.contains("?") ? "&" : "?") + "clienttype=1&_token="+perference.token;
		}else{
			url += (url.contains("?") ? "&" : "?") + "clienttype=1";
		}
		// A nomore=1 parameter hides the navigation action button for this page.
		if (url.contains("nomore=1")) {
			findViewById(R.id.navi_action).setVisibility(View.GONE);
		}
		webView.loadUrl(url);
	}

	@Override
	public void setTitle(String title) {
		String url = webView.getUrl();
		// Does nothing while the WebView has no url yet, so a title set before any page loads is
		// dropped, and it also ignores a title equal to the current url.
		if(!TextUtils.isEmpty(url) && !url.equals(title)){
			super.setTitle(title);
			// An empty title lets page titles drive the screen title again; a non-empty one stops
			// them.
			isShowWebTitle = !TextUtils.isEmpty(title) ? false : true;
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" }) @TargetApi(8)
	private void initWebView() {
		MyWebViewClient client = new MyWebViewClient();
		webView.setWebViewClient(client);
		WebChromeClient chromeclient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (isShowWebTitle) {
					setTitle(title);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,final JsResult result) {
				// Alerts become a short toast and are confirmed at once, so the script is never
				// left waiting.
				Ioc.get(IDialog.class).showToastShort(getActivity(), message);
				result.confirm();
				return true;
			}
			

			@Override
			public boolean onJsConfirm(WebView view, String url,String message, final JsResult result) {
				// The confirm result is held until the user picks a button; only the positive
				// button confirms, and every other choice cancels.
				Ioc.get(IDialog.class).showDialog(getActivity(), "提示",
						message, new DialogCallBack() {
							public void onClick(int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									result.confirm();
								} else {
									result.cancel();
								}
							}
						});
				return true;
			}
			

			// 加载进度超过20时关闭进度对话框
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress > 20) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						// Setting the field to null keeps onPageStarted and onReceivedError from
						// dismissing the same dialog again.
						progressDialog = null;
					}
				}
			}
		};
		
		webView.setWebChromeClient(chromeclient);
		WebSettings webSettings = webView.getSettings();
		// Any Exception from these two settings is swallowed, so JavaScript and overview mode are
		// still configured.
		try {
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setDomStorageEnabled(true);
		} catch (Exception e) {
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Archive and package links are handed to the system with ACTION_VIEW instead of
			// loading in the WebView.
			if (url.endsWith(".zip") || url.endsWith(".rar") || url.endsWith(".apk")) {
				Intent intent = new Intent();
        		intent.setAction(Intent.ACTION_VIEW);
        		Uri content_url = Uri.parse(url);
        		intent.setData(content_url);
        		startActivity(intent);
				return true;
			} else {
				// While the current page is on the portal host, every tapped link goes to
				// JumpUtil.jumpIn and the WebView stays put; on other pages the link loads in
				// place and page titles drive the screen title again.
				if(!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().startsWith("http://app.portal.example/") ){
					JumpUtil.jumpIn(getActivity(), url);
					return true;
				}else{
					view.loadUrl(url);
					isShowWebTitle = true;
					return false;
				}
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isShowWebTitle) {
				setTitle(webView.getTitle());
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Any earlier dialog is closed first, so each page start shows only one progress
			// dialog until progress passes 20 or an error occurs.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = Ioc.get(IDialog.class).showProgressDialog(
					getActivity());
			progressDialog.show();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the bundled asset error page replaces the content, and the progress
			// dialog is closed.
			view.loadUrl("file:///android_asset/html/error.html");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * 依次做分享页面、收藏页面、图片上传这三个功能
	 */

	/**
	 * 分享页面 加载后调用该方法
	 */
	public void sharePage() {
		// Runs script in the page that passes the body HTML to androidclient.onSharePage.
		webView.loadUrl("javascript:window.androidclient.onSharePage(document.body.innerHTML);");
	}

	/**
	 * 收藏页面 加载后调用该方法
	 * 
	 * @param type type (跳转页面）
	 * @param contentid
	 */
	public void favPage(String type, String contentid) {
		// type is inserted without quotes, so it must be a JavaScript literal such as a number;
		// contentid is wrapped in single quotes.
		webView.loadUrl("javascript:window.androidclient.onFavPage(" + type
				+ ",'" + contentid + "',document.body.innerHTML);");
	}

	public Long getFavId() {
		return favId;
	}

	public void setFavId(Long favId) {
		this.favId = favId;
	}

	/**
	 * 子类重写，js方法调用
	 */
	public void delfav() {
		
	}

	/**
	 * 图片上传
	 */
	protected Handler mHandler = new Handler();
	public void onPickPic() {
		// Posted through mHandler so the chooser dialog is built on the main thread even when
		// JavaScript calls this from its own thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String[] items = { "拍照", "相册" };
				Ioc.get(IDialog.class).showItemDialog(getActivity(), "", items,
						new DialogCallBack() {
							@Override
							public void onClick(int which) {
								// Index 0 is the camera item and 1 the album item, following the
								// order of items.
								if (which == 0) {
									getPicfromCamera();

								} else if (which == 1) {
									getPicFromPhoto();
								}
							}
						});

			}
		});

	}

	/**
	 * 拍照获取图片
	 */
	public void getPicfromCamera() {
		// The file is named after the current time in milliseconds; pictemp keeps its path because
		// the camera writes to this file and onActivityResult must find it.
		File pic = new File(FileUtil.getCacheDir(), System.currentTimeMillis()
				+ ".jpg");
		pictemp = pic.getAbsolutePath();
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic));
		getActivity().startActivityForResult(getImageByCamera, code_image_came);
	}

	/**
	 * 从相册中获取相片
	 */
	public void getPicFromPhoto() {
		Intent it = new Intent(getActivity(), PicPickAlbumActivity.class);
		getActivity().startActivityForResult(it, code_image_pick);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if(resultCode == RESULT_OK){
			if (requestCode == code_image_came) {
				if (StringUtils.isEmpty(pictemp)) {
					showToast("文件不存在");
				} else {
					try {
						// The camera photo is decoded within 1000x1000, saved at quality 30 to
						// pictemp plus "temp.jpg" and uploaded.
						Bitmap btp = PhotoUtil.getLocalImage(new File(pictemp), 1000,1000);
						File file = new File(pictemp + "temp.jpg");
						PhotoUtil.compressImage(btp, file, 30);
						uploadPic(file);
					} catch (Exception e) {
						showToast("拍照出现异常");
					}
				}

			} else if (requestCode == code_image_pick) {

				// The album screen returns a JSON array of file paths in the "result" extra.
				final String result = data.getStringExtra("result");
				ThreadWorker.execuse(false, new Task(getActivity()) {

					@Override
					public void doInBackground() {
						super.doInBackground();
						try {
							// Each picture is decoded within 1500x1500 off the UI thread. Files
							// over 307200 bytes (1024*300) are saved at quality 30 and smaller
							// ones at 100, then handed to doInUI with type 100. One failing path
							// ends the loop for all later pictures, because the catch is outside
							// it.
							JSONArray array = new JSONArray(result);
							for (int i = 0; i < array.length(); i++) {
								File picfile = new File(array.getString(i));
								Bitmap btp = PhotoUtil.getLocalImage(picfile,	1500, 1500);
								File pic = new File(FileUtil.getCacheDir(),	System.currentTimeMillis() + ".jpg");
								pictemp = pic.getAbsolutePath();
								File file = new File(pictemp + "temp.jpg");
								if (picfile.length() > 1024*300) {
									PhotoUtil.compressImage(btp, file, 30);
								}else{
									PhotoUtil.compressImage(btp, file, 100);
								}
								transfer(file, 100);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void doInUI(Object transfer, Integer type) {
						// Only transfers tagged 100 are uploads.
						if (type == 100) {
							File file = (File) transfer;
							uploadPic(file);

						}
					}

				});
			}
		}
	}

	/**
	 * 图片上传
	 * 
	 * @param file
	 *            压缩后的图片文件
	 */
	private void uploadPic(File file) {
		// This millisecond id ties the page's showImage placeholder to the later uploadSuc call
		// for the same picture.
		final String id = System.currentTimeMillis() + "";
		PhotoUtil.getLocalImage(file, 1000, 1000);
		String url = "javascript:showImage('" + id + "','')";
		webView.loadUrl(url);
		
		DhNet net = new DhNet("http://app.portal.example/s_attachment_uploadpictrue");
		net.addParam("userid", Ioc.get(UserPerference.class).uid);
		net.addParam("modelname", "web");
		// The file is posted as form field "Filedata", together with the user id and
		// modelname=web.
		net.upload("Filedata", file, new NetTask(getActivity()) {
			boolean uploadok = false;
			public void onErray(Response e) {
				super.onErray(e);
			}

			@Override
			public void doInUI(Response response, Integer transfer) {
				if (response.isSuccess()) {
					
					// The task can report success more than once; the "uploading" bundle flag
					// marks in-progress reports, and uploadok makes uploadSuc run only once, with
					// the plain response text.
					Boolean  uploading = (Boolean) response.getBundle("uploading");
					if(!uploading && !uploadok){
						String plan = response.plain();
						String url = "javascript:uploadSuc('" + id + "','" + plan+ "')";
						webView.loadUrl(url);
						uploadok = true;
					}
				}
			}
		});

	}

	/**
	 * bitmap转为base64
	 */
	public String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		StringBuffer sb = new StringBuffer();
		// Encodes the bitmap as PNG, which is lossless so the quality value has no effect, and
		// returns it as Base64 without line breaks.
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		try {
			bStream.flush();
			bStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		sb.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
		return sb.toString();
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {
			// WebView.onResume is found by reflection; if the lookup or call fails, the exception
			// is printed and the resume goes on.
			Class.forName("android.webkit.WebView")
					.getMethod("onResume", new Class[] {})
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		try {
			// WebView.onPause is called the same way, so paused web content stops with the
			// activity, and any failure is only printed.
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", new Class[] {})
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
