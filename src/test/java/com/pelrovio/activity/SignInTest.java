package com.pelrovio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrovio.activity.login.Login;
import com.pelrovio.pubview.DialogRegistration;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	/** Logged out, "sign in" opens Login; its result reloads the count and the dialog; signing in adds a badge. */
	@Test
	public void signInLoggedOutGoesThroughLoginThenAddsABadge() throws Exception {
		String mobile = "13900010001";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog sign = awaitSignDialog();
		int before = badges(main);
		sign.findViewById(R.id.Registration_btn).performClick();
		assertFalse(sign.isShowing());
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.province_edit)).setText(provinces().get(0));
		login.findViewById(R.id.defind_btn).performClick();
		shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), null);

		awaitSignDialog().findViewById(R.id.Registration_btn).performClick();
		TestSupport.await(() -> main.getString(R.string.qiandaoseccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, badges(main));
		assertEquals(ask("statisticsDay?mobile=" + mobile).get("data").getAsInt(), badges(main));
	}

	/** Signed in today: the count shows, no dialog opens, and signing in again shows the server's refusal. */
	@Test
	public void signInTwiceTheSameDayShowsTheServersMessage() throws Exception {
		String mobile = "13900010002";
		ask("addSignRecord?mobile=" + mobile);
		int count = ask("statisticsDay?mobile=" + mobile).get("data").getAsInt();
		TestSupport.logIn(RuntimeEnvironment.getApplication(), mobile, provinces().get(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> badges(main) == count);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof DialogRegistration);
		}
		main.getQiandaoDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.Registration_btn).performClick();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ask("addSignRecord?mobile=" + mobile).get("message").getAsString(),
				ShadowToast.getTextOfLatestToast());
		assertEquals(count, badges(main));
	}

	private static Dialog awaitSignDialog() throws Exception {
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof DialogRegistration
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static int badges(MainActivity main) {
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.layout);
		int shown = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			shown += layout.getChildAt(i).isShown() ? 1 : 0;
		}
		return shown;
	}

	/** The stand-in server's answer to a plain GET. */
	public static JsonObject ask(String address) throws Exception {
		try (Reader in = new InputStreamReader(new URL(TestSupport.server().base() + address).openStream(), "UTF-8")) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	public static List<String> provinces() throws Exception {
		List<String> names = new ArrayList<String>();
		for (JsonElement e : ask("provinces").getAsJsonArray("data")) {
			names.add(e.getAsJsonObject().get("province").getAsString());
		}
		return names;
	}
}
