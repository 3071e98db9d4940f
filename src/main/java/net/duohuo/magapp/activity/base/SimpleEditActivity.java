/*
 * Generic single-field edit screen driven entirely by intent extras: hint, initial text, title,
 * numeric mode, line count and maximum length. Pressing the navigation action validates the text.
 * It then either returns the text to the caller as the result or, when a url extra is given, posts
 * it with any extra parameters and finishes only after the server reports success.
 */
package net.duohuo.magapp.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import java.util.Iterator;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.util.KitUtil;

import org.json.JSONObject;

public class SimpleEditActivity extends MagBaseActivity {
	@InjectView(id = R.id.content)
	EditText contentV;
	/**
	 * Limit checked on submit: with the default 214, a 215-character entry is rejected with a
	 * toast and the screen stays open.
	 */
	@InjectExtra(name = "max", def = "214")
	Integer max;
	@InjectExtra(name = "minlines", def = "1")
	Integer minlines;
	@InjectExtra(name = "hint", def = "请输入内容")
	String hint;
	@InjectExtra(name = "content")
	String content;
	@InjectExtra(name = "type", def = "text")
	String type;
	@InjectExtra(name = "title", def = "编辑")
	String title;
	@InjectExtra(name = "url")
	String url;
	@InjectExtra(name = "name")
	String name;
	@InjectExtra(name = "extraParams")
	JSONObject extraParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_simple_edit);
		contentV = (EditText) findViewById(R.id.content);
		contentV.setHint(hint);
		contentV.setMinLines(minlines);

		// A minimum above one line gives a multi-line field capped at 6 visible lines; otherwise
		// input is forced onto a single line.
		if (minlines > 1) {
			contentV.setMaxLines(6);
		} else {
			contentV.setSingleLine(true);
		}
		contentV.setGravity(Gravity.TOP);

		setTitle(title);
		contentV.setText(content);
		// Only the exact value "num" switches to signed numeric input; any other type keeps the
		// default text input.
		if (type.equals("num")) {
			contentV.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		setNaviAction("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = contentV.getText().toString();
				// Empty input is rejected before the length check, so an empty entry never reaches
				// either the caller or the server.
				if (TextUtils.isEmpty(text)) {
					showToast("输入内容不可为空");
					return;
				}
				if (text.length() > max) {
					showToast("输入内容过程,最多输入" + max + "个字符");
					return;
				}
				// Without a url the text is handed back to the caller, otherwise it is posted
				if (TextUtils.isEmpty(url)) {
					Intent it = getIntent();
					// Returned under the key "result", while the posted path in postForm returns
					// the text under "text", so callers must read the key that matches how this
					// screen was launched.
					it.putExtra("result", text);
					setResult(RESULT_OK, it);
					finish();
				}else{
					postForm();
				}
			}
		});
		KitUtil.addFilter(contentV);
	}

	private void postForm() {
		DhNet net = new DhNet(url);
		// The edited text is sent under the parameter named by the name extra.
		net.addParam(name, contentV.getText().toString());
		if (extraParams != null) {
			Iterator<String> it = extraParams.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Every key of extraParams is added as a string parameter alongside the text.
				net.addParam(key, JSONUtil.getString(extraParams, key));
			}
		}
		net.doPostInDialog(new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// On failure the screen stays open with the server's message shown, so the user
				// can edit and submit again.
				if (response.isSuccess()) {
					Intent it = getIntent();
					it.putExtra("text", contentV.getText().toString());
					setResult(RESULT_OK, it);
					finish();
				} else {
					showToast(response.msg);
				}
			}
		});
	}
}
