/*
 * Lets the user write a new post, or a comment, reply or forward on an existing post, and submits
 * it to the server. The intent extras choose the mode. With no extras the screen opens as a new
 * post, shows photo and video attach controls, and submits to Http_Url.publish. With extras, type
 * sets the title and the URL, and no attach controls are shown. Camera or gallery picks come back
 * through onActivityResult, which sets the attachment flags that publish reads. On submit, publish
 * first requests a token, then posts AES-encrypted fields plus any files, and finishes with
 * ExchangeUtil.resultCode when the server answers code 0.
 */
package com.pelrovio.activity.bbs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.domain.ExchangeComment_bean;
import com.pelrovio.domain.Exchange_bean;
import com.pelrovio.pubview.DialogListView;
import com.pelrovio.pubview.face.FaceView;
import com.pelrovio.util.AESCrypt;
import com.pelrovio.util.DateTools;
import com.pelrovio.util.ImageUtils;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.view.ProgressBar_util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交流-评论，回复，转发，提交见外
 */
public class ExchangeNew_Act extends Activity {
	Button back_btn;
	Button submit_btn;
	EditText content_edit;
	ImageView photo_btn;
	ImageView vodie_btn;
	ImageView biaoqing_btn;
	TextView title;
	View layout;
	ImageView imageFile;
	LinearLayout voide_File;
	View face_layout;
	/**
	 * The option order matters: onitemclicklistener treats position 0 as the camera and position 1
	 * as the gallery for both arrays.
	 */
	String[] pic_strs = { "拍照", "从相册选择" }, video_strs = { "拍摄视频",
			"从手机相册选择" };
	/**
	 * There is only one option, and ondeleteitemclick ignores the clicked position, so any tap on
	 * it deletes.
	 */
	String[] delete_strs = { "删除" };

	/**
	 * Read from the extras; it stays null in new-post mode, where publish never reads it.
	 */
	Exchange_bean exchange_bean;
	ExchangeComment_bean comment_bean;
	/**
	 * The rows shown by the option dialog; initDialog clears and refills it each time.
	 */
	List<String> list = new ArrayList<String>();

	// 图片相关
	// 根目录
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/jieneng";
	// 拍照相册
	private static final int REQUEST_CODE_CAMERA = 2;
	// 从相册
	private static final int REQUEST_CODE_GALLERY = 3;
	private File mImageFile;
	/**
	 * This file is sent as "image" by publish whenever mIsUpdataImage is true.
	 */
	private String mImagePath;
	/**
	 * Set once a preview is shown after a camera or gallery pick; cleared by the delete dialog.
	 * publish attaches the image only while this is true.
	 */
	private boolean mIsUpdataImage = false;
	// 视频相关
	private File mVideoFile;
	private String mVideoPath;
	/**
	 * Same role for the video: publish attaches mVideoPath as "video" only while this is true.
	 */
	private boolean mIsUpdataVideo = false;
	// 表情相关
	FaceView faceView;
	AQuery mAQuery;
	DialogListView dialog;
	/**
	 * Set to 1 when the image delete dialog opens; ondeleteitemclick tests it before the video
	 * flag, so an image deletion takes priority.
	 */
	private int statue_image_isdelete = 0;
	private int statue_vedio_isdelete = 1;

