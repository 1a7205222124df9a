/*
 * Shows a ranking list for one category and one type, fetched on a background thread. The chosen
 * category index lives in the static flat, so it carries over to the next instance of this screen.
 * Each fetch posts a Message to rank_handler, which on the UI thread refills the shared MapDates
 * only if the reply still matches the chosen type and category. Rank_Adpter reads that same map,
 * so each change is followed by notifyDataSetChanged.
 */
package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovio.activity.R;
import com.pelrovio.domain.Category_item_bean;
import com.pelrovio.domain.Rank_Other_bean;
import com.pelrovio.pubview.SingleSelectorDialog;
import com.pelrovio.util.globe.Globle;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.Http_util;
import com.pelrovio.util.view.ProgressBar_util;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜
 */
public class Rank extends Activity implements OnClickListener{
	private Button home_btn,pagination_btn;
    ProgressBar progressbar;
    RadioGroup radioGroup;
    TextView title;
	ListView listview;
	Rank_Adpter rank_Adapter;
	/**
	 * Index into list_classification of the chosen category; being static, it keeps its value
	 * across instances of this screen.
	 */
	public static int flat = 0;
	List<Category_item_bean> list_classification = new ArrayList<Category_item_bean>();
	/**
	 * Rows keyed by position from 0; the adapter holds this same map object, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	Map<Integer, Rank_Other_bean> MapDates = new HashMap<Integer, Rank_Other_bean>();
	/**
	 * Type sent with each request, "0" or "1", set by the radio group; the handler parses it to
	 * compare with a reply's arg1.
	 */
	String type_id = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);
		init();
		getRank(list_classification.get(flat).getId(),0);
	}
	public void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		home_btn = (Button) findViewById(R.id.home_btn);
		pagination_btn=(Button) findViewById(R.id.pagination_btn);
		listview = (ListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
        title = (TextView) findViewById(R.id.title);
		home_btn.setOnClickListener(this);
		pagination_btn.setOnClickListener(this);

		// Ids are built as 1-based strings, so with three names the ids are "1", "2" and "3"; the
		// handler later compares them with a reply's parsed class id.
		for (int i = 1; i <= Globle.Classification_str.length; i++) {
			Category_item_bean bean = new Category_item_bean();
			bean.setId(i + "");
			bean.setName(Globle.Classification_str[i - 1]);
			list_classification.add(bean);
		}
		title.setText(list_classification.get(flat).getName());
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				ProgressBar_util.startProgressDialog(Rank.this);
				// Rows are emptied at once so the old type's list is not shown while the new one
				// loads.
				MapDates.clear();
				if (rank_Adapter != null) {
					rank_Adapter.notifyDataSetChanged();
				}
				// Only these two buttons change the type; any other id keeps the previous one
				// before the fetch.
				if (checkedId == R.id.radio_province_company) {
					type_id = "0";
				} else if (checkedId == R.id.radio_specialty_company) {
					type_id = "1";
				}
				getRank(list_classification.get(flat).getId(), 0);
			}
		});

	}
	public void getDialogView(View view){
		SingleSelectorDialog selectorDialog = new SingleSelectorDialog(this);
		ArrayList<String> items = new ArrayList<>();
		for (Category_item_bean item_bean:list_classification
			 ) {
			items.add(item_bean.getName());
		}
		selectorDialog.setItems(items)
				.setItemClickListener(new SingleSelectorDialog.OnItemClickListener() {
					@Override
					public void onItemClick(String item, int position) {
						// Dialog items follow list_classification's order, so position indexes it;
						// flat is set before the fetch so the handler accepts the reply for this
						// category.
						flat = position;
						title.setText(list_classification.get(position).getName());
						// The handler replaces the old rows once a response arrives.
						getRank(list_classification.get(position).getId(), 1);
						progressbar.setVisibility(View.VISIBLE);
					}
				})
				.show();

	}

	@Override
	public void onClick(View v) {
		if (v == home_btn) {
			getParent().finish();
		}else if(v == pagination_btn){
			getDialogView(v);
		}
	}

	public void getRank(final String classid, final int falt) {
		// The type of this request, read once; the handler compares it and classid with the chosen
		// ones.
		final String type_id = this.type_id;
		new Thread() {
			@Override
			public void run() {
				Http_util http = Http_util.getInstance();
				if (http.getInternet_ConnectionName(Rank.this) == null) {
					// no network connection
					Message msg_listData = new Message();
					// Codes 2 and 4 carry no rows, so the handler only hides the progress views.
					msg_listData.what = 2;
					rank_handler.sendMessage(msg_listData);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("calssid", classid);
					map.put("per_page", "1000");
					map.put("type_id", type_id);
					String result = Http_util.getInstance().execute(Http_Url.RANK, map, 1);
					if (result == null) {
						// request failed
						Message msg_listData = new Message();
						msg_listData.what = 4;
						rank_handler.sendMessage(msg_listData);
					} else {
						// Rows of this reply, which the handler puts into MapDates on the UI thread.
						Map<Integer, Rank_Other_bean> rows = new HashMap<Integer, Rank_Other_bean>();
						Log.v("排行获取结果", result);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							if (code != 0) {
								// The server's message is kept in Globle.FAIL_MESSAGE under key
								// 1000 for the handler's toast; the empty rows still go out so the
								// old list is cleared.
								Globle.FAIL_MESSAGE.put(1000, json.getString("message"));
								Message msg_listData = new Message();
								msg_listData.what = 5;
								msg_listData.obj = rows;
								msg_listData.arg1 = Integer.parseInt(type_id);
								msg_listData.arg2 = Integer.parseInt(classid);
								rank_handler.sendMessage(msg_listData);
								return;
							}
							JSONArray json_data = json.getJSONArray("data");
							Rank_Other_bean rank_bean = null;
							for (int i = 0; i < json_data.length(); i++) {
								JSONObject json_ = json_data.getJSONObject(i);
								rank_bean = new Rank_Other_bean();
								// Rank number is the 1-based position in the reply, so the first
								// entry shows "1".
								rank_bean.setId("" + (i + 1));
								rank_bean.setCompany(json_.getString("company"));
								rank_bean.setNumber(json_.getString("number"));
								rank_bean.setUnit_id(json_.getString("unit_id"));
								rank_bean.setUsername(json_.getString("username"));
								rows.put(i, rank_bean);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message msg_listData = new Message();
						msg_listData.what = 1;
						msg_listData.obj = rows;
						msg_listData.arg1 = Integer.parseInt(type_id);
						msg_listData.arg2 = Integer.parseInt(classid);
						rank_handler.sendMessage(msg_listData);
					}
				}
			}
		}.start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so messages from the
	 * fetch thread are handled there.
	 */
	Handler rank_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressBar_util.stopProgressDialog();
			super.handleMessage(msg);
			progressbar.setVisibility(View.GONE);
			// The rows of a reply (1, or 5 with none) replace the old ones, unless the reply is for
			// a type or category that is no longer chosen.
			if (msg.obj != null && msg.arg1 == Integer.parseInt(type_id)
					&& list_classification.get(flat).getId().equals("" + msg.arg2)) {
				MapDates.clear();
				MapDates.putAll((Map<Integer, Rank_Other_bean>) msg.obj);
				if (rank_Adapter != null) {
					rank_Adapter.notifyDataSetChanged();
				}
			}
			// Code 1 attaches the adapter on the first reply and refreshes it after that; code 5
			// shows the stored server message.
			switch (msg.what) {
			case 1:
				if (rank_Adapter == null) {
					rank_Adapter = new Rank_Adpter(Rank.this, MapDates);
					listview.setAdapter(rank_Adapter);
				} else {
					rank_Adapter.notifyDataSetChanged();
				}
				break;
			case 5:
				Toast.makeText(Rank.this, Globle.FAIL_MESSAGE.get(1000), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

}
