/*
 * Shows a paged ranking list of names and phone numbers fetched from the server, thirty rows per
 * request. onCreate starts the first fetch on a worker thread, and the list footer starts each
 * later fetch; every fetch uses the current row count as its offset. The fetch posts a result code
 * with the parsed page to handler, which appends the rows to listData on the UI thread and creates
 * or refreshes the adapter. isLoading records whether a first-time load is pending, so onResume
 * can restore the shared progress bar of MainActivity.
 */
package com.pelrovio.activity.knowadge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovio.activity.R;
import com.pelrovio.domain.RankBean;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.Http_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reward extends Activity{
	ListView listView ;
	Addapter addapter;
	String defaltStr = "\t\t节能减排知识竞赛获奖名单将于6月27日—30日公示，敬请期待。";
	ImageView rankImage;
	List<RankBean> listData = new ArrayList<RankBean>();
	/**
	 * True until a response arrives; onResume reads it to decide whether MainActivity's progress
	 * bar stays visible.
	 */
	boolean isLoading = true;
	/**
	 * Load-more footer; the visibility of its progress bar doubles as the busy flag for load-more
	 * requests.
	 */
	View foot;

	/***
	 * 页面容器创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowadge_rank);
		// The shared progress bar stays visible until handler receives the first result.
		MainActivity.progressbar.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.knowadge_rank_list);
		rankImage = (ImageView) findViewById(R.id.knowadge_rank_image);

		foot =  getLayoutInflater().inflate(R.layout.public_listview_loadmore,
				null);
		foot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
						
				ProgressBar pb = (ProgressBar) foot
						.findViewById(R.id.public_more_progress);
				// A visible footer progress bar means a request is in flight, so repeated taps do
				// not start a second fetch.
				if (pb.getVisibility() == View.GONE) {
					pb.setVisibility(View.VISIBLE);
					new Thread(){
						public void run() {
							// The offset is the number of rows already shown, e.g. 30 after the
							// first page, so the next page begins with the 31st row.
							getrewardDatas(listData.size());								
						}							
					}.start();

				}

			}
		});
		listView.addFooterView(foot);  
		
		
		new Thread() {
			public void run() {
				getrewardDatas(listData.size());								
			}
		}.start();

	}

	/**
	 * Runs on a worker thread; the page's rows and the UI are only touched via handler.
	 * Message codes: 2 no connection, 5 no response or a non-zero code, 4 empty page, 1 rows
	 * appended or parse failed.
	 */
	private void getrewardDatas(int index) {
	
		// Only a fetch not started from the footer sets isLoading, so onResume shows the page-wide
		// progress bar just for the initial load.
		if(foot.findViewById(R.id.public_more_progress).getVisibility()!=View.VISIBLE)
		{
			isLoading = true;
		}
		Http_util http_tuil = Http_util.getInstance();
		if(http_tuil.getInternet_ConnectionName(this) == null){
			isLoading = false;
			Message msg_listData = new Message();
			msg_listData.what = 2;
			handler.sendMessage(msg_listData);
		}else{
			Map<String, String> textparameter = new HashMap<String, String>();
			textparameter.put("offset", ""+index);
			textparameter.put("per_page", 30+"");
			String result = http_tuil.execute(Http_Url.REWARD, textparameter);
			Message msg_listData=new Message();
			
			if(result==null){	
				isLoading = false;
				msg_listData.what = 5;
				handler.sendMessage(msg_listData);
			}else{
				isLoading = false;
				Log.v("======REWARD=======", result);
				JSONObject jobj;
				// Rows of this page, handed to the handler, which adds them to listData on the UI
				// thread.
				List<RankBean> list = new ArrayList<RankBean>();
				try {
					jobj = new JSONObject(result);
					
					// A non-zero code is answered like no response, so the handler hides the
					// progress indicators.
					if(jobj.getInt("code") != 0){
						msg_listData.what = 5;
						handler.sendMessage(msg_listData);
						return;
					}
					JSONArray array = jobj.getJSONArray("data");
					if (array.length() <= 0) {
						msg_listData.what = 4;
						handler.sendMessage(msg_listData);
						return;
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject jb = array.getJSONObject(i);
						RankBean bean = new RankBean();
						bean.setPhone(jb.getString("mobile"));
						bean.setName(jb.getString("name"));
						list.add(bean);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg_listData.what = 1;
				msg_listData.obj = list;
				handler.sendMessage(msg_listData);
			}			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isLoading)
			MainActivity.progressbar.setVisibility(View.VISIBLE);
		else
			MainActivity.progressbar.setVisibility(View.GONE);
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every result, including codes 2 and 5 which have no case below, first hides the page
			// progress bar.
			MainActivity.progressbar.setVisibility(View.GONE);
			// The footer spinner is hidden only when rows already exist, checked before this
			// message's rows are added.
			if(listData.size()>0)
				foot.findViewById(R.id.public_more_progress).setVisibility(View.GONE);
			
			switch (msg.what) {
			case 1:				
				listData.addAll((List<RankBean>) msg.obj);
				// An empty list after appending means nothing has ever been loaded, so the
				// placeholder image shows instead of the list.
				if (listData.isEmpty()) {
					rankImage.setVisibility(View.VISIBLE);

				} else {
					listView.setVisibility(View.VISIBLE);
					// The adapter reads listData directly, so it is created once and afterwards
					// only told that the data changed.
					if(addapter==null){
						addapter = new Addapter();
						listView.setAdapter(addapter);	
					}else{
					addapter.notifyDataSetChanged();
					}
				}
				break;
			case 4:
				// An empty page with no earlier rows shows the placeholder; with rows already
				// shown it means the end of the list was reached.
				if (listData.isEmpty())
					rankImage.setVisibility(View.VISIBLE);
				else
					Toast.makeText(Reward.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/****
	 * adapter类
	 * */
	class Addapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the RankBean; row data must be read from listData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is offered; the text views are
				// looked up again on every call.
				convertView = getLayoutInflater().inflate(
						R.layout.knowadge_listaddapter, null);
			}
			TextView rank = (TextView) convertView
					.findViewById(R.id.knowadge_addapter_num);
			TextView name = (TextView) convertView
					.findViewById(R.id.knowadge_addapter_name);
			TextView phone = (TextView) convertView
					.findViewById(R.id.knowadge_addapter_phone);
			// Rank is one-based: position 0 shows 1.
			rank.setText(position + 1 + "");
			name.setText(listData.get(position).getName());
			phone.setText(listData.get(position).getPhone());
			return convertView;
		}
	}
}
