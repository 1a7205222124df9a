/*
 * Opens one HttpURLConnection per execute call with fixed timeouts and writes any parameters as a
 * form body built by encode. A 200 reply is read through NetPicCahe_util.readStream and returned
 * as UTF-8 text. An exception is printed and returns null, just as a status other than 200 does,
 * so null alone does not tell the two apart. The connection is disconnected whenever it was
 * opened.
 */
package com.pelrovio.util.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 阻塞式 HTTP 请求（须在子线程调用）：有参数时以表单 POST，否则 GET；
 * 返回 200 的响应正文，其他情况返回 null。
 */
public class Http_util {
	private static Http_util Http_util_instant = null;
	private Http_util(){};
	public static Http_util getInstance(){
		synchronized (Http_util.class) {
			if(Http_util_instant==null)
				Http_util_instant = new Http_util();
		}
		return Http_util_instant;
	}

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;
	private static final String CHARSET = "UTF-8";

	public String execute(String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (params != null && !params.isEmpty()) {
				// Encoding first gives the exact byte count, which setFixedLengthStreamingMode
				// needs to send Content-Length without buffering the body.
				byte[] body = encode(params).getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			} else {
				conn.setRequestMethod("GET");
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return new String(NetPicCahe_util.getInstance().readStream(conn.getInputStream()), CHARSET);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 第三个参数不影响请求，与两参数版本相同。 */
	public String execute(String url, Map<String, String> params, int flag) {
		return execute(url, params);
	}

	/** 当前已连接网络的类型名（如 "WIFI"、"MOBILE"），无网络时返回 null。 */
	public String getInternet_ConnectionName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		return info.getTypeName();
	}

	private String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder applies form encoding, so spaces become + and a null value gives "key=".
			// For example, a="x y" and b=null encode as a=x+y&b=, in the map's iteration order.
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
			if (entry.getValue() != null) {
				sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}
}
