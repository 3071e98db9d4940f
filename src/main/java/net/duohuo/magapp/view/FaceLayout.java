/*
 * Emoticon picker panel that pages through five grids of face icons and edits a bound EditText.
 * The constructor inflates a ViewPager whose adapter builds each page lazily with createFaceBox
 * and caches it in faceLayouts. Every icon sends its clicks to onClick, which reads the view tag:
 * a tagged icon inserts a "{:name:}" token at the caret, and an untagged delete icon removes the
 * trailing token or character. Clicks do nothing until bindContentView has been called, and
 * touching the bound field hides the panel.
 */
package net.duohuo.magapp.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.uikit.view.PageDotView;

public class FaceLayout extends LinearLayout implements View.OnClickListener {

	public interface OnFaceClickListener {
		public void onFace(String url);
	}

	ViewPager viewPager;
	ViewGroup[] faceLayouts;
	PageDotView dotView;
	EditText contentV;

	public void bindContentView(EditText contentV) {
		this.contentV = contentV;
		// Returning false lets the EditText still handle the touch, such as focus and caret, after
		// the panel is hidden.
		this.contentV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hide();
				return false;
			}
		});
	}

	public FaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		// Skipped in the layout editor, so the pager and the page cache stay unset there.
		if (!isInEditMode()) {
			View view = LayoutInflater.from(context).inflate(R.layout.view_face_layout, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			viewPager = (ViewPager) view.findViewById(R.id.face_view_page);
			dotView = (PageDotView) view.findViewById(R.id.face_view_dots);
			faceLayouts = new ViewGroup[5];
			viewPager.setAdapter(new SamplePagerAdapter());
			dotView.bindPgeView(viewPager, 5);
			addView(view, params);
			viewPager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Stops parent views from intercepting the touch so horizontal swipes reach
					// the pager; returning false keeps normal paging.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}});
		}
	}

	@Override
	public void onClick(View v) {
		if (this.contentV == null) {
			return;
		}
		String content = contentV.getText().toString();
		if (v.getTag() == null) { // 删除键

			if (!TextUtils.isEmpty(content)) {
				// e.g. "hi{:smile:}" ends with ":}" and has "{:" at index 2, so the whole token is
				// removed, leaving "hi"; otherwise only the final character goes. Deletion always
				// works on the end of the text, not at the caret.
				int last = content.lastIndexOf("{:");
				if (content.endsWith(":}") && last >= 0) {
					contentV.getText().delete(last, content.length());
				} else {
					contentV.getText().delete(content.length() - 1, content.length());
				}
			}
		} else {
			String face = "{:" + v.getTag() + ":}";
			// The caret lands right after the inserted token. The whole rebuilt text is passed to
			// TextFaceUtil.addTextFaceLink rather than inserted in place.
			int currentsection = contentV.getSelectionEnd() + face.length();
			content = content.substring(0, contentV.getSelectionEnd()) + face + content.substring(contentV.getSelectionEnd());
			TextFaceUtil.addTextFaceLink(contentV, content);
			contentV.setSelection(currentsection);
		}
	}

	public View createFaceBox(int position) {
		LinearLayout pageitemV = new LinearLayout(getContext());
		faceLayouts[position] = pageitemV;
		int pad = DhUtil.dip2px(getContext(), 10);
		// Each page holds 3 rows of 7 cells: 20 faces starting at position*20, plus a 21st cell
		// (count 20) that is forced to the delete key.
		int faceIndex = position * 20;
		int count = 0;
		boolean isunfull = true;
		for (int i = 0; i < 3; i++) {
			LinearLayout layout = new LinearLayout(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			pageitemV.setOrientation(LinearLayout.VERTICAL);
			params.weight = 1;
			pageitemV.addView(layout, params);
			for (int j = 0; j < 7; j++) {
				ImageView imagev = new ImageView(getContext());
				imagev.setOnClickListener(this);
				int face = TextFaceUtil.getFaceAt(faceIndex);
				if (count == 20) {
					face = 0;
				}
				// A face id of 0, or the last cell, becomes the delete drawable with no tag, which
				// onClick treats as delete.
				if (face == 0) {
					face = R.drawable.face_delete;
				}
				if (face != R.drawable.face_delete) {
					imagev.setTag(TextFaceUtil.getFaceName(faceIndex));
					imagev.setImageResource(face);
					imagev.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					imagev.setImageResource(face);
					imagev.setScaleType(ImageView.ScaleType.FIT_CENTER);
 
					// Only the first delete cell on a page stays visible. Any later one is hidden,
					// such as the fixed last cell on a page whose faces ran out early.
					if (!isunfull) {
						imagev.setVisibility(View.GONE);
					}
					isunfull = false;
				}
				LayoutParams params1 = new LayoutParams(0, LayoutParams.MATCH_PARENT);
				params1.setMargins(pad, 0, pad, 0);
				params1.weight = 1;
				layout.addView(imagev, params1);
				faceIndex++;
				count++;
			}
		}

		return faceLayouts[position];
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return faceLayouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Pages stay in faceLayouts after destroyItem removes them from the container, so each
			// page is built once and reused.
			View v = faceLayouts[position];
			if (v == null) {
				v = createFaceBox(position);
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
