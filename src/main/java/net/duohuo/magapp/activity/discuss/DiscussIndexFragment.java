/*
 * Forum tab: lists the user's followed forums from the followlist endpoint, with each row's today
 * count, threads and posts. A "订阅管理" header row opens DiscussFavListActivity after login. Tapping
 * a forum row opens DiscussListActivity. A bus listener for "discuss_cat_change", fired when the
 * subscription screen finishes, reloads the list. It is registered in onActivityCreated and
 * removed in onDestroy under the same key. The "发帖" action opens DiscussPostActivity after login,
 * with no forum preset.
 */
package net.duohuo.magapp.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.eventbus.Event;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.eventbus.OnEventListener;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.adapter.MySwingLeftAdapter;
import net.duohuo.magapp.activity.base.MagBaseFragment;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONObject;

public class DiscussIndexFragment extends MagBaseFragment {

	@InjectView(id=R.id.listview,itemClick="toList") MagListView listV;
	NetJSONAdapter adapter;
	@Inject EventBus bus;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.g_list_view, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getResources().getString(R.string.tab_discuss_title));
		// This screen shows no back button.
		findViewById(R.id.navi_back).setVisibility(View.GONE);
		adapter =new NetJSONAdapter("http://app.portal.example/s_bbs_followlist", getActivity(), R.layout.discuss_index_item);
		adapter.addField("icon",R.id.head,VF.op_write);
		adapter.addField("name",R.id.title);
		adapter.addField("des",R.id.content);
		// Prefixes the raw count, e.g. a todayposts value of 5 shows as "今日更新:5".
		adapter.addField(new FieldMap("todayposts", R.id.todayposts) {
			public Object fix(View itemV, Integer position, Object value, Object item) {
				return "今日更新:"+value;
			};
		});
		adapter.addField("threads",R.id.threads);
		adapter.addField("posts",R.id.posts);
		adapter.fromWhat("data");
		adapter.singleList();
		adapter.showProgressOnFrist(false);
		adapter.refresh();
		// The subscriptions entry heads the list; toList subtracts header rows.
		TextView favV = new TextView(getActivity());
		favV.setText("订阅管理");
		favV.setPadding(DhUtil.dip2px(getActivity(), 12), DhUtil.dip2px(getActivity(), 12), 0, DhUtil.dip2px(getActivity(), 12));
		favV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toFav(v);
			}
		});
		// The header is added before setAdapter, so it becomes list position 0.
		listV.addHeaderView(favV);
		MySwingLeftAdapter swingLeftInAnimationAdapter=new MySwingLeftAdapter(adapter);
		swingLeftInAnimationAdapter.setListView(listV);
		listV.setAdapter(swingLeftInAnimationAdapter);
		
		// The class name is the listener key. onDestroy must pass the same key, or the listener
		// stays registered.
		bus.registerListener("discuss_cat_change", DiscussIndexFragment.class.getName(), new OnEventListener() {
			@Override
			public Boolean doInUI(Event event) {
				// Reloads the followed list, e.g. after a forum was unsubscribed on the
				// subscription screen.
				adapter.refresh();
				return super.doInUI(event);
			}
		});
		 setNaviAction("发帖",new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				UserPerference.checkLogin(getActivity(), new LoginActivity.LoginCallBack() {
					@Override
					public void onLoginSuccess() {
						Intent it=new Intent(getActivity(),DiscussPostActivity.class);
						startActivity(it);
					}

					@Override
					public void onLoginFail() {
					 }
				});
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same event name and key as the registration, so this fragment's listener is removed.
		bus.unregisterListener("discuss_cat_change", DiscussIndexFragment.class.getName());

	}

	public void toList(AdapterView<?> parent, View view, int position, long id){
		// The header row takes position 0, so a tap at list position 1 maps to adapter item 0.
		JSONObject jo=adapter.getTItem(position-listV.getHeaderViewsCount());
		Intent it=new Intent(getActivity(), DiscussListActivity.class);
		// The entry's "id" is passed on as "fid" to the thread list.
		it.putExtra("fid", JSONUtil.getString(jo, "id"));
		it.putExtra("title", JSONUtil.getString(jo, "name"));
		startActivity(it);
	}
	
	public void toFav(View v){
		// The subscription screen opens only after a successful login; a failed login does
		// nothing.
		UserPerference.checkLogin(getActivity(), new LoginActivity.LoginCallBack() {
			@Override
			public void onLoginSuccess() {
				Intent it=new Intent(getActivity(), DiscussFavListActivity.class); 
				startActivity(it);
			}
			
			@Override
			public void onLoginFail() {
				
			}
		});
	}

 
 
 
 
}
