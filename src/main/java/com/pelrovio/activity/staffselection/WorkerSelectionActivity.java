/*
 * Hosts three tab screens in one FrameLayout through the ActivityGroup's LocalActivityManager:
 * vote, rank, and a long rule image. onCreate shows Vote under the id "Module"+R.id.radio_vote,
 * the same key the vote radio button later uses. Each radio change starts or brings back the child
 * for "Module"+checkedId and swaps that child's window decor view into the frame.
 */
package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TabLongImageActivity;

public class WorkerSelectionActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {

	public FrameLayout main_framelayout = null;
	RadioGroup radioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_selection);
		main_framelayout = (FrameLayout) findViewById(R.id.staff_selection_layout);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(this);
		Intent intent = new Intent(this, Vote.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Window subActivity = getLocalActivityManager().startActivity(
				"Module" + R.id.radio_vote, intent);
		// Only the current child's window is kept in the frame.
		main_framelayout.removeAllViews();
		main_framelayout.addView(subActivity.getDecorView());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The frame background is set again on every tab change.
		main_framelayout
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.knowadge_answer_background));
		Intent intent = null;
		switch (checkedId) {
		case R.id.radio_vote:
			intent = new Intent(this, Vote.class);
			break;

		case R.id.radio_rank:
			intent = new Intent(this, Rank.class);
			break;
		case R.id.radio_rule:
			// The rule tab shows the rule_vote drawable, and the extras turn its toolbar on.
			intent = new Intent(this, TabLongImageActivity.class);
			intent.putExtra("image", R.drawable.rule_vote);
			intent.putExtra("SHOW_toolbar", true);
			break;
		default:
			break;
		}

		assert intent != null;
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Window subActivity = getLocalActivityManager().startActivity(
				"Module" + checkedId, intent);
		main_framelayout.removeAllViews();
		main_framelayout.addView(subActivity.getDecorView());
	}

	/**
	 * Returns this activity itself.
	 */
	public Activity getActivity() {
		return this;
	}

}
