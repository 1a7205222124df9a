/*
 * Checks DialogManager's mobile-number dialog and the province list it leads to, on a bare
 * Activity with the server prepared before each test. enter() types into the latest alert dialog,
 * presses its positive button and drains the main looper so that follow-up dialogs and toasts
 * appear. A refused number must reopen the dialog still holding the typed text. A valid number is
 * stored and opens a DialogListView filled from the server's provinces, where a tap stores the
 * chosen province and closes the list.
 */
package com.pelrovio.pubview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.pelrovio.activity.R;
import com.pelrovio.activity.SignInTest;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.util.UserPreferenceUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
	@Before
	public void server() {
		TestSupport.server();
	}

	/** A bad number is refused and the dialog opens again with it; a good one is stored, the server's provinces
	 * open, the tapped one is stored. */
	@Test
	public void mobileDialogStoresGoodNumberThenTappedProvince() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		UserPreferenceUtil prefs = UserPreferenceUtil.getInstance();
		DialogManager manager = new DialogManager(act, new AQuery(act));
		manager.getMobileDialog();
		enter("1390001000");
		assertEquals(act.getString(R.string.shoujihaogeshi), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getMobile(act));
		// A refused number must not move on to the province list.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogListView);

		List<String> names = SignInTest.provinces();
		manager.getMobileDialog();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		// The reopened dialog keeps the text that was refused.
		assertEquals("1390001000", ((EditText) shadowOf(again).getView()).getText().toString());
		TestSupport.await(() -> manager.listdatas.size() == names.size()); // loads while the user types
		String mobile = "13900010006";
		enter(mobile);
		assertEquals(mobile, prefs.getMobile(act));
		Dialog provinces = ShadowDialog.getLatestDialog();
		assertTrue(provinces instanceof DialogListView && provinces.isShowing());
		ListView list = (ListView) provinces.findViewById(R.id.listview);
		// Position 1 holds the second server name, so the list keeps the server's order.
		assertEquals(names.get(1), list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		assertEquals(names.get(1), prefs.getProvince(act));
		assertFalse(provinces.isShowing());
	}

	private static void enter(String mobile) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(mobile);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the tasks the button handler posted to the main looper, such as showing the next
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
