/*
 * Feeds a two-column staggered grid of picture posts loaded from a paged JSON list. The data
 * builder set in the constructor rewrites each response item in place, adding the first slide
 * picture's url, a pixel height scaled to the column width, and a hasvoice flag. getView reads
 * those derived keys back and sizes each image to its height so the columns stagger. Tapping an
 * image opens the detail screen for the item stored in its tag.
 */
package net.duohuo.magapp.activity.showself.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.ColumnAware;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.uikit.util.IUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowPicAdapter extends NetJSONAdapter {

	LayoutInflater inflater;
	boolean del = false;
	/**
	 * One listener is shared by every cell and reads the item from the clicked view's tag, so
	 * getView must set the tag on each bind, not only when it builds a cell.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			JSONObject jo = (JSONObject) v.getTag();
			Intent it = new Intent(mContext, ShowDetailActivity.class);
			it.putExtra("id", JSONUtil.getString(jo, "id"));
			mContext.startActivity(it);
		}
	};
	Context context;

	public ShowPicAdapter(String url, Context context) {
		super(url, context, R.layout.showself_pic_item);
		this.context = context;
		// Items are edited in place and the same array is returned. If reading an item throws, the
		// rest of that item is skipped: keys written before the failure, such as url, stay, while
		// height or hasvoice may be missing.
		setDataBulider(new DataBulider() {

			@Override
			public JSONArray onDate(Response response) {
				JSONArray array = response.jSONArrayFrom("list");
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jo = array.getJSONObject(i);
						JSONArray picarray = JSONUtil.getJSONArray(jo,
								"slidepicurl");
						if (picarray != null && picarray.length() > 0) {
							JSONObject pic = JSONUtil.getJSONObjectAt(
									picarray, 0);
							String url = JSONUtil.getString(pic, "url");
							jo.put("url", url);
							// item width for a two-column grid
							int itemwitdh = (IUtil.getDisplayWidth() - DhUtil
									.dip2px(mContext, 55)) / 2;
							// Height keeps the picture's aspect ratio at the column width. On a
							// 1080 px screen at density 3, 55 dp is 165 px, so the width is (1080
							// - 165) / 2 = 457. An 800 x 600 picture then gives wh = 1.333 and
							// height = (int)(457 / 1.333) = 342.
							float wh = (float) pic.getInt("width")
									/ pic.getInt("height");
							int height = (int) (itemwitdh / wh);
							jo.put("height", height);
						}
						JSONArray slideatt = JSONUtil.getJSONArray(jo,
								"slideatt");
						jo.put("hasvoice",
								slideatt != null && slideatt.length() > 0);
					} catch (Exception e) {
						continue;
					}
				}
				return array;
			}

		});

	}

	public void canDel(boolean del) {
		this.del = del;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as is, so the click listener is attached only once,
		// when a new cell is built.
		ShareItemView shareItemV = (ShareItemView) convertView;
		if (shareItemV == null) {
			shareItemV = new ShareItemView(mContext);
			shareItemV.picV.setOnClickListener(onclick);
		}
		JSONObject jo = getTItem(position);
		shareItemV.picV.setTag(jo);
		// This value is used only when the item has no height key, for example when its picture
		// list was empty, and it is then between 0 and 3.
		int height = position%4;
		try {
			height = jo.getInt("height");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ViewGroup.LayoutParams params = shareItemV.picV.getLayoutParams();
		
		params.height = height;
		
		shareItemV.picV.setLayoutParams(params);

		ViewUtil.bindView(shareItemV.picV,
				JSONUtil.getString(jo, "url"), VF.op_write);
		
		if(TextUtils.isEmpty(JSONUtil.getString(jo, "des"))){
			ViewUtil.bindView(shareItemV.contentV,"");
		}else{
			TextFaceUtil.addTextFace(shareItemV.contentV, JSONUtil.getString(jo, "des"));
		}

		// Counts above 9999 are abbreviated, so 12000 shows as 10k+ while 9999 shows as is.
		if(JSONUtil.getInt(jo, "click")>9999){
			ViewUtil.bindView(shareItemV.commentV,
					"10k+");
		}else{
			ViewUtil.bindView(shareItemV.commentV,
					JSONUtil.getString(jo, "click"));
		}
		ViewUtil.bindView(shareItemV.timeV,
				JSONUtil.getString(jo, "pubdate"), "neartime");

		return shareItemV;
	}

	/**
	 * The cell wraps the inflated item layout and keeps its child views so getView can bind
	 * without lookups. onColumn aligns the time text left for column 1 and right for any other
	 * column.
	 */
	public class ShareItemView extends FrameLayout implements ColumnAware{
		public ImageView picV;
		public TextView contentV;
		public TextView timeV;
		public TextView commentV;

		public ShareItemView(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.showself_pic_item, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			addView(view, params);
			picV = (ImageView) view.findViewById(R.id.pic);
			contentV = (TextView) view.findViewById(R.id.content);
			timeV = (TextView) view.findViewById(R.id.time);
			commentV = (TextView) view.findViewById(R.id.comment);
		}

		@Override
		public void onColumn(int column) {
			if(column==1){
				timeV.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}else{
				timeV.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			
		}
	}

}
