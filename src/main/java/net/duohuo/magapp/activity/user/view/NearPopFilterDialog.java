/*
 * Full-screen popup of filter choices that reports the picks through a callback. The constructor
 * inflates the layout and wires three option groups, sex, type and active time, through
 * addClickEvent. Clicking an option highlights it within its group and records the group tag
 * mapped to the option tag. Pressing yes hands the map to the callback and dismisses, while cancel
 * or a tap outside the box only dismisses. The window and map are built once, so earlier picks
 * remain on later shows.
 */
package net.duohuo.magapp.activity.user.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.magapp.aidangjia.R;

public class NearPopFilterDialog {

    Activity activity;

    PopupWindow window;

    View v;

    /**
     * Keys are group tags and values are option tags. A group with no pick has no key, and a
     * second pick in the same group replaces the first.
     */
    Map<String, Object> map = new HashMap<String, Object>();

    OnFilterCallBack onFilterCallBack;

    int id = 0x01008611;

    public NearPopFilterDialog(Activity context, OnFilterCallBack callBack) {

        this.activity = context;
        this.onFilterCallBack = callBack;
        v = LayoutInflater.from(context).inflate(R.layout.user_near_pop, null);
        // MATCH_PARENT on both sides lets the root view cover the screen, so its click listener
        // catches taps outside the content box.
        window = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // swallow clicks on the content box so they don't dismiss the popup
        v.findViewById(R.id.box).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The callback may be null, and the popup is dismissed in either case.
        v.findViewById(R.id.yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFilterCallBack != null) {
                    onFilterCallBack.onFilter(map);
                }
                window.dismiss();
            }
        });
        addClickEvent(R.id.sexbox);
        addClickEvent(R.id.typebox);
        addClickEvent(R.id.activetimebox);
    }

    public void addClickEvent(int id) {
        ViewGroup vg = (ViewGroup) v.findViewById(id);
        // Only even-index children get the listener. For example, a group with five children wires
        // children 0, 2 and 4.
        for (int i = 0; i < vg.getChildCount(); i += 2) {
            View view = vg.getChildAt(i);
            view.setOnClickListener(onpick);
        }
    }

    OnClickListener onpick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewGroup vg = (ViewGroup) view.getParent();
            // The same even step is used here, and each even child is cast to TextView. The picked
            // one gets the #EEEEEE background and the others become transparent.
            for (int i = 0; i < vg.getChildCount(); i += 2) {
                TextView view2 = (TextView) vg.getChildAt(i);
                view2.setBackgroundColor(vg.indexOfChild(view)==i?Color.parseColor("#EEEEEE"):Color.TRANSPARENT);
            }
            // Both the group's tag and the option's tag are cast to String, so they must be set as
            // strings in the layout.
            map.put((String) vg.getTag(), (String) view.getTag());
        }
    };

    public void show() {
        // The popup is centred over the activity's decor view. Calling show again reuses the same
        // window and map.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public interface OnFilterCallBack {
        public void onFilter(Map<String, Object> map);
    }

}
