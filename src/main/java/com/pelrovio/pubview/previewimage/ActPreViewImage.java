/*
 * Shows one image from two intent extras, "bmp_thumb" and "bmp_big": the thumbnail already held by
 * AQuery is displayed at once, then the large image is downloaded into the GestureImageView while
 * a progress view is shown. loadgifData is a separate path that fetches bmp_big as a file and
 * plays it frame by frame as an animated GIF. The back button only finishes the activity.
 */
package com.pelrovio.pubview.previewimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrovio.activity.R;
import com.example.androidwidgetlibrary.face.GifHelper;
import com.yb.libzoomimg.GestureImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 实现图片查看功能
 */
public class ActPreViewImage extends Activity {
	AQuery aq;
	GestureImageView mImageView;
	Button return_back;
	String bmp_big, bmp_thumb;
	private final float ImageZoomMax = 2.5F;
	private ScaleGestureDetector scaleGesture;
	private GestureDetector gesture;
	boolean isScaling = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewimage);
		aq = new AQuery(this);
		bmp_thumb = getIntent().getStringExtra("bmp_thumb");
		bmp_big = getIntent().getStringExtra("bmp_big");
		System.out.println("bmp_thumb:" + bmp_thumb);
		System.out.println("bmp_big:" + bmp_big);
		return_back = (Button) findViewById(R.id.home_btn);
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mImageView = (GestureImageView) findViewById(R.id.img_preview);
		mImageView.setStrict(false);
		loadimgData();
	}

	private void loadimgData() {

		// getCachedImage reads only what AQuery already holds for the thumbnail URL and does not
		// fetch it.
		Bitmap bt = aq.getCachedImage(bmp_thumb);
		mImageView.setImageBitmap(bt);
		loadImage();
		Log.e("===============gifCount======", bmp_big);
	}

	private void loadgifData() {

		// Asking for File.class makes AQuery return the downloaded file rather than a decoded
		// bitmap, so GifHelper can read the raw GIF bytes.
		aq.ajax(bmp_big, File.class, new AjaxCallback<File>() {
			public void callback(String url, File file, AjaxStatus status) {
				if (file != null) {
					Log.e("============", file.getName());
					InputStream ins = null;
					Log.e("==============", "" + file.length() / 1024);
					try {
						ins = new FileInputStream(file);

					} catch (FileNotFoundException e2) {
						e2.printStackTrace();
					}

					GifHelper helper = new GifHelper();
					helper.read(ins);

					AnimationDrawable gifdrawable = new AnimationDrawable();
					int gifCount = helper.getFrameCount();
					// The first frame comes from getImage and the rest from nextBitmap, hence the
					// loop from 1; each frame lasts 500 ms and setOneShot(false) repeats the
					// sequence.
					if (gifCount > 0) {
						BitmapDrawable bd = new BitmapDrawable(null,
								helper.getImage());

						gifdrawable.addFrame(bd, 500);
						Log.e("===============gifCount======", gifCount + "");
						for (int i = 1; i < helper.getFrameCount(); i++) {
							Bitmap frame = helper.nextBitmap();
							Log.e("=====================", frame.toString());
							gifdrawable.addFrame(new BitmapDrawable(null,
									frame), 500);
						}

						gifdrawable.setOneShot(false);
						mImageView.setImageDrawable(gifdrawable);
						gifdrawable.start();
					}

				}
			}
		});

	}

	private void loadImage() {

		aq.id(R.id.pub_progress).visibility(View.VISIBLE);
		// Arguments: no memory cache, file cache on, target width 0 for full size and fallback 0
		// for none; the progress view shown above is hidden in the callback whatever the outcome.
		aq.id(mImageView).image(bmp_big, false, true, 0, 0,
				new BitmapAjaxCallback() {
					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						aq.id(R.id.pub_progress)
								.visibility(View.GONE);
						// A bitmap arriving after the view is no longer shown is recycled to free
						// its memory instead of being displayed; a failed download brings none.
						if (!iv.isShown()) {
							if (bm != null) {
								bm.recycle();
							}
						} else {
							((GestureImageView) iv).setImageBitmap(bm);
						}
					}
				});
	}


}
