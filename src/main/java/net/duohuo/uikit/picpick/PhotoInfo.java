/*
 * Holds a photo's path, modification time, size and a public checked flag, and displays itself
 * through the shared ImageLoader.
 */
package net.duohuo.uikit.picpick;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One local photo of the picker. Photos sort newest first.
 */
public class PhotoInfo implements Comparable<PhotoInfo> {

    /**
     * One options object shared by every photo: memory caching on, and EXIF orientation applied.
     */
    static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    String path;

    long lastmodifytime;

    long size;

    public boolean checked;

    public PhotoInfo(String path) {
        this.path = path;
    }

    /**
     * The photo's absolute path.
     */
    public String getName() {
        return path;
    }

    public void setLastmodifytime(long lastmodifytime) {
        this.lastmodifytime = lastmodifytime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Loads the photo scaled down to the view's size.
     */
    public void getBitmap(ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
    }

    @Override
    public int compareTo(PhotoInfo another) {
        // Reversed arguments give descending time order.
        return Long.compare(another.lastmodifytime, lastmodifytime);
    }
}
