/*
 * Plays the knowledge quiz hosted in MainActivity's LocalActivityManager. It logs in, answers
 * rounds of ten questions, and checks the server's pass counts, rank listings and reward pages.
 * setUp builds a fresh host for each test after starting the server and calling
 * StaffSelectionTest.online. answerAll leaves the next button showing the submit label, and submit
 * then taps it, so they run in that order. passes, unit and the listing checks read the server
 * directly through get and fields, so expectations follow live data.
 */
package com.pelrovio.activity.knowadge;

import static com.pelrovio.activity.staffselection.StaffSelectionTest.assertShared;
import static com.pelrovio.activity.staffselection.StaffSelectionTest.awaitEquals;
import static com.pelrovio.activity.staffselection.StaffSelectionTest.fields;
import static com.pelrovio.activity.staffselection.StaffSelectionTest.get;
import static com.pelrovio.activity.staffselection.StaffSelectionTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TabLongImageActivity;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.activity.carboncalculate.CarbonCalculateActivityTest;
import com.pelrovio.activity.login.Login;
import com.pelrovio.activity.staffselection.StaffSelectionTest;
import com.pelrovio.domain.QuestionAns;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.weibo.ShareTool;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Knowledge quiz against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {
	private MainActivity host;

	@Before
	public void setUp() {
		TestSupport.server();
		StaffSelectionTest.online();
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Answer quiz() {
		// Tab children are keyed by "Module" plus the id of the radio button that shows them.
		return (Answer) host.getLocalActivityManager().getActivity("Module" + R.id.radio_question);
	}

	private Activity child(Class<? extends Activity> type, String id) {
		// Starts type under the given id and returns it as the current child.
		host.getLocalActivityManager().startActivity(id, new Intent(host, type));
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Picks a wrong answer on each question, then the right one on the last `right` questions; returns the titles. */
	private static List<String> answerAll(Answer quiz, int right) {
		ListView list = (ListView) quiz.findViewById(R.id.lsvanswers);
		TextView next = (TextView) quiz.findViewById(R.id.knowadge_answer_next);
		List<String> titles = new ArrayList<String>();
		for (int q = 1; q <= 10; q++) {
			titles.add(((TextView) quiz.findViewById(R.id.knowadge_answer_q_title)).getText().toString());
			ListAdapter answers = list.getAdapter();
			int good = 0;
			// Finds the first answer marked right; each question must have one, or the index runs
			// past the list.
			while (!((QuestionAns) answers.getItem(good)).isRight()) {
				good++;
			}
			// (good + 1) % count is always a wrong choice; for example, with four answers and good
			// 3, it taps answer 0.
			list.performItemClick(null, (good + 1) % answers.getCount(), 0);
			// Covers the last right questions; for example, right 1 gives only question 10, and
			// right 10 gives all ten.
			if (q > 10 - right) {
				list.performItemClick(null, good, 0);
			}
			int chosen = 0;
			for (int i = 0; i < answers.getCount(); i++) {
				chosen += ((QuestionAns) answers.getItem(i)).isSelected() ? 1 : 0;
			}
			// Tapping the right answer after the wrong one must replace it, not add a second
			// choice.
			assertEquals("one choice", 1, chosen);
			assertEquals(q < 10 ? "下一题" : "提交答案", next.getText().toString());
			if (q < 10) {
				next.performClick();
			}
		}
		return titles;
	}

	/** Sends the round and returns the toast it ends with. */
	private static String submit(Answer quiz) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		quiz.findViewById(R.id.knowadge_answer_next).performClick();
		// Waits on the toast count, not on its text, so any new toast ends the wait.
		TestSupport.await(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static int passes(String type, String unit) throws Exception {
		// fields yields "Province|PassCount" rows; the first row starting with the unit and a bar
		// gives the count, and 0 is returned when none matches.
		for (String row : fields(get(Http_Url.winnersrank + "?offset=0&per_page=100&type_id=" + type), "Province", "PassCount")) {
			if (row.startsWith(unit + "|")) {
				return Integer.parseInt(row.split("\\|")[1]);
			}
		}
		return 0;
	}

	private static String unit(String type, int index) throws Exception {
		return get(Http_Url.GETUNIT + "?type_id=" + type).getJSONObject(index).getString("name");
	}

	@Test
	public void hostSwitchesBetweenQuizRulesAndRankSharesAndGoesHome() {
		Activity quiz = host.getLocalActivityManager().getCurrentActivity();
		assertTrue(quiz instanceof Answer);
		host.findViewById(R.id.radio_rule).performClick();
		Activity rule = host.getLocalActivityManager().getCurrentActivity();
		assertTrue(rule instanceof TabLongImageActivity);
		assertEquals(View.GONE, rule.findViewById(R.id.long_image_bar).getVisibility());
		assertEquals(R.drawable.rule_knowadge,
				shadowOf(((ImageView) rule.findViewById(R.id.long_image_img)).getDrawable()).getCreatedFromResId());
		host.findViewById(R.id.radio_rank).performClick();
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof Rank);
		host.findViewById(R.id.radio_question).performClick();
		assertSame(quiz, host.getLocalActivityManager().getCurrentActivity());
		host.findViewById(R.id.public_share).performClick();
		assertShared(host, ShareTool.SHARE_STR_KNOWADGE);
		host.findViewById(R.id.public_home).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void tenQuestionsThenSubmitAfterLoginCountsTheLastAnswerOnceAndStartsANewRound() throws Exception {
		Answer quiz = quiz();
		int right = 1; // only the last question: the answer submit itself must count
		List<String> titles = answerAll(quiz, right);
		InputStream in = quiz.getAssets().open("question.xml");
		String bank = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		for (int q = 0; q < titles.size(); q++) {
			// Titles read "n.  text"; for example, "3.  Foo" has its first space at index 2, so
			// substring(4) gives "Foo" to look up in the bank.
			assertTrue(titles.get(q), titles.get(q).startsWith((q + 1) + ".  ")
					&& bank.contains("<questiontext>" + titles.get(q).substring(titles.get(q).indexOf(' ') + 2) + "<"));
		}
		assertEquals("ten different questions", 10, new HashSet<String>(titles).size());

		// Submitting while logged out must open Login instead of sending.
		quiz.findViewById(R.id.knowadge_answer_next).performClick();
		assertEquals(Login.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		String province = unit("1", 0);
		TestSupport.logIn(quiz, "13900030101", province);
		int before = passes("1", province);
		// Every reply has code 1 and no token, so the first submit fails.
		HttpServer down = CarbonCalculateActivityTest.offline("{\"code\":1,\"message\":\"busy\"}", "-");
		try {
			assertEquals("no token: the answers are kept", "请求网络失败", submit(quiz));
		} finally {
			CarbonCalculateActivityTest.online(down);
		}
		// The failed submit keeps the round on question ten with the answers in place.
		assertEquals(titles.get(9), ((TextView) quiz.findViewById(R.id.knowadge_answer_q_title)).getText().toString());
		String toast = submit(quiz);
		assertTrue(toast, toast.contains("答对" + right + "分"));
		// The pass count for the unit rises by exactly one.
		assertEquals(before + 1, passes("1", province));
		// A successful submit starts a new round at question 1.
		assertTrue(((TextView) quiz.findViewById(R.id.knowadge_answer_q_title)).getText().toString().startsWith("1.  "));
		assertEquals("下一题", ((TextView) quiz.findViewById(R.id.knowadge_answer_next)).getText().toString());
	}

	@Test
	public void aSecondSubmissionTheSameDayIsRefusedWithTheServersMessage() throws Exception {
		Answer quiz = quiz();
		String province = unit("0", 1);
		TestSupport.logIn(quiz, "13900030102", province);
		answerAll(quiz, 0);
		int before = passes("0", province);
		String first = submit(quiz);
		assertTrue(first, first.contains("答对0分"));
		answerAll(quiz, 0);
		String second = submit(quiz);
		// The server refuses a second submission the same day, so the toast carries its message
		// and no score.
		assertTrue(second, second.endsWith(",答题卡重置！") && !second.contains("答对"));
		// The refused round adds no pass.
		assertEquals(before + 1, passes("0", province));
		assertTrue(((TextView) quiz.findViewById(R.id.knowadge_answer_q_title)).getText().toString().startsWith("1.  "));
	}

	@Test
	public void rankShowsUnitsByQuizResultsForEachType() throws Exception {
		Answer quiz = quiz();
		String province = unit("1", 2);
		TestSupport.logIn(quiz, "13900030103", province);
		answerAll(quiz, 0);
		submit(quiz);
		host.findViewById(R.id.radio_rank).performClick();
		Rank rank = (Rank) host.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) rank.findViewById(R.id.knowadge_rank_list);
		int[] cells = { R.id.knowadge_addapter_num, R.id.knowadge_addapter_name, R.id.knowadge_addapter_phone };
		String listing = Http_Url.winnersrank + "?offset=0&per_page=100&type_id=";
		// awaitEquals polls until the list rows match the server's type 0 listing.
		awaitEquals(fields(get(listing + "0"), "#", "Province", "PassCount"), () -> shown(list, cells));
		rank.findViewById(R.id.radio_specialty_company).performClick();
		List<String> specialty = fields(get(listing + "1"), "#", "Province", "PassCount");
		assertTrue(String.join("", specialty).contains(province));
		awaitEquals(specialty, () -> shown(list, cells));
		rank.findViewById(R.id.radio_province_company).performClick();
		// Switching back before the province reply arrives must leave the specialty rows in place;
		// a late reply must not overwrite them.
		rank.findViewById(R.id.radio_specialty_company).performClick(); // before the province rows arrive
		awaitEquals(specialty, () -> shown(list, cells));
	}

	@Test
	public void rewardPagesFullScoreUsersFromItsFooterOrShowsItsImage() throws Exception {
		String listing = Http_Url.REWARD + "?offset=0&per_page=";
		// This branch runs only when the server has no winners yet; it checks that an empty list
		// shows the image instead.
		if (get(listing + "30").length() == 0) {
			Reward none = (Reward) child(Reward.class, "none");
			// Waits on MainActivity's static progress bar to know the empty reply was handled.
			TestSupport.await(() -> MainActivity.progressbar.getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, none.findViewById(R.id.knowadge_rank_image).getVisibility());
		}
		int fullScores = get(listing + "1000").length();
		Answer quiz = quiz(); // the only full score of these tests
		TestSupport.logIn(quiz, "13900030104", unit("0", 2));
		answerAll(quiz, 10);
		submit(quiz);
		assertEquals(fullScores + 1, get(listing + "1000").length());
		Reward reward = (Reward) child(Reward.class, "winners");
		ListView list = (ListView) reward.findViewById(R.id.knowadge_rank_list);
		int[] cells = { R.id.knowadge_addapter_num, R.id.knowadge_addapter_name, R.id.knowadge_addapter_phone };
		List<String> first = fields(get(listing + "30"), "#", "name", "mobile");
		awaitEquals(first, () -> shown(list, cells));
		assertEquals(View.GONE, reward.findViewById(R.id.knowadge_rank_image).getVisibility());
		// The last adapter position is the load-more footer.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		TestSupport.await(() -> footer.findViewById(R.id.public_more_progress).getVisibility() == View.GONE);
		// After paging, the list holds the first page plus thirty more rows of the server listing.
		assertEquals(fields(get(listing + (first.size() + 30)), "#", "name", "mobile"), shown(list, cells));
	}
}
