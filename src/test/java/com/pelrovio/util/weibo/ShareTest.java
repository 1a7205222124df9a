/*
 * Tests ShareTool and ShareActivity. ShareTool.share starts ShareActivity with "content" and
 * "title" extras, and shareScreen() builds that activity from the intent ShareTool started on a
 * bare host. The checks cover preset texts for types 0 to 4 and a custom text. Each platform
 * button must finish the screen with a toast that begins with the platform's name, and cancel must
 * finish without a toast. A touch above the panel closes the screen, and the WeChat callback
 * activity finishes.
 */
package com.pelrovio.util.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	/**
	 * Each call builds its own host and share screen, so the tests do not share state.
	 */
	private static ShareActivity shareScreen() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShareTool.getInstant().share(host, "13900040003 shares");
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/**
	 * Sends a down event y pixels below the panel's top edge, where a negative y is above it, and
	 * reports whether the screen finished.
	 */
	private static boolean touchClosesAt(float y) {
		ShareActivity a = shareScreen();
		long now = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10,
				a.findViewById(R.id.share_sharelay).getTop() + y, 0));
		return a.isFinishing();
	}

	@Test
	public void eachShareTypeOpensShareActivityWithItsContent() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		String[] contents = { ShareTool.SHARE_STR_KNOWADGE, ShareTool.SHARE_STR_BBS, ShareTool.SHARE_STR_GREENTRACE,
				ShareTool.SHARE_STR_TANJISUAN, ShareTool.SHARE_STR_WORKERSELECT, "13900040004 message" };
		// Types 0 to 4 select the preset texts. Index 5 passes a custom string instead.
		for (int type = 0; type < contents.length; type++) {
			if (type < 5) {
				ShareTool.getInstant().share(host, type);
			} else {
				ShareTool.getInstant().share(host, contents[type]);
			}
			Intent started = shadowOf(host).getNextStartedActivity();
			assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(contents[type], started.getStringExtra("content"));
			// Both kinds of share carry a non-empty title.
			assertFalse(started.getStringExtra("title").isEmpty());
		}
	}

	@Test
	public void platformButtonsShowTheResultCancelAndTouchAboveClose() {
		int[] buttons = { R.id.share_xinlang, R.id.share_tengxun, R.id.share_weixin };
		MediaType[] platforms = { MediaType.SINAWEIBO, MediaType.QQWEIBO, MediaType.WEIXIN };
		for (int i = 0; i < buttons.length; i++) {
			ShareActivity a = shareScreen();
			a.findViewById(buttons[i]).performClick();
			assertTrue(a.isFinishing());
			// The toast comes from the share client's failure report, which begins with the media
			// type. MediaType.toString() gives the constant's name.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith(platforms[i].toString()));
		}
		ShareActivity a = shareScreen();
		// Clears earlier toasts so that the count reflects the cancel button alone.
		ShadowToast.reset();
		a.findViewById(R.id.share_quxiao).performClick();
		assertTrue(a.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());

		assertTrue("above the panel", touchClosesAt(-1));
		// A touch 1 pixel inside the panel leaves the screen open.
		assertFalse("on the panel", touchClosesAt(1));
	}

	@Test
	public void weChatCallbackIsHandedOverAndCloses() {
		// The errCode extra gives the intent its extras, and the callback activity finishes during
		// setup.
		Intent callback = new Intent().putExtra("errCode", 0);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
	}
}
