package com.example.androidwidgetlibrary.face;

import com.example.androidwidgetlibrary.R;

/**
 * 两套表情：图片 id 与代表它的文字一一对应。
 * 第一套 "b0".."b29"（CustomTagHandler 把 ".../qq/001.gif" 写成 "b0"），
 * 第二套用不常出现在正文里的 "f_" 名字（CustomTagHandler 写入文件名）。
 */
public class Expressions {

	public static int[] expressionImgs1 = new int[] {
			R.drawable.face_b0, R.drawable.face_b1, R.drawable.face_b2, R.drawable.face_b3, R.drawable.face_b4,
			R.drawable.face_b5, R.drawable.face_b6, R.drawable.face_b7, R.drawable.face_b8, R.drawable.face_b9,
			R.drawable.face_b10, R.drawable.face_b11, R.drawable.face_b12, R.drawable.face_b13, R.drawable.face_b14,
			R.drawable.face_b15, R.drawable.face_b16, R.drawable.face_b17, R.drawable.face_b18, R.drawable.face_b19,
			R.drawable.face_b20, R.drawable.face_b21, R.drawable.face_b22, R.drawable.face_b23, R.drawable.face_b24,
			R.drawable.face_b25, R.drawable.face_b26, R.drawable.face_b27, R.drawable.face_b28, R.drawable.face_b29 };

	public static String[] expressionImgNames1 = new String[] {
			"b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9",
			"b10", "b11", "b12", "b13", "b14", "b15", "b16", "b17", "b18", "b19",
			"b20", "b21", "b22", "b23", "b24", "b25", "b26", "b27", "b28", "b29" };

	public static int[] expressionImgs2 = new int[] {
			R.drawable.face_f_smile, R.drawable.face_f_cry, R.drawable.face_f_laugh, R.drawable.face_f_angry,
			R.drawable.face_f_shy, R.drawable.face_f_cool, R.drawable.face_f_sleep, R.drawable.face_f_kiss,
			R.drawable.face_f_wink, R.drawable.face_f_sad, R.drawable.face_f_shock, R.drawable.face_f_love };

	public static String[] expressionImgNames2 = new String[] {
			"f_smile", "f_cry", "f_laugh", "f_angry", "f_shy", "f_cool",
			"f_sleep", "f_kiss", "f_wink", "f_sad", "f_shock", "f_love" };
}
