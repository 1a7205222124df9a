/*
 * Holds the extra keys, request and result codes, and mode values shared with ExchangeNew_Act,
 * plus helpers that open it in forward, comment, reply or new-post mode. praise posts a map to
 * Http_Url.contentLaud through the static AQuery built in getInstance.
 */
package com.pelrovio.activity.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.pelrovio.domain.ExchangeComment_bean;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.util.http.Http_Url;

import java.util.HashMap;

public class ExchangeUtil {
	private static ExchangeUtil ExchangeUtil_instant;
	private static Context mContext;
	private static AQuery mAQuery;
	public static final String EXCHANGCOMMMENT = "exchange_comment";
	public static final String EXCHANGEBEAN = "exchange_bean";
	public static final String EXCHANGETYPE = "exchange_type";
	public static final int requestCode_01 = -1;
	public static final int requestCode_02 = 10001;
	/**
	 * ExchangeNew_Act returns this on a successful submit.
	 */
	public static final int resultCode = 10002;
	/**
	 * These must match the switches on type in ExchangeNew_Act. PUBLISH is the type used when the
	 * activity opens with no extras.
	 */
	public static final int REPLY_TYPE = 2;
	public static final int COMMENT_TYPE = 1;
	public static final int PUBLISH = 0;
	public static final int FORWARD_TYPE = 3;

	private ExchangeUtil() {

	}

	/**
	 * ExchangeUtil_instant is never assigned, so each call makes a new instance and replaces the static
	 * context and AQuery.
	 */
	public static synchronized ExchangeUtil getInstance(Context context) {
		if (ExchangeUtil_instant == null) {
			mContext = context;
			mAQuery = new AQuery(mContext);
			return new ExchangeUtil();
		}
		return ExchangeUtil_instant;
	}

	public void praise(HashMap<String, Object> map,
			AjaxCallback<String> callback) {
		// The map is sent as form fields, and the callback receives the raw response string.
		mAQuery.ajax(Http_Url.contentLaud, map, String.class, callback);
	}

	public void praiseCancel(HashMap<String, Object> map,
			AjaxCallback<String> callback) {

	}

	public void startForward(Context context, Exchange_bean exchange_bean,
			int code) {
		Intent intent = new Intent(context, ExchangeNew_Act.class);
		intent.putExtra(EXCHANGEBEAN, exchange_bean);
		intent.putExtra(EXCHANGETYPE, FORWARD_TYPE);
		// Only requestCode_02 (10001) starts the activity for a result, and then context must be
		// an Activity; any other code just starts it.
		if (code == requestCode_02)
		((Activity) context).startActivityForResult(intent, code);
		else
			context.startActivity(intent);

	}

	public void startComment(Context context, Exchange_bean exchange_bean,
			int code) {
		Intent intent = new Intent(context, ExchangeNew_Act.class);
		intent.putExtra(EXCHANGEBEAN, exchange_bean);
		intent.putExtra(EXCHANGETYPE, COMMENT_TYPE);
		if (code == requestCode_02)
			((Activity) context).startActivityForResult(intent, code);
			else
				context.startActivity(intent);
	}

	public void startReply(Context context, Exchange_bean exchange_bean,
			ExchangeComment_bean cmtBean, int code) {
		Intent intent = new Intent(context, ExchangeNew_Act.class);
		intent.putExtra(EXCHANGEBEAN, exchange_bean);
		intent.putExtra(EXCHANGCOMMMENT, cmtBean);
		intent.putExtra(EXCHANGETYPE, REPLY_TYPE);
		if (code == requestCode_02)
			((Activity) context).startActivityForResult(intent, code);
			else
				context.startActivity(intent);
	}

	public void newChat(Activity activity) {
		Intent intent = new Intent(activity, ExchangeNew_Act.class);
		// No extras are added, so the activity opens in new-post mode; PUBLISH doubles as the
		// request code.
		activity.startActivityForResult(intent, PUBLISH);
	}

}
