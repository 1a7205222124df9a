/*
 * Drives the launcher's daily sign-in against the test server through four cases: logged out
 * through Login, a second sign-in on the same day, seven seeded sign-ins, and a failing request.
 * Each test uses its own mobile number and compares the badges in R.id.layout with what the server
 * reports through TestSupport.ask. Replies arrive asynchronously, so checks wait on a condition
 * with TestSupport.await instead of fixed delays.
 */
package com.pelrovio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrovio.activity.carboncalculate.CarbonCalculateActivityTest;
import com.pelrovio.activity.login.Login;
import com.pelrovio.pubview.DialogRegistration;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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
		// Counted before signing in, as the baseline for the one badge the sign-in should add.
		int before = badges(main);
		sign.findViewById(R.id.Registration_btn).performClick();
		// The dialog is closed here, so the later awaitSignDialog waits for the dialog reopened
		// after Login's result.
		assertFalse(sign.isShowing());
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText(mobile);
		((EditText) login.findViewById(R.id.province_edit)).setText(provinces().get(0));
		login.findViewById(R.id.defind_btn).performClick();
		// Hands Login's result code back to MainActivity by hand, because these separately built
		// activities do not pass it along. This is the step that reloads the count and the dialog.
		shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), null);

		awaitSignDialog().findViewById(R.id.Registration_btn).performClick();
		// Badges are compared only after the success toast appears.
		TestSupport.await(() -> main.getString(R.string.qiandaoseccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, badges(main));
		// The count shown must equal the server's own count for this number, not just the local
		// increment.
		assertEquals(TestSupport.ask("statisticsDay?mobile=" + mobile).getInt("data"), badges(main));
	}

	/** Signed in today: the count shows, no dialog opens, and signing in again shows the server's refusal. */
	@Test
	public void signInTwiceTheSameDayShowsTheServersMessage() throws Exception {
		String mobile = "13900010002";
		// Signs in on the server directly, so the app starts with today's record already present.
		TestSupport.ask("addSignRecord?mobile=" + mobile);
		int count = TestSupport.ask("statisticsDay?mobile=" + mobile).getInt("data");
		TestSupport.logIn(RuntimeEnvironment.getApplication(), mobile, provinces().get(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> badges(main) == count);
		// Start-up must not have shown any DialogRegistration, because today's record already
		// exists.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof DialogRegistration);
		}
		// Opens the dialog by hand, because start-up did not open it.
		main.getQiandaoDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.Registration_btn).performClick();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// A repeated addSignRecord is refused again, so its message is the text the toast should
		// show.
		assertEquals(TestSupport.ask("addSignRecord?mobile=" + mobile).getString("message"),
				ShadowToast.getTextOfLatestToast());
		assertEquals(count, badges(main));
	}

	/** Seven sign-ins, the campaign week, seeded on the server: all seven badges show, on the screen and in the dialog. */
	@Test
	public void sevenSignInsShowSevenBadges() throws Exception {
		TestSupport.logIn(RuntimeEnvironment.getApplication(), "13900010007", provinces().get(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog has its own badge row under the same id, which is counted apart from the
		// screen's row.
		ViewGroup inDialog = (ViewGroup) awaitSignDialog().findViewById(R.id.layout);
		assertEquals(7, badges(main));
		assertEquals(7, badges(inDialog));
	}

	/** The sign-in request fails: the progress dialog goes and the badges stay. */
	@Test
	public void failedSignInStopsTheProgress() throws Exception {
		TestSupport.logIn(RuntimeEnvironment.getApplication(), "13900010003", provinces().get(0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog sign = awaitSignDialog();
		int before = badges(main);
		// Swapped in before the click, so the sign-in request itself fails.
		HttpServer failing = CarbonCalculateActivityTest.offline("", ""); // every address answers 500
		try {
			sign.findViewById(R.id.Registration_btn).performClick();
			// Right after the click, the latest dialog is the progress dialog, before any reply
			// arrives.
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			TestSupport.await(() -> !progress.isShowing());
		} finally {
			// Restored in finally, so a failed assertion does not leave later tests facing the
			// failing server.
			CarbonCalculateActivityTest.online(failing);
		}
		assertEquals(before, badges(main));
	}

	private static Dialog awaitSignDialog() throws Exception {
		// Requires the latest dialog, not any earlier one, to be a DialogRegistration that is
		// showing.
		TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof DialogRegistration
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static int badges(MainActivity main) {
		return badges((ViewGroup) main.findViewById(R.id.layout));
	}

	private static int badges(ViewGroup layout) {
		int shown = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			// isShown needs the view and every ancestor to be visible, so badges in a dialog that
			// is not showing count as 0.
			shown += layout.getChildAt(i).isShown() ? 1 : 0;
		}
		return shown;
	}

	/**
	 * Reads province names straight from the server, parsed the same way as GetProvince, so tests
	 * pick a name the server itself lists.
	 */
	public static List<String> provinces() throws Exception {
		List<String> names = new ArrayList<String>();
		JSONArray data = TestSupport.ask("provinces").getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			names.add(data.getJSONObject(i).getString("province"));
		}
		return names;
	}
}
