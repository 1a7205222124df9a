package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个表情的各帧；画当前帧，run() 换到下一帧（由 MyTextViewEx 的线程定时调用）。
 */
public class GifDrawalbe extends Drawable implements Runnable {
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private volatile int current = 0;

	public GifDrawalbe(Context context, int resId) {
		GifHelper helper = new GifHelper();
		InputStream in = context.getResources().openRawResource(resId);
		try {
			helper.read(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (helper.getFrameCount() > 0) {
			frames.add(helper.getImage());
			for (int i = 1; i < helper.getFrameCount(); i++) {
				frames.add(helper.nextBitmap());
			}
		} else {
			// 不是 GIF（或解不出帧）时按普通图片解码
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap != null) {
				frames.add(bitmap);
			}
		}
		if (!frames.isEmpty()) {
			float density = context.getResources().getDisplayMetrics().density;
			Bitmap first = frames.get(0);
			setBounds(0, 0, Math.round(first.getWidth() * density),
					Math.round(first.getHeight() * density));
		}
	}

	@Override
	public void run() {
		if (frames.size() > 1) {
			current = (current + 1) % frames.size();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!frames.isEmpty()) {
			canvas.drawBitmap(frames.get(current), null, getBounds(), paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return getBounds().width();
	}

	@Override
	public int getIntrinsicHeight() {
		return getBounds().height();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