	/**
	 * 0 means image and 1 means video. It is set before the chooser opens and read again by
	 * startActionCamer, startActionGallery and onActivityResult, so it must stay unchanged until
	 * the result returns.
	 */
	int statue = 0;
	/**
	 * Stays PUBLISH (0) when there are no extras; otherwise it comes from the extra, which
	 * defaults to COMMENT_TYPE.
	 */
	int type = 0;
	/**
	 * Comment and reply go to discussContent; new posts and forwards go to publish.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exchangenew_layout);
		mAQuery = new AQuery(this);

		Log.e("=========FILE_SAVEPATH=====", FILE_SAVEPATH);

		// Must run after mAQuery is built, because init looks up every view through it.
		init();
	}

	public void init() {
		back_btn = mAQuery.id(R.id.back_btn).getButton();
		submit_btn = mAQuery.id(R.id.submit_btn).getButton();
		content_edit = mAQuery.id(R.id.content_edit).getEditText();
		biaoqing_btn = mAQuery.id(R.id.biaoqing_btn).getImageView();
		title = mAQuery.id(R.id.title_text).getTextView();
		title.setText(getString(R.string.fatie));

		back_btn.setOnClickListener(listener);
		submit_btn.setOnClickListener(listener);
		content_edit.setOnClickListener(listener);
		biaoqing_btn.setOnClickListener(listener);
		// The chosen face string is appended to the end of the text, not inserted at the cursor.
		faceView = new FaceView(this, new FaceView.FaceSelectLinster() {

			@Override
			public void onSelectItem(String str_) {
				content_edit.getEditableText().append(str_);
			}
		});
		LinearLayout layout = (LinearLayout) mAQuery.id(R.id.face_layout)
				.getView();
		layout.addView(faceView.getContentView());

		// The presence of extras decides the mode: extras mean comment, reply or forward, and none
		// means a new post.
		Bundle mBunb = getIntent().getExtras();
		if (mBunb != null) {
			exchange_bean = (Exchange_bean) mBunb
					.getSerializable(ExchangeUtil.EXCHANGEBEAN);
			type = mBunb.getInt(ExchangeUtil.EXCHANGETYPE, ExchangeUtil.COMMENT_TYPE);
			// Clears the hint so these modes show an empty box.
			mAQuery.id(R.id.content_edit).getEditText().setHint(null);
			switch (type) {
			case ExchangeUtil.REPLY_TYPE:
				mAQuery.id(R.id.title_text).text(
						getResources().getString(R.string.huifu));
				comment_bean = (ExchangeComment_bean) mBunb
						.getSerializable(ExchangeUtil.EXCHANGCOMMMENT);
				break;
			case ExchangeUtil.COMMENT_TYPE:
				mAQuery.id(R.id.title_text).text(
						getResources().getString(R.string.pinglun));
				break;
			case ExchangeUtil.FORWARD_TYPE:
				mAQuery.id(R.id.title_text).text(
						getResources().getString(R.string.zhuanfa));
				break;
			}
			url = Http_Url.discussContent;
			if (type == ExchangeUtil.FORWARD_TYPE)
				url = Http_Url.publish;
		} else {
			// New post: keeps the fatie title and adds the attachment controls.
			url = Http_Url.publish;
			initVlues();
		}
	}

	/**
	 * Runs only in new-post mode. In the other modes photo_btn, vodie_btn, imageFile and
	 * voide_File stay null, so no click in the listener matches them.
	 */
	public void initVlues() {
		title.setText(getString(R.string.fatie));
		photo_btn = mAQuery.id(R.id.photo_btn).getImageView();
		vodie_btn = mAQuery.id(R.id.vodie_btn).getImageView();
		layout = mAQuery.id(R.id.layout).getView();
		photo_btn.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		imageFile = mAQuery.id(R.id.pic_image).getImageView();
		voide_File =(LinearLayout) mAQuery.id(R.id.video_image).getView();
		imageFile.setOnClickListener(listener);
		voide_File.setOnClickListener(listener);

		photo_btn.setOnClickListener(listener);
		vodie_btn.setOnClickListener(listener);
	}

