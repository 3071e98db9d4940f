/*
 * Turns raw values bound to views into display text, selected by a type key, and supplies the
 * image display options for image keys. Timestamps arrive in seconds and are rendered as relative
 * or formatted times; money and click counts get a prefix, a suffix, or thousands shortened to
 * "k". Five DisplayImageOptions sets are built once in the static initializer and shared
 * statically. Because that initializer reads the application context through Ioc, the class must
 * not be loaded before Ioc is initialized. Two static helpers crop a bitmap to a requested aspect
 * ratio without scaling it.
 */
package net.duohuo.magapp;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.etsy.android.grid.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.PhotoUtil;

public class VF implements ValueFix {

    public static String neartime = "neartime";

    public static String text_money = "text_money";

    public static String text_click = "text_click";

    public static String text_click_k = "text_click_k";

    public static String time_yymm = "time_yymm";

    /**
     * The key string is "time_yymm_hh", not the field name, so callers must pass this constant or
     * that exact string.
     */
    public static String time_yymmddhh = "time_yymm_hh";

    public static String op_headround = "op_headround";

    public static String op_write = "op_write";

    public static String op_round_write = "op_round_write";

    public static DisplayImageOptions optionsDefault;

    public static DisplayImageOptions optionsHeadRound;

    public static DisplayImageOptions optionsBigpic;

    public static DisplayImageOptions optionwrite;

    public static DisplayImageOptions optionRoundwrite;

