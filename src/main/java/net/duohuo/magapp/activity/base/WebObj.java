/*
 * JavaScript bridge for a BaseWebActivity's WebView. Page scripts call these methods to share the
 * page, dial or text a number, close the screen, pick a picture, open a tapped image in a photo
 * pager, or signal client initialisation. Bridge methods are invoked off the UI thread, so the
 * ones that touch the WebView or start UI work post a Runnable to the activity's mHandler. The
 * activity's webView and mHandler are the shared state used here, and onClientInit reaches the
 * activity only when it implements JsInit.
 */
package net.duohuo.magapp.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.magapp.net.API;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.ShareSdk;
import net.duohuo.uikit.picpick.PhotoPagerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WebObj
{

    BaseWebActivity activity;

    public WebObj(BaseWebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onSharePage(String html) {
        // The share body is the text of div#dataHtml and the share image is the first img src
        // inside it, falling back to a fixed logo path when there is none or it is empty.
        Document document = Jsoup.parse(html);
        Elements data = document.select("div#dataHtml");
        Elements eles = data.select("img");
        String aimg = null;
        if (eles.size() > 0 ) {
            aimg = eles.get(0).attr("src");
        }
        if (TextUtils.isEmpty(aimg)) {
            aimg = API.fixUrl("/material/theme/imgs/common/detail_logo_magapp.png");
        }
        final String content = data.text();
        final String img = aimg;
        activity.mHandler.post(new Runnable() {


            @Override
            public void run() {
                // The WebView's URL and title are read inside the posted Runnable because WebView
                // methods must be called on the UI thread.
                String url = activity.webView.getUrl();
                UserPerference perference = Ioc.get(UserPerference.class);

                // Strip client-only parameters and the user's token before sharing
                url = url.replaceAll("clienttype=1", "").replaceAll("_token=" + perference.token, "");
                ShareSdk.share(activity, activity.webView.getTitle(), content, API.fixUrl(img), url);

            }
        });

    }

    @JavascriptInterface
    public void showSlidepic(String pics, String currentpic) {

    }

    @JavascriptInterface
    public void onClientInit(final String params) {
        // Activities that do not implement JsInit silently ignore the init call.
        if (activity instanceof JsInit) {
            activity.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    JsInit init = (JsInit) activity;
                    init.onJsInit(params);
                }
            });

        }

    }

    @JavascriptInterface
    public void tel(String tel) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in, and the user still
            // places the call; failures such as no app handling the intent are swallowed.
            Uri uri = Uri.parse("tel:" + tel);
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            activity.startActivity(it);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void msg(String phone, String msg) {
        try {
            // Opens a messaging app addressed to the number with msg prefilled through sms_body;
            // errors are swallowed as in tel.
            Uri uri = Uri.parse("smsto:" + phone);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", msg);
            activity.startActivity(it);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void finish() {
        try {
            // The activity's finish is posted to the UI thread rather than called from the bridge
            // thread.
            activity.mHandler.post(new Runnable() {

                @Override
                public void run() {
                    activity.finish();

                }
            });
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void onPickPic() {
        // Unlike the other callbacks, this one is not posted through mHandler, so onPickPic runs
        // on the thread that invoked the bridge.
        activity.onPickPic();
    }

    @JavascriptInterface
    public void onHtmlImageTouched(final String params) {
        activity.mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Expected params:
                    // {"detailImageUrlList":{"0":"a.jpg","1":"b.jpg"},"imageTouchedIndex":1,"slidepicEnd":{...}}.
                    // This yields pics [{"url":"a.jpg"},{"url":"b.jpg"},{...}] with the pager
                    // starting at index 1.
                    JSONObject jo = new JSONObject(params);

                    JSONObject picObject = JSONUtil.getJSONObject(jo, "detailImageUrlList");
                    JSONArray picArry = new JSONArray();
                    JSONObject end = JSONUtil.getJSONObject(jo, "slidepicEnd");
                    // Keys must run 0, 1, 2… without gaps, since the loop counts up to the
                    // object's length; a missing key throws JSONException, which is caught, and no
                    // pager opens.
                    for (int i = 0; i < picObject.length(); i++) {
                        String url = picObject.getString("" + i);
                        JSONObject object = new JSONObject();
                        object.put("url", url);
                        picArry.put(object);
                    }
                    if (end != null) {
                        // slidepicEnd is appended unchanged as the final page, after all the image
                        // entries.
                        picArry.put(end);
                    }

                    Intent intent = new Intent();
                    intent.setClass(activity, PhotoPagerActivity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    intent.putExtra("pics", picArry.toString());
                    intent.putExtra("piccurrent", JSONUtil.getInt(jo, "imageTouchedIndex"));
                    activity.startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Implemented by web activities that want the page's init parameters; onJsInit receives the
     * raw params string on the UI thread.
     */
    public static interface JsInit {

        void onJsInit(String params);

    }
}
