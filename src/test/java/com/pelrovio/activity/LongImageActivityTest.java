/*
 * Checks the long-image screens under Robolectric, running TestSupport.server before each test.
 * LongImageActivity, opened through its open helper, shows the requested drawable with its bar
 * visible, shares the green-trace text and finishes on home. TabLongImageActivity hides the bar
 * unless its intent carries SHOW_toolbar as true.
 */
package com.pelrovio.activity;

import static com.pelrovio.activity.staffselection.StaffSelectionTest.assertShared;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pelrovio.util.weibo.ShareTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongImageActivityTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	/** Starts the screen and checks it shows the requested image; returns its bar visibility. */
	private static int barOf(Activity a, int image) {
		// getCreatedFromResId reports the resource the drawable was loaded from, so this compares
		// resource ids and not pixels.
		assertEquals(image, shadowOf(((ImageView) a.findViewById(R.id.long_image_img)).getDrawable()).getCreatedFromResId());
		return a.findViewById(R.id.long_image_bar).getVisibility();
	}

	@Test
	public void showsTheImageWithItsBarHomeAndShare() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LongImageActivity.open(host, R.drawable.rule_vote);
		// The screen is built from the intent that open actually started, so it reads exactly the
		// extras open set.
		Intent opened = shadowOf(host).getNextStartedActivity();
		LongImageActivity a = Robolectric.buildActivity(LongImageActivity.class, opened).setup().get();
		assertEquals(View.VISIBLE, barOf(a, R.drawable.rule_vote));
		a.findViewById(R.id.public_share).performClick();
		assertShared(a, ShareTool.SHARE_STR_GREENTRACE);
		a.findViewById(R.id.public_home).performClick();
		assertTrue(a.isFinishing());

		Intent tab = new Intent().putExtra("image", R.drawable.rule_knowadge);
		assertEquals(View.GONE, barOf(Robolectric.buildActivity(TabLongImageActivity.class, tab).setup().get(),
				R.drawable.rule_knowadge));
		// The same intent is reused with the flag added, so SHOW_toolbar is the only difference
		// between the two tab builds.
		tab.putExtra("SHOW_toolbar", true);
		assertEquals(View.VISIBLE, barOf(Robolectric.buildActivity(TabLongImageActivity.class, tab).setup().get(),
				R.drawable.rule_knowadge));
	}
}
