/*
 * Dialog in MM_dialog style that shows a list of strings from the dialog_list layout, one textview
 * row each, and passes item clicks to the caller's listener. The adapter is built over the
 * caller's own list, so the caller can fill that list later and call notifyDataSetChanged to
 * redraw.
 */
package com.pelrovio.pubview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrovio.activity.R;

import java.util.List;

public class DialogListView extends Dialog{
	Context context;
	View content;
	ArrayAdapter<String> arrayAdater;
	List<String> listDatas;
	ListView listview;
	AdapterView.OnItemClickListener itemclicklistener;
	public DialogListView(Context context,List<String> listdatas,AdapterView.OnItemClickListener clicklistener) {
		super(context, R.style.MM_dialog);
		content = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
		setContentView(content);
		this.listDatas = listdatas;
		this.context = context;
		this.itemclicklistener = clicklistener;
		init();
	}
	public void init(){
		listview = (ListView)content.findViewById(R.id.listview);
		arrayAdater = new ArrayAdapter<String>(context, R.layout.textview, R.id.text, listDatas);
		listview.setAdapter(arrayAdater);
		listview.setOnItemClickListener(itemclicklistener);
	}
	/**
	 * Redraws the rows after the shared list changes.
	 */
	public void notifyDataSetChanged(){
		if (arrayAdater != null) {
			arrayAdater.notifyDataSetChanged();
		}
	}
}
