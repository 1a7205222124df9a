/*
 * Robolectric tests for the faces widgets that the editor and the post detail use: the editor's
 * faces panel with its pages, dots, insertion and delete key; the detail's rendering of face names
 * and KK markers as ImageSpans whose frames step, with a long-press copy prompt; and frame
 * decoding by GifHelper and GifDrawalbe. Bitmaps are compared pixel by pixel: drawn captures the
 * bitmap a drawable hands to Canvas.drawBitmap, and pixels flattens it into ints. The shared
 * server is started before each test as in the other tests.
 */
package com.pelrovio.activity.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.androidwidgetlibrary.dialog.M_Dialog;
import com.example.androidwidgetlibrary.face.GifDrawalbe;
import com.example.androidwidgetlibrary.face.GifHelper;
import com.example.androidwidgetlibrary.face.MyTextViewEx;
import com.pelrovio.activity.R;
import com.pelrovio.activity.TestSupport;
import com.pelrovio.domain.Exchange_bean;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewRootImpl;

import static com.example.androidwidgetlibrary.face.Expressions.*;

@RunWith(RobolectricTestRunner.class)
public class FacesTest {
	/**
	 * Each page therefore holds 24 items.
	 */
	private static final int PAGE = 23; // faces a page, then the delete key

	@Before
	public void server() {
		TestSupport.server();
	}

