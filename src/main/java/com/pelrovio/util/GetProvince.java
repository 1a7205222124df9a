/*
 * Refills a list owned by the caller from the server's province reply, but only when the reply
 * parses and its code is 0. The caller keeps the list reference and sees the new names only after
 * the callback has run.
 */
package com.pelrovio.util;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.util.http.Http_Url;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器取省份列表，重新填入调用方给的 list（与 DialogProvince.getProvince 的解析相同）。
 * 请求是异步的，返回时 list 可能还是空的。
 */
public class GetProvince {
	private static GetProvince GetProvince_instant = null;
	private GetProvince(){};
	public static GetProvince getInstance(){
		synchronized (GetProvince.class) {
			if(GetProvince_instant==null)
				GetProvince_instant = new GetProvince();
		}
		return GetProvince_instant;
	}

	public void getProvince(AQuery mAQuery, final List<String> listdatas) {
		mAQuery.ajax(Http_Url.provinces, null, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object, AjaxStatus status) {
						// A non-200 status or a null body returns at once, so the list keeps its
						// old entries.
						if (status.getCode() != 200 || object == null) {
							return;
						}
						try {
							JSONObject json_object;
							try {
								json_object = new JSONObject(object);
							} catch (Exception e) {
								// 去掉响应开头多余的字符后重试
								json_object = new JSONObject(object.substring(1));
							}
							// 只有 code 为 0 时才填充列表
							if (json_object.getInt("code") == 0) {
								JSONArray json_data = json_object.getJSONArray("data");
								// Clearing happens only after the data array has been read, so a
								// reply without data leaves the list as it was. An entry missing
								// province throws after the clear and leaves only the entries
								// added so far.
								listdatas.clear();
								for (int i = 0; i < json_data.length(); i++) {
									listdatas.add(json_data.getJSONObject(i).getString("province"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
