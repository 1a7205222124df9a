/*
 * Walks the green footprint menu and its two sub-screens. Each entry must open either
 * LongImageActivity with a given drawable or a named screen, followed by the share and home
 * buttons. Only the menu MainActivity reports to the server by flag: flag 1 when it opens, and
 * flags 2 to 5 for its four entries. clicks reads these counters and awaitReported waits on them.
 */
package com.pelrovio.activity.greentrace;

import static com.pelrovio.activity.staffselection.StaffSelectionTest.assertShared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelrovio.activity.LongImageActivity;
import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.util.weibo.ShareTool;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GreenTraceTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	/** Clicks the server has counted for a flag; the GET itself is counted too. */
	private static int clicks(int flag) throws Exception {
		return TestSupport.ask("green_footprint?flag=" + flag).getInt("data");
	}

	/** Waits until the app's one report of flag, made after before was read, has reached the server. */
	private static void awaitReported(int flag, int before) throws Exception {
		final int[] polls = { 0 };
		// Every clicks() GET is counted too, so after k polls the counter equals before plus k
		// plus the app's one report. For example, with before 7, the check passes on the third
		// poll when the counter reaches 11.
		TestSupport.await(() -> clicks(flag) == before + ++polls[0] + 1);
	}

	/** Taps each id and checks it opens the long image or screen given beside it; then share and home. */
	private static void checkScreen(Activity a, int[] ids, Object[] opens) throws Exception {
		// The sub-screens send no reports, so their checks skip the counter reads.
		boolean reports = a instanceof MainActivity;
		for (int i = 0; i < ids.length; i++) {
			// The counter is read before the click, so the app's report lands after it.
			int before = reports ? clicks(i + 2) : 0;
			a.findViewById(ids[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			// Each opens entry is either a Class for a screen or a drawable id expected in the
			// "image" extra.
			if (opens[i] instanceof Class) {
				assertEquals(((Class<?>) opens[i]).getName(), next.getComponent().getClassName());
			} else {
				assertEquals(LongImageActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(opens[i], next.getIntExtra("image", 0));
			}
			if (reports) {
				awaitReported(i + 2, before);
			}
		}
		a.findViewById(R.id.public_share).performClick();
		// Every screen shares the same green trace text.
		assertShared(a, ShareTool.SHARE_STR_GREENTRACE);
		a.findViewById(R.id.public_home).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void menuAndSubScreensOpenTheirPagesReportFlagsAndShare() throws Exception {
		// Read before the menu is built, so its opening report of flag 1 can be awaited.
		int before = clicks(1);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitReported(1, before);
		// flags 2..5 follow the order of the entries below
		checkScreen(menu,
				new int[] { R.id.green_footprint_plan, R.id.green_footprint_supply_chain,
						R.id.green_footprint_company, R.id.green_footprint_business },
				new Object[] { R.drawable.green_footprint_plan_content, R.drawable.green_footprint_supply_chain_content,
						GreenTraceCompanyActivity.class, GreenTraceBusinessActivity.class });
		checkScreen(Robolectric.buildActivity(GreenTraceCompanyActivity.class).setup().get(),
				new int[] { R.id.tuidong, R.id.zhubu, R.id.wanshan },
				new Object[] { R.drawable.green_footprint_company_tuidong_content,
						R.drawable.green_footprint_company_zhubu_content,
						R.drawable.green_footprint_company_wanshan_content });
		checkScreen(Robolectric.buildActivity(GreenTraceBusinessActivity.class).setup().get(),
				new int[] { R.id.fun, R.id.life, R.id.business },
				new Object[] { R.drawable.green_footprint_business_fun_content,
						R.drawable.green_footprint_business_life_content,
						R.drawable.green_footprint_business_business_content });
	}
}
