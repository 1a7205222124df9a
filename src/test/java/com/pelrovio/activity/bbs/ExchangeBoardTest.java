package com.pelrovio.activity.bbs;

import static com.pelrovio.activity.bbs.ExchangeWriteTest.detail;
import static com.pelrovio.activity.bbs.ExchangeWriteTest.newPost;
import static com.pelrovio.activity.bbs.ExchangeWriteTest.post;
import static com.pelrovio.activity.bbs.ExchangeWriteTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.activity.login.Login;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.weibo.ShareActivity;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The exchange board: topic, posts and paging, likes from a row, hot posts, failure and empty states. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeBoardTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		TestSupport.server();
	}

	@Test
	public void boardShowsTopicNewestFirstPagesAndReloadsAfterAPost() throws Exception {
		TestSupport.logIn(app, "13900020001", "p");
		String tag = "board " + System.nanoTime() + " #";
		for (int i = 0; i < 10; i++) {
			post(tag + i);
		}
		Exchange_Act board = Robolectric.buildActivity(Exchange_Act.class).setup().get();
		ListView list = list(board);
		TestSupport.await(() -> rows(list).size() == 10 && text(board, R.id.text_bottom).length() > 0);
		JSONObject topic = TestSupport.ask("daily_activities").getJSONObject("data");
		assertEquals(new StringBuilder(topic.getString("title")).insert(2, " ").toString(), text(board, R.id.text_top));
		assertEquals(topic.getString("explain"), text(board, R.id.text_bottom));

		board.findViewById(R.id.write_btn).performClick();
		ExchangeWriteTest.submit(board, shadowOf(board).getNextStartedActivity(), tag + 10);
		TestSupport.await(() -> rows(list).get(0).equals(tag + 10));
		for (int i = 10; i > 0; i--) {
			assertEquals("newest first", tag + i, rows(list).get(10 - i));
		}
		list.setSelection(list.getCount() - 1); // at the end of the list: pull up for the next page
		TestSupport.await(() -> rows(list).size() > 10);
		assertEquals(tag + 0, rows(list).get(10));

		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(board).getNextStartedActivity();
		assertEquals(tag + 10, ((Exchange_bean) opened.getSerializableExtra("exchange_bean")).getContent());
		board.findViewById(R.id.pagination_btn).performClick();
		assertEquals(HotExchange_Act.class.getName(), started(board));
		board.findViewById(R.id.share_btn).performClick();
		assertEquals(ShareActivity.class.getName(), started(board));
	}

	@Test
	public void likeFromARowThenHotListsMostLikedFirst() throws Exception {
		TestSupport.logIn(app, "13900020002", "p");
		String liked = "liked " + System.nanoTime(), newer = "newer " + System.nanoTime();
		post(liked);
		post(newer);
		Exchange_Act board = Robolectric.buildActivity(Exchange_Act.class).setup().get();
		ListView list = list(board);
		TestSupport.await(() -> rows(list).size() > 1 && rows(list).get(1).equals(liked));
		int likes = Integer.parseInt(text(list.getChildAt(2), R.id.priase_num));
		list.getChildAt(2).findViewById(R.id.priase_layout).performClick();
		TestSupport.await(() -> text(list.getChildAt(2), R.id.priase_num).equals("" + (likes + 1)));
		ShadowToast.reset();
		list.getChildAt(2).findViewById(R.id.priase_layout).performClick();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ExchangeWriteTest.likeAgain("13900020002", ExchangeWriteTest.find(liked).getLong("id")),
				ShadowToast.getTextOfLatestToast());
		assertEquals("" + (likes + 1), text(list.getChildAt(2), R.id.priase_num));

		HotExchange_Act hot = Robolectric.buildActivity(HotExchange_Act.class).setup().get();
		ListView hotList = list(hot);
		TestSupport.await(() -> rows(hotList).contains(newer));
		assertTrue("the liked post before the newer one", rows(hotList).indexOf(liked) < rows(hotList).indexOf(newer));
		shadowOf(hotList).performItemClick(1 + rows(hotList).indexOf(liked));
		Intent opened = shadowOf(hot).getNextStartedActivity();
		assertEquals(liked, ((Exchange_bean) opened.getSerializableExtra("exchange_bean")).getContent());
		hot.findViewById(R.id.share_btn).performClick();
		assertEquals(ShareActivity.class.getName(), started(hot));
	}

	@Test
	public void boardShowsEmptyThenFailureState() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			byte[] body = "{\"code\":0,\"message\":\"\",\"data\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		empty.start();
		try {
			proxy(new HttpHost("127.0.0.1", empty.getAddress().getPort())); // a board with no posts
			Exchange_Act board = Robolectric.buildActivity(Exchange_Act.class).setup().get();
			ListView list = list(board);
			TestSupport.await(() -> list.getEmptyView() != null);
			assertEquals("没有更多数据", label(list.getEmptyView()));
			assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

			empty.stop(0); // the network is down: a tap on the state view tries again
			list.getEmptyView().performClick();
			TestSupport.await(() -> label(list.getEmptyView()).equals("网络加载失败,请尝试刷新!"));
			assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

			proxy(null); // back online with 11 new posts: a pull-down shows 10, a pull-up the rest
			TestSupport.logIn(app, "13900020006", "p");
			for (int i = 0; i < 11; i++) {
				post("after empty " + i);
			}
			list.getEmptyView().performClick();
			TestSupport.await(() -> rows(list).size() == 10);
			list.setSelection(list.getCount() - 1);
			TestSupport.await(() -> rows(list).size() > 10);
		} finally {
			proxy(null);
			empty.stop(0);
		}
	}

	@Test
	public void loggedOutUserIsSentToLoginAndEmptyTextIsRefused() throws Exception {
		TestSupport.logIn(app, "13900020005", "p");
		ExchangeNew_Act blank = newPost();
		((TextView) blank.findViewById(R.id.content_edit)).setText("  ");
		blank.findViewById(R.id.submit_btn).performClick();
		assertEquals(app.getString(R.string.nintijiaodeshujuweikong), ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		String content = "logged out " + System.nanoTime();
		post(content);

		UserPreferenceUtil.getInstance().setMobile(app, "");
		Exchange_Act board = Robolectric.buildActivity(Exchange_Act.class).setup().get();
		ListView list = list(board);
		TestSupport.await(() -> rows(list).size() > 0);
		Exchange_Detail detail = detail(ExchangeWriteTest.bean(content));
		View row = list.getChildAt(1);
		Object[][] taps = { { board, board.findViewById(R.id.write_btn) },
				{ board, row.findViewById(R.id.priase_layout) }, { board, row.findViewById(R.id.frowarded_layout) },
				{ detail, detail.header.findViewById(R.id.priase_layout) },
				{ detail, detail.header.findViewById(R.id.discuss_layout) },
				{ detail, detail.header.findViewById(R.id.frowarded_layout) } };
		for (Object[] tap : taps) {
			((View) tap[1]).performClick();
			assertEquals(Login.class.getName(), started((Activity) tap[0]));
		}
	}

	// ---------------------------------------------------------------- helpers

	static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.exchange_listview)).getRefreshableView();
	}

	/** The rows' text, top down, below the list's header. */
	static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			texts.add(text(list.getAdapter().getView(i, null, list), R.id.content));
		}
		return texts;
	}

	/** The text under the image of the list's state view. */
	private static String label(View state) {
		return ((TextView) ((ViewGroup) state).getChildAt(1)).getText().toString();
	}

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Sends every AQuery request through this proxy (null: straight to the server again). */
	public static void proxy(HttpHost proxy) throws Exception {
		Method client = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
		client.setAccessible(true);
		HttpParams params = ((DefaultHttpClient) client.invoke(null)).getParams();
		if (proxy == null) {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		} else {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}
}
