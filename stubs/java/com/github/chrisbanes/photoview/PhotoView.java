// Stand-in for PhotoView (not served by any registry): only the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A plain image view; the app calls only inherited ImageView members (no zoom API).
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Constructor used by layout inflation.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
