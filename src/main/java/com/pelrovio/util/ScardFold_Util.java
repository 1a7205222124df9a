/*
 * Returns the path of a named folder under external storage and creates the folder if absent.
 * Unlike Basic_Util.getSdcard_path, it checks no mount state and adds no trailing slash.
 */
package com.pelrovio.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储下的应用文件夹。
 */
public class ScardFold_Util {
	/** 图片缓存文件夹名 */
	public static final String imagecake = "imagecake";

	/** 外部存储下名为 folder 的文件夹（不存在则创建），返回其路径。 */
	public static String getSdcard_path(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
