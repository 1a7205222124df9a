/*
 * Lazily created singleton that builds two dialogs without showing them: an AlertDialog asking for
 * a phone number around a caller-owned EditText with confirm and cancel listeners, and a
 * DialogListView over a string list.
 */
package com.pelrovio.pubview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.List;

public class DialogUtil {
private static DialogUtil dialogUtil;
public static DialogUtil getInstance(){
	// The null check and the creation both happen under the class lock, so concurrent first calls
	// get one instance.
	synchronized (DialogUtil.class) {
		if (dialogUtil == null) {
			dialogUtil = new DialogUtil();
		}
	}
	return dialogUtil;
}
/**
 * The EditText can belong to only one parent, so it is taken out of an earlier dialog before it is
 * reused.
 */
public Dialog getMobileDialog(Context context,EditText edit,DialogInterface.OnClickListener defindlisener,DialogInterface.OnClickListener cancelListener){
	if (edit.getParent() != null)
		((ViewGroup) edit.getParent()).removeView(edit);
	return new AlertDialog.Builder(context).setTitle(
			"请输入手机号").setIcon(
			android.R.drawable.ic_dialog_info).setView(
			edit)
			.setPositiveButton("确定",defindlisener)
			.setNegativeButton("取消", cancelListener).create();
}

/**
 * The list goes to DialogListView as is, so later changes to it show after notifyDataSetChanged.
 */
public Dialog getProvinceDialog(Context context,List<String> listDatas,AdapterView.OnItemClickListener clickLister){
	return new DialogListView(context, listDatas, clickLister);
}


}
