// Stand-in for the Frontia SDK's authorization class (com.baidu.frontia.api.FrontiaAuthorization):
// only the platform names the app passes to share().
package com.baidu.frontia.api;

public class FrontiaAuthorization {
	public enum MediaType {
		SINAWEIBO, QQWEIBO, QZONE, QQFRIEND, WEIXIN
	}
}
