/*
 * Robolectric tests for writing on the exchange board: liking, commenting, replying and forwarding
 * from the post detail, photo and video attachments from camera and gallery, and the image
 * preview. The helpers build ExchangeNew_Act editors, type and submit text, and wait for the
 * editor to finish; submit also hands the editor's result to the activity that started it, which
 * Robolectric does not do by itself. find looks a post up by its unique text in the server's hot
 * list, and bean turns that JSON into an Exchange_bean with Exchange_Act's own parser, so the test
 * holds the same values the app shows. ExchangeBoardTest uses several of these helpers.
 */
package com.pelrovio.activity.bbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.pubview.previewimage.ActPreViewImage;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing on the exchange board: post detail (like, comment, reply, forward), photos, videos, preview. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeWriteTest {
	/**
	 * The Robolectric application, the Context for preferences, files and the content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		// The first call starts the shared server; later calls reuse it.
		TestSupport.server();
	}

	@Test
	public void detailLikesCommentsRepliesAndForwards() throws Exception {
		TestSupport.logIn(app, "13900020003", "p");
		String content = "detail " + System.nanoTime();
		post(content);
		// Read back from the server, so the like and forward counts are the server's.
		Exchange_bean bean = bean(content);
		int likes = bean.getLaud_num(), forwards = bean.getRelay_num();
		Exchange_Detail detail = detail(bean);
		assertEquals(bean.getName(), text(detail.header, R.id.mobile));
		assertEquals(content, text(detail.header, R.id.content));

		detail.header.findViewById(R.id.priase_layout).performClick();
		// The like raises the header's count by one.
		TestSupport.await(() -> text(detail.header, R.id.priase_num).equals("" + (likes + 1)));
		ShadowToast.reset();
		detail.header.findViewById(R.id.priase_layout).performClick();
		TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// A second like by the same mobile gets the server's repeat-like message as a toast.
		assertEquals(likeAgain("13900020003", bean.getId()), ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) detail.findViewById(R.id.listview);
		// The discuss button starts a comment editor; submit returns its result so the detail
		// reloads its list.
		detail.header.findViewById(R.id.discuss_layout).performClick();
		submit(detail, shadowOf(detail).getNextStartedActivity(), "comment " + content);
		TestSupport.await(() -> ExchangeBoardTest.rows(list).equals(Arrays.asList("comment " + content)));
		// reply from the comment's own button
		list.getAdapter().getView(1, null, list).findViewById(R.id.comment_btn).performClick();
		// Idles the main looper so any work the click posted runs before the started intent is
		// read.
		shadowOf(detail.getMainLooper()).idle();
		submit(detail, shadowOf(detail).getNextStartedActivity(), "reply " + content);
		TestSupport.await(() -> ExchangeBoardTest.rows(list).equals(Arrays.asList("comment " + content, "reply " + content)));
		// One comment and one reply make two.
		assertEquals("2", text(detail.header, R.id.discuss_num));

		detail.header.findViewById(R.id.frowarded_layout).performClick();
		submit(detail, shadowOf(detail).getNextStartedActivity(), "forward " + content);
		// The forward is a new post; its header shows the parent block with the parent's name and
		// text.
		Exchange_Detail forward = detail(bean("forward " + content));
		assertEquals(View.VISIBLE, forward.header.findViewById(R.id.linear).getVisibility());
		assertEquals(bean.getName(), text(forward.header, R.id.mobile_p));
		assertEquals(content, text(forward.header, R.id.content_parent));
		// Forwarding raises the parent's forward count by one.
		assertEquals(forwards + 1, bean(content).getRelay_num());

		// A comment editor opened directly, with the bean and the comment type as extras.
		Intent comment = new Intent(app, ExchangeNew_Act.class).putExtra(ExchangeUtil.EXCHANGEBEAN, bean)
				.putExtra(ExchangeUtil.EXCHANGETYPE, ExchangeUtil.COMMENT_TYPE);
		// Two earlier messages plus nine gives 11.
		for (int i = 0; i < 9; i++) { // 11 comments: more than a page
			send(editor(comment), "more " + i);
		}
		Exchange_Detail more = detail(bean(content));
		ListView moreList = (ListView) more.findViewById(R.id.listview);
		// The first page holds ten of the 11; the header count shows them all.
		TestSupport.await(() -> ExchangeBoardTest.rows(moreList).size() == 10);
		assertEquals("11", text(more.header, R.id.discuss_num));
	}

	@Test
	public void photosAndVideosReachTheServerAndTheImagePreviews() throws Exception {
		// The editor runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestSupport.logIn(app, "13900020004", "p");
		// camera photo kept, camera video removed
		ExchangeNew_Act e = newPost();
		// Item 0 of the prompt is the camera; the test plays the camera by writing a 400x300 JPEG
		// to the file the editor named in EXTRA_OUTPUT.
		Intent camera = pick(e, R.id.photo_btn, 0);
		File shot = jpeg(new File(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()), 400, 300);
		// An empty result intent: the editor reads the file it named itself.
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertNotNull(thumbnail(e));
		Intent recorder = pick(e, R.id.vodie_btn, 0);
		// The recorder is played the same way, with a few bytes in the named file.
		Files.write(new File(recorder.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()).toPath(),
				"camera video".getBytes(StandardCharsets.UTF_8));
		shadowOf(e).receiveResult(recorder, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, e.findViewById(R.id.video_image).getVisibility());
		e.findViewById(R.id.pic_image).performClick(); // the photo's prompt cancelled
		// Cancelling the prompt keeps the photo.
		ShadowDialog.getLatestDialog().cancel();
		// Item 0 of the video's prompt removes the video.
		pick(e, R.id.video_image, 0);
		assertEquals(View.GONE, e.findViewById(R.id.video_image).getVisibility());
		String first = "camera " + System.nanoTime();
		send(e, first);
		// The camera photo reaches the server byte for byte.
		assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(find(first).getString("image")));
		// No video is sent once it was removed.
		assertEquals("", find(first).getString("video"));

		// gallery video kept, gallery photo removed
		e = newPost();
		byte[] clip = "gallery video".getBytes(StandardCharsets.UTF_8);
		File video = new File(app.getCacheDir(), "clip.3gp");
		Files.write(video.toPath(), clip);
		gallery(e, R.id.vodie_btn, video, MediaStore.Video.Media.DATA);
		// With only DISPLAY_NAME the editor finds no path, so the video picked above stays.
		gallery(e, R.id.vodie_btn, video, MediaStore.Video.Media.DISPLAY_NAME); // no path column: the video stays
		gallery(e, R.id.photo_btn, jpeg(new File(app.getCacheDir(), "a.jpg"), 600, 400), MediaStore.Images.Media.DATA);
		assertNotNull(thumbnail(e));
		// Item 0 of the photo's prompt removes the photo.
		pick(e, R.id.pic_image, 0);
		assertNull(thumbnail(e));
		String second = "gallery " + System.nanoTime();
		send(e, second);
		assertEquals("", find(second).getString("image"));
		// The gallery video reaches the server byte for byte.
		assertArrayEquals(clip, fetch(find(second).getString("video")));

		// gallery photo, shrunk to 300 on its long side; a tap on it in the board shows the big image
		e = newPost();
		gallery(e, R.id.photo_btn, jpeg(new File(app.getCacheDir(), "b.jpg"), 600, 400), MediaStore.Images.Media.DATA);
		String third = "preview " + System.nanoTime();
		send(e, third);
		byte[] image = fetch(find(third).getString("image"));
		Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length);
		// 600x400 shrinks to 300 wide and 400 * 300 / 600 = 200 high.
		assertEquals(Arrays.asList(300, 400 * 300 / 600), Arrays.asList(sent.getWidth(), sent.getHeight()));
		Exchange_Act board = Robolectric.buildActivity(Exchange_Act.class).setup().get();
		ListView rows = ExchangeBoardTest.list(board);
		TestSupport.await(() -> ExchangeBoardTest.rows(rows).contains(third));
		// One is added for the header; a tap on the row's image opens the preview.
		rows.getAdapter().getView(1 + ExchangeBoardTest.rows(rows).indexOf(third), null, rows)
				.findViewById(R.id.image).performClick();
		Intent opened = shadowOf(board).getNextStartedActivity();
		ActPreViewImage preview = Robolectric.buildActivity(ActPreViewImage.class, opened).setup().get();
		// The progress view hides once the big image has loaded.
		TestSupport.await(() -> preview.findViewById(R.id.pub_progress).getVisibility() == View.GONE);
		Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.img_preview)).getDrawable()).getBitmap();
		// The preview shows the uploaded image at its uploaded size.
		assertEquals(Arrays.asList(sent.getWidth(), sent.getHeight()), Arrays.asList(shown.getWidth(), shown.getHeight()));
		// the phone is turned while a big image that is gone from the server loads
		CountDownLatch turnedAround = new CountDownLatch(1);
		// The server holds each request until the latch opens, then answers 404 with no body
		// (length -1).
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try {
				turnedAround.await();
			} catch (InterruptedException stopped) {
			}
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		slow.start();
		try {
			// Every AQuery request, including the preview's, goes to the held server.
			ExchangeBoardTest.proxy(new HttpHost("127.0.0.1", slow.getAddress().getPort()));
			// The address is changed with "?gone" and the activity recreated, as a turn does,
			// while its request is held.
			ActivityController<ActPreViewImage> turned = Robolectric.buildActivity(ActPreViewImage.class,
					new Intent(opened).putExtra("bmp_big", opened.getStringExtra("bmp_big") + "?gone")).setup().recreate();
			// Released only after recreate, so the 404 arrives after the turn.
			turnedAround.countDown();
			// The recreated preview must still hide its progress when the load fails.
			TestSupport.await(() -> turned.get().findViewById(R.id.pub_progress).getVisibility() == View.GONE);
		} finally {
			// Resets the proxy even on failure, so later requests go straight to the campaign
			// server.
			ExchangeBoardTest.proxy(null);
			slow.stop(0);
		}
	}

	// ---------------------------------------------------------------- helpers

	static ExchangeNew_Act editor(Intent intent) {
		// Built through setup, so the editor is created, started and resumed.
		return Robolectric.buildActivity(ExchangeNew_Act.class, intent).setup().get();
	}

	static ExchangeNew_Act newPost() {
		// A plain intent with no extras opens the editor for a new post.
		return editor(new Intent(RuntimeEnvironment.getApplication(), ExchangeNew_Act.class));
	}

	static void post(String text) throws Exception {
		send(newPost(), text);
	}

	/** Types the text, submits it and waits until the editor closes. */
	static void send(ExchangeNew_Act editor, String text) throws Exception {
		((TextView) editor.findViewById(R.id.content_edit)).setText(text);
		editor.findViewById(R.id.submit_btn).performClick();
		// await also idles the main looper, so the upload's callback can run and close the editor.
		TestSupport.await(editor::isFinishing);
	}

	/** Runs the editor that from started, then hands its result back to from. */
	static void submit(Activity from, Intent started, String text) throws Exception {
		ExchangeNew_Act editor = editor(started);
		send(editor, text);
		// Passes the editor's result code and intent to from's onActivityResult for the intent it
		// started.
		shadowOf(from).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Taps the view, then the item of the list dialog it opens; the activity started for a result, if any. */
	private static Intent pick(Activity activity, int view, int item) {
		activity.findViewById(view).performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		shadowOf(items).performItemClick(item);
		// Null when the item started nothing, e.g. a remove item.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		return started == null ? null : started.intent;
	}

	private static Bitmap thumbnail(ExchangeNew_Act e) {
		return ((BitmapDrawable) ((ImageView) e.findViewById(R.id.pic_image)).getDrawable()).getBitmap();
	}

	/** Picks the file from the gallery: a content Uri whose DATA column holds its path. */
	private void gallery(ExchangeNew_Act e, int button, File file, String column) {
		// Item 1 of the prompt is the gallery, which must be a pick request.
		Intent request = pick(e, button, 1);
		assertEquals(Intent.ACTION_PICK, request.getAction());
		// A content Uri under a test authority, named after the file.
		Uri uri = Uri.parse("content://gallery.test/" + file.getName());
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(column));
		// One row with one column, holding the file's path.
		cursor.setResults(new Object[][] { { file.getPath() } });
		// Registered for that Uri, so the editor's query returns this cursor.
		shadowOf(app.getContentResolver()).setCursor(uri, cursor);
		shadowOf(e).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static File jpeg(File file, int width, int height) throws Exception {
		// Creates the folders the file goes in.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap of that size, saved as a JPEG at quality 90.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static Exchange_Detail detail(Exchange_bean bean) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Exchange_Detail.class);
		// The post goes in as a serializable extra under "exchange_bean", the key the board also
		// uses.
		return Robolectric.buildActivity(Exchange_Detail.class, intent.putExtra("exchange_bean", bean)).setup().get();
	}

	static String text(Activity activity, int id) {
		// Looked up from the decor view, so a view anywhere in the window is found.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		// Trimmed, so surrounding whitespace is ignored in comparisons.
		return ((TextView) parent.findViewById(id)).getText().toString().trim();
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The board's post with this text, as the server lists it. */
	static JSONObject find(String content) throws Exception {
		// Only the first 100 posts the server lists are searched, and the first match wins.
		JSONArray posts = TestSupport.ask("hotexchange?offset=0&per_page=100").getJSONArray("data");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getString("content").equals(content)) {
				return posts.getJSONObject(i);
			}
		}
		// Fails the test when no post has that text.
		throw new AssertionError("no post " + content);
	}

	static Exchange_bean bean(String content) throws Exception {
		// Parsed the way the board parses it, so the bean matches what the app builds.
		return Exchange_Act.getExchange_Bean(find(content));
	}

	/** The server's answer to one more like of the post by this mobile. */
	static String likeAgain(String mobile, long id) throws Exception {
		// This request is itself another like attempt by that mobile on that post.
		return TestSupport.ask("contentLaud?mobile=" + mobile + "&id=" + id).getString("message");
	}
}
