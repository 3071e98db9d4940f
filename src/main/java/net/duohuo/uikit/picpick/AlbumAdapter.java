/*
 * Binds each album to a grid cell that shows its name, its photo count in parentheses and a
 * thumbnail, with every cell's height set to half the screen width less 2dp.
 */
package net.duohuo.uikit.picpick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.UIKit;
import net.duohuo.uikit.util.IUtil;

public class AlbumAdapter extends BeanAdapter<AlbumnInfo> {


    /**
     * Computed once per adapter, after the superclass constructor has run; for example, a 1080px
     * screen at density 3 gives (1080 - 6) / 2 = 537px.
     */
    int picwidth =  (IUtil.getDisplayWidth() - DhUtil.dip2px(mContext, 2))/2;

    public AlbumAdapter(Context context) {
        super(context,UIKit.getLayout("picpick_item_album"));
    }


    @Override
    public void bindView(View itemV, int position, AlbumnInfo info) {
        ViewUtil.bindView(itemV.findViewById(R.id.name),info.getName());
        ViewUtil.bindView(itemV.findViewById(R.id.count),"("+info.getPics().size()+")");

        ViewGroup.LayoutParams params = itemV.getLayoutParams();
        params.height = picwidth;
        itemV.setLayoutParams(params);

        ImageView image = (ImageView) itemV.findViewById(R.id.pic);
        // Cleared first so that a recycled cell does not keep the previous album's picture while
        // info.getBitmap works on it.
        image.setImageBitmap(null);
        info.getBitmap(image);

    }
}
