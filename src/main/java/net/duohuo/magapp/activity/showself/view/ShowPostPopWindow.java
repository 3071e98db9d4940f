/*
 * The constructor inflates the menu, injects its three buttons and makes the window fill the
 * screen. All three buttons send their clicks to onButton, which always dismisses first.
 */
package net.duohuo.magapp.activity.showself.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import net.duohuo.dhroid.ioc.ContentView;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.magapp.activity.showself.ShowPostActivity;
import net.duohuo.magapp.aidangjia.R;

/**
 * Bottom menu of the shares tab: camera or album opens ShowPostActivity with "type" 1 or 2;
 * cancel or a tap outside closes it.
 */
public class ShowPostPopWindow extends PopupWindow implements ContentView {

	@InjectView(id = R.id.pop_camera, click = "onButton")
	View cameraV;

	@InjectView(id = R.id.pop_album, click = "onButton")
	View albumV;

	@InjectView(id = R.id.pop_cancel, click = "onButton")
	View cancelV;

	/**
	 * The activity used both to inflate the layout and to start ShowPostActivity.
	 */
	Activity mcontext;

	public ShowPostPopWindow(Activity context) {
		super();
		this.mcontext = context;
		View contentV = LayoutInflater.from(mcontext).inflate(R.layout.showself_post_pop, null);
		// The content view is set before injection so the @InjectView fields can be found in it.
		setContentView(contentV);
		InjectUtil.inject(this);
		// Because the content fills the screen, a tap anywhere outside the buttons lands here and
		// dismisses.
		contentV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable together with a background drawable lets the window take the back key and
		// close on it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.AnimBottom);
	}

	public void onButton(View view) {
		dismiss();
		if (view.getId() != R.id.pop_cancel) {
			Intent it = new Intent(mcontext, ShowPostActivity.class);
			// Any id other than pop_camera that reaches this point is the album button, hence type
			// 2.
			it.putExtra("type", view.getId() == R.id.pop_camera ? 1 : 2);
			mcontext.startActivity(it);
		}
	}
}
