/*
 * Shows a paged, pull-to-refresh list of posts fetched as JSON, with a daily-topic header that has
 * an inline icon. init sets up the views and listeners and requests the topic. It then calls
 * setRefreshing, so the first page loads through the pull-down listener. Pull-down resets the
 * shared offset to 0 and pull-up advances it by per_page; getExchangeList's callback clears
 * listDatas only when offset is 0, then appends the parsed posts. listDatas is the same list
 * object the adapter reads, so notifyDataSetChanged is enough to redraw it. Coming back from
 * publishing with the expected codes reloads the list from the top.
 */
package com.pelrovio.activity.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.activity.login.Login;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.pubview.DialogManager;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.weibo.ShareTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exchange_Act extends Activity{
	Button home_btn,share_btn;
	Button pagination_btn;
	AQuery mAQuery;
	PullToRefreshListView mListview;
	Exchange_Adpater exchangeAdapter;
	
	/**
	 * Shared with the adapter by reference: getExchangeList clears and appends to this list but
	 * never replaces it, so the adapter always reads the current rows.
	 */
	List<Exchange_bean> listDatas = new ArrayList<Exchange_bean>();
	TextView text_top;
	TextView text_bottom;
	/**
	 * Index of the first row of the last requested page; 0 means the next response replaces the
	 * list instead of extending it.
	 */
	int offset = 0;
	/**
	 * Passed to getExchangeList, which sends only offset and per_page; never changed here.
	 */
	int flag = 0;
	final int per_page =10;
	
	DialogManager dialogManager = null;// 对话框提示工具
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_layout);
		init();
	}
	
	public void init(){
		mAQuery = new AQuery(Exchange_Act.this);
		// The request goes out before text_top and text_bottom are looked up; its callback runs
		// asynchronously, after init has assigned them.
		getDaily_activities();
		home_btn = mAQuery.id(R.id.home_btn).getButton();
		pagination_btn = mAQuery.id(R.id.pagination_btn).getButton();
		share_btn = mAQuery.id(R.id.share_btn).getButton();
		text_top = mAQuery.id(R.id.text_top).getTextView();
		text_bottom = mAQuery.id(R.id.text_bottom).getTextView();
		mListview = (PullToRefreshListView) findViewById(R.id.exchange_listview);
		mListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								Exchange_Act.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down always restarts from the first page, which also makes the
						// callback drop the old rows.
						offset=0;
						getExchangeList(flag,offset,per_page);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								Exchange_Act.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Advances before the request is sent; for example, after two pull-ups
						// offset is 20, which asks for rows 20 to 29.
						offset+=per_page;
						getExchangeList(flag,offset,per_page);

					}

				});
		

	
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Exchange_Act.this, Exchange_Detail.class);
				// Row positions here run one ahead of listDatas indexes, so position 1 opens the
				// first post.
				intent.putExtra("exchange_bean",exchangeAdapter.getItem(position-1));
				startActivity(intent);
		}
		});
		// The adapter is created after the refresh listener is set, but before setRefreshing below
		// triggers a load that will notify it.
		exchangeAdapter = new Exchange_Adpater(listDatas,Exchange_Act.this);
		mListview.setAdapter(exchangeAdapter);
		// Enters the refreshing state so the first page loads through the listener above with
		// offset 0; it must come after setAdapter so the callback has an adapter to notify.
		mListview.setRefreshing();
		
		home_btn.setOnClickListener(listener);
		pagination_btn.setOnClickListener(listener);
		share_btn.setOnClickListener(listener);
	}
	/**
	 * One listener serves all three buttons, which it tells apart by reference.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == home_btn) {
				finish();
			}
			else if(v ==pagination_btn)
			{
				Intent intent = new Intent(Exchange_Act.this, HotExchange_Act.class);
				startActivity(intent);	
			}
			else if(v== share_btn)
			{
				ShareTool.getInstant().share(Exchange_Act.this, 1);
			}
		}
	};

	
	public void write_btn(View view){
		// Login is required when no mobile number is stored or getDefind returns 0; only otherwise
		// is a new post started.
		if(UserPreferenceUtil.getInstance().getMobile(Exchange_Act.this) ==null ||"".equals(UserPreferenceUtil.getInstance().getMobile(Exchange_Act.this)) || UserPreferenceUtil.getInstance().getDefind(Exchange_Act.this) == 0){
			Intent intent = new Intent(Exchange_Act.this, Login.class);
			startActivity(intent);
		}
		else{
			ExchangeUtil.getInstance(Exchange_Act.this).newChat(Exchange_Act.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code PUBLISH combined with result code 10002 reloads the list.
		if (resultCode == ExchangeUtil.resultCode && requestCode == ExchangeUtil.PUBLISH) {
			//刷新列表
			mListview.setRefreshing();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 获取今日活动
	 */
	public void getDaily_activities(){
		mAQuery.ajax(Http_Url.daily_activities,null, String.class,
				new AjaxCallback<String>() {
			@Override
			@SuppressLint("NewApi")
			public void callback(String url,
							String object, AjaxStatus status) {
				// A null body shows only a toast and leaves both header texts as the layout
				// defines them.
				if(object==null){
					Toast.makeText(Exchange_Act.this, getString(R.string.toast_public_connecterror), Toast.LENGTH_SHORT).show();
				}else if(status.getCode()==200 && result!=null){
					System.out.println("今日主题"+object);
					JSONObject jsonobject = null;
					try {
						jsonobject = new JSONObject(object);
						String title =jsonobject.getJSONObject("data").getString("title");
						StringBuffer buffer=new StringBuffer(title);
						// Opens a blank at index 2 for the icon span below; a title shorter than 2
						// characters makes insert throw, and the catch leaves the title unset.
						buffer.insert(2, " ");
						VerticalImageSpan span = new VerticalImageSpan(getResources().getDrawable(R.drawable.an));
						SpannableString spanstr = new SpannableString(buffer);
						spanstr.setSpan(span, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						
						text_top.setText(spanstr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// explain is read separately, so a failure on the title (a missing key or a
					// title that is too short) still fills the bottom text as long as the JSON
					// parsed.
					if (jsonobject != null) {
						try {
							text_bottom.setText(jsonobject.getJSONObject("data").getString("explain"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Any other outcome shows a placeholder topic and hides the explanation line.
					text_top.setText("暂无主题");
					text_bottom.setVisibility(View.GONE);
				}

			}
			
		});
	
		
	}
	/**
	 * 图片和文字垂直居中
	 */
	 private class VerticalImageSpan extends ImageSpan {  
         
	        public VerticalImageSpan(Drawable drawable) {
				super(drawable);
				// Bounds are set here because ImageSpan draws with the drawable's bounds, and both
				// getSize and draw read them.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}

			/**
			 * Reported width is the drawable's right bound, which the constructor sets to its
			 * intrinsic size.
			 */
			@Override  
	        public int getSize(Paint paint, CharSequence text, int start, int end,  
	                Paint.FontMetricsInt fm) {  
	            Drawable d = getDrawable();  
	            Rect rect = d.getBounds();  
	                if (fm != null) {  
	                    // The paint's metrics give the text centre, and the caller's fm is set so
	                    // the line is centred on it. Example: ascent -30, descent 10 gives a centre
	                    // of -10; a 20px drawable gets ascent -20 and descent 0.
	                    Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();  
	                    int fontHeight = fmPaint.descent - fmPaint.ascent;  
	                    int drHeight = rect.bottom - rect.top;  
	                    int centerY = fmPaint.ascent + fontHeight / 2;  

	                    fm.ascent = centerY - drHeight / 2;  
	                    fm.top = fm.ascent;  
	                    fm.bottom = centerY + drHeight / 2;  
	                    fm.descent = fm.bottom;  
	                }  
	            return rect.right;  
	        }  

	        @Override  
	        public void draw(Canvas canvas, CharSequence text, int start, int end,  
	                float x, int top, int y, int bottom, Paint paint) {  
	            Drawable b = getDrawable();  
	            // save and restore stop the translation from carrying over into later text
	            // drawing.
	            canvas.save();  
	                int transY = 0;  
	                // Places the drawable's top so it sits centred in the line box; for example,
	                // top 0, bottom 40 and a 20px-high drawable give transY 10.
	                transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;  
	            canvas.translate(x, transY);  
	            b.draw(canvas);  
	            canvas.restore();  

	        }  

	    }  

	/**
	 * Opens a named asset, decodes it and shifts its bounds up by an_height; if the asset cannot
	 * be opened, null is returned, and the stream is closed in every case.
	 */
	private Html.ImageGetter assetsImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			InputStream is = null;
			try {
				is = getAssets().open(source);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				drawable = new BitmapDrawable(bitmap);
				int height = (int) getResources().getDimension(R.dimen.an_height);
				drawable.setBounds(0, -height, bitmap.getWidth(), bitmap.getHeight()-height);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}

			return drawable;
		}
	};
	

	
	/**信息列表
	 * @param flag
	 * @param offset
	 * @param per_page
	 */
	public void getExchangeList(int flag,int offset,int per_page){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("offset", offset);
		params.put("per_page", per_page);
		mAQuery.ajax(Http_Url.hotexchange,params, String.class,
				new AjaxCallback<String>() {
			@Override
			public void callback(String url,
							String object, AjaxStatus status) {
				// Ends the refresh state and re-enables pull-up first; the branches below fall
				// back to pull-down only on failure or on an empty list.
				mListview.onRefreshComplete();
				mListview.setMode(PullToRefreshBase.Mode.BOTH);
				if (object == null) {
					mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "网络加载失败,请尝试刷新!");
					mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
						if (status.getCode() == 200 && result != null) {
							Log.i("contentList",object);
							// Reads the field, not the offset parameter, so the reset made by a
							// pull-down decides whether the old rows are dropped.
							if(Exchange_Act.this.offset==0){
								listDatas.clear();
							}
							try {
								JSONObject jsonobject=null;
								try {
								jsonobject=new JSONObject(object);
								} catch (Exception e) {
								// When the body fails to parse, it is parsed again without its
								// first character.
								jsonobject=new JSONObject(object.substring(1));
								}
								// Only code 0 adds rows; any other code leaves the list unchanged.
								if (jsonobject.getInt("code") == 0) {
									JSONArray jsonarray = jsonobject.getJSONArray("data");
									for (int i = 0; i < jsonarray.length(); i++) {
										listDatas.add(getExchange_Bean(jsonarray.getJSONObject(i)));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						// Checks the whole list, not just this page: an empty later page keeps the
						// earlier rows and leaves pull-up enabled.
						if(listDatas.size() == 0){
							mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "没有更多数据");
							mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						exchangeAdapter.notifyDataSetChanged();
					}else {
						mListview.setFailureLoadBg(R.drawable.pub_fauseload_icon, "网络加载失败,请尝试刷新!");
						mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});
	
		
	}
	
	/**
	 * Maps one JSON post to a bean and recurses into source_row for the post it forwards. Required
	 * fields use get calls, so a missing one throws, and the bean is returned filled only up to
	 * that field, without its optional fields or source row. The opt calls give an empty string or
	 * 0 when a key is absent.
	 */
	public static Exchange_bean getExchange_Bean(JSONObject jsonObject){
		Exchange_bean exchange_bean = new Exchange_bean();
		try {
			exchange_bean.setContent(jsonObject.getString("content"));
			exchange_bean.setCreatetime(jsonObject.getString("createtime"));
			exchange_bean.setDiscuss_num(jsonObject.getInt("discuss_num"));
			exchange_bean.setId(jsonObject.getLong("id"));
			exchange_bean.setImage(jsonObject.getString("image"));
			exchange_bean.setLaud_num(jsonObject.getInt("laud_num"));
			exchange_bean.setMobile(jsonObject.getString("mobile"));
			exchange_bean.setName(jsonObject.getString("name"));
			exchange_bean.setRelay_num(jsonObject.getInt("relay_num"));
			exchange_bean.setVideo(jsonObject.getString("video"));
			exchange_bean.setEmotion(jsonObject.optString("emotion")==null?null:jsonObject.optString("emotion"));
			exchange_bean.setSource_id(jsonObject.optInt("source_id"));
			exchange_bean.setThumbnail(jsonObject.optString("thumbnail"));
			JSONObject obj =jsonObject.optJSONObject("source_row");
			if(obj !=null ){
				exchange_bean.setSource_row(getExchange_Bean(obj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exchange_bean;
	}

}
