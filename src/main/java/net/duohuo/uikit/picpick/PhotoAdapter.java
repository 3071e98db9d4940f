/*
 * Backs a three-column photo grid in which tapping a cell's check label toggles that photo's
 * selection. The checked list keeps selected photos in the order they were picked, capped at nine.
 * In single mode a new pick replaces the old one. Each selected cell shows a mark and its 1-based
 * pick number.
 */
package net.duohuo.uikit.picpick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.util.IUtil;

import org.json.JSONArray;

public class PhotoAdapter extends BeanAdapter<PhotoInfo> {


    /**
     * Both getSelected and the numbers shown in the cells read their order from this list.
     */
    List<PhotoInfo> checked = new ArrayList<>();
    /**
     * The height of every cell: a third of the screen width less 2dp, computed after the
     * superclass constructor runs.
     */
    int picwidth =  (IUtil.getDisplayWidth()
            - DhUtil.dip2px(mContext, 2))/3;

    boolean single = false;

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    public PhotoAdapter(Context context) {
        super(context,R.layout.pick_pick_item_photo_pick);

        setOnInViewClickListener(R.id.check, new InViewClickListener() {
            @Override
            public void OnClickListener(View parentV, View v, Integer position, Object values) {
                changeChecked(position);
            }
        });
    }

    public void setSingleChecked (){
        single = true;
    }

    /**
     * JSON array of the selected photos' names in selection order, e.g. ["\/a.jpg","\/b.jpg"]; "[]"
     * when nothing is selected.
     */
    public String getSelected(){
        JSONArray array = new JSONArray();
        for(PhotoInfo photoInfo:checked){
            array.put(photoInfo.getName());
        }
        return array.toString();
    }

    public void changeChecked(int position){
        PhotoInfo info = getTItem(position);
        // The cap blocks only new picks, and unchecking still works; for example, with nine
        // selected, tapping an unselected photo shows a toast and changes nothing.
        if(checked.size()>8&&!info.checked){
            IocContainer.getShare().get(IDialog.class).showToastShort(mContext, "一次最多选中9张图片");
            return;
        }
        info.checked = !info.checked;
        // The earlier pick is unflagged and dropped first. If the tapped photo was itself that
        // pick, it ends up unchecked, so a second tap deselects it.
        if(single&&checked.size()>0){
            checked.get(0).checked = false;
            checked.clear();
        }
        if(info.checked){
            checked.add(info);
        }else{
            checked.remove(info);
        }
        // Redraws every cell, because removing one pick renumbers all later picks.
        notifyDataSetChanged();

    }



    /**
     * Returns the adapter's own list, so callers see later changes, and any edits they make affect
     * the adapter.
     */
    public List<PhotoInfo> getChecked(){
        return checked;
    }


    @Override
    public void bindView(View itemV, int position, PhotoInfo photoInfo) {

        ViewGroup.LayoutParams params = itemV.getLayoutParams();
        params.height = picwidth;
        itemV.setLayoutParams(params);
        ImageView image = (ImageView) itemV.findViewById(R.id.pic);
        image.setImageBitmap(null);
        photoInfo.getBitmap(image);
        itemV.findViewById(R.id.mark).setVisibility(photoInfo.checked?View.VISIBLE:View.GONE);

        TextView checkedtext = (TextView) itemV.findViewById(R.id.check);

        if(photoInfo.checked){
            // For example, the third photo picked sits at index 2 in checked and shows "3".
            int index = checked.indexOf(photoInfo)+1;
            checkedtext.setText(index+"");
        }
        checkedtext.setVisibility(photoInfo.checked?View.VISIBLE:View.GONE);
        checkedtext.setTag(position);
        checkedtext.setOnClickListener(onClick);
    }
}
