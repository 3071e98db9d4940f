/*
 * Detail page screen that reads the url, title and ismore extras and closes at once if no url is
 * given. Otherwise it appends clienttype=1, exposes a WebObj to the page, adds a more menu for
 * sharing or reporting, and loads the page through the base loadUrl.
 */
package net.duohuo.magapp.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.API;
import net.duohuo.magapp.view.dialog.MenuDialog;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailWebActivity extends BaseWebActivity{
	@InjectExtra(name="title",def="")
	String title;
	
	@InjectExtra(name="ismore",def="true")
	Boolean ismore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_detail_web_view);
		// Runs before any page has loaded, so the base setTitle ignores it.
		setTitle(title);
		if(TextUtils.isEmpty(url)){
			finish();
			return;
		}
		url = API.fixUrl(url);
		if (!url.contains("?")) {
			url += "?";
		}
		url += "&clienttype=1";
		// The interface is added before loadUrl so the page can find androidclient once it has
		// loaded.
		addWebObj(new WebObj(this));
		setNaviIcon(R.drawable.navi_icon_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String items[] = { "立即分享", "举报" };
				MenuDialog menuDialog = new MenuDialog(getActivity(), items,
						new DialogCallBack() {
							@Override
							public void onClick(int which) {
								// Item 0 shares through page script. Any other item opens the
								// report editor, which posts to the userreport endpoint and sends
								// the current WebView url as "value" in the JSON extra params.
								if (which == 0) {
									sharePage();
								} else {
									Intent it = new Intent(getActivity(),
											SimpleEditActivity.class);
									it.putExtra("url",
											"http://app.portal.example/s_index_userreport");
									it.putExtra("title", "举报");
									it.putExtra("name", "content");
									it.putExtra("hint", "输入举报内容");
									it.putExtra("minlines", 4);
									JSONObject jo = new JSONObject();
									try {
										jo.put("value", webView.getUrl());
									} catch (JSONException e) {
										e.printStackTrace();
									}
									it.putExtra("extraParams", jo.toString());
									startActivity(it);
								}
							}
						});
				menuDialog.show();
			}
		});
		loadUrl(url);
	}

	/**
	 * Splits the text after '?' on '&' and '=' into a map, e.g. 'a?x=1&y=2' gives {x=1, y=2}. A
	 * pair without '=' makes kv[1] throw ArrayIndexOutOfBoundsException, and a repeated key keeps
	 * its last value.
	 */
	private static Map<String, String> getParamMap(String url) {
		String[] params = StringUtils.substringAfter(url, "?").split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i++) {
			String kv[] = params[i].split("=");
			map.put(kv[0], kv[1]);
		}
		return map;
	}
}
