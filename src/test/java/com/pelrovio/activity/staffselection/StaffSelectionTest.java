/*
 * Tests the staff-selection host activity, its tab screens, the bitmap loader and sharing,
 * comparing what the lists show with what the server's listing addresses return. setUp starts the
 * server, gives the network a WIFI type name so Http_util treats the device as online, and builds
 * a new WorkerSelectionActivity. child() starts extra tab screens inside that host. Lists fill on
 * worker threads, so expectations go through TestSupport.await and awaitEquals. fields() and
 * shown() turn server JSON rows and rendered rows into the same "a|b|" strings so they can be
 * compared directly.
 */
package com.pelrovio.activity.staffselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TabLongImageActivity;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.activity.carboncalculate.CarbonCalculateActivityTest;
import com.pelrovio.activity.login.Login;
import com.pelrovio.domain.Category_item_bean;
import com.pelrovio.domain.List_of_employees_bean;
import com.pelrovio.pubview.asyncbitmaploader.AsyncBitmapLoader;
import com.pelrovio.util.globe.Globle;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.Http_util;
import com.pelrovio.util.weibo.ShareActivity;
import com.pelrovio.util.weibo.ShareTool;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Staff selection against the stand-in server. By name the lottery test comes before
 * the vote tests, so on a fresh server it also sees the empty list.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StaffSelectionTest {
	/**
	 * Rebuilt before each test. Its LocalActivityManager holds the tab screens that current(),
	 * child() and vote() reach.
	 */
	private WorkerSelectionActivity host;

	@Before
	public void setUp() {
		TestSupport.server();
		// Done before the host is built, so requests made while it sets up already see a named
		// network.
		online();
		host = Robolectric.buildActivity(WorkerSelectionActivity.class).setup().get();
	}

	/** Robolectric's default network is connected but has no type name, which Http_util reports as offline. */
	public static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The private field is set by reflection on the object the manager currently returns as
		// the active network.
		ReflectionHelpers.setField(cm.getActiveNetworkInfo(), "mTypeName", "WIFI");
	}

	/** The "data" of a listing address, read with a plain GET. */
	public static JSONArray get(String address) throws Exception {
		// A body without a "data" array throws, which fails the calling test.
		return new JSONObject(Http_util.getInstance().execute(address, null)).getJSONArray("data");
	}

	/**
	 * Flattens each JSON row into one string made of the named keys' values, each followed by '|'.
	 * The key "#" gives the row's 1-based position instead of a field. For example, keys ("#",
	 * "username") over rows {username:a} and {username:b} give "1|a|" and "2|b|", the same format
	 * shown() produces.
	 */
	public static List<String> fields(JSONArray rows, String... keys) throws Exception {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			StringBuilder b = new StringBuilder();
			for (String k : keys) {
				// getString throws on an absent key, so a missing field fails the test instead of
				// comparing as empty.
				b.append(k.equals("#") ? String.valueOf(i + 1) : rows.getJSONObject(i).getString(k)).append('|');
			}
			out.add(b.toString());
		}
		return out;
	}

	/** What each data row of the list shows in the given text views (footer rows skipped). */
	public static List<String> shown(ListView list, int... ids) {
		List<String> out = new ArrayList<String>();
		// A null adapter, meaning the list is not filled yet, yields an empty list, so awaitEquals
		// keeps polling.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh from the adapter, so rows scrolled out of view are read too,
			// not only the attached children.
			View row = adapter.getView(i, null, list);
			// A row without the first id's view, such as a load-more footer, is left out.
			if (row.findViewById(ids[0]) == null) {
				continue;
			}
			StringBuilder b = new StringBuilder();
			for (int id : ids) {
				b.append(((TextView) row.findViewById(id)).getText()).append('|');
			}
			out.add(b.toString());
		}
		return out;
	}

	/** The screens fill their lists on worker threads: a read in between may fail, so wait for a match. */
	public static void awaitEquals(Object expected, Callable<Object> actual) throws Exception {
		try {
			TestSupport.await(() -> {
				try {
					return expected.equals(actual.call());
				} catch (RuntimeException changing) {
					return false;
				}
			});
		} catch (AssertionError e) {
			assertEquals(expected, actual.call());
		}
	}

	/**
	 * Types the keyword into the search field and taps the search button, as a user would.
	 */
	private static void searchFor(Vote vote, String keyword) {
		((EditText) vote.findViewById(R.id.edit)).setText(keyword);
		vote.findViewById(R.id.seartch_btn).performClick();
	}

	/**
	 * Takes the next started intent recorded on the host, which consumes it. Two calls in a row
	 * therefore check two different starts.
	 */
	public static void assertShared(Activity host, String content) {
		Intent share = shadowOf(host).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(content, share.getStringExtra("content"));
	}

	private Activity current() {
		// The tab screen the host is showing now, as tracked by its LocalActivityManager.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** A tab child started inside the host; Robolectric's getParent() needs the host set by hand. */
	private Activity child(Class<? extends Activity> type, String id) {
		host.getLocalActivityManager().startActivity(id, new Intent(host, type));
		shadowOf(current()).setParent(host);
		return current();
	}

	private Vote vote() throws Exception {
		// The vote tab is registered under "Module" plus its radio button's id. The wait lasts
		// until rows are laid out and the unit adapter exists, so callers can tap rows and open
		// the filter at once.
		Vote vote = (Vote) host.getLocalActivityManager().getActivity("Module" + R.id.radio_vote);
		ListView list = (ListView) vote.findViewById(R.id.listview);
		TestSupport.await(() -> list.getChildCount() > 0 && vote.unitadapter_left != null);
		return vote;
	}

	/**
	 * Builds the search address the vote screen uses: 40 rows from offset 0, filtered by type,
	 * unit and class ids. "0" for all three gives the unfiltered listing. The keyword is
	 * URL-encoded so names in any script pass through.
	 */
	private static String search(String type, String unit, String classid, String keyword) throws Exception {
		return Http_Url.SEARTCH + "?per_page=40&offset=0&type_id=" + type + "&unit_id=" + unit + "&classid=" + classid
				+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8");
	}

	@Test
	public void hostSwitchesBetweenVoteRankAndRuleTabs() {
		// The vote tab is the host's first screen.
		Activity vote = current();
		assertTrue(vote instanceof Vote);
		host.findViewById(R.id.radio_rank).performClick();
		assertTrue(current() instanceof Rank);
		host.findViewById(R.id.radio_rule).performClick();
		Activity rule = current();
		assertTrue(rule instanceof TabLongImageActivity);
		assertEquals(View.VISIBLE, rule.findViewById(R.id.long_image_bar).getVisibility());
		// Compares the resource the image was decoded from, so the rule tab must show the
		// voting-rule image.
		assertEquals(R.drawable.rule_vote,
				shadowOf(((ImageView) rule.findViewById(R.id.long_image_img)).getDrawable()).getCreatedFromResId());
		// As in child(), the parent is set by hand so that the share button reaches the host.
		shadowOf(rule).setParent(host);
		rule.findViewById(R.id.public_share).performClick();
		assertShared(host, ShareTool.SHARE_STR_WORKERSELECT);
		// The host shows a tab by placing the child's decor view in its frame. The later child
		// count of 1 checks that switching replaces views rather than stacking them.
		assertSame(rule.getWindow().getDecorView(), host.main_framelayout.getChildAt(0));
		host.findViewById(R.id.radio_vote).performClick();
		// Coming back to the vote tab reuses the same activity instance.
		assertSame("the tab keeps its screen", vote, current());
		assertEquals(1, host.main_framelayout.getChildCount());
	}

	@Test
	public void voteListsPagesFiltersSearchesAndShowsAvatarsAndText() throws Exception {
		Vote vote = vote();
		ListView list = (ListView) vote.findViewById(R.id.listview);
		int[] cells = { R.id.user_name, R.id.user_company, R.id.no_text };
		List<String> all = fields(get(search("0", "0", "0", "")), "username", "company", "number");
		// With one page of up to 40 rows, the first page on screen must equal the server's
		// listing.
		assertEquals(all, shown(list, cells));

		View row = list.getChildAt(0);
		ImageView avatar = (ImageView) row.findViewById(R.id.user_icon);
		// Precondition: the first candidate has an image address, so its placeholder avatar is
		// expected to be replaced.
		assertTrue(get(search("0", "0", "0", "")).getJSONObject(0).getString("image").length() > 0);
		// The avatar starts as the person_image placeholder and changes once the download lands.
		TestSupport.await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.person_image);
		// After the loop, plain is the last candidate whose image is null, or the first candidate
		// if none has a null image.
		List_of_employees_bean first = vote.list_Data.get(0), plain = first;
		for (List_of_employees_bean b : vote.list_Data) {
			plain = b.getImage() == null ? b : plain;
		}
		vote.vote_Adatper.getView(0, row, list); // its avatar loads again,
		vote.list_Data.set(0, plain);
		vote.vote_Adatper.getView(0, row, list); // while the row is reused for a candidate without one
		// Waits until no thread whose class is nested in Vote_Adapter is alive, so all loads have
		// ended. Then the main looper is drained so their posted results are applied.
		TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == Vote_Adapter.class));
		shadowOf(Looper.getMainLooper()).idle();
		// The late download for the first candidate must not overwrite the placeholder of the
		// reused row.
		assertEquals(R.drawable.person_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// Restores the first candidate so the text checks below use the original row.
		vote.list_Data.set(0, first);
		vote.vote_Adatper.getView(0, row, list);
		TextView about = (TextView) row.findViewById(R.id.about_user);
		TextView more = (TextView) row.findViewById(R.id.more);
		more.performClick();
		// An expanded description allows 20 lines, and collapsing returns it to 2.
		assertEquals(20, about.getMaxLines());
		assertEquals("收起", more.getText().toString());
		TextView next = (TextView) list.getChildAt(1).findViewById(R.id.more);
		next.performClick(); // each row opens on its own first tap
		assertEquals("收起", next.getText().toString());
		more.performClick();
		assertEquals(2, about.getMaxLines());
		assertEquals("显示更多...", more.getText().toString());

		list.setSelection(list.getCount() - 1); // the list's end asks for the next page
		TestSupport.await(() -> "没有更多数据了...".equals(ShadowToast.getTextOfLatestToast()));
		// The empty next page leaves the rows unchanged and adds no duplicates.
		assertEquals(all, shown(list, cells));
		String elsewhere = get(search("0", "0", "0", "")).getJSONObject(1).getString("username"); // not in the first unit
		// The expected result is computed with the same keyword against the unfiltered listing.
		List<String> found = fields(get(search("0", "0", "0", elsewhere)), "username");
		searchFor(vote, elsewhere);
		awaitEquals(found, () -> shown(list, R.id.user_name));

		vote.findViewById(R.id.radio_specialty_company).performClick();
		// Switching to type 1 reloads with type_id=1 and no unit or class filter.
		awaitEquals(fields(get(search("1", "0", "0", "")), "username"), () -> shown(list, R.id.user_name));
		// The screen caches each type's units in this preferences file under "categore_type_" plus
		// the type id. The check below compares that cache with the server's units.
		SharedPreferences cache = vote.getSharedPreferences("user_Preferences_unit", 0);
		TestSupport.await(() -> vote.unitadapter_left.getCount() > 1); // the new type's units are in
		vote.findViewById(R.id.layout_classifcation).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView units = (ListView) popup.getContentView().findViewById(R.id.dialog_listview_left);
		ListView classes = (ListView) popup.getContentView().findViewById(R.id.dialog_listview_right);
		List<String> names = fields(get(Http_Url.GETUNIT + "?type_id=1"), "name");
		assertEquals(names, fields(new JSONObject(cache.getString("categore_type_1", "")).getJSONArray("data"), "name"));
		// The popup's unit list has an extra leading row, so each server name sits one position
		// lower.
		names.add(0, "全部|");
		assertEquals(names, shown(units, R.id.unit_item_name));
		// Position 2 in the unit list is the server's second unit, after the extra row. The class
		// list is also tapped at position 2, and the confirm button applies both.
		units.performItemClick(null, 2, 2);
		classes.performItemClick(null, 2, 2);
		popup.getContentView().findViewById(R.id.agress_btn).performClick();
		// The chosen unit's id comes from the adapter item, so the expected search filters by id,
		// not by name.
		String unit = ((Category_item_bean) units.getAdapter().getItem(2)).getId();
		// The title shows the type's label from Globle.Classification_str, here index 1 for type
		// 1.
		assertEquals(Globle.Classification_str[1], ((TextView) vote.findViewById(R.id.vote_text_title)).getText());
		List<String> filtered = fields(get(search("1", unit, "2", "")), "username", "company");
		// Precondition on the server data: this unit and class hold exactly one candidate.
		assertEquals(1, filtered.size());
		awaitEquals(filtered, () -> shown(list, R.id.user_name, R.id.user_company));

		String other = get(search("1", "0", "0", "")).getJSONObject(0).getString("username");
		searchFor(vote, other);
		// A search keeps the current type, unit and class filters and adds the keyword.
		awaitEquals(fields(get(search("1", unit, "2", other)), "username"), () -> shown(list, R.id.user_name));

		Vote again = (Vote) child(Vote.class, "again"); // a new screen starts from 全部
		TestSupport.await(() -> again.vote_Adatper != null && again.unitadapter_left != null);
		searchFor(again, elsewhere);
		// The new screen's search applies no unit or class filter, so it finds what the unfiltered
		// search finds.
		awaitEquals(found, () -> shown(again.listview, R.id.user_name));
		vote.findViewById(R.id.radio_province_company).performClick(); // so does a type switch
		awaitEquals(fields(get(search("0", "0", "0", "")), "username"), () -> shown(list, R.id.user_name));
		// The type switch resets the title as well.
		assertEquals("全部", ((TextView) vote.findViewById(R.id.vote_text_title)).getText());
		searchFor(vote, elsewhere);
		awaitEquals(found, () -> shown(list, R.id.user_name));
	}

	@Test
	public void voteNeedsLoginThenCountsOnePerDayAndRefusesASecond() throws Exception {
		Vote vote = vote();
		ListView list = (ListView) vote.findViewById(R.id.listview);
		list.setSelection(list.getCount() - 1); // the end's page load, and its toast, come before the votes
		TestSupport.await(() -> "没有更多数据了...".equals(ShadowToast.getTextOfLatestToast()));
		list.setSelection(0);
		// Waits for the scroll back, so that child 0 is the first candidate's row.
		TestSupport.await(() -> list.getFirstVisiblePosition() == 0);
		View row = list.getChildAt(0);
		TextView count = (TextView) row.findViewById(R.id.no_text);
		String name = ((TextView) row.findViewById(R.id.user_name)).getText().toString();
		row.findViewById(R.id.vote_btn).performClick();
		// With no stored login, the vote button starts Login instead of voting.
		assertEquals(Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		TestSupport.logIn(vote, "13900030001", "北京公司");
		int before = Integer.parseInt(count.getText().toString());
		// Counting toasts lets the wait detect the vote's reply even if its text matches an
		// earlier toast.
		int toasts = ShadowToast.shownToastCount();
		row.findViewById(R.id.vote_btn).performClick();
		TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
		String counted = ShadowToast.getTextOfLatestToast();
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		// The count is checked both in the row and on the server, looked up by the candidate's
		// name.
		assertEquals(String.valueOf(before + 1), get(search("0", "0", "0", name)).getJSONObject(0).getString("number"));

		row.findViewById(R.id.vote_btn).performClick();
		TestSupport.await(() -> ShadowToast.shownToastCount() > toasts + 1);
		String refusal = ShadowToast.getTextOfLatestToast();
		// The refusal is a different toast that names the candidate, and neither count moves.
		assertTrue(refusal, refusal.contains(name) && !refusal.equals(counted));
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		assertEquals(String.valueOf(before + 1), get(search("0", "0", "0", name)).getJSONObject(0).getString("number"));

		// The returned server is handed back to online() in the finally block, so later tests get
		// the normal server even if an assertion here fails.
		HttpServer down = CarbonCalculateActivityTest.offline("{\"code\":1,\"message\":\"busy\",\"data\":{\"token\":\"t\"}}", "VOTE");
		try {
			row.findViewById(R.id.vote_btn).performClick(); // the vote request fails: the progress ends
			Dialog progress = ShadowDialog.getLatestDialog();
			// A failed vote request must show the network-failure toast and close its progress
			// dialog.
			TestSupport.await(() -> "请求网络失败".equals(ShadowToast.getTextOfLatestToast()) && !progress.isShowing());
			vote.findViewById(R.id.radio_specialty_company).performClick(); // no units come for the new type
			// The unit request gets the error body, and its message is shown as the toast.
			TestSupport.await(() -> "busy".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			vote.findViewById(R.id.layout_classifcation).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.agress_btn).performClick(); // without units no search, no progress
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			CarbonCalculateActivityTest.online(down);
		}
	}

	@Test
	public void rankListsCandidatesByVotesForThePickedCategoryAndType() throws Exception {
		host.findViewById(R.id.radio_rank).performClick();
		Rank rank = (Rank) current();
		ListView list = (ListView) rank.findViewById(R.id.listview);
		TestSupport.await(() -> list.getAdapter() != null); // the first load is in
		rank.findViewById(R.id.pagination_btn).performClick();
		ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.single_selector_list);
		// Picking position 1 sets the title to label index 1, and the expected listing for it uses
		// calssid=2.
		picker.performItemClick(null, 1, 1);
		assertEquals(Globle.Classification_str[1], ((TextView) rank.findViewById(R.id.title)).getText());
		int[] cells = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		// Rank asks for up to 1000 rows at once, so one request covers the whole list. "#" in
		// fields() supplies the expected rank numbers 1, 2, 3 and so on.
		String listing = Http_Url.RANK + "?per_page=1000&calssid=2&type_id=";
		awaitEquals(fields(get(listing + "0"), "#", "username", "company", "number"), () -> shown(list, cells));
		rank.findViewById(R.id.radio_specialty_company).performClick();
		List<String> specialty = fields(get(listing + "1"), "#", "username", "company", "number");
		// Precondition on the server data: more than one candidate, so the order is actually
		// checked.
		assertTrue(specialty.size() > 1);
		awaitEquals(specialty, () -> shown(list, cells));
	}

	@Test
	public void lotteryPagesWinnersFromItsFooterSharesAndGoesHome() throws Exception {
		// Winners come in pages of 30, so offset 30 is the second page.
		String listing = Http_Url.Lottery + "?per_page=30&offset=";
		// On a server with no winners, the empty prompt is checked first, then one vote is cast
		// before the winners are read.
		if (get(listing + "0").length() == 0) {
			Lottery empty = (Lottery) child(Lottery.class, "none");
			TestSupport.await(() -> empty.findViewById(R.id.progressbar).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, empty.findViewById(R.id.prompt_text).getVisibility());
			Vote vote = vote();
			TestSupport.logIn(vote, "13900030002", "上海公司"); // a voter makes a winner
			int toasts = ShadowToast.shownToastCount();
			((ListView) vote.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.vote_btn).performClick();
			TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
		}
		List<String> winners = fields(get(listing + "0"), "name", "mobile");
		Lottery lottery = (Lottery) child(Lottery.class, "winners");
		ListView list = (ListView) lottery.findViewById(R.id.listview);
		int[] cells = { R.id.lottery_item_name, R.id.lottery_item_mobile };
		awaitEquals(winners, () -> shown(list, cells));
		assertEquals(View.GONE, lottery.findViewById(R.id.prompt_text).getVisibility());
		// The expected list becomes both pages in order.
		winners.addAll(fields(get(listing + "30"), "name", "mobile"));
		// The footer is the adapter's last item. Tapping it loads the next page, and its progress
		// view hides when the load is done.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		TestSupport.await(() -> footer.findViewById(R.id.public_more_progress).getVisibility() == View.GONE);
		// shown() skips the footer, so only winner rows are compared.
		assertEquals(winners, shown(list, cells));

		lottery.findViewById(R.id.share_btn).performClick();
		assertShared(host, ShareTool.SHARE_STR_WORKERSELECT);
		lottery.findViewById(R.id.home_btn).performClick();
		// The home button finishes the whole host, not only the tab.
		assertTrue(host.isFinishing());
	}

	@Test
	public void ruleShowsTheVotingRulesSharesAndGoesHome() throws Exception {
		Rule rule = (Rule) child(Rule.class, "rule");
		String url = shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("file:///android_asset/votingrule.html", url);
		// The asset named by the address's last segment must exist and be non-empty, since read()
		// returns -1 on an empty stream.
		assertTrue(rule.getAssets().open(url.substring(url.lastIndexOf('/') + 1)).read() > 0);
		rule.findViewById(R.id.Share_btn).performClick();
		assertShared(host, ShareTool.SHARE_STR_WORKERSELECT);
		rule.findViewById(R.id.home_btn).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void bitmapLoaderDownloadsAndSavesThenServesFromMemoryAndDisk() throws Exception {
		// Reports external storage as mounted, so the loader can save files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String url = get(search("0", "0", "0", "")).getJSONObject(0).getString("image");
		// The expected file is the address's last path segment inside "environmental" on external
		// storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "environmental/" + url.substring(url.lastIndexOf('/') + 1));
		ImageView view = new ImageView(host);
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		AsyncBitmapLoader loader = new AsyncBitmapLoader();
		// Nothing is cached yet, so the call returns null and the bitmap arrives through the
		// callback after the download.
		assertNull(loader.loadBitmap(view, url, (v, bitmap) -> loaded.add(bitmap)));
		TestSupport.await(() -> loaded.size() == 1 && saved.length() > 0);
		assertNotNull(loaded.get(0));
		// The same loader returns the identical bitmap from memory, without a callback.
		assertSame(loaded.get(0), loader.loadBitmap(view, url, (v, bitmap) -> loaded.add(bitmap)));
		// A new loader starts with an empty memory cache, so its result must come from the saved
		// file. The callback count staying at 1 shows that no second download ran.
		assertNotNull(new AsyncBitmapLoader().loadBitmap(view, url, (v, bitmap) -> loaded.add(bitmap)));
		assertEquals(1, loaded.size());
	}
}
