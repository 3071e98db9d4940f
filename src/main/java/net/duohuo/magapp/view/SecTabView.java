/*
 * addTabs rebuilds one weighted TextView per item, and bindPage ties the row to a ViewPager in
 * both directions; setCurrent is the only place tab colours change.
 */
package net.duohuo.magapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.magapp.aidangjia.R;

import org.json.JSONArray;

/**
 * A row of equal tabs, one per {name} item. Tab i is page i of the bound pager: a tap selects
 * the page and a page change highlights the tab.
 */
public class SecTabView extends LinearLayout {

	/**
	 * Null until bindPage runs; taps before then change nothing.
	 */
	ViewPager pager;

	public SecTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Replaces the tabs; the first one is highlighted, as a pager given a new adapter starts at
	 * page 0.
	 */
	public void addTabs(JSONArray array) {
		removeAllViews();
		for (int i = 0; array != null && i < array.length(); i++) {
			TextView tabV = new TextView(getContext());
			// Each item's "name" field becomes the tab label.
			tabV.setText(JSONUtil.getString(JSONUtil.getJSONObjectAt(array, i), "name"));
			tabV.setGravity(Gravity.CENTER);
			tabV.setTextSize(15);
			final int index = i;
			tabV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pager != null) {
						pager.setCurrentItem(index);
					}
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the row.
			addView(tabV, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrent(0);
	}

	/**
	 * The pager may get its adapter later. No caller sets its own page listener, so this one is
	 * the pager's listener.
	 */
	public void bindPage(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrent(position);
			}
		});
	}

	public void setCurrent(int current) {
		// Every child must be a TextView, which holds because only addTabs adds children. Example:
		// setCurrent(2) with four tabs colours tab 2 with R.color.link and the rest grey; a
		// position past the end leaves all of them grey.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == current ? R.color.link : R.color.grey_dark));
		}
	}
}