	/**
	 * 弹出选项对话框
	 * 
	 * @param strs
	 *            选项
	 * @param onitemclicklistener
	 *            点击监听
	 */
	public void initDialog(String[] strs,
			AdapterView.OnItemClickListener onitemclicklistener) {
		// The list is refilled after the dialog is built and before notifyDataSetChanged, so the
		// dialog shows the new options.
		dialog = new DialogListView(this, list, onitemclicklistener);
		list.clear();
		for (int i = 0; i < strs.length; i++) {
			list.add(strs[i]);
		}
		dialog.notifyDataSetChanged();
		dialog.show();

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches by comparing the clicked view with the stored fields.
			if (v == back_btn)
				ExchangeNew_Act.this.finish();
			else if (v == submit_btn) {
				// Content that is empty or only whitespace shows a toast and makes no network
				// call.
				if (content_edit.getText().toString().trim() == null
						|| "".equals(content_edit.getText().toString().trim())) {
					Toast.makeText(ExchangeNew_Act.this,
							getString(R.string.nintijiaodeshujuweikong),
							Toast.LENGTH_SHORT).show();
				} else {
					// The progress dialog is stopped in the token callback when no token response
					// arrives, and otherwise only in the inner upload callback.
					ProgressBar_util.startProgressDialog(ExchangeNew_Act.this);
					publish();
				}
			} else if (v == content_edit) {
				// Tapping the text box hides the face panel and resets its icon.
				mAQuery.id(R.id.biaoqing_btn).image(R.drawable.icon_biaoqing);
				faceView.setVisiable(View.GONE, content_edit);
			} else if (v == biaoqing_btn) {
				View rushmsg_layout = findViewById(R.id.face_layout);
				// Toggles the face panel, using the visibility of face_layout as the current
				// state.
				if (rushmsg_layout.getVisibility() == View.GONE) {
					((ImageView) v)
							.setImageResource(R.drawable.icon_biaoqing_press);
					faceView.setVisiable(View.VISIBLE, content_edit);
				} else {
					((ImageView) v).setImageResource(R.drawable.icon_biaoqing);
					faceView.setVisiable(View.GONE, content_edit);
				}
			} else if (v == photo_btn) {
				// statue is set before the chooser opens so the later camera, gallery and result
				// steps know an image is wanted.
				statue = 0;
				initDialog(pic_strs, onitemclicklistener);
			} else if (v == vodie_btn) {
				statue = 1;
				initDialog(video_strs, onitemclicklistener);
			} else if (v == imageFile) {
				// Tapping the preview offers a delete only when an image is attached.
				if (mIsUpdataImage) {
					initDialog(delete_strs, ondeleteitemclick);
					statue_image_isdelete = 1;
				}
			} else if(v==voide_File){
                if(mIsUpdataVideo){
                    initDialog(delete_strs, ondeleteitemclick);
                    // Clearing the image flag sends ondeleteitemclick into its video branch.
                    statue_image_isdelete = 0;
                    statue_vedio_isdelete =1;
                }
            }
		}
	};
	/***
	 * 弹出框 点击
	 */

	AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				// The camera path needs mounted external storage and creates FILE_SAVEPATH first;
				// the gallery path needs neither.
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					File dir = new File(FILE_SAVEPATH);
					if (!dir.exists()) {
						dir.mkdirs(); // 创建文件夹
					}
					startActionCamer();
				} else {
					Toast.makeText(ExchangeNew_Act.this,
							"无法保存上传的图片，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
					return;
				}
				break;
			case 1:
				startActionGallery();
				break;
			}
			// Closes the chooser after the camera or gallery is launched.
			dialog.dismiss();
		}
	};
    /**
     *图片以及视频删除
     */
	AdapterView.OnItemClickListener ondeleteitemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (statue_image_isdelete == 1) {
				imageFile.setImageBitmap(null);
				mIsUpdataImage = false;
				statue_image_isdelete = 0;
			} else if(statue_vedio_isdelete==1){
                voide_File.setBackgroundDrawable(null);
                voide_File.setVisibility(View.GONE);
                statue_vedio_isdelete =0;
                mIsUpdataVideo = false;
            }
			dialog.dismiss();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open face panel and consumes the event; otherwise the
		// default handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& findViewById(R.id.face_layout).getVisibility() == View.VISIBLE) {
			mAQuery.id(R.id.biaoqing_btn).image(R.drawable.icon_biaoqing);
			mAQuery.id(R.id.face_layout).visibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startActionCamer() {
		// Per-second timestamp used to give each capture its own file name.
		String timeStamp = DateTools.getFormatDateTime(new Date(),
				"yyyyMMddHHmmss");
		Intent intent = new Intent();
		if (statue == 0) {
			// The file is FILE_SAVEPATH/images/pic plus the timestamp plus .jpg. Its directory is
			// made and an empty file is created, so the camera can write into it through
			// EXTRA_OUTPUT. mImagePath is kept for onActivityResult.
			String path = "/images/pic" + timeStamp + ".jpg";
			mImagePath = FILE_SAVEPATH + path;
			final File file = new File(mImagePath);
			File file2 = new File(file.getParent());
			Log.e("=================", file2.getPath() + "   "
					+ file2.exists());
			if (!file2.exists()) {
				file2.mkdirs();
			}

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// 将拍照结果保存至指定文件中
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.name());
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		} else if (statue == 1) {
			// Video capture also uses REQUEST_CODE_CAMERA; onActivityResult tells image from video
			// only by statue.
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String path = "video" + timeStamp + ".3gp";
			mVideoPath = FILE_SAVEPATH + path;
			// 把文件地址转换成Uri格式
			mVideoFile = new File(mVideoPath);
			// Removes any file at that path before the camera writes the new video.
			if (mVideoFile.exists()) {
				mVideoFile.delete();
			}
			Uri uri = Uri.fromFile(mVideoFile);
			// 设置视频文件保存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}

	/**
	 * 启动图库
	 */
	public void startActionGallery() {
		Intent intent = new Intent();
		// Both branches use ACTION_PICK; the image branch starts from the images store, the video
		// branch from the type alone.
		if (statue == 0) {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		} else if (statue == 1) {
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("video/*");
		}
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, leaves the current attachment
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				if (statue == 0) {
					try {
						// 压缩图片，使上传快
						ImageUtils.createImageThumbnail(this, mImagePath,
								mImagePath, 300, 85);
						Bitmap bitmap = ImageUtils.getImageThumbnail(
								mImagePath, 60, 60);
						imageFile.setImageBitmap(bitmap);
						mIsUpdataImage = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (statue == 1) {
					// The video is taken only if the camera actually wrote the file.
					if (mVideoFile.exists()) {
						mVideoPath = mVideoFile.getPath();
						Bitmap bitmap = ImageUtils.getVideoThumbnail(
								mVideoPath, 60, 60, 3600);
						voide_File.setVisibility(View.VISIBLE);
						voide_File.setBackgroundDrawable(ImageUtils.bitmapToDrawable(bitmap));
						mIsUpdataVideo = true;
					}
				}
				break;
			case REQUEST_CODE_GALLERY:
				// 相册
				if (statue == 0) {
					// Looks up the file path in the DATA column. If the cursor is null,
					// moveToFirst throws and the catch falls back to the URI's own path.
					final Uri uri = data.getData();
					String path;
					try {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, projection,
								null, null, null);
						assert cursor != null;
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(projection[0]);
						path = cursor.getString(columnIndex);
						cursor.close();
					} catch (Exception e) {
						path = uri.getPath();
					}
					try {
						// 压缩图片，使上传快
						ImageUtils.createImageThumbnail(this, path,
								FILE_SAVEPATH + "cake.jpg", 300, 85);
						mIsUpdataImage = true;
						mImagePath = FILE_SAVEPATH + "cake.jpg";
					} catch (Exception e) {
						e.printStackTrace();
						// 压缩失败时不换图，已选的图片保持不变
						return;
					}
					try {
						// 压缩图片，使上传快
						ImageUtils.createImageThumbnail(this, mImagePath,
								FILE_SAVEPATH + "cake.jpg", 300, 85);
						mImagePath = FILE_SAVEPATH + "cake.jpg";
						Bitmap bitmap = ImageUtils.getImageThumbnail(
								mImagePath, 60, 60);
						imageFile.setImageBitmap(bitmap);
						mIsUpdataImage = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (statue == 1) {
					Uri originalUri = data.getData(); // 获得视频的uri
					// The video path comes from the DATA column; a null cursor leaves the current
					// video unchanged.
					Cursor cursor = getContentResolver().query(originalUri,
							null, null, null, null);

					if (cursor != null) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						// 没有路径列或没有记录时不读取，已选的视频保持不变
						String path = cursor.moveToFirst() && columnIndex >= 0 ? cursor
								.getString(columnIndex) : null;
						System.out.println("mVideoPath:" + path);
						cursor.close();
						if (path != null) {
							mVideoPath = path;
							Bitmap bitmap = ImageUtils.getVideoThumbnail(
									mVideoPath, 60, 60, 3600);
							voide_File.setVisibility(View.VISIBLE);
							voide_File.setBackgroundDrawable(ImageUtils.bitmapToDrawable(bitmap));
							mIsUpdataVideo = true;
						}
					}
				}
				break;
			}
		}
	}
    /**
     * 回复，转发，评论数据提交
     */
	public void publish() {
		// Submission has two steps: the upload is started only inside the token callback, so it
		// always follows a token response.
		mAQuery.ajax(Http_Url.GET_TOKEN, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// 网络失败时没有响应，结束进度框，不再提交
						if (object == null) {
							ProgressBar_util.stopProgressDialog();
							return;
						}
						// info holds the fields that are sent encrypted as encode_info; data holds
						// the form fields, including any files.
						JSONObject info = new JSONObject();
						HashMap<String, Object> data = new HashMap<String, Object>();
						try {
							// If the token response is malformed, the exception is caught, but later
							// puts in this same try are skipped, so mobile and content may be
							// missing.
							info.put("token",
									object.getJSONObject("data").getString(
											"token"));
							info.put("mobile", UserPreferenceUtil.getInstance()
									.getMobile(ExchangeNew_Act.this));
							info.put("content", content_edit.getText()
									.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// A reply is sent as a comment on its post.
						switch (ExchangeNew_Act.this.type) {
						/*
						 * 发表
						 */
						case ExchangeUtil.PUBLISH:
							try {
								info.put("flag", 1);
								info.put(
										"province",
										UserPreferenceUtil.getInstance()
												.getProvince(
														ExchangeNew_Act.this));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case ExchangeUtil.REPLY_TYPE:
						case ExchangeUtil.COMMENT_TYPE:
							// Comment and reply both send flag 1 and the post's id as fb_id.
							try {
								info.put("flag", 1);
								info.put("fb_id", exchange_bean.getId());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						/*
						 * 转发
						 */
						case ExchangeUtil.FORWARD_TYPE:
							// Forward: flag 3, with the forwarded post's id as both source_id and
							// parent_id.
							try {
								info.put("flag", 3);
								info.put("source_id", exchange_bean.getId());
								info.put("parent_id", exchange_bean.getId());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
						// The attachments are added as File values beside encode_info in the same
						// request.
						if (mIsUpdataImage) {
							data.put("image", new File(mImagePath));
						}
						if (mIsUpdataVideo) {
							
							data.put("video", new File(mVideoPath));
						}
						try {
							// If encryption throws, encode_info is left out but the request is
							// still sent.
							data.put("encode_info", AESCrypt.getInstance()
									.encrypt(info.toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						mAQuery.ajax(ExchangeNew_Act.this.url, data, String.class,
								new AjaxCallback<String>() {

									@Override
									public void callback(String url,
											String object, AjaxStatus status) {
										System.out.println("object:"
												+ status.getCode() + "   "
												+ object);
										// Only HTTP 200 with a body is parsed; any other status
										// just closes the progress dialog with no message.
										if (status.getCode() == 200
												&& object != null) {
											try {
												JSONObject object_object;
												try {
													// If the body is not valid JSON, it is parsed again
													// without its first character.
													object_object = new JSONObject(
															object);
												} catch (Exception e) {
													object_object = new JSONObject(
															object
																	.substring(1));
												}
												// Code 0 means success: it shows a toast, returns
												// ExchangeUtil.resultCode so the caller can refresh,
												// and closes the screen. Any other code shows the
												// server's message.
												if (object_object
														.getInt("code") == 0) {
													Toast
															.makeText(
																	ExchangeNew_Act.this,
																	R.string.tijiaoshujuchenggong,
																	Toast.LENGTH_SHORT)
															.show();
													ExchangeNew_Act.this.setResult(
															ExchangeUtil.resultCode,
															new Intent());
													ExchangeNew_Act.this
															.finish();
												} else {
													Toast
															.makeText(
																	ExchangeNew_Act.this,
																	object_object
																			.getString("message"),
																	Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Runs on every path of the upload callback, so the dialog
										// started on submit is always closed here.
										ProgressBar_util.stopProgressDialog();
									}

								});
						super.callback(url, object, status);
					}
				});
	}

	private Activity getActivity() {
		return ExchangeNew_Act.this;
	}

}
