/*
 * Formats a date with a pattern chosen by the caller, using a new SimpleDateFormat on each call,
 * so no formatter is shared between threads.
 */
package com.pelrovio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化。
 */
public class DateTools {

	/** 例如 pattern 为 "yyyyMMddHHmmss" 时得到 "20240101120000"。 */
	public static String getFormatDateTime(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}
}
