/*
 * List adapter over the activity's row list, showing each row's name, unit, an editable quantity
 * and plus/minus buttons. The constructor keeps the list reference, so notifyDataSetChanged in the
 * activity redraws from the same Statistics objects it edits. Button clicks change no data here:
 * they post a Message to the activity's handler with the row position in what and an action code
 * in arg1. Typing writes the parsed value straight into the row object, then posts ID_03 so the
 * handler only refreshes the summary and total.
 */
package com.pelrovio.activity.ces;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.pubview.Statistics;

import java.util.List;

public class Statistics_Adapter extends BaseAdapter {
	Context context;
	List<Statistics> listDatas;
	Handler handler;
	TextView text;

	Statistics_Adapter(Context context, List<Statistics> listDatas,
			Handler handler, TextView text) {
		this.context = context;
		this.listDatas = listDatas;
		this.handler = handler;
		this.text = text;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Statistics getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row view is inflated on every call without reusing convertView, so each row view
		// gets its own listeners.
		View view = LayoutInflater.from(context).inflate(
				R.layout.statistics_item, null);
		Holder holder = new Holder();
		holder.edit = (EditText) view.findViewById(R.id.edit);
		holder.jia_btn = (Button) view.findViewById(R.id.jia_btn);
		holder.jian_btn = (Button) view.findViewById(R.id.jian_btn);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.unit = (TextView) view.findViewById(R.id.unit_text);
		view.setTag(holder);
		final Statistics statis = getItem(position);

		// Negative values display as empty text; other values are cut to int for display, so 2.7
		// shows as "2".
		if (statis.getDatavalue() < 0) {
			holder.edit.setText("");
		} else {
			holder.edit.setText("" + (int) statis.getDatavalue());
		}

		holder.edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text counts as 0; any other text is parsed with Float.parseFloat, which
				// throws on non-numeric input.
				if (s != null && !"".equals(s.toString())) {
					statis.setDatavalue(Float.parseFloat(s.toString()));
				} else {
					statis.setDatavalue(0);
				}
				// ID_03 tells the handler that the value is already stored, so it only needs to
				// refresh the summary and total.
				Message msg = handler.obtainMessage();
				msg.what = position;
				msg.arg1 = Statistics_Act.ID_03;
				handler.sendMessage(msg);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		holder.name.setText(statis.getName());
		holder.unit.setText(statis.getUnit());

		// The plus button posts ID_02 to add one, and the minus button posts ID_01 to subtract
		// one, with zero as the floor.
		holder.jia_btn.setOnClickListener(new OnOperationalClickListener(
				position, Statistics_Act.ID_02, holder.edit, statis
						.getDatavalue()));
		holder.jian_btn.setOnClickListener(new OnOperationalClickListener(
				position, Statistics_Act.ID_01, holder.edit, statis
						.getDatavalue()));
		return view;
	}

	class Holder {
		Button jia_btn;
		EditText edit;
		Button jian_btn;

		TextView name, unit;
	}

	/**
	 * Holds only the row position and action code; the handler receiving the message does the
	 * actual change.
	 */
	class OnOperationalClickListener implements View.OnClickListener {
		int action;
		int postion;

		OnOperationalClickListener(int postion, int action, EditText edit,
				float value) {
			this.postion = postion;
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			Message msg = handler.obtainMessage();
			msg.what = postion;
			msg.arg1 = action;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Unlike the activity's version, this includes any nonzero value, negatives too, and leaves
	 * the text view unchanged when no row qualifies.
	 */
	public void addAllText() {
		StringBuffer str = new StringBuffer();
		for (int index = 0; index < Statistics_Act.names.length; index++) {
			Statistics statis = listDatas.get(index);
			if (statis.getDatavalue() != 0) {
				str.append(statis.getName() + statis.getDatavalue()
						+ statis.getUnit() + "，");
			}
		}
		if (str.length() != 0) {
			str.delete(str.length() - 1, str.length());
			text.setText(context.getString(R.string.ninyixuanze) + str.toString());
		}
	}
}
