/*
 * Checks that the community MainActivity, once set up, starts a view intent for an http(s) address
 * ending in community.aspx and then finishes itself.
 */
package com.pelrovio.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrovio.activity.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	@Test
	public void opensTheCommunityAddressInABrowserAndCloses() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// startsWith("http") accepts both http and https.
		assertTrue(browser.getDataString(), browser.getData().getScheme().startsWith("http")
				&& browser.getData().getPath().endsWith("community.aspx"));
		assertTrue(a.isFinishing());
	}
}
