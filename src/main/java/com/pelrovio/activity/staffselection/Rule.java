/*
 * Shows the voting rules from a local HTML asset in a WebView, with one button that closes the
 * hosting parent activity and one that opens sharing through ShareTool.
 */
package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.pelrovio.activity.R;
import com.pelrovio.util.weibo.ShareTool;

/**
 * 规则
 */
public class Rule extends Activity {
	private Button home_btn, share_btn;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule);
		init();
	}

	public void init() {
		home_btn = (Button) findViewById(R.id.home_btn);
		share_btn = (Button) findViewById(R.id.Share_btn);
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("file:///android_asset/votingrule.html");
		home_btn.setOnClickListener(new onclicklistener());
		share_btn.setOnClickListener(new onclicklistener());
	}

	/**
	 * One listener class serves both buttons and tells them apart by comparing the clicked view
	 * with the saved fields.
	 */
	class onclicklistener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == home_btn) {
				getParent().finish();
			} else if (v == share_btn) {
				ShareTool.getInstant().share(Rule.this, 4);
			}
		}
	}
}
