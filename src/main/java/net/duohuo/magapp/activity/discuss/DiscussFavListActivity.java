/*
 * Lets the user manage forum subscriptions. The followlist entries are shown with a toggle image
 * on each row. Tapping the toggle flips the item's "isfollow" between 1 and 2 in memory, redraws
 * the list, and posts the forum id to the follow endpoint. Tapping a row opens DiscussListActivity
 * for that forum. Every finish fires "discuss_cat_change" on the event bus, and
 * DiscussIndexFragment listens for it to reload its list.
 */
package net.duohuo.magapp.activity.discuss;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.eventbus.EventBus;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.adapter.MySwingLeftAdapter;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussFavListActivity extends MagBaseActivity{

	@InjectView(id=R.id.listview,itemClick="toList") MagListView listV;
	NetJSONAdapter adapter;
	@Inject EventBus bus;
	
	 
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_list_view);
		setTitle("订阅管理");
		adapter =new NetJSONAdapter("http://app.portal.example/s_bbs_followlist", getActivity(), R.layout.discuss_fav_item){
			// A missing "isfollow" defaults to 1. The value 1 shows btn_subcribe_f, and any other
			// value shows btn_subcribe_n.
			public void bindView(View view,int position,final JSONObject item){
				super.bindView(view, position, item);
				ImageView checkV =(ImageView) BeanAdapter.ViewHolder.getHolder(view).getView(R.id.checkbox);
				Integer isfollow = JSONUtil.getInt(item, "isfollow",1);
				checkV.setImageResource(isfollow==1?R.drawable.btn_subcribe_f:   R.drawable.btn_subcribe_n);
			}
		};
		adapter.setOnInViewClickListener(R.id.dingyue, new BeanAdapter.InViewClickListener() {
			public void OnClickListener(View parentV, View v, Integer position,
					Object values){
				JSONObject item=(JSONObject) values;
				Integer isfollow;
				try {
					isfollow = JSONUtil.getInt(item, "isfollow",1);
					// Flip in place: 1 becomes 2, and any other value becomes 1. bindView then
					// draws the new state after notifyDataSetChanged.
					if(isfollow==1){
						item.put("isfollow", 2);
					}else{
						item.put("isfollow", 1);
					}
					// Only the forum id is sent, the same in both directions. A missing "id"
					// throws before the request, but the flipped state is still redrawn.
					follow(item.getLong("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 adapter.notifyDataSetChanged();
			};
		});
		adapter.addField("icon",R.id.head,VF.op_write);
		adapter.addField("name",R.id.title);
		adapter.addField("des",R.id.content);
		
		adapter.addField("threads",R.id.threads);
		adapter.addField("posts",R.id.posts);
		adapter.fromWhat("data");
		adapter.singleList();
		adapter.refresh();
		// The list is wrapped in the animation adapter, which is given the list view before the
		// list uses it.
		MySwingLeftAdapter swingLeftInAnimationAdapter=new MySwingLeftAdapter(adapter);
		swingLeftInAnimationAdapter.setListView(listV);
		listV.setAdapter(swingLeftInAnimationAdapter);
	};
	
	@SuppressLint("NewApi")
	@Override
	public void finish() {
		// Fired on every finish, whether or not a subscription changed, so the index list always
		// reloads afterwards.
		super.finish();
		bus.fireEvent("discuss_cat_change");
	}

	public void follow(Long fid){
		DhNet net=new DhNet("http://app.portal.example/s_bbs_follow");
		net.addParam("fid", fid);
		// The response is not inspected, so the row keeps its toggled state whatever the server
		// answers.
		net.doPost(new NetTask(getActivity()) {
			@Override
			public void doInUI(Response arg0, Integer arg1) {
			}
		});
	}
	
	public void toList(AdapterView<?> parent, View view, int position, long id){
		// Subtracts header rows so the list position maps to the adapter index.
		JSONObject jo=adapter.getTItem(position-listV.getHeaderViewsCount());
		Intent it=new Intent(getActivity(), DiscussListActivity.class);
		it.putExtra("fid", JSONUtil.getString(jo, "id"));
		it.putExtra("title", JSONUtil.getString(jo, "name"));
		startActivity(it);
	}

 
 
 
 
}
