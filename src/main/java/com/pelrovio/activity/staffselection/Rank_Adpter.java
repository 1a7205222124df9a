package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrovio.activity.R;
import com.pelrovio.domain.Rank_Other_bean;
import com.pelrovio.pubview.RightBorderTextView;

import java.util.Map;

/**
 * Draws each entry of the MapDates map it shares with Rank as one row of four text cells: rank,
 * user name, company and number. Rows are looked up by list position, matching the 0-based keys
 * Rank stores.
 */
public class Rank_Adpter extends BaseAdapter {
	Context context;
	Map<Integer, Rank_Other_bean> MapDates;

	Rank_Adpter(Context context, Map<Integer, Rank_Other_bean> MapDates) {
		this.context = context;
		this.MapDates = MapDates;
	}

	@Override
	public int getCount() {

		return MapDates.size();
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
		// Recycled row views are reused; every field and the background are set anew below, so
		// nothing from an earlier row stays.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.rank_list_item, null);
		}
		Rank_Other_bean rank_bean = MapDates.get(position);
		RightBorderTextView text1 = (RightBorderTextView) convertView
				.findViewById(R.id.text1);
		RightBorderTextView text2 = (RightBorderTextView) convertView
				.findViewById(R.id.text2);
		RightBorderTextView text3 = (RightBorderTextView) convertView
				.findViewById(R.id.text3);
		RightBorderTextView text4 = (RightBorderTextView) convertView
				.findViewById(R.id.text4);
		text1.setText(rank_bean.getId());
		text2.setText(rank_bean.getUsername());
		text3.setText(rank_bean.getCompany());
		// Only the company cell is drawn in fake bold.
		TextPaint tp = text3.getPaint();
		tp.setFakeBoldText(true);
		text4.setText(rank_bean.getNumber());
		// Even positions get white and odd ones light grey, so rows alternate starting with white
		// at the top.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundColor(Color.parseColor("#ececec"));
		}
		return convertView;
	}

}
