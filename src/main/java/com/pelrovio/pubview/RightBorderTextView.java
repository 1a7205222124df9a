package com.pelrovio.pubview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 右侧带 1 像素竖线的 TextView（排行表格的单元格）。
 */
public class RightBorderTextView extends TextView {
	private final Paint borderPaint = new Paint();

	public RightBorderTextView(Context context) {
		super(context);
		borderPaint.setColor(Color.LTGRAY);
	}

	public RightBorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(Color.LTGRAY);
	}

	public RightBorderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// strokeWidth 0 = 1 像素细线；TextView 滚动时画布已平移，故加上 scrollX
		float x = getScrollX() + getWidth() - 1;
		canvas.drawLine(x, getScrollY(), x, getScrollY() + getHeight(), borderPaint);
	}
}
