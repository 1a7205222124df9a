/*
 * Shows a share sheet built from the "title" and "content" intent extras and a fixed link. Tapping
 * a platform button closes the sheet and sends the content to that platform through Frontia's
 * social share. A touch above the sheet's panel also closes it. ShareListener shows a toast with
 * the outcome.
 */
package com.pelrovio.util.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.pelrovio.activity.R;

public class ShareActivity extends Activity  {
	private FrontiaSocialShareContent mImageContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		
		mImageContent = new FrontiaSocialShareContent();
        mImageContent.setWXMediaObjectType(5);
		mImageContent.setTitle(getIntent().getStringExtra("title"));
		mImageContent.setContent(getIntent().getStringExtra("content"));
		mImageContent.setLinkUrl("http://campaign.example/activity/jnygpx");
	}
	
	public void onclick(View v)
	{
		// Every button closes the activity before sharing, including unknown ids. The cancel case
		// only repeats this.
		finish();
		switch (v.getId()) {
		//新浪微博
		case R.id.share_xinlang:
			Frontia.getSocialShare().share(mImageContent,FrontiaAuthorization.MediaType.SINAWEIBO.toString(),new ShareListener());
			break;
		//腾讯微博
		case R.id.share_tengxun:
			Frontia.getSocialShare().share(mImageContent,FrontiaAuthorization.MediaType.QQWEIBO.toString(),new ShareListener());
			break;
		//微信
		case R.id.share_weixin:
			try {
				Frontia.getSocialShare().share(mImageContent,FrontiaAuthorization.MediaType.WEIXIN.toString(),new ShareListener()); 
			} catch (Exception e) {
			}
			break;
		//取消
		case R.id.share_quxiao:
			finish();
			break;

		}
	}
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event) {
		 // A touch is outside the sheet when its y coordinate lies above the top edge of the
		 // share_sharelay panel.
		 if(event.getY()<findViewById(R.id.share_sharelay).getTop()) {
			 finish();
		 }
		 return super.onTouchEvent(event);
	 }
	
	private class ShareListener implements FrontiaSocialShareListener {

        @Override
        public void onSuccess() {
            Toast.makeText(ShareActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            Toast.makeText(ShareActivity.this, errMsg, Toast.LENGTH_SHORT).show();
        }

        /**
         * A cancelled share gives no feedback.
         */
        @Override
        public void onCancel() {
        }
    }
}
