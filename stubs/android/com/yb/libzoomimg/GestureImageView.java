// Stand-in for the zoomable image view library's GestureImageView (com.yb.libzoomimg), which has
// no registry package. A plain ImageView that keeps the strict flag; no gesture zoom.
package com.yb.libzoomimg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	/** In the library, strict mode limits zooming to the view's bounds. */
	private boolean strict = false;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}
}
