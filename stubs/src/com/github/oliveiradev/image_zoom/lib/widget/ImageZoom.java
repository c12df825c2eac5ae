// Stand-in for ImageZoom (oliveiradev image_zoom), which no registry serves.
package com.github.oliveiradev.image_zoom.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * There is no pinch zoom here, unlike the library's ImageZoom, which zooms the image.
 */
public class ImageZoom extends ImageView {
    public ImageZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
