/*
 * Runs a two-step prompt. getMobileDialog asks GetProvince to fill listdatas and shows a
 * phone-number dialog. A valid number is saved to user preferences and opens a DialogListView over
 * that same list, and picking a province saves it and closes the list. The EditText is kept across
 * calls, so a reopened dialog shows the last input.
 */
package com.pelrovio.pubview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.pelrovio.activity.R;
import com.pelrovio.util.Basic_Util;
import com.pelrovio.util.GetProvince;
import com.pelrovio.util.UserPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {
	AQuery mAQuery;
	Context context;
	DialogListView dialog_province;
	EditText mobileText;
	List<String> listdatas = new ArrayList<String>();
	UserPreferenceUtil userPreferenceUtil;

	public DialogManager(Context context, AQuery aquery) {
		this.context = context;

		this.mAQuery = aquery;
		this.userPreferenceUtil = UserPreferenceUtil.getInstance();
		mobileText = new EditText(context);
	}

	public void getMobileDialog() {
		// Province loading is asked for here, before the number is typed, so the list may already
		// hold entries when the province dialog opens.
		GetProvince.getInstance().getProvince(mAQuery, listdatas);
		if (mobileText == null) {
			mobileText = new EditText(context);
		}
		Dialog dialog_mobile = DialogUtil.getInstance().getMobileDialog(
				context, mobileText, defindlistener, cancellistener);
		dialog_mobile.show();
	}

	public void getListViewDialog() {
		dialog_province = new DialogListView(context, listdatas,
				onitemOnclicklistener);
		dialog_province.show();
		// Called after show so any provinces added to listdatas by now are drawn.
		dialog_province.notifyDataSetChanged();
	}

	/**
	 * A number that fails Basic_Util.isMobileNO only shows a format toast; nothing is saved and no
	 * list opens.
	 */
	DialogInterface.OnClickListener defindlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (Basic_Util.getInstance().isMobileNO(
					mobileText.getText().toString())) {
				userPreferenceUtil.setMobile(context, mobileText.getText()
						.toString());
				getListViewDialog();
			} else {
				Toast.makeText(context, context.getString(R.string.shoujihaogeshi), Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Does nothing beyond the dialog's default close on the button.
	 */
	DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * position indexes listdatas, the same list the adapter shows.
	 */
	AdapterView.OnItemClickListener onitemOnclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialog_province.dismiss();
			userPreferenceUtil.setProvince(context,
					listdatas.get(position));
		}

	};

}
