/*
 * Shows a swipeable series of full-screen help images, and only the last page opens
 * IndexTabActivity and closes this screen. onCreate injects fields and binds a PageDotView to the
 * ViewPager with the page count. It then sets GuidAdapter, which builds one help_page layout per
 * position from the parallel helps and colors arrays. The adapter and the dots both count from
 * helps.length, so both arrays must stay the same length.
 */
package net.duohuo.magapp.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.uikit.view.PageDotView;

public class HelpActivity extends Activity {
	
	/**
	 * One image per page; its length is the page count for both the adapter and the dot indicator.
	 */
	int[] helps={
			R.drawable.help1,R.drawable.help2,R.drawable.help3,
	};
	
	
	/**
	 * Background color for each page, read at the same position as helps; a shorter array would
	 * throw in instantiateItem.
	 */
	int[] colors={
			Color.parseColor("#F7F5F6"),Color.parseColor("#F7F5F6"),Color.parseColor("#F7F5F6"),
	};
	
	@Inject UserPerference perference;

	LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		InjectUtil.inject(this);
		// Created before the adapter is set, because instantiateItem inflates every page with it.
		inflater = LayoutInflater.from(this);
		ViewPager pager=(ViewPager) findViewById(R.id.pager);
		PageDotView dot=(PageDotView) findViewById(R.id.dots);
		
		// Dots are sized from helps.length, the same value getCount returns.
		dot.bindPgeView(pager, helps.length);
		
		dot.setCheckBg(R.drawable.dot_page_light_f, R.drawable.dot_page_light_n);
		pager.setAdapter(new GuidAdapter());
	}
	
	@InjectView(id=R.id.root)
	View rootV;
	
	class GuidAdapter extends PagerAdapter{
		
		public GuidAdapter() {
		}

		@Override
		public int getCount() {
			return helps.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			// Inflated with no parent and added to the pager by hand below; the layout's first
			// child must be the ImageView.
			ViewGroup v = (ViewGroup) inflater.inflate(R.layout.help_page, null);
			ImageView imageV = (ImageView) v.getChildAt(0);
			imageV.setBackgroundColor(colors[position]);
			imageV.setImageResource(helps[position]);
			// The go button appears only on the last page: with three images, position 2 shows it
			// and positions 0 and 1 hide it.
			v.findViewById(R.id.go).setVisibility(
			position == helps.length - 1 ? View.VISIBLE : View.GONE);
			v.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishing after the start means Back does not return to the guide.
					Intent it = new Intent(HelpActivity.this, IndexTabActivity.class);
					startActivity(it);
					finish();
				}
			});
			((ViewPager) collection).addView(v);
			// The page view is its own key object, which isViewFromObject matches by identity and
			// destroyItem removes.
			return v;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	boolean isjump=false;
	@Override
	public void finish() {
		super.finish();
	}
	
}
