/*
 * Lists nearby users with face, name, signature, distance and a sex icon, and opens a user's home
 * screen on tap. Query parameters live on the adapter: a fixed activetime, coordinates added when
 * the location callback fires, and any values from the filter dialog. The location and filter
 * paths each refresh the list, so the next request carries every parameter set so far.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.user.view.NearPopFilterDialog;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.MagIUtil;
import net.duohuo.magapp.view.MagListView;
import net.duohuo.uikit.util.LocationCmp;

import org.json.JSONObject;

public class NearUserActivity extends MagBaseActivity {
	@InjectView(id=R.id.listview,itemClick="toDetail")
	MagListView listV;
	NetJSONAdapter adapter;
	@Inject
	LocationCmp locationCmp;
	NearPopFilterDialog filterPop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_list_view);
		setTitle("附近的人");
		listV.setEmptyView(findViewById(R.id.listview_empty));
		ViewUtil.bindView(findViewById(R.id.list_empty_text), "附近好像没什么人");
		adapter = new NetJSONAdapter("http://app.sample.example/s_user_nearlist", getActivity(), R.layout.user_near_item) {
			
			@Override
			public void bindView(View itemV, int position, JSONObject item) {
				super.bindView(itemV, position, item);
				BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder.getHolder(itemV);
				ImageView sexV = (ImageView) holder.getView(R.id.sex);
				// The sex icon needs the whole item, so it is set here, after super has done the
				// plain field bindings.
				MagIUtil.setSexView(sexV, item);
				
			}
		};
		adapter.addField("faceurl", R.id.head);
		adapter.addField("name", R.id.name);
		adapter.addField("signature", R.id.des);
		adapter.addField("distance", R.id.juli);
		adapter.addparam("activetime", "4320");
		adapter.fromWhat("list");
		listV.setAdapter(adapter);
		
		setNaviAction("筛选", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog and its callback are built on the first tap and reused on later taps.
				if(filterPop==null){
					filterPop = new NearPopFilterDialog(getActivity(), new NearPopFilterDialog.OnFilterCallBack() {
						
						@Override
						public void onFilter(Map<String, Object> map) {
							// Every entry is copied into the adapter params. Values are cast to
							// String, so the map may hold only strings, including the text null.
							Set<String> set = map.keySet();
							Iterator<String> iterator = set.iterator();
							while(iterator.hasNext()){
								String key = iterator.next();
								String value = (String) map.get(key);
								// the string "null" clears the filter
								if("null".equals(value)){
									value = null;
								}
								adapter.addparam(key, value);
							}
							adapter.refresh();
						}
					});
				}
				filterPop.show();
			}
		});
		
		locationCmp.getLocation(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {}
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Adds the received coordinates as params and reloads the list with them.
				adapter.addparam("lng", location.getLongitude());
				adapter.addparam("lat", location.getLatitude());
				adapter.refresh();
			}
		});
	}
	
	public void toDetail(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting the header count turns a list position into an adapter index; header and
		// footer rows open nothing.
		if (position < listV.getHeaderViewsCount() || position - listV.getHeaderViewsCount() >= adapter.getCount()) {
			return;
		}
		JSONObject jo = adapter.getTItem(position - listV.getHeaderViewsCount());
		Intent it = new Intent(getActivity(),UserHomeActivity.class);
		// The home screen is chosen by the tapped item's userid.
		it.putExtra("userid", JSONUtil.getString(jo, "userid"));
		getActivity().startActivity(it);
	}
}
