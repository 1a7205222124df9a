/*
 * Exercises Statistics_Act's item list under Robolectric: plus and minus buttons, typed amounts,
 * the running total in shuliang_text, the selection summary in tishi_text, clearing, sharing, and
 * a visit report sent on start. Expected totals weight each amount by the activity's co2s array,
 * so they follow its values instead of fixed numbers.
 */
package com.pelrovio.activity.ces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.util.weibo.ShareActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Statistics_ActTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	/** The visit count the server gives back; the GET itself is counted too. */
	private static int visits() throws Exception {
		return TestSupport.ask("inputEnergy").getInt("data");
	}

	private static void tap(Statistics_Act a, int row, int button) {
		// Idling before the tap lets the list lay out its rows so getChildAt finds them; idling
		// after runs the updates the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) a.findViewById(R.id.listview)).getChildAt(row).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitTotal(final Statistics_Act a, float total) throws Exception {
		// Uses the activity's two-decimal "Kg" format; for example, 12.5 must show "12.50Kg".
		final String shown = String.format("%.2f", total) + "Kg";
		TestSupport.await(() -> shown.equals(((TextView) a.findViewById(R.id.shuliang_text)).getText().toString()));
	}

	@Test
	public void countsItemsTotalsSharesAndReportsTheVisit() throws Exception {
		final int before = visits();
		Statistics_Act a = Robolectric.buildActivity(Statistics_Act.class).setup().get();
		final int[] polls = { 0 };
		// Each visits() GET is counted too, so on poll k the server holds before plus k plus one
		// only once the activity's own report has arrived.
		TestSupport.await(() -> visits() == before + ++polls[0] + 1);

		tap(a, 0, R.id.jia_btn);
		tap(a, 0, R.id.jia_btn);
		tap(a, 1, R.id.jia_btn);
		tap(a, 1, R.id.jian_btn);
		// The expected total leaves row 1 out, so after one plus and two minuses row 1 must end at
		// zero, not minus one.
		tap(a, 1, R.id.jian_btn);
		((TextView) ((ListView) a.findViewById(R.id.listview)).getChildAt(2).findViewById(R.id.edit)).setText("10");
		float total = 2 * a.co2s[0] + 10 * a.co2s[2];
		awaitTotal(a, total);
		assertEquals(a.getString(R.string.ninyixuanze) + a.getString(Statistics_Act.names[0]) + 2.0f
				+ a.getString(R.string.jian) + "，" + a.getString(Statistics_Act.names[2]) + 10.0f
				+ a.getString(R.string.kg), ((TextView) a.findViewById(R.id.tishi_text)).getText().toString());

		a.findViewById(R.id.share_btn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share text uses Java's float-to-string form of the same total.
		assertTrue(share.getStringExtra("content").contains("二氧化碳" + total + "千克"));
	}

	@Test
	public void shareRefusedAtZeroAndAfterClear() throws Exception {
		Statistics_Act a = Robolectric.buildActivity(Statistics_Act.class).setup().get();
		a.findViewById(R.id.share_btn).performClick();
		assertEquals("请计算您的碳排放量后进行分享，谢谢！", ShadowToast.getTextOfLatestToast());
		tap(a, 3, R.id.jia_btn);
		awaitTotal(a, a.co2s[3]);
		a.findViewById(R.id.qingkong_btn).performClick();
		awaitTotal(a, 0);
		// Clearing must also empty the summary.
		assertEquals("", ((TextView) a.findViewById(R.id.tishi_text)).getText().toString());
		// Resetting first keeps the next check from matching the toast of the earlier refusal.
		ShadowToast.reset();
		a.findViewById(R.id.share_btn).performClick();
		assertEquals("请计算您的碳排放量后进行分享，谢谢！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
