/*
 * Dialog in MM_dialog style that loads the province list from Http_Url.provinces into the caller's
 * list and shows a progress bar until it is loaded. The constructor inflates the layout, starts
 * the request and runs init to build the adapter. When the response arrives it fills the list,
 * hides the progress bar and refreshes the adapter. Item clicks go to the caller's listener.
 */
package com.pelrovio.pubview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.util.http.Http_Url;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogProvince extends Dialog {
	Context context;
	View content;
	ListView listview;
	AQuery mAQuery;
	ProgressBar progressbar;
	ArrayAdapter<String> arrayAdater;
	List<String> listdatas;
	AdapterView.OnItemClickListener itemListener;

	public DialogProvince(Context context, AdapterView.OnItemClickListener listener,
			List<String> listdatas) {
		super(context, R.style.MM_dialog);
		this.context = context;
		this.itemListener = listener;
		content = LayoutInflater.from(context).inflate(
				R.layout.dialoprovince_layout, null);
		mAQuery = new AQuery(content);
		setContentView(content);
		this.listdatas = listdatas;
		// The callback uses arrayAdater and progressbar, which init sets.
		getProvince(mAQuery, listdatas);
		init();
	}

	public void init() {
		listview = (ListView) content.findViewById(R.id.listview);
		arrayAdater = new ArrayAdapter<String>(context,
				R.layout.textview_other, R.id.text, listdatas);
		listview.setAdapter(arrayAdater);
		listview.setOnItemClickListener(itemListener);
		progressbar = (ProgressBar) content.findViewById(R.id.progressbar);
	}

	public void getProvince(AQuery mAQuery, final List<String> listdatas) {
		mAQuery.ajax(Http_Url.provinces, null, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Only HTTP 200 with a body is parsed; any other status leaves the list
						// and the progress bar as they were.
						if (status.getCode() == 200) {
							if (object != null) {
								Log.d("object", object);
								try {
									JSONObject json_object = null;
									try {
										json_object = new JSONObject(object);
									} catch (Exception e) {
										// 去掉响应开头多余的字符后重试
										json_object = new JSONObject(object
												.substring(1));

									}
									// Only code 0 replaces the list. It is cleared, then each data
									// element's "province" is added in order, so
									// [{"province":"A"},{"province":"B"}] gives ["A","B"]. Any
									// error is swallowed; one thrown mid-loop leaves the list
									// partly filled and the progress bar shown.
									if (json_object.getInt("code") == 0) {
										JSONArray json_data = json_object
												.getJSONArray("data");
										listdatas.clear();
										for (int i = 0; i < json_data.length(); i++) {
											JSONObject obj = json_data
													.getJSONObject(i);
											listdatas.add(obj
													.getString("province"));
										}
										progressbar.setVisibility(View.GONE);
										arrayAdater.notifyDataSetChanged();
									}
								} catch (Exception e) {
								}
							}
						}
					}
				});
	}

}
