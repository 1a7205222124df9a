/*
 * Shows a list of strings in a dialog and reports the one tapped. Callers chain setItems and
 * setItemClickListener and then show the dialog. onCreate inflates the layout, gives the title
 * BaseDialog's createTopRoundPrimary background and binds the list through an ArrayAdapter. A tap
 * passes the string and its index to the listener, if one is set, and then always dismisses the
 * dialog.
 */
package com.pelrovio.pubview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.activity.R;

import java.util.ArrayList;

/**
 * 单选对话框：绿色圆角标题下是一列选项，点一项即回调并关闭。
 */
public class SingleSelectorDialog extends BaseDialog {

	public interface OnItemClickListener {
		void onItemClick(String item, int position);
	}

	/**
	 * Starts empty, so a dialog shown without setItems lists nothing instead of handing null to
	 * the adapter.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private OnItemClickListener listener;

	public SingleSelectorDialog(Context context) {
		super(context);
	}

	/**
	 * Keeps the caller's list itself. onCreate hands it to the adapter, so call this before the
	 * dialog is first shown.
	 */
	public SingleSelectorDialog setItems(ArrayList<String> items) {
		this.items = items;
		return this;
	}

	public SingleSelectorDialog setItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.single_selector_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.single_selector_title);
		title.setBackground(createTopRoundPrimary(getContext()));
		ListView listView = (ListView) view.findViewById(R.id.single_selector_list);
		// This ArrayAdapter constructor fills the root view of the item layout with each string,
		// so that layout must have a TextView at its root.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.single_selector_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (listener != null) {
					listener.onItemClick(items.get(position), position);
				}
				dismiss();
			}
		});
		setContentView(view);
	}
}
