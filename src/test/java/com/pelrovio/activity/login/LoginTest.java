/*
 * Drives the Login and Defind_Login screens under Robolectric and reads the results back from
 * UserPreferenceUtil. The first test sends refused mobile and province pairs, then fills the
 * province from the dialog list the server supplies and checks what is stored. The second test
 * stores a mobile and province first, then checks that only the confirm button sets the flag. Each
 * test ends by building a new screen, which finishes during setup once the flag is 1.
 */
package com.pelrovio.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The singleton works on the same preferences the screens write, so each assertion sees what
	 * the activity stored.
	 */
	private final UserPreferenceUtil prefs = UserPreferenceUtil.getInstance();

	/**
	 * Runs before each test so that requests made by the screens find the server answering.
	 */
	@Before
	public void server() {
		TestSupport.server();
	}

	/** Empty mobile, bad mobile, empty province are refused with their toasts; then a good mobile and a
	 * province tapped in the server's list are saved with the flag, result 10002; Login then closes at once. */
	@Test
	public void loginRefusesBadEntriesThenSavesMobileAndTappedProvince() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText mobile = (EditText) login.findViewById(R.id.mobile_edit);
		EditText province = (EditText) login.findViewById(R.id.province_edit);
		// Each row holds the mobile text, the province text and the expected toast id. The second
		// mobile has ten digits, so it fails the format check. The third mobile is valid, but its
		// province is empty.
		Object[][] refused = { { "", "p", R.string.shoujihaomaweikong }, { "1390001000", "p", R.string.shoujihaogeshi },
				{ "13900010003", "", R.string.shengfenweikong } };
		for (Object[] c : refused) {
			mobile.setText((String) c[0]);
			province.setText((String) c[1]);
			login.findViewById(R.id.defind_btn).performClick();
			assertEquals(login.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts may store the mobile or close the screen.
		assertNull(prefs.getMobile(login));
		assertFalse(login.isFinishing());

		// Province names in the server's order, used as the expected list contents.
		List<String> names = SignInTest.provinces();
		province.performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		// Waits for the full count before dismissing, so the second opening tests a refill after a
		// complete load.
		TestSupport.await(() -> ((ListView) first.findViewById(R.id.listview)).getCount() == names.size());
		first.dismiss(); // back, then the field again: the list is filled afresh, not doubled
		province.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		// The progress bar hiding marks the end of the load. The count is compared only then,
		// which catches rows that were appended twice.
		TestSupport.await(() -> dialog.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertEquals(names.size(), list.getCount());
		// Taking the last entry, for example index 4 of 5 names, shows that the stored name comes
		// from the tapped position and not from the first row.
		int pick = names.size() - 1;
		list.performItemClick(null, pick, pick);
		assertFalse(dialog.isShowing());
		login.findViewById(R.id.defind_btn).performClick();
		assertEquals(mobile.getText().toString(), prefs.getMobile(login));
		assertEquals(names.get(pick), prefs.getProvince(login));
		assertEquals(1, prefs.getDefind(login));
		// On a successful save, Login sets result code 10002 as it finishes.
		assertEquals(10002, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		assertTrue(Robolectric.buildActivity(Login.class).setup().get().isFinishing());
	}

	/** Defind_Login shows the stored details; cancel closes without the flag, confirm saves it; then it closes at once. */
	@Test
	public void confirmScreenShowsDetailsAndOnlyConfirmSavesTheFlag() {
		// Writes go through the application context, the same store the activity reads.
		Context app = RuntimeEnvironment.getApplication();
		prefs.setMobile(app, "13900010005");
		prefs.setProvince(app, "p5");
		Defind_Login first = Robolectric.buildActivity(Defind_Login.class).setup().get();
		String shown = ((TextView) first.findViewById(R.id.textview)).getText().toString();
		// The shown text is the assertion message, so a failure prints what was rendered.
		assertTrue(shown, shown.contains(prefs.getMobile(app)) && shown.contains(prefs.getProvince(app)));
		first.findViewById(R.id.cencel_btn).performClick();
		assertTrue(first.isFinishing());
		// Cancel finishes the screen but leaves the flag at 0.
		assertEquals(0, prefs.getDefind(app));
		Defind_Login second = Robolectric.buildActivity(Defind_Login.class).setup().get();
		second.findViewById(R.id.button).performClick();
		assertTrue(second.isFinishing());
		assertEquals(1, prefs.getDefind(app));
		assertTrue(Robolectric.buildActivity(Defind_Login.class).setup().get().isFinishing());
	}
}
