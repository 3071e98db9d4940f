/*
 * Row of centred dot images that marks the current page of a ViewPager or Gallery. bindCount
 * rebuilds one 6dp dot per page with 3dp side margins. setCurrent gives the current index the "on"
 * drawable and every other dot the "off" one. Each bind method installs its own listener on the
 * pager or gallery and forwards events to the optional listener. That listener is read when each
 * event arrives, but it must already be set to receive the initial page-0 call from bindCount.
 */
package net.duohuo.uikit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.aidangjia.R;

/**
 * 页面指示器
 */
public class PageDotView extends LinearLayout {

    int checkon = R.drawable.dot_page_light_f;
    int checkun = R.drawable.dot_page_light_n;
    List<ImageView> dots;
    ViewPager.OnPageChangeListener listener;

    public PageDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        dots = new ArrayList<ImageView>();
    }

    public PageDotView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        dots = new ArrayList<ImageView>();
    }

    public void bindGallery(Gallery gallery, int count) {
        bindCount(count);
        // Starts on the middle item; for example, 5 pages select index 2. bindCount has already
        // told the forwarded listener page 0, and this later index is not forwarded.
        setCurrent(count / 2);
        // Replaces any item-selected listener the gallery already had.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int location, long arg3) {
                setCurrent(location);
                if (listener != null) {
                    listener.onPageSelected(location);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
    }

    public void bindCount(int count) {
        dots.clear();
        removeAllViews();
        for (int i = 0; i < count; i++) {

            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams layout = new LayoutParams(
                    DhUtil.dip2px(getContext(), 6),
                    DhUtil.dip2px(getContext(), 6));
            // CENTER draws the dot drawable unscaled in the middle of its 6dp box.
            dot.setScaleType(ImageView.ScaleType.CENTER);
            layout.leftMargin = DhUtil.dip2px(getContext(), 3);
            layout.rightMargin = DhUtil.dip2px(getContext(), 3);
            dots.add(dot);
            addView(dot, layout);
        }
        // Tells the forwarded listener that page 0 is selected, just before the dots show it.
        if (this.listener != null) {
            listener.onPageSelected(0);
        }
        setCurrent(0);
    }

    public void bindPgeView(ViewPager pager, int count) {
        bindCount(count);
        // Repeats the selection of the first dot that bindCount already made.
        setCurrent(0);
        // Replaces any page-change listener already set on the pager. The pager's events reach the
        // caller only through the listener forwarded here.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int location) {

                setCurrent(location);
                if (listener != null) {
                    listener.onPageSelected(location);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Only stores the drawables. The dots keep their images until the next setCurrent call.
     */
    public void setCheckBg(int on, int un) {
        this.checkon = on;
        this.checkun = un;
    }

    public void setCurrent(int current) {
        // An index at or beyond the dot count leaves every dot unchanged, for example 7 with 5
        // dots. A negative index passes this check and turns all dots off.
        if (dots.size() > current) {
            for (int i = 0; i < dots.size(); i++) {
                ImageView dot = dots.get(i);
                if (i == current) {
                    dot.setImageResource(checkon);
                } else {
                    dot.setImageResource(checkun);
                }

            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }
}
