package com.pelrovio.activity.staffselection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.domain.Lottery_bean;

import java.util.List;

/**
 * 中奖名单：每行姓名和手机号。
 */
public class Lottery_Adapter extends BaseAdapter {
	private final Context context;
	private final List<Lottery_bean> list;

	public Lottery_Adapter(Context context, List<Lottery_bean> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_item, parent, false);
		}
		Lottery_bean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.lottery_item_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.lottery_item_mobile)).setText(bean.getMobile());
		return convertView;
	}
}
