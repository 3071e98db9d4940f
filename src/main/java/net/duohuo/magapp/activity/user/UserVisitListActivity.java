/*
 * Lists the visitors to the user's profile from a server list, and opens a visitor's home screen
 * when a row is tapped. onCreate builds a NetJSONAdapter that fills the head, name and description
 * fields from each item of the "list" array. Its bindView override hides the talk button and sets
 * the sex icon. toDetail maps the clicked list position back to an adapter item.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.MagIUtil;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONObject;

public class UserVisitListActivity extends MagBaseActivity {


    /**
     * itemClick routes row taps to toDetail, which takes the standard AdapterView item-click
     * arguments.
     */
    @InjectView(id = R.id.listview, itemClick = "toDetail")
    MagListView listView;


    NetJSONAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.g_list_view);
        setTitle("访客历史");
        listView.setEmptyView(findViewById(R.id.listview_empty));
        ViewUtil.bindView(findViewById(R.id.list_empty_text), "暂无访客");
        adapter = new NetJSONAdapter("http://app.sample-portal.example/s_user_visitlist", this, R.layout.user_friend_item) {
            public void bindView(View itemV, int position, JSONObject item) {
                super.bindView(itemV, position, item);
                BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder.getHolder(itemV);
                // The row layout includes a talk button, which this list always hides.
                holder.getView(R.id.talk).setVisibility(View.GONE);
                ImageView sexV = (ImageView) holder.getView(R.id.sex);
                // MagIUtil sets the sex icon from the row's JSON item.
                MagIUtil.setSexView(sexV, item);
            };
        };
        adapter.addField("faceurl", R.id.head, VF.op_write);
        adapter.addField("username", R.id.name);
        adapter.addField("signature", R.id.des);
        adapter.fromWhat("list");
        adapter.showProgressOnFrist(false);
        adapter.refresh();
        listView.setAdapter(adapter);
    }


    public void toDetail(AdapterView<?> parent, View view, int position, long id) {
        // Header rows shift the positions, so the header count is subtracted. With one header,
        // tapping position 3 opens item 2, while tapping the header itself gives -1 and does
        // nothing.
        if (position - listView.getHeaderViewsCount() >= 0) {
            JSONObject jo = adapter.getTItem(position - listView.getHeaderViewsCount());
            Intent it = new Intent(getActivity(), UserHomeActivity.class);
            // Only the userid string is passed on to UserHomeActivity.
            it.putExtra("userid", JSONUtil.getString(jo, "userid"));
            getActivity().startActivity(it);
        };
    }

}
