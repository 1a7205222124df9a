/*
 * Builds a carbon-emission calculator screen with fifteen rows, each pairing a name, a unit and a
 * per-unit CO2 factor in kg. Quantities entered or stepped in the list are multiplied by those
 * factors and summed into a kg total. Row changes arrive from the adapter as Messages on handler,
 * with the row index in what and an action code in arg1. Each message rebuilds the selection
 * summary and starts a background sum, whose formatted result comes back to the main thread
 * through handler_jisuan. The total is also cached in currentCosValue, which decides whether
 * sharing is allowed.
 */
package com.pelrovio.activity.ces;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.pubview.Statistics;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.weibo.ShareTool;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;

public class Statistics_Act extends Activity {

	AQuery mAQuery;
	ListView mlistview;
	TextView shuliang_text;
	Button return_back, share_btn, clean_btn, heji_btn;
	TextView tishi_text, miaoshu_text;
	List<Statistics> listdatas = new ArrayList<Statistics>();
	Statistics_Adapter adapter;
	/**
	 * Action codes carried in Message.arg1 from the adapter: ID_01 lowers a row value by one,
	 * ID_02 raises it by one, and ID_03 only triggers the summary and total refresh.
	 */
	public static final int ID_01 = 0;
	public static final int ID_02 = 1;
	public static final int ID_03 = 9;
	/**
	 * Rows are defined by index, so names, units and co2s must stay the same length and aligned,
	 * because initdata and the summing loops read all three at the same position.
	 */
	public static final int[] names = { R.string.name_01, R.string.name_02, R.string.name_03, R.string.name_04,
			R.string.name_05, R.string.name_06, R.string.name_07, R.string.name_08, R.string.name_09,
			R.string.name_10, R.string.name_11, R.string.name_12, R.string.name_13, R.string.name_14, R.string.name_15 };
	int units[] = { R.string.jian, R.string.bao, R.string.kg, R.string.kg,
			R.string.kg, R.string.kg, R.string.du, R.string.dun,
			R.string.lifangmi, R.string.gongli, R.string.gongli,
			R.string.gongli, R.string.gongli, R.string.gongli,
			R.string.gongsheng };

