/*
 * Small helpers behind a lazily created singleton: checking a mobile number, disabling a view for
 * a moment, finding the external storage root, and fetching a remote image decoded at reduced
 * size. The helpers share no mutable state, so they can be called in any order.
 */
package com.pelrovio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import com.pelrovio.util.http.NetPicCahe_util;

import java.io.IOException;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 常用的小工具：手机号校验、防止按钮连击、存储卡路径、下载并缩小图片。
 */
public class Basic_Util {
	private static Basic_Util Basic_Util_instant = null;
	private Basic_Util(){};
	public static Basic_Util getInstance(){
		synchronized (Basic_Util.class) {
			if(Basic_Util_instant==null)
				Basic_Util_instant = new Basic_Util();
		}
		return Basic_Util_instant;
	}

	// 大陆手机号：1 开头，第二位 3-9，共 11 位
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final long LOSE_EFFICACY_MS = 1000;

	/**
	 * A null number gives false rather than throwing. A number with spaces, a +86 prefix or any
	 * other character fails the anchored pattern.
	 */
	public boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 让按钮暂时失效，约 1 秒后恢复，防止重复点击。 */
	public void makeButtonLoseEfficacy(final View view) {
		// The re-enable is posted through the view, so it runs on the view's thread after the
		// delay. A second call during that delay posts a second runnable.
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, LOSE_EFFICACY_MS);
	}

	/** 外部存储根目录，以 "/" 结尾；未挂载时返回 null。 */
	public String getSdcard_path() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		String path = Environment.getExternalStorageDirectory().getPath();
		return path.endsWith("/") ? path : path + "/";
	}

	/** 下载图片，按 2 的幂缩小，使宽和高都不超过 size。 */
	public Bitmap revitionImageSize(String url, int size) throws IOException {
		byte[] data;
		try {
			data = NetPicCahe_util.getInstance().readStream(new URL(url).openStream());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decode only fills outWidth and outHeight and allocates no pixels. For undecodable
		// data they stay negative, so the loop never runs and the final decode returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// For example, a 1000×600 image with size 300 goes to sample 2 (500 > 300) and then 4 (250
		// and 150), so it decodes at about 250×150.
		while (options.outWidth / sample > size || options.outHeight / sample > size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
