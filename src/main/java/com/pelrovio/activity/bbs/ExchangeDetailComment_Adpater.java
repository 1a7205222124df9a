/*
 * Binds a list of exchange comments to rows showing name, time and content. Content first has its
 * "<KK" and "KK>" markers turned into <KK>…</KK> tags, then goes through Html.fromHtml with
 * CustomTagHandler, which swaps the embedded JSON for face codes or text; the resulting plain
 * string goes to insertGif. Tapping a row's comment button sends the row position to the Handler.
 */
package com.pelrovio.activity.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.pelrovio.activity.R;
import com.pelrovio.domain.ExchangeComment_bean;
import com.example.androidwidgetlibrary.face.MyTextViewEx;

import java.util.List;

public class ExchangeDetailComment_Adpater extends BaseAdapter {
	AQuery mAQuery;
	Context context;
	List<ExchangeComment_bean> listDatas;
	Handler handler;
	
	ExchangeDetailComment_Adpater(List<ExchangeComment_bean> listDatas,
			Context context,Handler handler) {
		this.listDatas = listDatas;
		this.context = context;
		mAQuery = new AQuery(context);
		this.handler=handler;
	}

	
	
	public int getCount() {
		return listDatas.size();
	}

	public ExchangeComment_bean getItem(int position) {
		return listDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		 if (convertView==null) {
			convertView  = LayoutInflater.from(context).inflate(
					R.layout.exchange_detail_comment_item, null);
		}
		// This local AQuery shadows the field so lookups stay inside this row's view.
		AQuery mAQuery = new AQuery(convertView);
		ExchangeComment_bean comment = getItem(position);
		mAQuery.id(R.id.mobile).text(comment.getName());
		MyTextViewEx content_text = (MyTextViewEx) mAQuery.id(
				R.id.content).getTextView();
		String content_str = comment.getContent();
		if (content_str != null && !content_str.equals("")) {
			// Order matters: "<KK{…}KK>" becomes "<KK{…}</KK>", then "<KK>{…}</KK>"; replacing
			// "<KK" first would turn the new "<KK>" into "<</KK>".
			Spanned sp = Html.fromHtml(comment.getContent()
							.replace("KK>", "</KK>")
							.replace("<KK", "<KK>"), null,
					new CustomTagHandler());
			content_text.insertGif(sp.toString());
		} else {
			content_text.setText("");
		}
		mAQuery.id(R.id.time).text(comment.getCreatetime());
		// A new listener is set on each bind, so a recycled row reports its current position.
		mAQuery.id(R.id.comment_btn).clicked(new onclicklistener(position));
		
		 
		return convertView;
	}
	class onclicklistener implements android.view.View.OnClickListener{
		int index ;
		onclicklistener(int index){
			this.index=index;
		}
		@Override
		public void onClick(View arg0) {
			Message msg=handler.obtainMessage();
			msg.what=index;
			handler.sendMessage(msg);
		}
		
	}
}
