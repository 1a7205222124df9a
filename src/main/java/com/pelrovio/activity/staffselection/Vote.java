/*
 * Shows a paged, searchable list of staff rows for one of two types picked with radio buttons,
 * filtered by a unit and a category chosen in a popup. Searches and unit loads run on background
 * threads and post results to two Handlers. The Handlers apply results on the UI thread and drop
 * replies whose type no longer matches type_id. Pages of 20 rows are either appended (footer
 * scroll, falt 0) or replace the list (search button or popup confirm, falt 1). The picks live in
 * count_left and count_right as indexes into list_Unit and list_classification, and the keyword
 * lives in serchCondition, so later pages repeat the same filter.
 */
package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrovio.activity.R;
import com.pelrovio.domain.Category_item_bean;
import com.pelrovio.domain.List_of_employees_bean;
import com.pelrovio.pubview.ListView_UserDefined;
import com.pelrovio.util.Basic_Util;
import com.pelrovio.util.globe.Globle;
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

public class Vote extends Activity  {
	ListView_UserDefined listview;
	Button seartch;
	
	Button pagination;
	
	Button home;
	
	EditText editer;
	
	
	
	/**
	 * Created on the first non-empty page reply and reused; null until then.
	 */
	Vote_Adapter vote_Adatper;
	
//	分页等自定义对话框
	PopupWindow menuDialog =null;
	
	/**
	 * Rows on screen, passed to Vote_Adapter; changed on the UI thread by handler_listview and the
	 * radio listener, each time followed by a notify. Its size is the offset of the next footer
	 * page.
	 */
	List<List_of_employees_bean> list_Data = new ArrayList<List_of_employees_bean>();
	
	/**
	 * Units for the current type, with "全部" (id "0") first once loaded; empty while a unit load is
	 * pending.
	 */
	List<Category_item_bean> list_Unit = new ArrayList<Category_item_bean>();

	/**
	 * Fixed categories built once in init: "全部" with id "0", then Globle.Classification_str with
	 * ids "1" up to its length.
	 */
	List<Category_item_bean> list_classification = new ArrayList<Category_item_bean>();
	
	/**
	 * Selected positions in list_Unit and list_classification, set by popup taps and reset to 0 on
	 * a type switch.
	 */
	public int count_left=0;
	public int count_right=0;
	
	TextView title;
	
	/**
	 * True from the start of getSeartch until its worker finishes; only the footer listener checks
	 * it, so footer pages don't overlap.
	 */
	private boolean is_loading=false;
	
	RadioGroup radioGroup;
	
	LinearLayout layout;
	
	/**
	 * Ids sent with footer pages; "0" is the id of both "全部" entries.
	 */
	String unit_id="0";
	String class_id="0";
	
	RelativeLayout layout_home;
	
//	对话框视图
	View view_dialog;
	
	Button agress;

	public Unit_Adapter unitadapter_left;
	public Unit_Adapter unitadapter_right;

	ListView  listview_dialog_left;
	ListView  listview_dialog_right;

	/**
	 * Keyword of the last search button press, reused for footer pages and cleared by the popup
	 * confirm.
	 */
	String serchCondition="";
	
