/*
 * Shows a pull-to-refresh list of hot exchange posts and opens Exchange_Detail for a tapped post.
 * init registers the refresh listener, attaches the adapter and calls setRefreshing to start the
 * first load. Pull-down resets offset to 0 and pull-up advances it by per_page, and then
 * getHotExchanges requests that page with the fixed flag. The callback reads the offset field to
 * decide whether to clear the list, and it converts each item with Exchange_Act.getExchange_Bean.
 */
package com.pelrovio.activity.bbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.weibo.ShareTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotExchange_Act extends Activity {
	Button return_back, share_btn;
	Exchange_Adpater exchangeAdapter;
	AQuery mAQuery;
	PullToRefreshListView mListview;
	List<Exchange_bean> listDatas = new ArrayList<Exchange_bean>();
	/**
	 * Row offset of the next page request; reset to 0 on pull-down, which replaces the list, and
	 * advanced by per_page on pull-up, which appends to it.
	 */
	int offset = 0; 
	/**
	 * Sent unchanged as the flag parameter on every request; nothing in this class changes it.
	 */
	int flag = 1;
	int per_page = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotexchange_layout);
		init();
	}

	public void init() {
		mAQuery = new AQuery(this);
		mListview = (PullToRefreshListView) findViewById(R.id.exchange_listview);
		mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(HotExchange_Act.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Example: after two pull-ups offset is 20; a pull-down sets it back to 0, so the
				// reply replaces the list.
				offset = 0;
				getHotExchanges(flag, offset, per_page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(HotExchange_Act.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With per_page 10, successive pull-ups request offsets 10, 20, 30 and so on, and
				// each page is appended.
				offset += per_page;
				getHotExchanges(flag, offset, per_page);
			}
		});
		


		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HotExchange_Act.this, Exchange_Detail.class);
				// The list reports positions one higher than the adapter index, so 1 is subtracted
				// before getItem; the first post is at position 1.
				intent.putExtra("exchange_bean", exchangeAdapter.getItem(position - 1));
				startActivity(intent);
			}
		});
		exchangeAdapter = new Exchange_Adpater(listDatas, this);
		mListview.setAdapter(exchangeAdapter);
		// Starts the first load through the refresh listener instead of calling getHotExchanges
		// directly.
		mListview.setRefreshing();
		return_back = mAQuery.id(R.id.home_btn).getButton();
		share_btn = mAQuery.id(R.id.share_btn).getButton();
		return_back.setOnClickListener(listener);
		share_btn.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == return_back) {
				finish();
			} else if (v == share_btn) {
				ShareTool.getInstant().share(HotExchange_Act.this, 1);
			}
		}
	};

	/**
	 * 异步获取热门交流列表
	 */
	public void getHotExchanges(int flag, int offset, int per_page) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("flag", flag);
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(Http_Url.hotexchange, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				// Refreshing is ended and both pull directions are enabled before the status
				// check, so a failed request also stops the indicator.
				mListview.setMode(PullToRefreshBase.Mode.BOTH);
				mListview.onRefreshComplete();
				System.out.println("object:" + object);
				if (status.getCode() == 200 && result != null) {
					// The first page (offset 0) clears the list before parsing, so a bad or
					// non-zero-code reply to it leaves the list empty.
					if(HotExchange_Act.this.offset == 0){
					listDatas.clear();
					}
					JSONObject resultJson = null;
					try {
						// If the body is not JSON, parsing is retried without its first character;
						// any further failure is printed, and the list keeps whatever it already
						// holds.
						try{ resultJson = new JSONObject(object);	
						}catch(Exception e){ resultJson=new JSONObject(object.substring(1)); }
						int code = resultJson.getInt("code");
						if (code == 0) {
							JSONArray datas = resultJson.getJSONArray("data");
							for (int i = 0; i < datas.length(); i++) {
								JSONObject jsonobj = datas.getJSONObject(i);
								listDatas.add(Exchange_Act.getExchange_Bean(jsonobj));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The adapter is notified even when the code was non-zero or parsing failed,
					// so a cleared first page shows as an empty list.
					exchangeAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(HotExchange_Act.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}
}
