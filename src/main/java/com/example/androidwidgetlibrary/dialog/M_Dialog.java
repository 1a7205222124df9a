package com.example.androidwidgetlibrary.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.androidwidgetlibrary.R;

/**
 * 提示对话框：标题、一段文字、确定/取消两个按钮（设置了才显示）。
 */
public class M_Dialog extends Dialog {

	public interface M_DialogClick {
		void click(Dialog dialog, View v);
	}

	public M_Dialog(Context context) {
		super(context, R.style.MM_dialog);
		setContentView(R.layout.m_dialog);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.m_dialog_title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.m_dialog_message)).setText(message);
	}

	public void setOK(String text, M_DialogClick click) {
		setButton((Button) findViewById(R.id.m_dialog_ok), text, click);
	}

	public void setCancel(String text, M_DialogClick click) {
		setButton((Button) findViewById(R.id.m_dialog_cancel), text, click);
	}

	private void setButton(Button button, String text, final M_DialogClick click) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click.click(M_Dialog.this, v);
			}
		});
	}
}
