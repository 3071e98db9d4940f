/*
 * Shows a paged list of shared posts for one user, or for followed users when no userid extra is
 * given, and opens a post's detail when a row is tapped. onCreate first sends the logged-in user
 * to MyShowListActivity. Otherwise it builds a NetJSONAdapter: its data builder turns each item's
 * "des" text into a spanned string, and its bindView puts that text and the item's pictures into
 * the row. toDetail maps a clicked row back to its adapter item by subtracting the list's header
 * count.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.magapp.view.MagListView;
import net.duohuo.uikit.util.IUtil;
import net.duohuo.uikit.view.PicShowBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDtActivity  extends MagBaseActivity  {
	@InjectView(id = R.id.listview, itemClick = "toDetail")
	MagListView listV;
	@Inject
	UserPerference perference;
	@InjectExtra(name = "userid")
	String userid;
	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_list_view);
		// When the requested user is the stored uid, the user's own list is shown in
		// MyShowListActivity instead; finish plus return stops the rest of onCreate, so no adapter
		// is built and no request is sent.
		if(!TextUtils.isEmpty(perference.uid)&&perference.uid.equals(userid)){
			Intent it = new Intent(getActivity(),MyShowListActivity.class);
			startActivity(it);
			 finish();
			return;
		}
		
		setTitle(userid==null?"好友动态":userid==perference.uid? "我的微分享" : "TA的微分享");
		listV.setEmptyView(findViewById(R.id.listview_empty));
		ViewUtil.bindView(findViewById(R.id.list_empty_text),"暂无微分享");
		// A null userid selects the followed-users endpoint and any other value the per-user
		// endpoint; both receive the "userid" param added below.
		adapter = new NetJSONAdapter(userid==null?"http://app.host.example/s_user_attentiondnamic":"http://app.host.example/s_wshare_contentuserlist",getActivity(),R.layout.showself_list_item_user){
			// The picture box width is computed once per adapter as screen width minus 80dp; for
			// example, a 1080px screen at density 3 gives 1080 - 240 = 840px.
			int width = IUtil.getDisplayWidth()-DhUtil.dip2px(UserDtActivity.this.getActivity(), 80.0F);
			public void bindView(View itemV, int position, final JSONObject item) {
				super.bindView(itemV, position, item);
				BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder.getHolder(itemV);
				PicShowBox picbox = (PicShowBox)holder.getView(R.id.picshowbox);
				picbox.initPicWidth(width);
				picbox.setShowDetail(false);
				TextView contentV = (TextView)holder.getView(R.id.des);
				try {
					// The cast depends on onDate having already replaced "des" with the result of
					// TextFaceUtil.spanText.
					contentV.setText((SpannableString)item.get("des"));
					picbox.setPics(item.getJSONArray("slidepicurl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		adapter.setDataBulider(new NetJSONAdapter.DataBulider() {
			
			@Override
			public JSONArray onDate(Response response) {
				// Runs on each page's response before its items reach the adapter; a JSONException
				// on one item is printed and the loop moves on to the next item.
				JSONArray array = response.jSONArrayFrom("list");
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jo = array.getJSONObject(i);
						jo.put("des", TextFaceUtil.spanText(JSONUtil.getString(jo, "des")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				return array;
			}
		});
		adapter.addParam("userid", userid);
		adapter.addField("faceurl", R.id.head);
		adapter.addField("username", R.id.name);
		adapter.addField("pubdate", R.id.time, VF.neartime);
		// "list" is the response key the adapter reads rows from; showNext requests the first
		// page.
		adapter.fromWhat("list");
		adapter.showNext();
		listV.setAdapter(adapter);
	}
	
	public void toDetail(AdapterView<?> parent, View view, int position, long id) {

		// Header rows take the first positions and are ignored; with one header, position 1 maps
		// to item 0.
		if (position - listV.getHeaderViewsCount() >= 0) {
			JSONObject jo = adapter.getTItem(position- listV.getHeaderViewsCount());
			Intent it = new Intent(getActivity(), ShowDetailActivity.class);
			it.putExtra("id", JSONUtil.getString(jo, "id"));
			getActivity().startActivity(it);
		}
	}
}
