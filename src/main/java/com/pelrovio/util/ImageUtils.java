/*
 * Produces scaled images: a JPEG written from an image file with a bounded longest side,
 * thumbnails cropped to the centre from images and video frames, and a Drawable wrapper.
 * createImageThumbnail first decodes only the size. It then decodes at a power-of-two sample,
 * scales exactly and writes the result.
 */
package com.pelrovio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images.Thumbnails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与缩略图。
 */
public class ImageUtils {

	/**
	 * 读入 src，缩小到长边不超过 maxSide，按 quality 写成 JPEG 到 dst（父目录不存在则创建）。
	 * src 与 dst 可以是同一个文件。
	 */
	public static void createImageThumbnail(Context context, String src, String dst,
			int maxSide, int quality) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		// Only the bounds pass has run so far, so a size that is not positive means the file is
		// missing or cannot be decoded.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("cannot decode image: " + src);
		}
		// 先按 2 的幂粗略缩小以节省内存，再精确缩放
		int sample = 1;
		// The sample doubles while half of the longer side still reaches maxSide, so the decoded
		// image never falls below maxSide. For example, 3000×2000 with maxSide 1000 gives sample
		// 2, which decodes 1500×1000, and the next step scales that to 1000×667.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		if (bitmap == null) {
			throw new IOException("cannot decode image: " + src);
		}
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > maxSide) {
			float scale = (float) maxSide / longer;
			// Math.max stops a very thin image from rounding one side to 0, which
			// createScaledBitmap rejects.
			int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
			int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap may return its input when the size does not change, and recycling
			// the input then would destroy the bitmap about to be written.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		File out = new File(dst);
		File parent = out.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The source is fully decoded before this stream truncates dst, which is what lets src and
		// dst be the same file.
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
			bitmap.recycle();
		}
	}

	public static Bitmap getImageThumbnail(String path, int width, int height) {
		return ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), width, height);
	}

	/** 取视频的一帧作缩略图；取不到时返回 null。 */
	public static Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
		// 新系统只接受 MINI/MICRO/FULL_SCREEN 三种 kind，其他值（调用方传 3600）会抛异常，按 MINI_KIND 取帧
		if (kind != Thumbnails.MINI_KIND && kind != Thumbnails.MICRO_KIND
				&& kind != Thumbnails.FULL_SCREEN_KIND) {
			kind = Thumbnails.MINI_KIND;
		}
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT frees the full frame once the cropped copy exists.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}
