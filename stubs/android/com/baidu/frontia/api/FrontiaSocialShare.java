// Stand-in for the Frontia SDK's social share client (com.baidu.frontia.api.FrontiaSocialShare).
// The real client signs in to each platform and posts there; that service is not rebuilt, so
// share() posts nothing and reports to the listener that the share was not sent.
package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

public class FrontiaSocialShare {
	/** Error code reported for every share: no platform service is reachable. */
	public static final int ERROR_NOT_SENT = -1;

	/** Platform clients are not configured in the stand-in; these calls keep nothing. */
	public void setParentView(View view) {
	}

	public void setContext(Context context) {
	}

	public void setClientId(String mediaType, String clientId) {
	}

	public void setClientName(String mediaType, String clientName) {
	}

	public void share(FrontiaSocialShareContent content, String mediaType,
			FrontiaSocialShareListener listener) {
		if (listener != null) {
			listener.onFailure(ERROR_NOT_SENT, mediaType + " 分享未发送：没有可连接的分享服务");
		}
	}
}