	/** The post editor's faces panel: both sets in pages with dots; a face appends its name, delete removes a character. */
	@Test
	public void facesPanelInsertsFaceNamesAndDeletes() {
		ExchangeNew_Act act = Robolectric.buildActivity(ExchangeNew_Act.class).setup().get();
		EditText edit = (EditText) act.findViewById(R.id.content_edit);
		edit.setText("hi");
		edit.setSelection(edit.length()); // typed: the cursor is at the end
		shadowOf(act).setCurrentFocus(edit); // Robolectric's getCurrentFocus reads this
		// The button shows the faces panel.
		act.findViewById(R.id.biaoqing_btn).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.face_layout).getVisibility());

		// Checks the first set's pages and items and idles the looper so they exist.
		GridView[] pages = pages(act, expressionImgs1);
		((ViewPager) act.findViewById(R.id.faceview_viewpager)).setCurrentItem(1);
		LinearLayout dots = (LinearLayout) act.findViewById(R.id.faceview_pagecontrol);
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Only the dot of the current page, page 1, uses the highlighted drawable.
			assertEquals(i == 1 ? R.drawable.point_green_p : R.drawable.point_green,
					shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		// Page 1, item 2 is face 23 + 2 = 25 of the first set; its name goes after "hi".
		String typed = "hi" + expressionImgNames1[PAGE + 2];
		pages[1].performItemClick(null, 2, 2);
		assertEquals(typed, edit.getText().toString());
		// The last item of a page is the delete key; it removes one character, not the whole face
		// name.
		pages[1].performItemClick(null, pages[1].getCount() - 1, 0);
		typed = typed.substring(0, typed.length() - 1);
		assertEquals(typed, edit.getText().toString());

		// Switches the panel to the second set.
		act.findViewById(R.id.faceview_jingdian).performClick();
		pages(act, expressionImgs2)[0].performItemClick(null, 0, 0);
		assertEquals(typed + expressionImgNames2[0], edit.getText().toString());
	}

	/** A post body as Exchange_Detail shows it: face names and KK markers become their faces' images, which step
	 * through their frames; a long press offers the copy prompt, whose OK puts the text on the clipboard. */
	@Test
	public void postBodyShowsFaceImagesAndLongPressCopies() throws Exception {
		// The qq face number; its file "005.gif" is expected to show as "b4", that is "b" + (qq -
		// 1).
		int qq = 5;
		String[] raw = { "早上好", "<KK无括号KK>", "f_smile", marker("4,\"identifier\":\"http://faces.example/qq/00" + qq + ".gif\""), "中",
				marker("4,\"identifier\":\"http://faces.example/set/f_cool.gif\""), marker("2,\"text\":\"甲乙\""), "b12" };
		// Expected text of each raw part: a KK marker that is not JSON shows its inner text, a
		// type 4 marker shows the identifier's name, as above or as "f_cool" from "f_cool.gif", a
		// type 2 marker shows its text, and plain text stays.
		String[] shown = { "早上好", "无括号", "f_smile", "b" + (qq - 1), "中", "f_cool", "甲乙", "b12" };
		Exchange_bean post = new Exchange_bean();
		post.setContent(String.join("", raw));
		Exchange_Detail detail = Robolectric.buildActivity(Exchange_Detail.class,
				new Intent().putExtra("exchange_bean", post)).setup().get();
		// Runs the rendering that setup posted.
		shadowOf(Looper.getMainLooper()).idle();
		MyTextViewEx content = (MyTextViewEx) detail.findViewById(R.id.content);
		Spanned text = (Spanned) content.getText();
		// The shown text ends with an extra space.
		assertEquals(String.join("", shown) + " ", text.toString());
		int at = 0, faces = 0;
		// at advances by each shown part's length; a part that faceId knows must carry exactly one
		// ImageSpan covering it, any other part none.
		for (int i = 0; i < shown.length; at += shown[i++].length()) {
			ImageSpan[] spans = text.getSpans(at, at + shown[i].length(), ImageSpan.class);
			int id = faceId(shown[i]);
			assertEquals(shown[i], id != 0 ? 1 : 0, spans.length);
			if (id != 0) {
				faces++;
				assertEquals(at, text.getSpanStart(spans[0]));
				assertEquals(at + shown[i].length(), text.getSpanEnd(spans[0]));
				GifHelper gif = new GifHelper();
				gif.read(detail.getResources().openRawResource(id));
				// The span's first drawn frame equals the first frame GifHelper reads from the
				// face's raw resource.
				assertArrayEquals(shown[i], pixels(gif.getImage()), pixels(drawn(spans[0].getDrawable())));
			}
		}
		// No ImageSpans beyond those counted.
		assertEquals(faces, text.getSpans(0, text.length(), ImageSpan.class).length);
		new MyTextViewEx(detail).destroy(); // another view's end: this one's faces go on stepping
		ShadowViewRootImpl window = Shadow.extract(detail.getWindow().getDecorView().getParent());
		window.callWindowFocusChanged(true); // on screen: the window has focus
		Drawable face = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable();
		int[] shownFrame = pixels(drawn(face));
		// Waits until the drawn frame differs from the one captured, that is until the face steps
		// on.
		TestSupport.await(() -> !Arrays.equals(shownFrame, pixels(drawn(face))));

		content.performLongClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(M_Dialog.class, prompt.getClass());
		// OK closes the prompt and puts the shown text, trailing space included, on the clipboard.
		prompt.findViewById(com.example.androidwidgetlibrary.R.id.m_dialog_ok).performClick();
		assertFalse(prompt.isShowing());
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text.toString(), clip.getText().toString());
	}

	/** GifHelper decodes each frame of a GIF; a face drawable steps through its frames on run() and wraps. */
	@Test
	public void gifFramesAreDecodedAndStepped() throws Exception {
		// Two 5x4 frames in three pure colors.
		int[] colors = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF };
		int w = 5, h = 4;
		int[][] frames = new int[2][w * h];
		// The JDK's ImageIO GIF writer writes the frames as one sequence.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int f = 0; f < frames.length; f++) {
			for (int p = 0; p < w * h; p++) {
				// Pixel p of frame f takes colors[(p + f) % 3], e.g. pixel 0 of frame 1 is green.
				frames[f][p] = colors[(p + f) % colors.length];
			}
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, w, h, frames[f], 0, w);
			writer.writeToSequence(new IIOImage(image, null, null), null);
		}
		writer.endWriteSequence();
		out.close();
		GifHelper gif = new GifHelper();
		assertEquals(GifHelper.STATUS_OK, gif.read(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(frames.length, gif.getFrameCount());
		for (int f = 0; f < frames.length; f++) {
			// Frame 0 comes from getImage, each later one from nextBitmap.
			assertArrayEquals(frames[f], pixels(f == 0 ? gif.getImage() : gif.nextBitmap()));
		}

		// A plain activity, used only for its resources.
		Context context = Robolectric.setupActivity(android.app.Activity.class);
		GifHelper ref = new GifHelper();
		ref.read(context.getResources().openRawResource(R.drawable.face_b0));
		GifDrawalbe face = new GifDrawalbe(context, R.drawable.face_b0);
		// Steps run from 0 to the frame count, one past the last frame, so the final check covers
		// the wrap, with the reference and the drawable moving together.
		for (int step = 0; step <= ref.getFrameCount(); step++, face.run()) {
			assertArrayEquals(pixels(step == 0 ? ref.getImage() : ref.nextBitmap()), pixels(drawn(face)));
		}
	}

	private static String marker(String json) {
		// Wraps the fragment as a KK marker, e.g. "2,\"text\":\"x\"" becomes
		// <KK{"type":2,"text":"x"}KK>.
		return "<KK{\"type\":" + json + "}KK>";
	}

	/** The pages of the shown set: 23 faces each (fewer on the last) then the delete key; a dot a page. */
	private static GridView[] pages(ExchangeNew_Act act, int[] faces) {
		// Idles the main looper so the pager and dots are built.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) act.findViewById(R.id.faceview_viewpager);
		// Rounds up, e.g. 30 faces give (30 + 22) / 23 = 2 pages.
		GridView[] pages = new GridView[(faces.length + PAGE - 1) / PAGE];
		assertEquals(pages.length, pager.getChildCount());
		assertEquals(pages.length, ((LinearLayout) act.findViewById(R.id.faceview_pagecontrol)).getChildCount());
		for (int i = 0; i < pages.length; i++) {
			pages[i] = (GridView) pager.getChildAt(i);
			// Each page holds its faces plus the delete key, e.g. 30 faces give 24 items, then 7 +
			// 1 = 8.
			assertEquals(Math.min(PAGE, faces.length - i * PAGE) + 1, pages[i].getCount());
			for (int k = 0; k < pages[i].getCount(); k++) {
				// Items are maps whose "image" entry is the face's drawable id, or the delete
				// key's on the last item.
				assertEquals(k < pages[i].getCount() - 1 ? faces[i * PAGE + k] : R.drawable.del_btn_nor,
						((Map<?, ?>) pages[i].getItemAtPosition(k)).get("image"));
			}
		}
		return pages;
	}

	/** The image of the face with that name, 0 for none. */
	private static int faceId(String name) {
		// The first set is searched before the second.
		int i = Arrays.asList(expressionImgNames1).indexOf(name), j = Arrays.asList(expressionImgNames2).indexOf(name);
		return i >= 0 ? expressionImgs1[i] : j >= 0 ? expressionImgs2[j] : 0;
	}

	private static Bitmap drawn(Drawable drawable) {
		final Bitmap[] seen = new Bitmap[1];
		// Keeps the bitmap passed to this drawBitmap overload; the result is null when the
		// drawable draws another way.
		drawable.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				seen[0] = bitmap;
			}
		});
		return seen[0];
	}

	private static int[] pixels(Bitmap bitmap) {
		// The ARGB values row by row, with the width as the stride.
		int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return p;
	}
}
