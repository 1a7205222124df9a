package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情名换成表情图片。
 */
public class ExpressionUtil {

	/** 表情名 -> 图片 id（两套） */
	private static final Map<String, Integer> FACES = new HashMap<String, Integer>();
	/** 所有表情名，长的在前，使 "b12" 不被读成 "b1" + "2" */
	private static final Pattern PATTERN;

	static {
		put(Expressions.expressionImgNames1, Expressions.expressionImgs1);
		put(Expressions.expressionImgNames2, Expressions.expressionImgs2);
		List<String> names = new ArrayList<String>(FACES.keySet());
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(Pattern.quote(name));
		}
		PATTERN = Pattern.compile(sb.toString());
	}

	private static void put(String[] names, int[] ids) {
		for (int i = 0; i < names.length; i++) {
			FACES.put(names[i], ids[i]);
		}
	}

	/**
	 * @param cache 每个图片 id 只解码一次
	 * @param drawables 本段文字用到的表情（每个一次），供调用者逐帧刷新
	 */
	public static SpannableString getExpressionString(Context context, String str,
			Hashtable<Integer, GifDrawalbe> cache, Vector<GifDrawalbe> drawables) {
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = PATTERN.matcher(str);
		while (matcher.find()) {
			int id = FACES.get(matcher.group());
			GifDrawalbe drawable = cache.get(id);
			if (drawable == null) {
				drawable = new GifDrawalbe(context, id);
				cache.put(id, drawable);
			}
			if (!drawables.contains(drawable)) {
				drawables.add(drawable);
			}
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
