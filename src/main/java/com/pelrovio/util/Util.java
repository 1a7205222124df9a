/*
 * Static helpers: phone validation through Basic_Util's pattern, and converting dp to pixels by
 * screen density.
 */
package com.pelrovio.util;

import android.content.Context;

/**
 * 校验与界面换算的小工具。
 */
public class Util {

	public static class Validate {
		/** 与 Basic_Util.isMobileNO 相同的规则。 */
		public static boolean isPhoneNum(String phone) {
			return Basic_Util.getInstance().isMobileNO(phone);
		}
	}

	public static class UIUtil {
		public static int dip2px(Context context, float dpValue) {
			float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds a positive result to the nearest pixel. For example, 3 dp at
			// density 1.5 is 4.5, which becomes 5.
			return (int) (dpValue * scale + 0.5f);
		}
	}
}
