/*
 * Lets the user walk a tree of forum categories shown in a grid, and returns the fid and title of
 * the leaf they pick. With no "type" extra, the top level is loaded from the server's "data"
 * array. With one, that node's "_child" array is shown directly, under the node's name as the
 * title. Picking a node that has children starts another instance of this activity for that node.
 * When that nested instance returns RESULT_OK, this level passes fid and title up and finishes, so
 * the pick travels back through every open level.
 */
package net.duohuo.magapp.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussCatPickActivity extends MagBaseActivity {
	/**
	 * Request code for nested levels; onActivityResult passes a result on only when it carries
	 * this code.
	 */
	public static final int code_pick=10087;
	@InjectView(id=R.id.gridview,itemClick="onItemPick")
	GridView gridV;
	NetJSONAdapter adapter;
	@InjectExtra(name="type")
	JSONObject catParent;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_grid_ac);
		setTitle("选择板块");
		adapter=new NetJSONAdapter("http://app.portal.example/s_bbs_foruminfo", getActivity(), R.layout.discuss_cat_item);
		adapter.addField("name", R.id.name);
		adapter.fromWhat("data");
		// A passed node means this is a nested level, so its children are shown without any
		// network request.
		if(catParent!=null){
			try {
				setTitle(JSONUtil.getString(catParent, "name"));
				JSONArray array = catParent.getJSONArray("_child");
				adapter.addAll(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			adapter.refresh();
		}
		gridV.setAdapter(adapter);
	};
	
	public void onItemPick(AdapterView<?> parent, View view, int position, long id){
		// A GridView has no header rows, so the grid position is the adapter index as it is.
		JSONObject jo = adapter.getTItem(position);
		JSONArray type = JSONUtil.getJSONArray(jo, "_child");
		// A missing or empty "_child" array marks a leaf, which ends the walk.
		if(type == null || type.length()==0){
			// leaf forum: hand the pick back to the caller
			Intent it = getIntent();
			try {
				 // If "fid" or "name" is missing, the exception skips setResult and finish, so
				 // this level stays open.
				 it.putExtra("fid",jo.getString("fid"));
				 it.putExtra("title",jo.getString("name"));
				 setResult(RESULT_OK,it);
				 finish();
			}  catch (Exception e) {
			  }
		}else{
			catParent=jo;
			Intent it=new Intent(getActivity(), DiscussCatPickActivity.class);
			// The child node is sent as its JSON text under "type", which the nested instance
			// reads into catParent.
			it.putExtra("type", jo.toString());
			startActivityForResult(it, code_pick);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled nested pick leaves this level open, so the user can choose again.
		if(resultCode==RESULT_OK&&requestCode==code_pick){
			 Intent it = getIntent();
			 it.putExtra("fid",data.getStringExtra("fid"));
			 it.putExtra("title",data.getStringExtra("title"));
			 setResult(RESULT_OK,it);
			 finish();
		}
	};
	 
	 
}
