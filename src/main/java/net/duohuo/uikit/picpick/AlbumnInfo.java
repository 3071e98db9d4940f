/*
 * A container the picker fills with addPic, then orders with sortPhoto and by sorting the albums
 * themselves.
 */
package net.duohuo.uikit.picpick;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One album of the picker: a display name, the folder it groups and its photos. Albums sort by
 * their newest photo, newest first; the cover is the first photo.
 */
public class AlbumnInfo implements Comparable<AlbumnInfo> {

    String name;

    String folder;

    List<PhotoInfo> pics = new ArrayList<PhotoInfo>();

    public AlbumnInfo(String name, String folder) {
        this.name = name;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public List<PhotoInfo> getPics() {
        return pics;
    }

    public void setPics(List<PhotoInfo> pics) {
        this.pics = pics;
    }

    public void addPic(PhotoInfo photo) {
        pics.add(photo);
    }

    public void sortPhoto() {
        Collections.sort(pics);
    }

    /**
     * After sortPhoto the cover is the newest photo; an empty album leaves the view untouched.
     */
    public void getBitmap(ImageView imageView) {
        if (!pics.isEmpty()) {
            pics.get(0).getBitmap(imageView);
        }
    }

    long newest() {
        // Starts at 0, so an album with no photos counts as the oldest.
        long time = 0;
        for (PhotoInfo photo : pics) {
            time = Math.max(time, photo.lastmodifytime);
        }
        return time;
    }

    @Override
    public int compareTo(AlbumnInfo another) {
        // The arguments are reversed for descending order: newest 200 against 100 gives
        // Long.compare(100, 200) < 0, so the 200 album comes first.
        return Long.compare(another.newest(), newest());
    }
}
