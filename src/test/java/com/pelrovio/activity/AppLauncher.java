package com.pelrovio.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command runs it to open the launcher screen in Robolectric, the
 * app's host here, against the server named by -Dcampaign.server, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		ViewGroup badges = (ViewGroup) main.findViewById(R.id.layout);
		int shown = 0;
		for (int i = 0; i < badges.getChildCount(); i++) {
			shown += badges.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("MainActivity is up; server " + System.getProperty("campaign.server", "(default)")
				+ "; badges shown: " + shown + "; sign-in dialog: " + (dialog != null && dialog.isShowing()));
	}
}
