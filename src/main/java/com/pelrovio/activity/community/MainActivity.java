/*
 * Sends the user to the community web page through an ACTION_VIEW intent, which a browser normally
 * answers, and closes itself at once.
 */
package com.pelrovio.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

import com.pelrovio.activity.R;

public class MainActivity extends Activity {

	// webview
	private WebView webView;
	Button returnback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.community);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri CONTENT_URI_BROWSERS = Uri.parse("http://campaign.example/energy/community.aspx");
		intent.setData(CONTENT_URI_BROWSERS);
		startActivity(intent);
		// Finishing here keeps this empty screen off the back stack.
		finish();
	}
}