    static {
        // This drawable serves as both the loading placeholder and the empty-URI image for round
        // avatars.
        Drawable head_def_c = Ioc.getApplicationContext().getResources()
                .getDrawable(R.drawable.ic_launcher);
        optionsDefault = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();

        optionsHeadRound = new DisplayImageOptions.Builder()
        .cacheInMemory(true).showImageForEmptyUri(head_def_c)
        .showImageOnLoading(head_def_c)
        .displayer(new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware,
                    LoadedFrom loadedFrom) {

                try {
                    // The image is scaled to 200x200 and its corners are rounded with a radius of
                    // half the width (100), which draws it as a circle. If memory runs out, no
                    // bitmap is set and the view keeps what it already showed.
                    Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, 200,
                    		200);
                    imageAware.setImageBitmap(ImageUtil.toRoundCorner(zoomBitmap,
                    		zoomBitmap.getWidth() / 2));
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                
                
            }
        })
        .cacheInMemory(true)
        .cacheOnDisk(true).build();
        optionsBigpic = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(net.duohuo.magapp.aidangjia.R.color.white)
                .cacheOnDisk(true).displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // Scale oversized images down to at most 4000px per side
                        if(h > 4000 || w > 4000){
                            // The scale keeps the aspect ratio. For example, 8000x2000 has dz=4:
                            // the height is under 4000, so w becomes 4000 and h becomes 1000. For
                            // 3000x6000, dz=0.5, so h becomes 4000 and w becomes 2000.
                            float dz = (float) w / h;
                            if (h > 4000) {
                                h = 4000;
                                w = (int) (h * dz);
                            }
                            if (w > 4000) {
                                w = 4000;
                                h = (int) (w / dz);
                            }
                            try {
                                bitmap = ImageUtil.zoomBitmap(bitmap, w, h);
                            } catch (OutOfMemoryError e) {
                                // As a fallback, the bitmap is written to a temporary cache JPEG
                                // at quality 30, decoded back within 4000x4000, and the file is
                                // deleted. The zoom is then retried, and if that also runs out of
                                // memory, the reloaded bitmap is shown unscaled.
                                System.gc();
                                File cacheDir = FileUtil.getCacheDir();
                                File file1 = new File(cacheDir, System.currentTimeMillis() + ".jpg");
                                PhotoUtil.compressImage(bitmap, file1, 30);
                                bitmap = PhotoUtil.getLocalImage(file1, 4000, 4000);
                                file1.delete();
                                try {
                                    bitmap = ImageUtil.zoomBitmap(bitmap, w, h);
                                } catch (OutOfMemoryError e1) {
                                    System.gc();
                                }
                            }
                        }
                        imageAware.setImageBitmap(bitmap);
                        
                    }
                })
                .build();
        // The default displayer is used, with the image_def color shown both while loading and for
        // an empty URI.
        optionwrite = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(net.duohuo.magapp.aidangjia.R.color.image_def)
                .showImageForEmptyUri(net.duohuo.magapp.aidangjia.R.color.image_def)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // This is the same circular 200x200 display as optionsHeadRound, but with no placeholder
        // images.
        optionRoundwrite = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .displayer(new BitmapDisplayer() {
            @Override
            public void display(Bitmap bitmap, ImageAware imageAware,
                    LoadedFrom loadedFrom) {

                try {
                    Bitmap zoomBitmap = ImageUtil.zoomBitmap(bitmap, 200,
                    		200);
                    imageAware.setImageBitmap(ImageUtil.toRoundCorner(zoomBitmap,
                    		zoomBitmap.getWidth() / 2));
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
            }
        })
        .cacheInMemory(true)
        .cacheOnDisk(true).build();
    }

    /**
     * If the requested size exceeds the bitmap, it is first shrunk to fit while keeping w/h. The
     * crop is then centered horizontally and anchored at the top. For a 1000x800 bitmap and a
     * 600x300 request, dz=2, so the crop is 600x300 at x=200, y=0. A 2000x1000 request becomes
     * 1000x500 at x=0. The original bitmap is returned if either size reaches zero or cropping
     * throws.
     */
    public static Bitmap zoomTop(Bitmap bitmap, int w, int h) {
        Bitmap newbmp = bitmap;
        try {
            // load the origin bitmap
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float dz = (float) w / h;

            if (w > width) {
                w = width;
                h = (int) (w / dz);
            }
            if (h > height) {
                h = height;
                w = (int) (h * dz);
            }
            if (w == 0 || h == 0) {
                return bitmap;
            }

            int retX = (width - w) / 2;
            int retY = 0;

            // width，height是原图
            newbmp = Bitmap.createBitmap(bitmap, retX, retY, w, h);
        } catch (OutOfMemoryError e) {
            System.gc();
        }catch (Exception e) {
            System.gc();
        }
        return newbmp;
    }

    /**
     * This works like zoomTop but centers the crop vertically too. For a 1000x800 bitmap and a
     * 600x300 request, the crop starts at x=200, y=250.
     */
    public static Bitmap zoomCenter(Bitmap bitmap, int w, int h) {
        Bitmap newbmp = bitmap;
        try {
            // load the origin bitmap
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float dz = (float) w / h;

            if (w > width) {
                w = width;
                h = (int) (w / dz);
            }
            if (h > height) {
                h = height;
                w = (int) (h * dz);
            }
            if (w == 0 || h == 0) {
                return bitmap;
            }

            int retX = (width - w) / 2;
            int retY = (height - h) / 2;

            // width，height是原图
            newbmp = Bitmap.createBitmap(bitmap, retX, retY, w, h);
        } catch (OutOfMemoryError e) {
            System.gc();
        }catch (Exception e) {
            System.gc();
        }
        return newbmp;
    }

    @Override
    public Object fix(Object value, String type) {
        // A null value or an empty type returns the value unchanged. Any key starting with "op_"
        // is an image key, so only its string form is returned.
        if (value != null && !TextUtils.isEmpty(type)) {
            if (type.startsWith("op_")) {
                return value.toString();
            } else if (neartime.equals(type)) {
                try {
                    // The value is in seconds and is multiplied to milliseconds. If it cannot be
                    // parsed, execution falls through and the original value is returned.
                    return converTime(Long.parseLong(value.toString()) * 1000);
                } catch (Exception e) {
                }
            } else if (time_yymm.equals(type)) {
                try {
                    return getStandardTime(Long.parseLong(value.toString()) * 1000, "yyyy-MM-dd");
                } catch (Exception e) {
                }
            } else if (time_yymmddhh.equals(type)) {
                try {
                    return getStandardTime(Long.parseLong(value.toString()) * 1000, "yy/MM/dd HH:mm");
                } catch (Exception e) {
                }
            } else if (text_money.equals(type)) {
                return "¥" + value;
            } else if (text_click.equals(type)) {
                return value + "人气";
            }else if (text_click_k.equals(type)) {
                try {
                    // A value that cannot be parsed as an int falls through and is returned
                    // unchanged.
                    return numToK(Integer.parseInt(value.toString())) ;
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    /**
     * Values below 1000 are printed as is. Larger values are divided by 1000 and truncated, not
     * rounded, to one decimal: 1999 gives 1.999, then 19 / 10.0, printed as "1.9k", and 1000
     * prints as "1.0k".
     */
    public String numToK(int num) {
        if (num < 1000) {
            return num + "";
        } else {
            float f = (num / 1000f);
            f = (int) (f * 10) / 10.0f;
            if (f == 1.0f) {
                f = 1;
            }
            return f + "k";
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String getStandardTime(long time, String format) {
        // Millisecond values under 100000, such as a zero or missing timestamp, yield an empty
        // string instead of a date near the epoch.
        if (time < 100000) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date(time);
        sdf.format(date);
        return sdf.format(date);
    }

    public static String converTime(long timestamp) {
        long currentMillis = System.currentTimeMillis();
        // The gap is in whole seconds. Over a day it shows the date. Over an hour it shows whole
        // hours, so 7199 seconds gives "1小时前". Over a minute it shows minutes. Anything else,
        // including future timestamps with a negative gap, shows "刚刚".
        long timeGap = (currentMillis - timestamp) / 1000;
        String timeStr = null;
        if (timeGap > 24 * 60 * 60) {
            timeStr = getStandardTime(timestamp, "yyyy-MM-dd");
        } else if (timeGap > 60 * 60) {
            timeStr = timeGap / (60 * 60) + "小时前";
        } else if (timeGap > 60) {
            timeStr = timeGap / 60 + "分钟前";
        } else {
            timeStr = "刚刚";
        }
        return timeStr;
    }

    @Override
    public DisplayImageOptions imageOptions(String type) {
        // Both "op_pic_box_one" and "op_pic_box_big" share optionwrite. Any other key, including
        // null, gets optionsDefault, which only enables memory and disk caching.
        return op_headround.equals(type) ? optionsHeadRound
                : op_write.equals(type) ? optionwrite
                        : op_round_write.equals(type) ? optionRoundwrite
                        : "op_pic_box_one".equals(type) ? optionwrite
                                : "op_pic_box_big".equals(type) ? optionwrite
                        : optionsDefault;
    }
}
