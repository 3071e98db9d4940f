/*
 * Lists picture posts from the user content endpoint, each with description, pictures, author and
 * time, and opens a post's detail screen on tap. The data builder turns each description into a
 * styled span before binding, and bindView depends on this because it casts des to
 * SpannableString.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.magapp.view.MagListView;
import net.duohuo.uikit.util.IUtil;
import net.duohuo.uikit.view.PicShowBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShowListActivity extends MagBaseActivity {

	@InjectView(id=R.id.listview,itemClick="toDetail")
	MagListView listV;
	NetJSONAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_list_view);
		setTitle("我的微拍客");
		listV.setEmptyView(findViewById(R.id.listview_empty));
		ViewUtil.bindView(findViewById(R.id.list_empty_text), "暂无微分享");
		adapter = new NetJSONAdapter("http://app.sample.example/s_wshare_contentuserlist", getActivity(), R.layout.showself_list_item_user) {
			// The picture area is the screen width less 80 dp. It is computed once per adapter and
			// passed to every row's picture box.
			int width = IUtil.getDisplayWidth()
					- DhUtil.dip2px(MyShowListActivity.this.getActivity(), 80);

			@Override
			public void bindView(View itemV, int position, JSONObject item) {
				super.bindView(itemV, position, item);
				BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder.getHolder(itemV);
				PicShowBox picbox = (PicShowBox) holder.getView(R.id.picshowbox);
				picbox.initPicWidth(width);
				picbox.setShowDetail(false);
				TextView contentV = (TextView) holder.getView(R.id.des);
				// If "des" is missing, the exception also skips setPics.
				try {
					contentV.setText((SpannableString) item.get("des"));
					picbox.setPics(item.getJSONArray("slidepicurl"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		adapter.setDataBulider(new NetJSONAdapter.DataBulider(){
		
			@Override
			public JSONArray onDate(Response response) {
				// Replaces each des string in place with its styled span, so items reach bindView
				// already converted.
				JSONArray array = response.jSONArrayFrom("list");
				for(int i=0;i<array.length();i++){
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
		adapter.addField("faceurl", R.id.head);
		adapter.addField("username", R.id.name);
		adapter.addField("pubdate", R.id.time,VF.neartime);
		adapter.fromWhat("list");
		adapter.showNext();
		listV.setAdapter(adapter);
	}
	public void toDetail(AdapterView<?> parent, View view, int position, long id) {
		// List positions include header rows, so subtracting their count gives the adapter index.
		// A negative result means a header was tapped, and nothing opens.
		if(position - listV.getHeaderViewsCount()>=0){
			JSONObject jo = adapter.getTItem(position - listV.getHeaderViewsCount());
			Intent it = new Intent(getActivity(),ShowDetailActivity.class);
			it.putExtra("id", JSONUtil.getString(jo, "id"));
			getActivity().startActivity(it);
		}
	}
}
