/*
 * Checks that each of five main-menu buttons plays a Rotate3d flip and disables another button
 * while it flips. It then checks that the button starts its own screen, the others are enabled
 * again, and the button flips back on pause and resume. The main looper's clock is advanced by
 * hand, so all timing comes from idleFor and not from real waiting.
 */
package com.pelrovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;

import com.pelrovio.activity.carboncalculate.CarbonCalculateActivity;
import com.pelrovio.activity.ces.Statistics_Act;
import com.pelrovio.activity.staffselection.WorkerSelectionActivity;
import com.pelrovio.pubview.Rotate3d;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	@Test
	public void eachButtonFlipsThenOpensItsScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// ids and screens pair by index: the first button opens WorkerSelectionActivity and
		// R.id.button opens Statistics_Act. Reordering one array needs the same change in the
		// other.
		int[] ids = { R.id.main_aboutmine, R.id.main_community, R.id.main_worker, R.id.main_knowledge, R.id.button };
		Class<?>[] screens = { WorkerSelectionActivity.class, CarbonCalculateActivity.class,
				com.pelrovio.activity.greentrace.MainActivity.class,
				com.pelrovio.activity.knowadge.MainActivity.class, Statistics_Act.class };
		for (int i = 0; i < ids.length; i++) {
			View button = main.findViewById(ids[i]);
			button.performClick();
			// Takes the next id, wrapping to the first after the last, as the sample of the other
			// buttons.
			View other = main.findViewById(ids[(i + 1) % ids.length]);
			assertFalse("others are disabled during the flip", other.isEnabled());
			Animation flip = button.getAnimation();
			assertTrue(flip instanceof Rotate3d);
			// The test expects 600 ms of main-looper time to finish the flip and start the screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertTrue("others come back", other.isEnabled());
			controller.pause().resume();
			// A Rotate3d instance different from the first one shows that a new flip-back
			// animation ran, not the original one still attached.
			assertTrue("the button flips back",
					button.getAnimation() instanceof Rotate3d && button.getAnimation() != flip);
		}
	}
}
