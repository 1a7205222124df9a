/*
 * Drives CarbonCalculateActivity under Robolectric against the test server that
 * TestSupport.server() prepares before each test. It covers unit selection, per-row emission
 * arithmetic, submission, the result overlay and sharing. The helpers fillRows, pick and submit
 * work on a live activity and assert as they go. offline routes the app's HTTP traffic to a local
 * HttpServer and online routes it back, so every offline call needs a matching online in a finally
 * block; without it, later tests keep reaching the local server. The tests read the unit lists
 * that the app caches in the "user_Preferences_unit" preferences under the keys categore_type_0
 * and categore_type_1.
 */
package com.pelrovio.activity.carboncalculate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.activity.bbs.ExchangeBoardTest;
import com.pelrovio.util.weibo.ShareActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarbonCalculateActivityTest {
	/**
	 * Holds the ids of the five transport rows. Each row has edit_view, coefficient and result
	 * children, which fillRows reads by id.
	 */
	private static final int[] ROWS = { R.id.plain_layout, R.id.train_layout, R.id.bus_layout, R.id.motorcar_layout,
			R.id.car_layout };
	/**
	 * Captured when the class loads, so online can restore the selector that was in effect before
	 * offline replaced it.
	 */
	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	@Before
	public void server() {
		TestSupport.server();
	}

	/** Types amount into every row, checks each shows amount x its coefficient; returns their sum. */
	private static float fillRows(CarbonCalculateActivity a, int amount) {
		float total = 0;
		for (int id : ROWS) {
			View row = a.findViewById(id);
			((TextView) row.findViewById(R.id.edit_view)).setText(String.valueOf(amount));
			// The coefficient is read from the screen, so the check follows whatever value the
			// layout shows.
			float coefficient = Float.parseFloat(((TextView) row.findViewById(R.id.coefficient)).getText().toString());
			String result = ((TextView) row.findViewById(R.id.result)).getText().toString();
			// The expected value is amount times coefficient, formatted to three decimals; for
			// example, amount 1000 with coefficient 0.5 must show "500.000".
			assertEquals(new DecimalFormat("0.000").format(amount * coefficient), result);
			// Summing the displayed strings, not the raw products, keeps the total in line with
			// the rounding the activity shows.
			total += Float.parseFloat(result);
		}
		return total;
	}

	private static List<String> serverUnits(String type) throws Exception {
		// Asks the server for the same unit list the app loads, so the comparison follows live
		// data instead of fixed names.
		JSONArray data = TestSupport.ask("GETUNIT?type_id=" + type).getJSONArray("data");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			names.add(data.getJSONObject(i).getString("name"));
		}
		return names;
	}

	/** Opens a selector, checks it lists the server's units of that type and picks the second one. */
	private static void pick(CarbonCalculateActivity a, int selector, String type) throws Exception {
		TextView label = (TextView) a.findViewById(selector);
		label.performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_selector_list);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add((String) list.getAdapter().getItem(i));
		}
		assertEquals(serverUnits(type), shown);
		// Position 1 is the second unit, so the server list must hold at least two entries.
		list.performItemClick(null, 1, 1);
		assertEquals(shown.get(1), label.getText().toString());
		// Choosing an item must also close the selector dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static View submit(final CarbonCalculateActivity a, String previous) throws Exception {
		a.findViewById(R.id.submit).performClick();
		final ViewGroup root = (ViewGroup) a.findViewById(R.id.content_root);
		// The overlay is the second child of content_root. The wait needs it visible with content
		// text that differs from previous, which separates a resubmission from the old message. A
		// null previous matches any text, because equals(null) is false.
		TestSupport.await(() -> root.getChildAt(1) != null && root.getChildAt(1).getVisibility() == View.VISIBLE
				&& !((TextView) root.getChildAt(1).findViewById(R.id.content)).getText().toString().equals(previous));
		return root.getChildAt(1);
	}

	/** Sends the app's requests to a stand-in that answers body, with status 500 for addresses ending in broken. */
	public static HttpServer offline(String body, String broken) throws Exception {
		// Port 0 lets the system choose a free port, which is then read back through getAddress.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// Every path gets the same body; only paths ending in broken get status 500. With
			// "calculation_carbon", the submit request fails while unit requests still get the
			// code 1 reply.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith(broken) ? 500 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		down.start();
		ProxySelector.setDefault(ProxySelector.of(down.getAddress())); // Http_util
		ExchangeBoardTest.proxy(new HttpHost("127.0.0.1", down.getAddress().getPort())); // AQuery
		return down;
	}

	public static void online(HttpServer down) throws Exception {
		// Undoes both routes set by offline, then stops the server without delay.
		ProxySelector.setDefault(DIRECT);
		ExchangeBoardTest.proxy(null);
		down.stop(0);
	}

	@Test
	public void calculatesPicksUnitsSubmitsAndShares() throws Exception {
		final CarbonCalculateActivity a = Robolectric.buildActivity(CarbonCalculateActivity.class).setup().get();
		// Waits until both unit types are cached, so each selector opens with its list already
		// filled.
		TestSupport.await(() -> !a.getSharedPreferences("user_Preferences_unit", 0).getString("categore_type_0", "").isEmpty()
				&& !a.getSharedPreferences("user_Preferences_unit", 0).getString("categore_type_1", "").isEmpty());
		pick(a, R.id.provincial_branches, "0");
		pick(a, R.id.profession_branches, "1");
		a.findViewById(R.id.radio_no).performClick();
		// After radio_no, province_id reads "0" even though a unit was picked above.
		assertEquals("0", a.province_id);

		float total = fillRows(a, 1000);
		((TextView) a.findViewById(R.id.phone_number)).setText("13900040001");
		View overlay = submit(a, null);
		String message = ((TextView) overlay.findViewById(R.id.content)).getText().toString();
		// The message must contain the rounded sum of the row results; for example, a sum of
		// 1234.5 must appear as 1235.
		assertTrue(message, message.contains(String.valueOf(Math.round(total))));

		// Tapping the overlay hides it without finishing the activity.
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue("the page stays", a.findViewById(R.id.content_root).isShown());

		// a larger total, sent after the first, is counted above it: the server saw both
		total = fillRows(a, 10000);
		// The same overlay view is reused for the second result, and the child count of 2 shows no
		// extra overlay was added.
		assertEquals(overlay, submit(a, message));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.content_root)).getChildCount());
		message = ((TextView) overlay.findViewById(R.id.content)).getText().toString();
		assertTrue(message, message.contains(Math.round(total) + "千克") && message.contains("100%"));

		overlay.findViewById(R.id.share_btn).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("content").contains(Math.round(total) + "千克"));
		// Back with the overlay open only hides the overlay; the activity keeps running.
		a.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("content").contains(Math.round(total) + "千克"));
		// A new instance shares the same content, so the last message outlives the activity that
		// computed it.
		CarbonCalculateActivity again = Robolectric.buildActivity(CarbonCalculateActivity.class).setup().get();
		again.findViewById(R.id.share_btn).performClick();
		assertEquals("the share message is kept", share.getStringExtra("content"),
				shadowOf(again).getNextStartedActivity().getStringExtra("content"));

		// an open selector keeps its units while the other type's list arrives
		a.getSharedPreferences("user_Preferences_unit", 0).edit().remove("categore_type_1").commit();
		// Only create() runs here, and the type 1 cache was removed just above. The type 0
		// selector is therefore opened while the type 1 list is still being fetched.
		CarbonCalculateActivity third = Robolectric.buildActivity(CarbonCalculateActivity.class).create().get();
		third.findViewById(R.id.provincial_branches).performClick();
		// Reads a's preferences because all activities of the app share the same preferences file.
		TestSupport.await(() -> !a.getSharedPreferences("user_Preferences_unit", 0).getString("categore_type_1", "").isEmpty());
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_selector_list)).performItemClick(null, 1, 1);
		// The pick must set province_id to the server's id for the second type 0 unit.
		assertEquals(TestSupport.ask("GETUNIT?type_id=0").getJSONArray("data").getJSONObject(1).getString("id"),
				third.province_id);
	}

	@Test
	public void aBadUnitReplyIsAskedForAgainAndAFailedSubmissionIsShown() throws Exception {
		// Every reply carries code 1, and the submit path also gets status 500.
		HttpServer down = offline("{\"code\":1,\"message\":\"busy\",\"data\":{\"token\":\"t\"}}", "calculation_carbon");
		final CarbonCalculateActivity a;
		try {
			a = Robolectric.buildActivity(CarbonCalculateActivity.class).setup().get();
			fillRows(a, 100);
			((TextView) a.findViewById(R.id.phone_number)).setText("13900040003");
			a.findViewById(R.id.submit).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The failed submit must raise this toast and dismiss the progress dialog that was
			// captured just after the click.
			TestSupport.await(() -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(progress.isShowing());
		} finally {
			online(down);
		}
		// The earlier code 1 reply left type 0 uncached, so opening the selector after online
		// triggers a new fetch. The dialog is dismissed, and pick reopens it once the list has
		// been stored.
		a.findViewById(R.id.provincial_branches).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		TestSupport.await(() -> !a.getSharedPreferences("user_Preferences_unit", 0).getString("categore_type_0", "").isEmpty());
		pick(a, R.id.provincial_branches, "0");
	}

	@Test
	public void refusesShareBeforeResultAndBadInput() throws Exception {
		CarbonCalculateActivity a = Robolectric.buildActivity(CarbonCalculateActivity.class).setup().get();
		a.findViewById(R.id.share_btn).performClick();
		assertEquals("你尚未计算你的碳排放，请先提交计算结果", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Each case pairs a phone entry with its expected toast: empty, ten digits, then a valid
		// eleven-digit number before any row was filled.
		String[][] cases = { { "", "请输入手机号" }, { "1390004000", "手机号不正确" }, { "13900040002", "你还未计算你的碳排放量" } };
		for (String[] c : cases) {
			((TextView) a.findViewById(R.id.phone_number)).setText(c[0]);
			a.findViewById(R.id.submit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// No overlay child means no submission reached the result stage.
		assertNull("nothing was sent", ((ViewGroup) a.findViewById(R.id.content_root)).getChildAt(1));
	}
}
