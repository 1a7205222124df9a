/*
 * Shows one exchange post received as the serializable "exchange_bean" intent extra: a list header
 * holds its author, time, text, optional image and optional quoted source post, and the comments
 * appear as list rows below. onCreate reads the bean, then init wires the buttons, builds the
 * header through initListViewHead and initListHead, attaches the adapter and loads the comments
 * with getDatas. The forward, comment and praise areas need a stored mobile number and a non-zero
 * getDefind value; otherwise they open Login. Forward, comment and reply screens start with
 * requestCode_02, so onActivityResult can reload the comments from offset 0. A successful praise
 * raises the bean's count and redraws the header through handler_ui.
 */
package com.pelrovio.activity.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrovio.activity.R;
import com.pelrovio.activity.login.Login;
import com.pelrovio.domain.ExchangeComment_bean;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.pubview.previewimage.ActPreViewImage;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.weibo.ShareTool;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exchange_Detail extends Activity{
	Button return_back,share_btn;
	ListView mListview;
	AQuery mAQuery;
	/**
	 * Passed to the adapter when it is built; getDatas clears and appends to this same list object
	 * and then notifies the adapter, rather than handing it a new list.
	 */
	List<ExchangeComment_bean> listDatas = new ArrayList<ExchangeComment_bean>();
	ExchangeDetailComment_Adpater exchangeDetail_adapter;
	/**
	 * Page offset for comment requests; in this class it is only ever set to 0, so every
	 * successful load replaces the list rather than appending to it.
	 */
	int offset = 0;
	final int per_page = 10;
	Exchange_bean exchange_bean;
	long id;
	
	//列表头部
	View header;
	TextView mobile_header,time_header,forwarded_num_header,discuss_num_header,priase_num_header,comment_num;
	MyTextViewEx content_header;
	LinearLayout frowarded_layout,discuss_layout,priase_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_detail_layout);
		// getExtras() is read without a null check, so this screen must be started with the
		// "exchange_bean" extra, as HotExchange_Act does.
		exchange_bean = (Exchange_bean) getIntent().getExtras().getSerializable("exchange_bean");
		init();
	}
	public void init(){
		mAQuery =new AQuery(this);
		return_back = mAQuery.id(R.id.home_btn).getButton();
		share_btn = mAQuery.id(R.id.share_btn).getButton();
		mListview = mAQuery.id(R.id.listview).getListView();
		share_btn.setOnClickListener(listener);
		return_back.setOnClickListener(listener);
		// The header is built and added before setAdapter below, because older Android versions
		// throw if addHeaderView is called after an adapter is set.
		initListViewHead();
		
		// handlercomment uses msg.what as the position passed to getItem, so messages from the
		// adapter must carry a row position.
		exchangeDetail_adapter = new ExchangeDetailComment_Adpater(listDatas, this,handlercomment);
		mListview.setAdapter(exchangeDetail_adapter);
		getDatas(exchange_bean.getId(), offset, per_page);
	}
	/**
	 * 初始化列表头部视图
	 */
	public void initListViewHead(){
		header = LayoutInflater.from(this).inflate(R.layout.exchangedetail_title, null);
		mobile_header = (TextView) header.findViewById(R.id.mobile);
		time_header = (TextView) header.findViewById(R.id.time);
		forwarded_num_header = (TextView) header.findViewById(R.id.forwarded_num);
		discuss_num_header = (TextView) header.findViewById(R.id.discuss_num);
		priase_num_header = (TextView) header.findViewById(R.id.priase_num);
		content_header = (MyTextViewEx) header.findViewById(R.id.content);
		comment_num = (TextView) header.findViewById(R.id.comment_num);
		
		frowarded_layout = (LinearLayout) header.findViewById(R.id.frowarded_layout);
		discuss_layout = (LinearLayout) header.findViewById(R.id.discuss_layout);
		priase_layout = (LinearLayout) header.findViewById(R.id.priase_layout);
		frowarded_layout.setOnClickListener(listener);
		discuss_layout.setOnClickListener(listener);
		priase_layout.setOnClickListener(listener);
		mListview.addHeaderView(header);
		
		//填充列表头部内容
		initListHead(exchange_bean);
	}
	/**
	 * 填充列表头部内容
	 * @param exchange_bean
	 */
	public void initListHead(Exchange_bean exchange_bean){
		// The header is not attached to the window yet, so its views are looked up through it.
		AQuery mAQuery = new AQuery(header);
		mobile_header.setText(exchange_bean.getName());
		time_header.setText(exchange_bean.getCreatetime());
		String content_str = exchange_bean.getContent();
		// The replace order matters: "<KKabcKK>" first becomes "<KKabc</KK>" and then
		// "<KK>abc</KK>". Replacing "<KK" first would give "<KK>abcKK>", and the second step would
		// then turn the opening tag into "<</KK>". toString keeps only the text of the parsed
		// Spanned, and that text is what insertGif receives.
		if(content_str != null){
			//将 KK 标记补成完整标签，交给 CustomTagHandler 处理
			Spanned sp = Html.fromHtml(content_str.replace("KK>", "</KK>")
					.replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			
			content_header.insertGif(sp.toString());
		}
		final String imgPath = exchange_bean.getThumbnail();
		// A thumbnail of null, the literal text "null" or an empty string counts as no image, and
		// the image view is hidden.
		if(imgPath!=null && !imgPath.equals("null") && !imgPath.equals("")){
			ImageOptions options = new ImageOptions();
			options.memCache = true;
			options.fileCache = true;
			
			// The default drawable is shown as the preset while the thumbnail loads and is also
			// the fallback if loading fails.
			Bitmap bt = BitmapFactory.decodeResource(Exchange_Detail.this.getResources(),R.drawable.default_img);
			
			options.preset = bt;
			options.targetWidth=400;
			options.fallback = R.drawable.default_img;
			mAQuery.id(R.id.image).visibility(View.VISIBLE);
			mAQuery.id(R.id.image).image(imgPath, options);
			mAQuery.id(R.id.image).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(Exchange_Detail.this, ActPreViewImage.class);
					// The preview screen gets both the thumbnail and the full image URL of this
					// post.
					intent.putExtra("bmp_thumb", exchange_bean.getThumbnail());
					intent.putExtra("bmp_big",exchange_bean.getImage());
					startActivity(intent);
				}
			});
		}else{
			mAQuery.id(R.id.image).gone();
		}
			
		// A non-null source row means this post forwards another one; that post's name, text and
		// image fill the quoted block.
		final Exchange_bean parentBean = exchange_bean.getSource_row();
		if(parentBean != null){
			mAQuery.id(R.id.linear).visibility(View.VISIBLE);
			mAQuery.id(R.id.mobile_p).text(parentBean.getName());
			MyTextViewEx content_p  = (MyTextViewEx) mAQuery.id(R.id.content_parent).getView();
			String content_str_p = parentBean.getContent();
			if(content_str_p != null && !content_str_p.equals("")){
				Spanned sp_p = Html.fromHtml(content_str_p.replace("KK>", "</KK>")
						.replace("<KK", "<KK>"), null,
						new CustomTagHandler());
				content_p.insertGif(sp_p.toString());
			}
			
			String imgPath_p = parentBean.getThumbnail();
			if(imgPath_p!=null && !imgPath_p.equals("null") && !imgPath_p.equals("")){
				ImageOptions options = new ImageOptions();
				// Unlike the main image, the quoted image skips the memory cache and has no preset
				// bitmap.
				options.memCache = false;
				options.fileCache = true;
				options.targetWidth=400;
				options.fallback = R.drawable.default_img;
				mAQuery.id(R.id.image_parent).visibility(View.VISIBLE);
				mAQuery.id(R.id.image_parent).image(imgPath_p, options);
				mAQuery.id(R.id.image_parent).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(Exchange_Detail.this, ActPreViewImage.class);
						intent.putExtra("bmp_thumb", parentBean.getThumbnail());
						intent.putExtra("bmp_big",parentBean.getImage());
						startActivity(intent);
					}
				});
			}
		}
		
		forwarded_num_header.setText(""+exchange_bean.getRelay_num());
		discuss_num_header.setText(""+exchange_bean.getDiscuss_num());
		priase_num_header.setText(""+exchange_bean.getLaud_num());
		// The header counters show the bean's values until the first comment page arrives; the
		// comment callback then raises both discuss counts to that page's length if it is larger.
		comment_num.setText(exchange_bean.getDiscuss_num()+"\u6761\u8bc4\u8bba");
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the two buttons and the three header areas and tells them apart
			// by view identity.
			if(v == return_back){
				finish();
			}else if(v == share_btn){
				ShareTool.getInstant().share(Exchange_Detail.this, 1);
			}else if(v == frowarded_layout){
				// The user counts as logged in only with a non-empty stored mobile number and a
				// getDefind value other than 0; otherwise Login is opened and the forward is not
				// started.
				if(UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this)==null||"".equals(UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this))||UserPreferenceUtil.getInstance().getDefind(Exchange_Detail.this)==0){
					Intent intent = new Intent(Exchange_Detail.this, Login.class);
					startActivity(intent);
				}else{
					// requestCode_02 lets onActivityResult reload the comments when the forward
					// screen returns ExchangeUtil.resultCode.
					ExchangeUtil.getInstance(Exchange_Detail.this).startForward(Exchange_Detail.this,exchange_bean, ExchangeUtil.requestCode_02);
				}
			}else if(v == discuss_layout){
				if(UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this)==null||"".equals(UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this))||UserPreferenceUtil.getInstance().getDefind(Exchange_Detail.this)==0){
					Intent intent = new Intent(Exchange_Detail.this, Login.class);
					startActivity(intent);
				}else{
					ExchangeUtil.getInstance(Exchange_Detail.this).startComment(Exchange_Detail.this,exchange_bean, ExchangeUtil.requestCode_02);
				}
			}else if(v == priase_layout){
				if(UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this)==null||"".equals(UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this))||UserPreferenceUtil.getInstance().getDefind(Exchange_Detail.this)==0){
					Intent intent = new Intent(Exchange_Detail.this, Login.class);
					startActivity(intent);
				}else{
					// The praise request sends the post id and the stored mobile number; the reply
					// is handled in callback.
					HashMap<String, Object> parms=new HashMap<String, Object>();
					parms.put("id", exchange_bean.getId());
					parms.put("mobile", UserPreferenceUtil.getInstance().getMobile(Exchange_Detail.this));
					ExchangeUtil.getInstance(Exchange_Detail.this).praise(parms,callback);
				}
			}
			
		}
	};
	Handler handler_ui = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-reads laud_num from the bean, which callback has already incremented.
			priase_num_header.setText(""+exchange_bean.getLaud_num());
		}
	};
	
	AjaxCallback<String> callback = new AjaxCallback<String>(){
		@Override
		public void callback(String url, String object, AjaxStatus status) {
			// Non-200 responses show the connection-error toast; parse failures are swallowed
			// without any message.
			if (status.getCode() == 200 && result != null) {
				JSONObject resultJson = null;
				try {
					// If the body is not valid JSON, parsing is retried without its first
					// character.
					try{ resultJson=new JSONObject(object);
					}catch(Exception e){
						resultJson=new JSONObject(result.substring(1));
					}
					int flag = resultJson.getInt("code");
					if (flag != 0) {
						Toast.makeText(Exchange_Detail.this, resultJson.getString("message") , Toast.LENGTH_SHORT).show();
					} else {
						// The praise is counted locally by adding one instead of fetching the post
						// again, and handler_ui is then asked to redraw the counter.
						exchange_bean.setLaud_num(exchange_bean.getLaud_num()+1);
						handler_ui.sendMessage(handler_ui.obtainMessage());
					}
				} catch (Exception e) {
					
				}
			}else{
				Toast.makeText(Exchange_Detail.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/*
	 * 加载一页评论
	 * @param id
	 * @param offset
	 * @param per_page
	 */
	public void getDatas(long id,int offset,int per_page){
		// Sends id, offset and per_page to the comment list URL; the callback chooses between
		// replacing and appending by the offset field, not by the offset argument.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("offset", offset);
		params.put("per_page",per_page);
		System.out.println(id + "   " + offset + "  " +offset);
		mAQuery.ajax(Http_Url.discussContentList, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				System.out.println("object:"+status.getCode()+" "+object);
				if(status.getCode()==200&&object!=null){
					try{
						JSONObject resultJson = null;
						try{resultJson=new JSONObject(object);
						}catch(Exception e){resultJson=new JSONObject(object.substring(1));}
						int code = resultJson.getInt("code");
						// A non-zero code leaves the list untouched, but the adapter is still
						// notified below.
						if(code == 0){
							JSONArray datas = resultJson.getJSONArray("data");
							if(Exchange_Detail.this.offset == 0){
							Exchange_Detail.this.listDatas.clear();
							}
							// A page holds at most per_page comments, so the post's own count is kept
							// when it is larger than this page's length.
							int discuss_num = Math.max(exchange_bean.getDiscuss_num(), datas.length());
							discuss_num_header.setText(""+discuss_num);
							comment_num.setText(discuss_num+"\u6761\u8bc4\u8bba");
							for(int i=0 ; i<datas.length();i++){
								JSONObject jsonobj = datas.getJSONObject(i);
								listDatas.add(getComment(jsonobj));
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// Runs after success and after caught parse errors alike, so comments parsed
					// before an error are still shown.
					exchangeDetail_adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(Exchange_Detail.this, R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				}
			}
		});
	} 
	/**
	 * Copies the comment fields in order. A missing or mistyped key stops the copy at that field,
	 * and the partly filled bean is still returned and added to the list.
	 */
	public ExchangeComment_bean getComment(JSONObject jsonobject){
		ExchangeComment_bean comment = new ExchangeComment_bean();
		try {
			comment.setContent(jsonobject.getString("content"));
			comment.setCreatetime(jsonobject.getString("createtime"));
			comment.setFb_id(jsonobject.getLong("fb_id"));
			comment.setId(jsonobject.getLong("id"));
			comment.setMobile(jsonobject.getString("mobile"));
			comment.setName(jsonobject.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comment;
	}
	
	Handler handlercomment = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Opens the reply screen for the post and the comment at position msg.what, using
			// requestCode_02 so a completed reply reloads the comments.
			ExchangeUtil.getInstance(Exchange_Detail.this).startReply(Exchange_Detail.this,exchange_bean, exchangeDetail_adapter.getItem(msg.what), ExchangeUtil.requestCode_02);
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only forward, comment or reply screens that return ExchangeUtil.resultCode reset the
		// offset and reload the first page, which clears the list before refilling it.
		if(requestCode == ExchangeUtil.requestCode_02 && resultCode == ExchangeUtil.resultCode){
			offset = 0;
			getDatas(exchange_bean.getId(), offset, per_page);
		}
		
	}
}
