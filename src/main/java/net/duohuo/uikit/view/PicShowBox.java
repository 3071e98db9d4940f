/*
 * Shows a JSON array of picture entries: it hides itself when the array is empty, shows one sized
 * large image for a single entry, and otherwise fills a 3×3 grid of thumbnail cells. The
 * constructor inflates the layout and collects the grid cells row by row into images. initPicWidth
 * and singlePicWidth set the cell heights and the single-image size. setPics picks the layout and
 * binds the image URLs. diaplayImage reads layoutwidth and singleWith, so sizes set by those calls
 * apply to images bound after them. A click opens PhotoPagerActivity with the whole array and the
 * clicked picture's full URL.
 */
package net.duohuo.uikit.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.net.API;
import net.duohuo.uikit.UIKit;
import net.duohuo.uikit.picpick.PhotoPagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicShowBox extends LinearLayout {

	Context context;
	public static final String pic_option_box_big = "op_pic_box_big"; // 超大图片
	public static final String pic_option_box_one = "op_pic_box_one"; // 一个缩略图

	ViewGroup picBox; // 多个缩略图
	ImageView singleImageV; // 单个缩略图
	/**
	 * Grid cells indexed row * 3 + column, filled in the constructor.
	 */
	ImageView[] images;

	JSONArray picarray;
	/**
	 * Fixed width for the single image, set by singlePicWidth; when above 0 it takes precedence
	 * over the ratio-based sizing.
	 */
	int singleWith;
	/**
	 * Width/height ratio of the single picture; setPics resets it to 0 and diaplayImage stores it
	 * only for landscape pictures (ratio above 1).
	 */
	float singlePicwidhttoheight = 0.0f;
	int layoutwidth;
	int itemheight;

	public PicShowBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			// Height used for a portrait or square single picture, with its width derived from the
			// ratio.
			defheight = DhUtil.dip2px(getContext(), 200);
			View view = LayoutInflater.from(context).inflate(
					UIKit.getLayout("uikit_picshow_box_pic_layout"), null);
			addView(view);
			this.context = context;
			singleImageV = (ImageView) view
					.findViewById(UIKit.getId("pic_layout_single_pic"));

			images = new ImageView[9];
			picBox = (ViewGroup) view
					.findViewById(UIKit.getId("pic_layout_picboxs"));
			for (int i = 0; i < picBox.getChildCount(); i++) {
				LinearLayout lin = (LinearLayout) picBox.getChildAt(i);
				for (int j = 0; j < lin.getChildCount(); j++) {
					// For example, row 1, column 2 lands at index 5.
					images[i * 3 + j] = (ImageView) lin.getChildAt(j);
				}
			}

		}
	}

	private boolean showDetail = true;

	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;
	}

	/**
	 * The extras carry the whole array as a JSON string and the clicked view's tag, which is
	 * always the full-size "url". NEW_TASK allows starting from a non-Activity context; the fade
	 * transition applies only when the context is an Activity.
	 */
	View.OnClickListener picclick = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (showDetail) {
				Intent intent = new Intent();
				intent.setClass(context, PhotoPagerActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				intent.putExtra("pics", picarray.toString());
				intent.putExtra("currentpic", (String) v.getTag());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(
							R.anim.alpha_in, R.anim.alpha_out);
				}
			}

		}
	};

	int defheight;

	public void initPicWidth(int width) {
		layoutwidth = width;
		// Three cells per row, with 15dp taken off for the gaps: at width 1080 and 15dp = 45px,
		// each cell is (1080 - 45) / 3 = 345px tall.
		itemheight = (width - DhUtil.dip2px(getContext(), 15)) / 3;
		for (int i = 0; i < images.length; i++) {
			ImageView imagev = images[i];
			LayoutParams params = (android.widget.LinearLayout.LayoutParams) imagev
					.getLayoutParams();
			params.height = itemheight;
			imagev.setLayoutParams(params);
		}

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) singleImageV
				.getLayoutParams();
		// Same three cases as diaplayImage: a fixed width first, then a landscape picture filling
		// the width less 20dp, otherwise a fixed defheight.
		if (singleWith > 0) {
			params.width = singleWith;
			params.height = (int) (params.width / singlePicwidhttoheight);
		} else if (singlePicwidhttoheight > 1) {
			params.width = width - DhUtil.dip2px(getContext(), 20);
			params.height = (int) (params.width / singlePicwidhttoheight);
		} else {
			params.height = defheight;
			params.width = (int) (params.height * singlePicwidhttoheight);

		}
		singleImageV.setLayoutParams(params);
	}

	public void singlePicWidth(int with) {
		singleWith = with;

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) singleImageV
				.getLayoutParams();
		// The height is recomputed only once a ratio is known; until then the existing height
		// stays.
		params.width = with - DhUtil.dip2px(getContext(), 20);
		if (singlePicwidhttoheight > 0) {
			params.height = (int) (params.width / singlePicwidhttoheight);
		}
		singleImageV.setLayoutParams(params);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (isInEditMode()) {

		}

	}

	public void setPics(JSONArray array) {
		picarray = array;
		
		// Cleared so the previous array's ratio does not size this one.
		singlePicwidhttoheight = 0.0f;
		if (array == null || array.length() == 0) {
			setVisibility(GONE);
		} else {

			setVisibility(VISIBLE);

			int length = array.length();
			if (length == 1) {
				picBox.setVisibility(GONE);
				singleImageV.setVisibility(VISIBLE);
				JSONObject jo = JSONUtil.getJSONObjectAt(array, 0);
				// A single picture loads the full "url" and is sized from the JSON width and
				// height; grid cells load the "tburl" thumbnail instead.
				diaplayImage(singleImageV, API.fixUrl(JSONUtil.getString(jo, "url")),
						JSONUtil.getInt(jo, "width"),
						JSONUtil.getInt(jo, "height"));
				singleImageV.setTag(JSONUtil.getString(jo, "url"));
				if (showDetail) {
					singleImageV.setOnClickListener(picclick);
				}
			} else {
				singleImageV.setVisibility(GONE);
				picBox.setVisibility(VISIBLE);
				// Four pictures form a 2×2 block: cells 0, 1, 3 and 4 take entries 0–3 in order
				// through m. Cells 2 and 5 stay INVISIBLE to keep the three-column widths, and the
				// third row is GONE.
				if (length == 4) {

					int m = 0;
					for (int i = 0; i < images.length; i++) {
						ImageView image = images[i];
						if (i == 0 || i == 1 || i == 3 || i == 4) {
							image.setVisibility(View.VISIBLE);
							JSONObject jo = JSONUtil.getJSONObjectAt(array, m);
							m++;

							ViewUtil.bindView(image, API.fixUrl(JSONUtil
									.getString(jo, "tburl")), "");
							image.setTag(JSONUtil.getString(jo, "url"));
							if (showDetail) {
								image.setOnClickListener(picclick);
							}
						} else {
							if (i == 2 || i == 5) {
								image.setVisibility(View.INVISIBLE);

							} else {
								image.setVisibility(View.GONE);

							}

						}
					}

				} else {
					// 分别设置
					for (int i = 0; i < images.length; i++) {
						ImageView image = images[i];
						// A cell past the last entry is INVISIBLE in the first row. In later rows
						// it is GONE when no entry reaches that row, else INVISIBLE. For five
						// pictures, cells 0–4 are shown, cell 5 is invisible and cells 6–8 are
						// gone.
						if (length - 1 < i) {
							if (i < 3) {
								image.setVisibility(View.INVISIBLE);

							} else if (i < 6) {
								if (length <= 3) {
									image.setVisibility(View.GONE);

								} else {
									image.setVisibility(View.INVISIBLE);

								}
							} else {
								if (length <= 6) {
									image.setVisibility(View.GONE);

								} else {
									image.setVisibility(View.INVISIBLE);

								}
							}
						} else {
							image.setVisibility(View.VISIBLE);
							JSONObject jo = JSONUtil.getJSONObjectAt(array, i);
							ViewUtil.bindView(image, API.fixUrl(JSONUtil
									.getString(jo, "tburl")),
									pic_option_box_one);
							image.setTag(JSONUtil.getString(jo, "url"));
							if (showDetail) {
								image.setOnClickListener(picclick);
							}
						}

					}
				}

			}
		}

	}

	/**
	 * 控制单个图片的大小
	 */

	private void diaplayImage(ImageView imageV, String path, int width,
			int height) {

		// The ratio of the picture's pixel size, e.g. 800×600 gives 1.333, which counts as
		// landscape.
		float s = ((float) width / height);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imageV
				.getLayoutParams();
		int w = 0;
		int h = 0;
		// At layoutwidth 1000 with 20dp = 60px, a landscape 800×600 picture gets w = 940 and h =
		// 705. Only this branch records the ratio, so a later initPicWidth keeps the landscape
		// sizing.
		if (singleWith > 0) {
			w = singleWith;
			h = (int) (w / s);
		} else if (s > 1) {
			w = layoutwidth - DhUtil.dip2px(getContext(), 20);
			singlePicwidhttoheight = s;
			h = (int) (w / s);
		} else {
			h = defheight;
			w = (int) (h * s);
		}
		params.height = h;
		params.width = w;

		imageV.setLayoutParams(params);
		ViewUtil.bindView(imageV, API.fixUrl(path), pic_option_box_big);
	}

}
