/*
 * Opens ShareActivity with a fixed title and chosen text. Before launching, each share method sets
 * up Frontia's shared social-share object with the calling activity, its decor view, and client
 * ids for each platform, so the sheet can post. One overload picks a preset text by its index. The
 * other takes any message. getInstant creates a single instance on its first call and returns that
 * instance on every later call.
 */
package com.pelrovio.util.weibo;

import android.app.Activity;
import android.content.Intent;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;

public class ShareTool {
	private static ShareTool instant;
	
	/**
	 * These are public and not final, so other code can replace a text before share reads it.
	 */
	public static String SHARE_STR_KNOWADGE = "参与节能减排知识竞赛，测试你的节能知识储备，和我们一起为绿色加分！快来参加吧！http://campaign.example/activity/jnzsjs";
	public static String SHARE_STR_BBS = "“绿色和行动”上传你的节能创意，分享你的绿色主张，秀出你的低碳生活，和我一起，圆梦绿色。http://203.0.113.10/index.php?/forum/";
	public static String SHARE_STR_TANJISUAN = "";
	public static String SHARE_STR_GREENTRACE = "“绿色行动计划”是什么？点击进入，了解中国移动在可持续发展的道路上留下了怎样的绿色足迹。http://campaign.example/activity/lszj";
	public static String SHARE_STR_WORKERSELECT = "参与中国移动百名节能员工评选，为您心中的节能榜样投出宝贵一票！节能低碳大家庭期待你的加入！http://campaign.example/activity/jnygpx";
	
	public static ShareTool getInstant() {
		if(instant==null){
			instant = new ShareTool();
		}
		return instant;
	}
	
	//0 节能知识 ,1 我有创意，2 绿色足迹，3 碳积算,4 节能员工
	public void share(Activity context,int statue) {
		// Both overloads repeat this same setup, so a change to a client id or name must be made
		// in both.
		Frontia.getSocialShare().setParentView(context.getWindow().getDecorView());
		Frontia.getSocialShare().setContext(context);
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_KEY");
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		
		Frontia.getSocialShare().setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "移动节能");
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		
		Intent intent = new Intent(context,ShareActivity.class);
		intent.putExtra("title", "中国移动节能宣传周");
		// An index outside 0–4 falls to default and adds no "content" extra, so ShareActivity
		// reads null as its content.
		switch (statue) {
		case 0:
			intent.putExtra("content", SHARE_STR_KNOWADGE);
			break;
		case 1:
			intent.putExtra("content", SHARE_STR_BBS);
			break;
		case 2:
			intent.putExtra("content", SHARE_STR_GREENTRACE);
			break;
		case 3:
			intent.putExtra("content", SHARE_STR_TANJISUAN);
			break;
		case 4:
			intent.putExtra("content", SHARE_STR_WORKERSELECT);
			break;
		default:
			break;
		}
		context.startActivity(intent);
	}
	
	/**
	 * Same setup and launch as the index version, but shares the given message text as it is.
	 */
	public void share(Activity context,String message) {
		Frontia.getSocialShare().setParentView(context.getWindow().getDecorView());
		Frontia.getSocialShare().setContext(context);
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_KEY");
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
		
		Frontia.getSocialShare().setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "移动节能");
		Frontia.getSocialShare().setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		
		Intent intent = new Intent(context,ShareActivity.class);
		intent.putExtra("title", "中国移动节能宣传周");
		intent.putExtra("content", message);
		context.startActivity(intent);
	}
}
