/*
 * Shows a full-screen popup that pages through local image files, given as one comma-separated
 * path string, starting at a chosen index. Each page has a keep switch. picstatus holds one entry
 * per path, 0 when the switch is on and 1 when it is off, and each page change copies the stored
 * entry back to the switch. Pages decode their file on a background worker, and a tap on any photo
 * closes the popup, after which callers read the choices through getStatus.
 */
package net.duohuo.uikit.picpick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.io.File;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.thread.Task;
import net.duohuo.dhroid.thread.ThreadWorker;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.PhotoUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.util.IUtil;
import net.duohuo.uikit.view.DhCheckBox;
import net.duohuo.uikit.view.PageDotView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class LocalPhotoPageWindow extends PopupWindow {


    Context mContext;

    /**
     * Every page's PhotoView shares this listener, so a tap anywhere on any photo dismisses the
     * whole popup.
     */
    PhotoViewAttacher.OnPhotoTapListener click = new PhotoViewAttacher.OnPhotoTapListener() {
        @SuppressLint("NewApi")
        @Override
        public void onPhotoTap(View view, float x, float y) {
            dismiss();
        }
    };

    ViewPager mViewPager;
    PageDotView dotV;
    String[] pics;
    /**
     * Matches pics by index; every entry starts at 0, which agrees with the switch being turned on
     * at creation.
     */
    int[] picstatus;
    LayoutInflater inflater;

    DhCheckBox switchView;

    public LocalPhotoPageWindow(Context context,String paths, int currentindex) {
        super(LayoutInflater.from(context).inflate(R.layout.uikit_g_photo_view,null), IUtil.getDisplayWidth() , IUtil.getDisplayHeight());
        mContext = context;
        InjectUtil.inject(this);
        setFocusable(true);
        // Together with setFocusable, a non-null background lets the popup close on a back press
        // or an outside touch on older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        if(TextUtils.isEmpty(paths)){
            dismiss();
            return;
        }
        setAnimationStyle(R.style.AnimFade);
        getContentView().findViewById(R.id.save).setVisibility(View.GONE);
        // Paths are not trimmed, so "a.jpg, b.jpg" yields a second path that begins with a space.
        pics = paths.split(",");
        picstatus = new int[pics.length];
        inflater = LayoutInflater.from(context);

        switchView = (DhCheckBox) getContentView().findViewById(R.id.ischecked);
        switchView.setVisibility(View.VISIBLE);
        switchView.setCheckBg(R.drawable.uikit_picpick_switch_check_on,R.drawable.uilit_picpick_switch_check_un);
        switchView.setChecked(true);
        mViewPager = (ViewPager) getContentView().findViewById(R.id.pagerview);
        dotV = (PageDotView) getContentView().findViewById(R.id.dots);
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setPageMargin(DhUtil.dip2px(context, 10));
        dotV.bindCount(pics.length);
        dotV.setCurrent(0);
        switchView.setOnCheckChangeListener(new DhCheckBox.OnCheckChangeListener() {
            @Override
            public void onChange(View v, boolean checked) {
                // Writes only the entry for the page now shown; for example, unticking on page 2
                // sets picstatus[2] to 1 and leaves the rest as they are.
                picstatus[mViewPager.getCurrentItem()] = checked?0:1;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                dotV.setCurrent(position);
                int status = picstatus[position];
                // Restores the switch from the stored choice, so the switch follows the page
                // rather than the last toggle.
                switchView.setChecked(status==0?true:false);
            }
        });

        // Runs after the listeners are attached, so a non-zero start index updates the dots and
        // the switch. For index 0 no page change fires, and the initial dot position and switch
        // state already agree with that page.
        mViewPager.setCurrentItem(currentindex);
    }



    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public View instantiateItem(ViewGroup view, int position) {

            String url = pics[position];
            View imageLayout = inflater.inflate(R.layout.uilit_item_pager_image, view, false);
            PhotoView photo = (PhotoView) imageLayout.findViewById(R.id.image);
            photo.setOnPhotoTapListener(click);
            photo.setOnPhotoTapListener(click);
            photo.setMaxScale(5);
            final ImageView imageView = photo;
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The tag records the path this view was built for; doInUI applies the bitmap only
            // while the tag still matches.
            imageView.setTag(url);
            spinner.setVisibility(View.VISIBLE);

            ThreadWorker.execuse(false,new Task(IocContainer.getShare().getApplicationContext()){
                Bitmap bt;
                @Override
                public void doInBackground() {
                    super.doInBackground();
                    File file = new File(url);

                    try {
                        // Passes 1000 and 1000 as the size arguments; if decoding throws, bt stays
                        // null and the page shows no image.
                        bt = PhotoUtil.getLocalImage(file,1000,1000);

                    } catch (Exception e) {
                    }

                }

                @Override
                public void doInUI(Object o, Integer what) {
                    // The spinner is hidden whether or not a bitmap was produced.
                    spinner.setVisibility(View.GONE);
                    if(url.equals(imageView.getTag())){
                        imageView.setImageBitmap(bt);
                    }

                }
            });
            ((ViewPager) view).addView(imageLayout, 0);
            imageLayout.setId(position);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check pairs each page
            // with its view.
            return view == object;
        }
    }

    /**
     * Returns the live array rather than a copy, so later toggles show through. It is null when
     * the popup was built with an empty path string.
     */
    public int[] getStatus(){
        return picstatus;
    }
}
