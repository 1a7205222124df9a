package com.pelrovio.activity;

/**
 * 标签页里的长图页：只有 extra "SHOW_toolbar" 为 true 时才显示顶部栏。
 */
public class TabLongImageActivity extends LongImageActivity {

	@Override
	protected boolean showToolbar() {
		return getIntent().getBooleanExtra("SHOW_toolbar", false);
	}
}
