/*
 * Shows the user's system messages from a server list and clears the stored unread count whenever
 * the screen opens. onCreate builds a NetJSONAdapter that fills the content and time fields from
 * each item of the response's "list" array, and its bindView override sets each row's dot from the
 * item status. The list is then refreshed, attached to the view and handed to JumpUtil, and
 * msgcount is reset.
 */
package net.duohuo.magapp.activity.user;

import android.os.Bundle;
import android.view.View;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONObject;

public class UserSysMsgListAcitivity extends MagBaseActivity {

    NetJSONAdapter adapter;

    @InjectView(id = R.id.listview)
    MagListView listV;

    @Inject
    UserPerference perference;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.g_list_view);
        setTitle("系统消息");
        listV.setEmptyView(findViewById(R.id.listview_empty));
        ViewUtil.bindView(findViewById(R.id.list_empty_text), "暂无系统消息");
        adapter = new NetJSONAdapter("http://app.sample-portal.example/s_msg_remindlist", this, R.layout.user_sysmsg_item) {

            public void bindView(View itemV, int position, JSONObject item) {
                super.bindView(itemV, position, item);
                // Status 2 hides the dot with INVISIBLE, which keeps its space in the row. Any
                // other value, such as 0 or 1, shows the dot.
                int status = JSONUtil.getInt(item, "status");
                System.out.println(position + " " + status);
                BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder.getHolder(itemV);
                holder.getView(R.id.dot).setVisibility(status == 2 ? View.INVISIBLE : View.VISIBLE);
            };
        };
        adapter.addField("content", R.id.content);
        adapter.addField("pubdate", R.id.time, "neartime");
        // Rows are read from the "list" key of the server response.
        adapter.fromWhat("list");
        adapter.refresh();
        listV.setAdapter(adapter);
        JumpUtil.jumpAdapter(getActivity(), listV, adapter);
        // The count is zeroed and committed as soon as the screen opens, before the list has
        // finished loading.
        perference.msgcount = 0;
        perference.commit();
    }
}
