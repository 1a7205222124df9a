/*
 * Binds each post in the shared list to a row: author, time, text with tag markup, an optional
 * thumbnail, an optional block for the forwarded post, and counters. Rows are recycled, so each
 * bind sets every optional view to either visible or gone. The forward, comment and like actions
 * first check for a stored login and otherwise open the login screen. A successful like raises the
 * bean's count locally and redraws, instead of reloading.
 */
package com.pelrovio.activity.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrovio.activity.R;
import com.pelrovio.activity.login.Login;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.pubview.previewimage.ActPreViewImage;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.http.Http_Url;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Exchange_Adpater extends BaseAdapter {

	List<Exchange_bean> listDatas;
	Context context;

	/**
	 * Keeps the caller's list by reference, so changes the activity makes show up after
	 * notifyDataSetChanged.
	 */
	Exchange_Adpater(List<Exchange_bean> listDatas, Context context) {
		this.listDatas = listDatas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Exchange_bean getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is supplied; every field below is rebound, which
		// overwrites the previous row's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.exchange_item, null);
		}
		// A new AQuery is made on each bind, scoped to this row's view so that id lookups find
		// this row's children.
		final AQuery mAQuery = new AQuery(convertView);
		final Exchange_bean exchange_bean = listDatas.get(position);
		mAQuery.id(R.id.mobile).text(exchange_bean.getName());
		mAQuery.id(R.id.time).text(exchange_bean.getCreatetime());
		MyTextViewEx content = (MyTextViewEx)mAQuery.id(R.id.content).getView();
		String content_str = exchange_bean.getContent();
		if(content_str!=null && !content_str.equals("")){
			// Rewrites the markup into paired tags for Html.fromHtml: "<KK1KK>" becomes
			// "<KK1</KK>" and then "<KK>1</KK>". It is parsed with CustomTagHandler, and the
			// result goes to insertGif as plain text.
			String repStr =content_str.replace("KK>", "</KK>") ;
		   repStr =repStr.replace("<KK", "<KK>");
			content.insertGif(Html.fromHtml(repStr, null,
				    new CustomTagHandler()).toString());
		}else{
			content.setText("");
		}
		final String imgPath = exchange_bean.getThumbnail();
		// The literal string "null" counts as no image, just as null or an empty string do.
		if (imgPath != null && !imgPath.equals("null")
				&& !imgPath.equals("")) {
			ImageOptions options = new ImageOptions();
			options.memCache = true;
			options.fileCache = true;
			// Decoded on every bind and used as the placeholder while the thumbnail loads;
			// fallback covers an empty result.
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.default_img);
			options.preset = bitmap;// 设置预加载图片
			options.targetWidth = 200;// 指定目标图片大小
			options.fallback = R.drawable.default_img;// 指定图片为空时的图片
			
			mAQuery.id(R.id.image).visibility(View.VISIBLE);
			mAQuery.id(R.id.image).image(imgPath,options);
			mAQuery.id(R.id.image).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActPreViewImage.class);
					// Passes both the thumbnail path and the full image path of this post.
					intent.putExtra("bmp_thumb", exchange_bean.getThumbnail());
					intent.putExtra("bmp_big", exchange_bean.getImage());
					context.startActivity(intent);
				}
			});
		} else {
			mAQuery.id(R.id.image).gone();
		}
		final  Exchange_bean parentBean = exchange_bean
				.getSource_row();
		// A forwarded post fills the nested block using the same text and thumbnail rules; without
		// one, the block is hidden so a recycled row does not keep it.
		if (parentBean != null) {
			mAQuery.id(R.id.linear).visibility(View.VISIBLE);
			mAQuery.id(R.id.mobile_p).text(parentBean.getName());
		MyTextViewEx content_p = (MyTextViewEx)mAQuery.id(R.id.content_parent).getView();
		String content_str_p = parentBean.getContent();
		if(content_str_p!=null && !content_str_p.equals("")){
			String repStr_p =content_str_p.replace("KK>", "</KK>") ;
			repStr_p =repStr_p.replace("<KK", "<KK>");
			content_p.insertGif(Html.fromHtml(repStr_p, null,
				    new CustomTagHandler()).toString());
		}else{
			content_p.setText("");
		}
			
		final String imgPath_p = parentBean.getThumbnail();
			if (imgPath_p != null && !imgPath_p.equals("null")
					&& !imgPath_p.equals("")) {
				ImageOptions options = new ImageOptions();
				options.memCache = true;
				options.fileCache = true;
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.default_img);
				options.preset = bitmap;// 设置预加载图片
				options.targetWidth = 200;// 指定目标图片大小
				options.fallback = R.drawable.default_img;// 指定图片为空时的图片
				mAQuery.id(R.id.image_parent).visibility(View.VISIBLE);
				mAQuery.id(R.id.image_parent).image(imgPath_p,options);
				mAQuery.id(R.id.image_parent).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ActPreViewImage.class);
						intent.putExtra("bmp_thumb", parentBean.getThumbnail());
						intent.putExtra("bmp_big", parentBean.getImage());
						context.startActivity(intent);
					}
				});
			} else {
				mAQuery.id(R.id.image_parent).gone();
			}
		}else{
			mAQuery.id(R.id.linear).visibility(View.GONE);
		}
		// Counts are turned into strings so they are set as text rather than passed as an int,
		// which would be taken as a resource id.
		mAQuery.id(R.id.forwarded_num).text(exchange_bean.getRelay_num() + "");
		mAQuery.id(R.id.discuss_num).text(exchange_bean.getDiscuss_num() + "");
		mAQuery.id(R.id.priase_num).text(exchange_bean.getLaud_num() + "");

		mAQuery.id(R.id.frowarded_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login test as in Exchange_Act: a missing mobile number or getDefind
				// returning 0 sends the user to Login.
				if(UserPreferenceUtil.getInstance().getMobile(context) ==null ||"".equals(UserPreferenceUtil.getInstance().getMobile(context)) || UserPreferenceUtil.getInstance().getDefind(context) == 0){
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				}
				else{
					ExchangeUtil.getInstance(context).startForward(context, exchange_bean,-1);
				}
			}
		});

		mAQuery.id(R.id.discuss_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserPreferenceUtil.getInstance().getMobile(context) ==null ||"".equals(UserPreferenceUtil.getInstance().getMobile(context)) || UserPreferenceUtil.getInstance().getDefind(context) == 0){
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				}
				
				else{
				Intent intent = new Intent(context, Exchange_Detail.class);
				// The post bound to this row is sent, so a list changed before the click still opens it.
				intent.putExtra("exchange_bean", exchange_bean);
				context.startActivity(intent);
				}
			}
		});

		mAQuery.id(R.id.priase_layout).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserPreferenceUtil.getInstance().getMobile(context) ==null ||"".equals(UserPreferenceUtil.getInstance().getMobile(context)) || UserPreferenceUtil.getInstance().getDefind(context) == 0){
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				}
				else{
				// The like request carries the stored mobile number and the post id.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile",
						UserPreferenceUtil.getInstance().getMobile(context));
				params.put("id", exchange_bean.getId());
				AQuery aq = new AQuery(context);
				aq.ajax(Http_Url.contentLaud, params,
						String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String object,
									AjaxStatus status) {
								// A null body is ignored and gives no feedback.
								if (object != null) {
									try {
										JSONObject jsonobject=null;
										try {
										jsonobject=new JSONObject(object);
										} catch (Exception e) {
										jsonobject=new JSONObject(result.substring(1));
										}
										
										// A non-zero code shows the server's message; zero raises
										// the count on the bean itself, and notifyDataSetChanged
										// redraws the row with the new count.
										if (jsonobject.getInt("code") != 0) {
											Toast.makeText(context,
													jsonobject.getString("message"),
													Toast.LENGTH_SHORT).show();
										} else {
											exchange_bean.setLaud_num(exchange_bean.getLaud_num()+1);
											notifyDataSetChanged();
										}
									} catch (Exception e) {
										// 响应无法解析时忽略
									}
								}
							}
						});
				}
			}
		});

		return convertView;
	}

}
