/*
 * Shows a full-screen pager over the "pics" extra, a JSON array of objects. Universal Image Loader
 * loads each object's "url" into a zoomable PhotoView, with a spinner shown while loading. The
 * start page is the entry whose url equals "currentpic", or otherwise the "piccurrent" index. Each
 * PhotoView carries its JSON object as its tag, so a tap either opens that entry's "jump_url" and
 * closes without animation, or, when there is no jump_url, closes with a fade.
 */
package net.duohuo.uikit.picpick;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.uikit.view.PageDotView;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerActivity extends MagBaseActivity {

	@InjectExtra(name ="pics")
	JSONArray pics;

	@InjectView(id=R.id.pagerview)
	ViewPager mViewPager;

	@InjectExtra(name ="piccurrent",def ="0")
	Integer piccurrent;

	@InjectExtra(name ="currentpic")
	String currentpic;

	@InjectView(id=R.id.dots)
	PageDotView dotV;

	@InjectExtra(name ="picarry")
	String picarry;

	PhotoViewAttacher.OnPhotoTapListener click = new PhotoViewAttacher.OnPhotoTapListener() {

		@SuppressLint("NewApi")
		@Override
		public void onPhotoTap(View view, float x, float y) {
			// The tag is the page's JSON object, set in instantiateItem.
			JSONObject tag = (JSONObject) view.getTag();
			if(tag!=null && !TextUtils.isEmpty(JSONUtil.getString(tag, "jump_url"))){
				JumpUtil.jumpIn(getActivity(), JSONUtil.getString(tag, "jump_url"));

                finishWithoutAnim();
			} else{
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	};

	LayoutInflater inflater;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_photo_view);
		InjectUtil.inject(this);
		// Without the extra, no adapter is set and the layout stays empty.
		if (pics == null) {
			return;
		}

		inflater = LayoutInflater.from(this);
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setPageMargin(DhUtil.dip2px(this, 10));
        // The dots are hidden when there are zero or one entries but are still bound to the count
        // below.
        if(pics.length()<2){
            dotV.setVisibility(View.INVISIBLE);
        }
		dotV.bindCount(pics.length());
		dotV.setCurrent(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				dotV.setCurrent(position);
			}
		});

		// A currentpic takes priority over piccurrent; for example, currentpic "b" with urls a, b,
		// c selects page 1. If no url matches, the pager stays on page 0 and piccurrent is
		// ignored.
		if (!TextUtils.isEmpty(currentpic)) {
			for (int i = 0; i < pics.length(); i++) {
				String url = JSONUtil
						.getString(JSONUtil.getJSONObjectAt(pics, i), "url");
				if (currentpic.equals(url)) {
					mViewPager.setCurrentItem(i);
					// The first matching url wins when the same address appears more than once.
					return;
				}
			}
		} else {
			mViewPager.setCurrentItem(piccurrent);
		}

	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.length();
		}

		@Override
		public View instantiateItem(ViewGroup view, int position) {

			JSONObject pic = JSONUtil.getJSONObjectAt(pics, position);
			String url = JSONUtil.getString(pic, "url");
			View imageLayout = inflater.inflate(R.layout.photo_page_item, view,
					false);
			PhotoView photo = (PhotoView) imageLayout.findViewById(R.id.image);
			photo.setOnPhotoTapListener(click);
			// The tap listener reads this tag to find the entry's jump_url.
			photo.setTag(pic);
			photo.setMaxScale(5);

			final ImageView imageView = photo;
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			ImageLoader.getInstance().displayImage(url, imageView,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
					// The spinner appears when loading starts and is hidden on completion.
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					spinner.setVisibility(View.GONE);

				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			imageLayout.setId(position);

			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is the inflated view itself, so an identity check matches it.
			return view == object;
		}
	}
}
