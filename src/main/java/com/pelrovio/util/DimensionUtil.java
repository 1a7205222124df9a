/*
 * Gives the screen width in pixels and converts dp to pixels through Util.UIUtil.dip2px.
 */
package com.pelrovio.util;

import android.content.Context;

/**
 * 屏幕尺寸与 dp 换算。
 */
public class DimensionUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(int dp, Context context) {
		return Util.UIUtil.dip2px(context, dp);
	}
}