	/**
	 * Current type, "0" or "1" from the radio group; each reply's type is compared with it.
	 */
	String type_id="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		init();
		ProgressBar_util.startProgressDialog(Vote.this);
		// First page at offset 0, with falt 0 so it appends to the still empty list.
		this.getSeartch(type_id, "", unit_id, class_id, "0",0);
		getAreaData(type_id);
	}
	
	public void init(){
		radioGroup= (RadioGroup) findViewById(R.id.radio_group);
		
		home = (Button) findViewById(R.id.home_btn);
		pagination = (Button) findViewById(R.id.pagination_btn);
		seartch = (Button) findViewById(R.id.seartch_btn);
		
		editer = (EditText) findViewById(R.id.edit);
		
		listview = (ListView_UserDefined) findViewById(R.id.listview);
		listview.setIsFooterLoadling(true);
		listview.setIsAllowDropDown(false);
		listview.setFooterRefreshListener(new ListView_UserDefined.onFooterRefreshLinstener() {
			
			@Override
			public void doaction() {
				// Footer page: the offset is the count of rows shown, e.g. 40 rows sends offset
				// "40" and appends rows 40 to 59 with falt 0. Ids are reread from the picks, since
				// a popup tap changes count_left or count_right without searching.
				if (!is_loading) {
					if (!list_Unit.isEmpty()) {
						unit_id = list_Unit.get(count_left).getId();
					}
					if (!list_classification.isEmpty()) {
						class_id = list_classification.get(count_right).getId();
					}
					
					getSeartch(type_id,serchCondition, unit_id, class_id,  list_Data.size()+"",0);
				}
			}
		});

		layout = (LinearLayout) findViewById(R.id.layout_classifcation);
		layout_home = (RelativeLayout) findViewById(R.id.layout_home);
		title = (TextView) findViewById(R.id.vote_text_title);
		title.setText("全部");
		home.setOnClickListener(new onclicklistener());
		pagination.setOnClickListener(new onclicklistener());
		seartch.setOnClickListener(new onclicklistener());
		layout.setOnClickListener(new onclicklistener());

		// 分类列表：“全部”加上固定的分类
		Category_item_bean bean_ = new Category_item_bean();
		bean_.setId("0");
		bean_.setName("全部");
		list_classification.add(bean_);
		for(int i=1; i<=Globle.Classification_str.length;i++) {
			Category_item_bean bean = new Category_item_bean();
			bean.setId(""+i);
			bean.setName(Globle.Classification_str[i-1]);
			list_classification.add(bean);
		}
//		radiogoroup選擇
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				ProgressBar_util.startProgressDialog(Vote.this);
				// Empty ids are sent for the first page after a type switch, and the picks start
				// again from "全部". The unit list for the new type is loaded only afterwards.
				unit_id = "";
				class_id = "";
				count_left = 0;
				count_right = 0;
				title.setText("全部");
				
				

				// Old rows are removed at once, so the new type never shows them, even if its
				// search fails.
				list_Data.clear();
				if (vote_Adatper != null) {
					vote_Adatper.notifyDataSetChanged();
				}
				listview.setIsFooterLoadling(false);
				
				
				if (checkedId == R.id.radio_province_company) {
					type_id = "0";
					getSeartch(type_id, "",unit_id, class_id, "0",0);
				}else if (checkedId == R.id.radio_specialty_company) {
					type_id = "1";
					getSeartch(type_id, "",unit_id, class_id, "0",0);
				}
				listview.setIsFooterLoadling(true);
				
				// getAreaData clears list_Unit at once; until its reply, the footer and search
				// button keep unit_id as set above.
				getAreaData(type_id);
			}
			
		});
	}

	/**
	 * Loads one page of up to 20 rows on a worker thread and reports through handler_listview:
	 * what 1 means rows, 2 no connection, 3 no reply, 4 an empty page, and 5 a server code other
	 * than 0, whose message is stored in Globle.FAIL_MESSAGE under 1000. arg1 carries falt and
	 * arg2 the type, so stale replies can be dropped.
	 */
	public void getSeartch(final String type_id,final String keyword,final String unit_id,final String classid,final String offset,final int falt) {
		is_loading = true;
		new Thread() {
			@Override
			public void run() {
				Http_util http = Http_util.getInstance();
//				判断網絡連接
				if (http.getInternet_ConnectionName(Vote.this) == null) {
					Message msg = new Message();
					msg.what = 2;
					handler_listview.sendMessage(msg);
					is_loading = false;
					return;
				}
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("keyword", keyword);
				parms.put("unit_id", unit_id);
				parms.put("classid", classid);
				parms.put("type_id", type_id);
				parms.put("offset", offset);
				parms.put("per_page", "20");
				String result = http
						.execute(Http_Url.SEARTCH, parms, 1);
				if (result == null) {
					Message msg_listData = new Message();
					msg_listData.what = 3;
					handler_listview.sendMessage(msg_listData);
					is_loading = false;
					return;
				}
				Log.v("获取结果", result);
				List<List_of_employees_bean> rows = null;
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code != 0) {
						Globle.FAIL_MESSAGE.put(1000,
								json.getString("message"));
						Message msg_listData = new Message();
						msg_listData.what = 5;
						handler_listview.sendMessage(msg_listData);
						is_loading = false;
						return;
					}
					
					// The handler clears list_Data for falt 1 and adds rows on the UI thread, only
					// after a code 0 reply and while this type is still chosen. A failed new search
					// keeps the old rows on screen.
					rows = new ArrayList<List_of_employees_bean>();
					
					JSONArray json_data = json.getJSONArray("data");
					if (json_data.length() <= 0) {
						Message msg_listData = new Message();
						msg_listData.what = 4;
						msg_listData.obj = rows;
						msg_listData.arg1 = falt;
						// Integer.parseInt needs type_id to be numeric, which holds for the "0"
						// and "1" set by this class.
						msg_listData.arg2 = Integer.parseInt(type_id);
						handler_listview.sendMessage(msg_listData);
						is_loading = false;
						return;
					}

					for (int i = 0; i < json_data.length(); i++) {
						JSONObject json_ = json_data.getJSONObject(i);
						List_of_employees_bean employees = new List_of_employees_bean();
						employees.setContent(json_.getString("content"));
						employees.setCreatetime(json_.getString("createtime"));
						employees.setId(json_.getString("id"));
						// An empty string or the text "null" is stored as a null image.
						employees.setImage(json_.getString("image")!=null&&!"".equals(json_.getString("image"))&&!"null".equals(json_.getString("image"))?json_.getString("image"):null);
						employees.setMobile(json_.getString("mobile"));
						employees.setNumber(json_.getString("number"));
						employees.setUnit_id(json_.getString("unit_id"));
						employees.setUsername(json_.getString("username"));
						
						employees.setClassid(json_.getString("classid"));
						employees.setCompany(json_.getString("company"));
						
						rows.add(employees);

						// Set on each row; every exit of the worker reaches false.
						is_loading = false;
					}

				} catch (Exception e) {
					is_loading = false;
					Log.getStackTraceString(e);
					e.printStackTrace();
				}
				Message msg_listData = new Message();
				msg_listData.what = 1;
				msg_listData.obj = rows;
				msg_listData.arg1 = falt;
				msg_listData.arg2 = Integer.parseInt(type_id);
				handler_listview.sendMessage(msg_listData);
			}
		}.start();
	}

	Handler handler_listview = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs for every message code, so each search closes its progress dialog.
			ProgressBar_util.stopProgressDialog();
			if (vote_Adatper != null) {
				vote_Adatper.setType_id(type_id);
			}
			// Rows are applied only when the reply's type matches the current one; e.g. a type 0
			// page arriving after a switch to type 1 is dropped, though its code is still handled
			// below.
			if (msg.obj != null && msg.arg2 == Integer.parseInt(type_id)) {
				if (msg.arg1 == 1) {
					list_Data.clear();
				}
				list_Data.addAll((List<List_of_employees_bean>) msg.obj);
			}
			switch (msg.what) {
			case 1:
				System.out.println("changdu:"+list_Data.size());
				if (list_Data.size() != 0) {
					// No adapter is made for an empty list; the list view stays without one until
					// rows arrive.
					if (vote_Adatper == null) {
						vote_Adatper = new Vote_Adapter(Vote.this,
								list_Data,listview);
						listview.setAdapter(vote_Adatper);
					} else {
						vote_Adatper.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				Toast.makeText(Vote.this, "网络连接出问题了,请检查...",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(Vote.this, "服务器没有响应,请稍后重试...",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// vote_Adatper is still null when no page has been shown yet; the catch covers
				// that case.
				try {
					vote_Adatper.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(Vote.this, "没有更多数据了...",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(Vote.this,
						Globle.FAIL_MESSAGE.get(1000), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	/**
	 * Message 1 carries the new units, which replace list_Unit here while their type (arg1) is
	 * still chosen. Both popup adapters are rebuilt with the first entry ("全部") selected. Codes 2
	 * and 4 show the stored failure text.
	 */
	Handler handler_unit = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Units for a type no longer chosen are ignored.
				if (msg.arg1 != Integer.parseInt(type_id)) {
					break;
				}
				list_Unit.clear();
				list_Unit.addAll((List<Category_item_bean>) msg.obj);
				if (unitadapter_left != null) {
					// A popup that is open shows the new units.
					unitadapter_left.notifyDataSetChanged();
				}
				// Rebuilt on each load; the popup lists get them on the next getDialogView.
				// unitadapter_right exists only after a unit load, so before that the category
				// list has no adapter.
				unitadapter_left = new Unit_Adapter(Vote.this, list_Unit);

				unitadapter_right = new Unit_Adapter(Vote.this, list_classification);

				unitadapter_left.setSelected(0);
				unitadapter_right.setSelected(0);
				break;
			case 2:
				Toast.makeText(Vote.this, Globle.FAIL_MESSAGE.get(101)
						+ "获取区域信息失败！", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(Vote.this, Globle.FAIL_MESSAGE.get(201)
						+ "获取区域信息失败！", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	/**
	 * Shows the unit and category popup anchored below view. The inflated view and its widgets are
	 * made once and reused, but adapters, listeners and the PopupWindow are set again on each
	 * call, so they use the latest unit adapters.
	 */
	public void getDialogView(View view){
		if(view_dialog==null){
			view_dialog = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		}

		if(agress==null){
			agress = (Button) view_dialog.findViewById(R.id.agress_btn);
		}
		if(listview_dialog_left==null){
			listview_dialog_left = (ListView) view_dialog.findViewById(R.id.dialog_listview_left);
		}

		if(listview_dialog_right==null){
			listview_dialog_right = (ListView) view_dialog.findViewById(R.id.dialog_listview_right);
		}

		listview_dialog_left.setAdapter(unitadapter_left);
		
		listview_dialog_right.setAdapter(unitadapter_right);
		
		listview_dialog_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap only records the position; the search waits for the confirm button, though
				// footer pages already read it.
				count_left=position;
				unitadapter_left.setSelected(position);
			}
		});

		listview_dialog_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				count_right=position;
				unitadapter_right.setSelected(position);
			}
		});
		agress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				title.setText(list_classification.get(count_right).getName());
				// Without units or categories, no search runs and no progress dialog is shown.
				if (list_Unit.size()!=0&&list_classification.size()!=0) {
					ProgressBar_util.startProgressDialog(Vote.this);
					editer.setText("");
					serchCondition = "";
					// Confirm starts a new first page (offset 0, falt 1) with the picked ids; the
					// unit_id and class_id fields are not updated here, because the footer rereads
					// the picks itself.
					getSeartch(type_id,serchCondition,list_Unit.get(count_left).getId(), list_classification.get(count_right).getId(), "0",1);					
				}
			}
		});
		menuDialog = new PopupWindow(view_dialog,
		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuDialog.setFocusable(true);

		// A background drawable together with outside touch lets a tap outside the popup close it.
		menuDialog.setBackgroundDrawable(new BitmapDrawable());
		menuDialog.setOutsideTouchable(true);
		menuDialog.showAsDropDown(view);
		if (list_Unit.isEmpty()) {//当没有数据的时候 重新请求网络数据
			getAreaData(type_id);
		}
	}

	/**
	 * Loads units for a type on a worker thread, from a cached reply in SharedPreferences when one
	 * exists, else from the server. Only a code 0 reply is parsed, stored and posted as message 1
	 * with the type in arg1. No reply posts 4, and any other code or a JSON error posts nothing.
	 */
	private void getAreaData(final String type_id) {
		// Cleared on the calling thread, so the footer and search button stop reading old units
		// until the handler fills the list again.
		list_Unit.clear();
		new Thread(){
			@Override
			public void run() {
				Http_util http = Http_util.getInstance();
				String result;
				SharedPreferences user_Preferences = getSharedPreferences("user_Preferences_unit", MODE_PRIVATE);
				// Once a type's reply is cached, later calls read it and skip the network.
				result = user_Preferences.getString("categore_type_"+type_id, "");
				if (TextUtils.isEmpty(result)) {
					result = http.execute(Http_Url.GETUNIT+"?type_id="+type_id,
							null, 1);
					if (result == null) {
						Message msg_listData = new Message();
						msg_listData.what = 4;
						handler_unit.sendMessage(msg_listData);
						return;
					}
				}
				Log.v("getUnit获取结果", result);
				try {
					// Parsed into a new list, which the handler puts into list_Unit on the UI thread,
					// so the popup never sees a half-filled list.
					List<Category_item_bean> units = new ArrayList<Category_item_bean>();
					JSONObject json = new JSONObject(result);

					int statues = json.getInt("code");
					if (statues == 0) {
						JSONArray datas = json.getJSONArray("data");
						Category_item_bean bean_ = new Category_item_bean();
						bean_.setId("0");
						bean_.setName("全部");
						units.add(bean_);

						for (int i = 1; i <= datas.length(); i++) {
							JSONObject obj = datas.getJSONObject(i-1);
							Category_item_bean bean = new Category_item_bean();
							bean.setId(obj.getString("id"));
							bean.setName(obj.getString("name"));
							units.add(bean);
						}

//						缓存区域数据
						SharedPreferences.Editor edit = user_Preferences.edit();
						// The raw reply is written back, also when it came from the cache.
						edit.putString("categore_type_"+type_id, result);
						edit.apply();
						
						Message msg = new Message();
						msg.what = 1;
						msg.obj = units;
						msg.arg1 = Integer.parseInt(type_id);
						handler_unit.sendMessage(msg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	class onclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Basic_Util.getInstance().makeButtonLoseEfficacy(v);
			if (v == home) {
                // Closes the parent activity this one is embedded in.
                getParent().finish();
			} else if (v == pagination) {
				// The pagination button and the category bar open the same popup, anchored to
				// different views.
				getDialogView(layout_home);
			} else if (v == seartch) {
				ProgressBar_util.startProgressDialog(Vote.this);
				String text = editer.getText().toString().trim();
				if (!list_Unit.isEmpty()) {
					unit_id = list_Unit.get(count_left).getId();
				}
				if (!list_classification.isEmpty()) {
					class_id = list_classification.get(count_right).getId();
				}
				serchCondition = text;
				// A search resets to the first page (offset 0, falt 1) and keeps the keyword for
				// later footer pages.
				getSeartch(type_id, text,unit_id, class_id, "0",1);
			}else if(v == layout){
				getDialogView(v);
			}
		}
	}
	
}
