package com.pelrovio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelrovio.util.weibo.ShareTool;

/**
 * 长图页：顶部栏（首页、分享）下，整宽显示 extra "image" 指定的图片，可上下滚动。
 */
public class LongImageActivity extends Activity implements View.OnClickListener {

	public static void open(Context context, int drawableId) {
		Intent intent = new Intent(context, LongImageActivity.class);
		intent.putExtra("image", drawableId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.long_image);
		((ImageView) findViewById(R.id.long_image_img)).setImageResource(
				getIntent().getIntExtra("image", 0));
		findViewById(R.id.long_image_bar).setVisibility(showToolbar() ? View.VISIBLE : View.GONE);
		findViewById(R.id.public_home).setOnClickListener(this);
		findViewById(R.id.public_share).setOnClickListener(this);
	}

	/** 是否显示顶部栏 */
	protected boolean showToolbar() {
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.public_home) {
			// 作为标签页的子页面时关闭宿主页面
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
		} else if (v.getId() == R.id.public_share) {
			ShareTool.getInstant().share(this, getParent() != null ? 4 : 2);
		}
	}
}
