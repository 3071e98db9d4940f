/*
 * Adds nothing to Gallery beyond the constructor that XML layout inflation calls.
 */
package net.duohuo.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The gallery of the share tab's header pictures.
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
