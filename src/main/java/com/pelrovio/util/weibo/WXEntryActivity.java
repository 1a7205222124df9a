/*
 * A Weixin share entry activity that hands all intent handling to Frontia's base class.
 */
package com.pelrovio.util.weibo;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity
{
	@Override
	protected boolean handleIntent()
	{

		return super.handleIntent();
	}
}
