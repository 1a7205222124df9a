/*
 * Dialog in MM_dialog style with a close button and a registration button, each forwarded to its
 * matching DialogOnClickListener method, plus a layout whose first value children are made
 * visible. init finds its views inside content, so the layout must be set before init runs.
 */
package com.pelrovio.pubview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrovio.activity.R;

public class DialogRegistration extends Dialog {
	Context context;
	View content;
	Button Registration_btn;
	Button close_btn;
	int value;
	LinearLayout layout;
	/**
	 * Cap on visible children: value 10 shows indexes 0 to 6, value 3 shows 0 to 2, and zero or a
	 * negative value shows none.
	 */
	final int maxValue = 7;
	DialogOnClickListener listener;

	public DialogRegistration(Context context, DialogOnClickListener listener,
			int value) {
		super(context, R.style.MM_dialog);
		this.context = context;
		content = LayoutInflater.from(context).inflate(
				R.layout.dialogregistration_layout, null);
		setContentView(content);
		this.context = context;
		this.listener = listener;
		this.value = value;
		init();
	}

	public void init() {
		close_btn = (Button) content.findViewById(R.id.close_btn);
		Registration_btn = (Button) content.findViewById(R.id.Registration_btn);
		layout = (LinearLayout) content.findViewById(R.id.layout);

		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnCloseClick(v);

			}
		});

		Registration_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.OnRegistrationClick(v);

			}
		});

		// Shows the first value children, at most maxValue, the number of badges the layout holds.
		if (value > 0) {
			for (int i = 0; i < Math.min(value, maxValue); i++) {

				layout.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Neither click dismisses the dialog, so closing it is left to the listener.
	 */
	public interface DialogOnClickListener {
		public void OnCloseClick(View v);

		public void OnRegistrationClick(View v);
	}

}
