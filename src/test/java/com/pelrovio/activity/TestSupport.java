package com.pelrovio.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelrovio.util.UserPreferenceUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import stubserver.CampaignServer;

/** Starts the stand-in server for the app's tests and waits for the app's asynchronous work. */
public final class TestSupport {
	private static CampaignServer server;

	private TestSupport() {
	}

	/** Once per test JVM, before Http_Url is first read, so every address points at the stand-in. */
	public static synchronized CampaignServer server() {
		if (server == null) {
			server = CampaignServer.start(0);
			System.setProperty("campaign.server", server.base());
		}
		return server;
	}

	/** Runs the main looper (AQuery callbacks, handlers) until done holds, for at most 10 s. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The stand-in server's JSON answer to a plain GET of an address relative to its base. */
	public static JSONObject ask(String address) throws Exception {
		try (InputStream in = new URL(server().base() + address).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A user who has confirmed mobile and province, as Login leaves them. */
	public static void logIn(Context context, String mobile, String province) {
		UserPreferenceUtil.getInstance().setMobile(context, mobile);
		UserPreferenceUtil.getInstance().setProvince(context, province);
		UserPreferenceUtil.getInstance().setDefind(context);
	}
}
