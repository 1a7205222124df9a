// Stand-in for the Frontia SDK's entry class (com.baidu.frontia.Frontia), a closed-source
// sign-in/social-share SDK with no registry package. Only what the app calls is here.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

public class Frontia {
	private static final FrontiaSocialShare SOCIAL_SHARE = new FrontiaSocialShare();

	/** The stand-in connects to no service, so there is nothing to set up with the key. */
	public static void init(Context context, String apiKey) {
	}

	public static FrontiaSocialShare getSocialShare() {
		return SOCIAL_SHARE;
	}
}
