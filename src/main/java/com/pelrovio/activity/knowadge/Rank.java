/*
 * Shows the ranking list in two categories picked by a radio group. Loading runs getrankData on a
 * new thread, which fetches up to 100 rows and posts them in a Message to the handler. The
 * handler runs on the UI thread, hides both progress indicators, puts the rows of the chosen
 * category into listData, and creates or refreshes the adapter. type_id carries the chosen
 * category into the next request, and isLoading tells onResume whether the host's spinner should
 * still show.
 */
package com.pelrovio.activity.knowadge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.domain.RankBean;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.Http_util;
import com.pelrovio.util.view.ProgressBar_util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rank extends Activity {
	ListView listView;
	RadioGroup radioGroup;
	Addapter addapter;
	List<RankBean> listData = new ArrayList<RankBean>();
	boolean isLoading = true;
	/**
	 * "0" selects the province category and "1" the specialty one; it starts at "0".
	 */
	String type_id = "0";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowadge_rank);
		MainActivity.progressbar.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.knowadge_rank_list);
		radioGroup= (RadioGroup)findViewById(R.id.radio_group);
		listView.setVisibility(View.VISIBLE);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				ProgressBar_util.startProgressDialog(Rank.this);
				// Clearing the list also makes the next request start from offset 0, because the
				// offset is listData.size().
				listData.clear();
				if (addapter != null) {
					// The adapter is told at once, so the list does not draw rows that were just
					// removed.
					addapter.notifyDataSetChanged();
				}
				if(checkedId==R.id.radio_province_company){
					type_id ="0";
				}else if(checkedId==R.id.radio_specialty_company){
					type_id ="1";
				}
				new Thread() {

					@Override
					public void run() {
						getrankData(listData.size());
					}

				}.start();
            }
        });
		new Thread() {

			@Override
			public void run() {
				getrankData(listData.size());
			}

		}.start();
	}

	 /**
	  * Built as a field while the activity is created on the main thread, so handleMessage runs
	  * there even though the messages come from worker threads.
	  */
	 private Handler   handler =new Handler(){
		 
		 @Override
		 public void handleMessage(android.os.Message message) {
          MainActivity.progressbar.setVisibility(View.GONE);
          ProgressBar_util.stopProgressDialog();
          // Every message hides the indicators, but only what == 1 touches the list. The values 2
          // (no connection) and 5 (no response) leave the list as it was.
          switch (message.what) {
		   case 1:
	        // A reply for a category that is no longer chosen is dropped.
	        if(message.arg1!=Integer.parseInt(type_id)) break;
	        listData.clear();
	        listData.addAll((List<RankBean>) message.obj);
	        if(addapter==null){
	        addapter=new Addapter();
	        listView.setAdapter(addapter);}
	        else {
			addapter.notifyDataSetChanged();}
			break;
		}
		 };
	 };
	 
	
	/**
	 * Performs blocking network I/O, so it is only called from the worker threads started in
	 * onCreate and in the radio listener.
	 */
	private void getrankData(int index) {
		Http_util http_tuil = Http_util.getInstance();
		String result = null;
		// The category of this request, read once; the handler compares it with the chosen one.
		final String type_id = this.type_id;
		if (http_tuil.getInternet_ConnectionName(this) == null) {
			isLoading = false;
			android.os.Message msg_listData = new android.os.Message();
			msg_listData.what = 2;
			handler.sendMessage(msg_listData);
		} else {
			Map<String, String> textparameter = new HashMap();
			// offset is the number of rows already loaded, and per_page caps one reply at 100
			// rows.
			textparameter.put("offset", "" + index);
			textparameter.put("type_id", ""+type_id);
			textparameter.put("per_page","100" );
			result = http_tuil.execute(Http_Url.winnersrank, textparameter);
			android.os.Message msg_listData = new android.os.Message();
			if (result == null) {
				msg_listData.what = 5;
				handler.sendMessage(msg_listData);
				isLoading = false;
			} else {
				isLoading = false;
				// Rows of this reply, handed to the handler, which puts them into listData on the UI
				// thread.
				List<RankBean> list = new ArrayList<RankBean>();
				try {
					JSONObject jobj = new JSONObject(result);
					if (jobj.getInt("code") == 0) {
						JSONArray array = jobj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jb = array.getJSONObject(i);
							RankBean bean =new RankBean();
							// PassCount is stored through setPhone and Province through setName,
							// and getView shows them in the phone and name cells.
							bean.setPhone(jb.getString("PassCount"));
							bean.setName(jb.getString("Province"));
							list.add(bean);
						}

					} else {
						msg_listData.what = 4;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg_listData.what = 1;
				msg_listData.obj = list;
				msg_listData.arg1 = Integer.parseInt(type_id);
				handler.sendMessage(msg_listData);
			}
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this tab while a load is still running shows the host spinner again.
		if (isLoading) {
			MainActivity.progressbar.setVisibility(View.VISIBLE);
		} else {
			MainActivity.progressbar.setVisibility(View.GONE);
		}
	}
	class Addapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.knowadge_listaddapter_stytle1, null);
			}
			TextView rank =(TextView)convertView.findViewById(R.id.knowadge_addapter_num);
			TextView name =(TextView)convertView.findViewById(R.id.knowadge_addapter_name);
			TextView phone =(TextView)convertView.findViewById(R.id.knowadge_addapter_phone);
			// The rank shown is 1-based: position 0 displays "1".
			rank.setText(""+(position+1));
			name.setText(listData.get(position).getName());
			phone.setText(listData.get(position).getPhone());
			name.getPaint() .setFakeBoldText(true);
			// Rows alternate: even positions (0, 2, ...) get a light grey background and odd
			// positions get white.
			if(position % 2 != 0){
				convertView.setBackgroundResource(R.color.white);
			}else{
				convertView.setBackgroundColor(Color.parseColor("#ececec"));
			}
			return convertView;
		}

	} 

}
