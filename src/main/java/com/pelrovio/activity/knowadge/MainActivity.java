/*
 * Hosts the knowledge quiz as tabs inside an ActivityGroup. The radio group picks the quiz, rules
 * or ranking child activity, and that child's decor view is placed into the frame layout.
 * LocalActivityManager keeps each child under the key "Module" plus the tab id, so switching back
 * reuses the running child instead of building a new one. The quiz tab is started directly at
 * creation under the same key its radio button uses. progressbar is static so the children can
 * show and hide the host's spinner.
 */
package com.pelrovio.activity.knowadge;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TabLongImageActivity;
import com.pelrovio.util.weibo.ShareTool;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	private FrameLayout main_frameLayout;
	RadioGroup radioGroup;
	public static ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowadge_main);
		initWidget();
	}

	private void initWidget() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		main_frameLayout = (FrameLayout) findViewById(R.id.main_frame_layout_);
		progressbar = (ProgressBar) findViewById(R.id.public_progressbar);
		Intent intent = new Intent(this, Answer.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Window subActivity = getLocalActivityManager().startActivity(
				"Module" + R.id.radio_question, intent);
		main_frameLayout.addView(subActivity.getDecorView());
		findViewById(R.id.public_home).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
        findViewById(R.id.public_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares with type 0, unlike the green footprint screens, which pass 2.
                ShareTool.getInstant().share(MainActivity.this.getActivity(), 0);
            }
        });
	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Intent intent = null;
		switch (checkedId) {
			case R.id.radio_question:
				intent = new Intent(MainActivity.this, Answer.class);
				break;
			case R.id.radio_rule:
				// The rules tab reuses the generic long-image activity and passes the drawable
				// through the image extra.
				intent = new Intent(this, TabLongImageActivity.class);
				intent.putExtra("image", R.drawable.rule_knowadge);
				break;
			case R.id.radio_rank:
				intent = new Intent(MainActivity.this, Rank.class);
				break;
		}
		assert intent != null;
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Window subActivity = getLocalActivityManager().startActivity(
				"Module" + checkedId, intent);
		// Old child content is removed first, so only the selected tab's view is in the frame.
		main_frameLayout.removeAllViews();
		main_frameLayout.addView(subActivity.getDecorView());

	}

	public Activity getActivity() {
		return this;
	}
}
