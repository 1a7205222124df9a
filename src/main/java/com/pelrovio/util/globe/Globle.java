/*
 * Mutable static data shared across the app: a map of failure prefixes keyed by code, with two
 * entries filled at class load, and an ordered array of category names.
 */
package com.pelrovio.util.globe;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局共用的提示文字和评选类别。
 */
public class Globle {

	/**
	 * 失败提示：101 网络不可用、201 服务器无响应，用作提示的开头；
	 * 1000 在运行时写入服务器返回的 message。
	 */
	public static Map<Integer, String> FAIL_MESSAGE = new HashMap<Integer, String>();
	static {
		FAIL_MESSAGE.put(101, "网络异常，");
		FAIL_MESSAGE.put(201, "服务器异常，");
	}

	/** 节能先进个人的评选类别，按顺序对应 classid 1..n。 */
	public static String[] Classification_str = { "节能管理", "节能技术", "节能宣传", "节能创新", "节能服务" };
}
