/*
 * Shows a paged list of lottery entries fetched from the server, thirty per request. onCreate
 * requests offset 0, and the list footer requests the next page by raising offset by page_size.
 * Each request runs on a new thread, parses id, mobile and name for each entry, and posts a result
 * code with the page to handler_listview. That handler, created in the constructor on the UI
 * thread, appends rows to listDates and creates or refreshes Lottery_Adapter. It turns the other
 * codes into toasts or the prompt text.
 */
package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovio.activity.R;
import com.pelrovio.domain.Lottery_bean;
import com.pelrovio.util.globe.Globle;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.Http_util;
import com.pelrovio.util.view.ProgressBar_util;
import com.pelrovio.util.weibo.ShareTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lottery extends Activity{

	private Button home_btn ,share_btn;//返回首页（关于主页面的视图参考 mainActivity）
	private TextView text;//提示语句
	private  ProgressBar progressbar ;
	private	ListView listview;
	
	private Lottery_Adapter lottery_adatper;
	
	private  final  int page_size = 30;
	/**
	 * Offset of the most recently requested page; it grows by page_size before each footer
	 * request, so the third page uses 60.
	 */
	private int offset = 0;//历史记录偏移量
	
	private List<Lottery_bean>  listDates = new ArrayList<Lottery_bean>();
	
	
	/**
	 * The handlers are built here so they bind to the thread constructing the activity, the UI
	 * thread, before any fetch posts to them.
	 */
	public Lottery(){
		// 后台线程取到数据后通知 handler 刷新 listview
		handler_listview = new Handler() {
			public void handleMessage(Message msg) {
				// Every result hides both the page spinner and the footer spinner, so the footer
				// can accept the next tap.
				progressbar.setVisibility(View.GONE);
				
				foot.findViewById(R.id.public_more_progress).setVisibility(View.GONE);

				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// The adapter shares listDates, so appending here and calling
					// notifyDataSetChanged shows the new rows.
					listDates.addAll((List<Lottery_bean>) msg.obj);
					if (listDates.isEmpty())
						text.setVisibility(View.VISIBLE);
					else {
				
						listview.setVisibility(View.VISIBLE);
						if (lottery_adatper == null) {
							lottery_adatper = new Lottery_Adapter(Lottery.this ,listDates);
							listview.setAdapter(lottery_adatper);
							
						} else {
							lottery_adatper.notifyDataSetChanged();
						}
						
					}
						
					break;
				case 2:
					Toast.makeText(Lottery.this, "网络连接出问题了,请检查...", Toast.LENGTH_LONG)
							.show();

					break;
				case 3:

					Toast.makeText(Lottery.this, "服务器没有响应,请稍后重试...",
							Toast.LENGTH_LONG).show();
					break;
				case 4:
					// An empty page with an empty list shows the prompt text; with rows already
					// shown it means the last page was passed.
					if (listDates.isEmpty())
						text.setVisibility(View.VISIBLE);

					else
						Toast.makeText(Lottery.this, "没有更多数据了...",
								Toast.LENGTH_SHORT).show();

					break;
				case 5:
					// getLottery stored the server's message under key 1000 just before sending
					// this code.
					Toast.makeText(Lottery.this, Globle.FAIL_MESSAGE.get(1000),
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		handler = new Handler() {
			public void handleMessage(Message msg) {
				ProgressBar_util.stopProgressDialog();
				Toast.makeText(Lottery.this.getApplicationContext(), Globle.FAIL_MESSAGE.get(1000),
						Toast.LENGTH_LONG).show();
			}
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery);
		init();
		
		
		
		getLottery(""+offset);
	}
	
	View foot;
	public void init(){
		
		home_btn  = (Button) findViewById(R.id.home_btn);
		share_btn = (Button) findViewById(R.id.share_btn);
		text = (TextView) findViewById(R.id.prompt_text);
		listview = (ListView) findViewById(R.id.listview);
		foot = getLayoutInflater().inflate(R.layout.public_listview_loadmore, null);
		foot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressBar pb = (ProgressBar) foot.findViewById(R.id.public_more_progress);
				// A visible footer spinner marks a request in flight, so extra taps do nothing
				// until the handler hides it.
				if(pb.getVisibility()==View.GONE){
					pb.setVisibility(View.VISIBLE);
					offset = offset+page_size;
					getLottery(""+offset);
				}
			}
		});
		listview.addFooterView(foot);
		progressbar =(ProgressBar)findViewById(R.id.progressbar);
		
		/***  home键 ，回退操作**/
		home_btn.setOnClickListener(new onclicklistener());
		share_btn.setOnClickListener(new onclicklistener());
	}
	
	
	Handler handler_listview;
	/**
	 * The offset parameter is the string form of the field of the same name, captured as a final
	 * copy, so later changes to the field do not affect a running request.
	 */
	public void getLottery(final String offset){
		new Thread() {
			public void run() {
				Http_util http = Http_util.getInstance();
				// Rows of this page, which the handler adds to listDates on the UI thread.
				List<Lottery_bean> page = new ArrayList<Lottery_bean>();
				if (http.getInternet_ConnectionName(Lottery.this) == null) {
					Message msg = new Message();
					msg.what = 2;
					handler_listview.sendMessage(msg);
				} else {
					Map<String, String> parms = new HashMap<String, String>();
					parms.put("offset", offset);
					// Page size matches page_size.
					parms.put("per_page", "30");
					String result = http.execute(Http_Url.Lottery, parms, 1);
					if (result == null) {
						Message msg_listData = new Message();
						msg_listData.what = 3;
						handler_listview.sendMessage(msg_listData);
						return;
					}
					Log.v("抽奖名单获取结果", result);
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						if (code != 0) {
							// The message goes into the shared Globle.FAIL_MESSAGE map so the UI
							// thread can read it when it handles code 5.
							Globle.FAIL_MESSAGE.put(1000,
									json.getString("message"));
							Message msg_listData = new Message();
							msg_listData.what = 5;
							handler_listview.sendMessage(msg_listData);
							return;
						}
						JSONArray json_data = json.getJSONArray("data");
						if (json_data.length() <= 0) {
							Message msg_listData = new Message();
							msg_listData.what = 4;
							handler_listview.sendMessage(msg_listData);
							return;
						}
						for (int i = 0; i < json_data.length(); i++) {
							JSONObject json_ = json_data.getJSONObject(i);
							Lottery_bean bean = new Lottery_bean();
							bean.setId(json_.getString("id"));
							bean.setMobile(json_.getString("mobile"));
							bean.setName(json_.getString("name"));
							page.add(bean);
						}
						
					} catch (Exception e) {
						Log.getStackTraceString(e);
						e.printStackTrace();
					}
				}
				// Reached after a successful parse and also after a parse exception, in which case
				// page holds the entries read before the failure.
				Message msg_listData = new Message();
				msg_listData.what = 1;
				msg_listData.obj = page;
				handler_listview.sendMessage(msg_listData);
			}
		}.start();
		
	}


	private Handler handler;
	
	
	class onclicklistener implements View.OnClickListener{
		public void onClick(View v) {
			if(v == home_btn){
				// Finishes the parent activity that hosts this screen, not only this one.
				Lottery.this.getParent().finish();
			}else if(v == share_btn){
				ShareTool.getInstant().share(Lottery.this, 4);
			}
		}
		
	}
}