	// 各用能单位折算二氧化碳排放量 (单位:kg)
	float co2s[] = { 5.7f, 0.02f, 1.76f, 0.22f, 0.80f, 36.4f, 0.79f, 0.19f,
			0.71f, 0.27f, 0.01f, 0.01f, 0.1f, 0.04f, 2.25f };
	/**
	 * Last computed total in kg, written by addAll's thread and reset by deleteAll; sharing is
	 * refused while it is zero or below.
	 */
	private float currentCosValue=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_layout);
		mAQuery = new AQuery(this);

		pubish();
		
		// The report request goes out before any view is bound.
		init();
	}

	/**
	 * Needs setContentView and mAQuery to exist first; the adapter receives handler and tishi_text
	 * so row edits are routed back into this activity.
	 */
	public void init() {
		tishi_text = mAQuery.id(R.id.tishi_text).getTextView();
		miaoshu_text = mAQuery.id(R.id.miaoshu_text).getTextView();
		shuliang_text = mAQuery.id(R.id.shuliang_text).getTextView();
		mlistview = mAQuery.id(R.id.listview).getListView();
		// Lets the EditText and buttons inside each row take focus and clicks instead of the row
		// itself.
		mlistview.setItemsCanFocus(true);
		return_back = mAQuery.id(R.id.home_btn).getButton();
		share_btn = mAQuery.id(R.id.share_btn).getButton();
		clean_btn = mAQuery.id(R.id.qingkong_btn).getButton();
		heji_btn = mAQuery.id(R.id.heji_btn).getButton();

		return_back.setOnClickListener(listener);
		share_btn.setOnClickListener(listener);
		clean_btn.setOnClickListener(listener);
		heji_btn.setOnClickListener(listener);

		adapter = new Statistics_Adapter(this, listdatas, handler, tishi_text);
		mlistview.setAdapter(adapter);
		initdata();
	}

	/**
	 * Creates one Statistics per names entry with id equal to its index; for example index 0 gets
	 * name_01, unit jian and factor 5.7.
	 */
	public void initdata() {
		for (int index = 0; index < names.length; index++) {
			Statistics statistics = new Statistics();
			statistics.setId(index);
			statistics.setName(getString(names[index]));
			statistics.setUnit(getString(units[index]));
			statistics.setCo2(co2s[index]);
			listdatas.add(statistics);
		}
		adapter.notifyDataSetChanged();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == return_back) {
				finish();
			} else if (v == share_btn) {
				// A positive computed total is required before the share text is built.
				if(currentCosValue<=0){
					Toast.makeText(Statistics_Act.this, "请计算您的碳排放量后进行分享，谢谢！", Toast.LENGTH_SHORT).show();
				}else{
					// The share text is placed in a static field on ShareTool before share is
					// called.
					ShareTool.SHARE_STR_TANJISUAN = "经计算，我产生二氧化碳"+currentCosValue+"千克。大家也测一测吧！了解更多，请点击中国移动2014节能宣传周飞信活动专区http://i.feixin.10086.cn/activity/jnxcz";
					ShareTool.getInstant().share(Statistics_Act.this,3);
				}
				
			} else if (v == clean_btn) {
				deleteAll();
			} else if (v == heji_btn) {
				addAll();
			}
		}
	};

	// 数量
	Handler handler_jisuan = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			shuliang_text.setText((String) msg.obj);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.what is the row index. The decrement only happens when the value is at least 1,
			// so a value never drops below zero; a value of 0.5 stays 0.5.
			if (msg.arg1 == ID_01) {
				Statistics statis = listdatas.get(msg.what);
				if (statis.getDatavalue() >= 1) {
					statis.setDatavalue(statis.getDatavalue() - 1);
				}
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == ID_02) {
				Statistics statis = listdatas.get(msg.what);
				statis.setDatavalue(statis.getDatavalue() + 1);
				adapter.notifyDataSetChanged();
			} else if (msg.arg1 == ID_03) {

			}
			// Runs for every action, including ID_03 from typing, so the summary and total always
			// follow the latest values.
			addAllText();
		};
	};

	/**
	 * Appends name, value and unit for each row above zero, separated by full-width commas, then
	 * strips the trailing comma; a value of 2 on the first row appends its name, "2.0" and its
	 * unit.
	 */
	public void addAllText() {
		StringBuffer str = new StringBuffer();
		for (int index = 0; index < names.length; index++) {
			Statistics statis = listdatas.get(index);
			if (statis.getDatavalue() > 0) {
				str.append(statis.getName() + statis.getDatavalue()
						+ statis.getUnit() + "，");
			}
		}
		if (str.length()!=0) {
			str.delete(str.length() - 1, str.length());
		}
		tishi_text.setText(getString(R.string.ninyixuanze) + str.toString());
		addAll();
	}

	/**
	 * The sum runs off the main thread and is posted through handler_jisuan, which sets the view
	 * on the main thread. For example, 2 on the first row (5.7) plus 10 on the second (0.02) gives
	 * 11.4 + 0.2 = 11.6, shown as "11.60Kg".
	 */
	public void addAll() {
		new Thread() {
			@Override
			public void run() {
				float vlaue = 0;
				for (int index = 0; index < Statistics_Act.names.length; index++) {
					Statistics statis = listdatas.get(index);
					vlaue += statis.getDatavalue() * statis.getCo2();
				}
				currentCosValue=vlaue;
				Message msg = handler_jisuan.obtainMessage();
				msg.obj = String.format("%.2f", vlaue) + "Kg";
				handler_jisuan.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Zeroes every row and the cached total, clears the summary, then recomputes so the total
	 * shows "0.00Kg".
	 */
	public void deleteAll() {
		for (int index = 0; index < names.length; index++) {
			Statistics statis = listdatas.get(index);
			statis.setDatavalue(0);
		}
		currentCosValue=0;
		adapter.notifyDataSetChanged();
		tishi_text.setText(null);
		addAll();
	}

	// 碳统计上报
	public void pubish() {
		AjaxCallback<String> callback = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				System.out.println("object:" + object);
				Log.d("object", object);
				if (status.getCode() == 200 && object != null) {

				}
			};
		};
		// Asynchronous AQuery request to Http_Url.inputEnergy with no parameters; the response is
		// handed to the callback as a String.
		mAQuery.ajax(Http_Url.inputEnergy, null, String.class, callback);
		
		
	}
}
