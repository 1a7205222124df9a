package com.pelrovio.activity.staffselection;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.domain.Category_item_bean;

import java.util.List;

/**
 * 单位/分类列表，选中的一行文字为绿色，其余为深灰。
 */
public class Unit_Adapter extends BaseAdapter {
	private final Context context;
	private final List<Category_item_bean> list;
	private int selected = -1;

	public Unit_Adapter(Context context, List<Category_item_bean> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.unit_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.unit_item_name);
		name.setText(list.get(position).getName());
		name.setTextColor(ContextCompat.getColor(context,
				position == selected ? R.color.green : R.color.deep_gray));
		return convertView;
	}
}
