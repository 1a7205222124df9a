// Stand-in for the Frontia SDK's WeChat callback activity
// (com.baidu.frontia.activity.share.FrontiaWeixinShareActivity). The real one hands the
// callback to the WeChat API; here it only checks that the callback carried data, then closes.
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/** Whether the starting intent carried extras (the callback's data). */
	protected boolean handleIntent() {
		Intent intent = getIntent();
		return intent != null && intent.getExtras() != null;
	}
}
