/*
 * Drives a main menu of five image buttons and a badge row whose visible count comes from a
 * server. A tap flips the tapped button with the shared Rotate3d animation `enter`. When that
 * animation ends, the activity mapped to the stored button id opens, and onResume flips the button
 * back on return. On start, getStatisticsDay posts the stored mobile and province, reveals that
 * many children of `layout`, and opens the registration dialog when the response flag is 0. The
 * dialog then either sends the user to Login or posts addSignRecord, whose success adds one badge.
 */
package com.pelrovio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.frontia.Frontia;
import com.pelrovio.activity.carboncalculate.CarbonCalculateActivity;
import com.pelrovio.activity.ces.Statistics_Act;
import com.pelrovio.activity.login.Login;
import com.pelrovio.activity.staffselection.WorkerSelectionActivity;
import com.pelrovio.pubview.DialogListView;
import com.pelrovio.pubview.DialogRegistration;
import com.pelrovio.pubview.DialogUtil;
import com.pelrovio.pubview.Rotate3d;
import com.pelrovio.util.Basic_Util;
import com.pelrovio.util.GetProvince;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.view.ProgressBar_util;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity {
	
	ImageButton aboutUs;
	ImageButton community;
	ImageButton worker;
	ImageButton knowledge;
	ImageButton button;
	/**
	 * All five buttons are kept here so the click listener can call makeButtonLoseEfficacy on
	 * every button except the one tapped.
	 */
	List<ImageButton> list_button=new ArrayList<ImageButton>();
	DialogRegistration dialog;
	DialogListView dialog_province = null;
	Rotate3d enter;
	/**
	 * Written in onClick before the animation starts; onAnimationEnd reads it to pick the target
	 * activity and onResume reads it to find the view to flip back.
	 */
	private int CurrentViewId = R.id.main_aboutmine;
	/**
	 * While true, onResume skips the reverse flip. onResume clears it, and the Login branch sets
	 * it again so the return from Login plays no flip.
	 */
	private boolean isFirstLoading = true;
	UserPreferenceUtil userPreferenceUtil;
	LinearLayout layout;
	List<String> listdatas = new ArrayList<String>();
	EditText mobileText;
	int xunzhangNo = 0;
	int flag = 0;
	AQuery mAQuery;

	/**
	 * Upper bound on how many children of `layout` xianshixunzhang will reveal.
	 */
	final int maxValue = 7;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init_widget();
		Frontia.init(getApplicationContext(), "YOUR_BAIDU_API_KEY");
		initAnimation();
		// Runs after init_widget because it needs mAQuery and userPreferenceUtil, which are
		// created there.
		getStatisticsDay();
	}

	private void init_widget() {
		aboutUs = (ImageButton) findViewById(R.id.main_aboutmine);
		community = (ImageButton) findViewById(R.id.main_community);
		worker = (ImageButton) findViewById(R.id.main_worker);
		knowledge = (ImageButton) findViewById(R.id.main_knowledge);
		mAQuery = new AQuery(this);
		userPreferenceUtil = UserPreferenceUtil.getInstance();
		button=(ImageButton) findViewById(R.id.button);
		list_button.add(aboutUs);
		list_button.add(community);
		list_button.add(worker);
		list_button.add(knowledge);
		list_button.add(button);
		layout = (LinearLayout) findViewById(R.id.layout);
		Listener listener = new Listener();
		aboutUs.setOnClickListener(listener);
		community.setOnClickListener(listener);
		worker.setOnClickListener(listener);
		knowledge.setOnClickListener(listener);
		button.setOnClickListener(listener);
		// Assigned here although declared further down; getQiandaoDialog passes this field to each
		// new dialog, so it must run after init_widget.
		dialogOnClick = new DialogRegistration.DialogOnClickListener() {

			@Override
			public void OnRegistrationClick(View view) {

				// A missing or empty stored mobile, or getDefind returning 0, routes to Login
				// instead of posting the record.
				if (userPreferenceUtil.getMobile(MainActivity.this) == null
						|| "".equals(userPreferenceUtil
								.getMobile(MainActivity.this))
						||userPreferenceUtil.getDefind(MainActivity.this)==0) {
					
					Intent intent = new Intent(MainActivity.this, Login.class);
					// onActivityResult ignores this request code and refreshes only on result code
					// 10002.
					startActivityForResult(intent, 10001);
					isFirstLoading = true;
					dialog.dismiss();
				} else {
					// Stopped in the getAddSignRecord callback.
					ProgressBar_util.startProgressDialog(MainActivity.this);
					getAddSignRecord();
					dialog.dismiss();
				}

			}

			@Override
			public void OnCloseClick(View view) {
				dialog.dismiss();
			}
		};

	}

	public void getQiandaoDialog() {
		// Each call builds a new dialog carrying the current xunzhangNo and replaces the `dialog`
		// field that the click listener dismisses.
		dialog = new DialogRegistration(this, dialogOnClick, xunzhangNo);
		dialog.show();
	}

	public void getMobileDialog() {
		// 显示手机号码页面
		GetProvince.getInstance().getProvince(mAQuery, listdatas);
		// One EditText is reused across calls, so defindlistener always reads the same field and
		// earlier input stays in it.
		if (mobileText == null)
			mobileText = new EditText(this);
		Dialog dialog_mobile = DialogUtil.getInstance().getMobileDialog(this,
				mobileText, defindlistener, cancellistener);
		dialog_mobile.show();
	}

	DialogRegistration.DialogOnClickListener dialogOnClick;
	DialogInterface.OnClickListener defindlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A valid number is saved and leads to the province list, whose item click then opens
			// the registration dialog; an invalid number only shows a toast.
			if (Basic_Util.getInstance().isMobileNO(mobileText.getText().toString())) {
				userPreferenceUtil.setMobile(MainActivity.this, mobileText
						.getText().toString());
				getListViewDialog();
			} else {
				Toast.makeText(MainActivity.this,
						getString(R.string.shoujihaogeshi),
						Toast.LENGTH_SHORT).show();// 手机号格式不正确
			}
		}

	};

	DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	};

	public void getListViewDialog() {
		dialog_province = new DialogListView(this, listdatas,
				onitemOnclicklistener);
		dialog_province.show();
		// Refreshes the list after showing, since listdatas is the list handed to GetProvince in
		// getMobileDialog.
		dialog_province.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener onitemOnclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dialog_province.dismiss();
			// The list has no header row, so the tapped position indexes listdatas directly.
			userPreferenceUtil.setProvince(MainActivity.this, listdatas.get(position));
			getQiandaoDialog();

		}

	};

	
	/**
	 * 显示环保勋章的方法
	 */
	public void xianshixunzhang() {
		// The loop reveals the first xunzhangNo children of layout, at most maxValue, the number of
		// badges the layout holds.
		if (xunzhangNo > 0) {
			// Only ever sets VISIBLE and never hides, so a smaller count leaves earlier badges
			// shown. Example: xunzhangNo 9 gives min(9, 7) = 7, revealing children 0 to 6.
			for (int i = 0; i < Math.min(xunzhangNo, maxValue); i++) {
				layout.getChildAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	private void initAnimation() {

		// Only an initial centre; onClick calls setCenter with the tapped button's size before
		// every start.
		float centerX = aboutUs.getWidth() / 2.0f;
		float centerY = aboutUs.getHeight() / 2.0f;
		enter = new Rotate3d(0, 180, centerX, centerY, 360, true);
		enter.setDuration(400);
		// Keeps the button in its end state after the flip until onResume runs the reverse
		// animation on it.
		enter.setFillAfter(true);
		enter.setInterpolator(new AccelerateInterpolator());
		// The single `enter` instance and its end listener are shared by all five buttons, so the
		// target is chosen by CurrentViewId, not by the animation.
		listener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate skips this. For example, tapping community flips it with
		// `enter` and opens CarbonCalculateActivity, and coming back flips community with a
		// Rotate3d whose first two arguments are swapped from `enter`.
		if (!isFirstLoading) {
			float centerX;
			float centerY;
			View v = findViewById(CurrentViewId);
			centerX = v.getWidth() / 2.0f;
			centerY = v.getHeight() / 2.0f;
			Rotate3d reverse = new Rotate3d(180, 0, centerX, centerY, 360.0f,
					false);
			reverse.setDuration(400);
			reverse.setFillAfter(true);
			reverse.setInterpolator(new AccelerateInterpolator());
			v.startAnimation(reverse);
		}
		isFirstLoading = false;
	}

	private void listener() {
		enter.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent();
				// Targets follow the code as written: main_aboutmine opens
				// WorkerSelectionActivity, main_community opens CarbonCalculateActivity,
				// main_worker the greentrace MainActivity, main_knowledge the knowadge
				// MainActivity, and button Statistics_Act.
				switch (CurrentViewId) {
				case R.id.main_aboutmine:// 关于……
					intent.setClass(getApplicationContext(),
							WorkerSelectionActivity.class);
					startActivity(intent);
					break;
				case R.id.main_community:// 环保团体
					intent.setClass(getApplicationContext(),
							CarbonCalculateActivity.class);
					startActivity(intent);
					break;
				case R.id.main_worker:// 绿色行程
					intent.setClass(getApplicationContext(),
							com.pelrovio.activity.greentrace.MainActivity.class);
					startActivity(intent);
					break;
				case R.id.main_knowledge://绿色知识
					intent.setClass(getApplicationContext(),
							com.pelrovio.activity.knowadge.MainActivity.class);
					startActivity(intent);
					break;
				case R.id.button://减排统计
					intent.setClass(getApplicationContext(),
							Statistics_Act.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	private class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i=0; i<list_button.size(); i++) {
				// Compared by reference, so exactly the tapped view is skipped.
				if (v!=list_button.get(i)) {
					Basic_Util.getInstance().makeButtonLoseEfficacy(list_button.get(i));
				}
			}
			
			// Must be set before startAnimation, because onAnimationEnd reads it to choose the
			// activity.
			CurrentViewId = v.getId();
			float centerX;
			float centerY;
			if (aboutUs == v) {
				centerX = aboutUs.getWidth() / 2.0f;
				centerY = aboutUs.getHeight() / 2.0f;
				enter.setCenter(centerX, centerY);
				aboutUs.startAnimation(enter);
			} else if (community == v) {
				centerX = community.getWidth() / 2.0f;
				centerY = community.getHeight() / 2.0f;
				enter.setCenter(centerX, centerY);
				community.startAnimation(enter);
			} else if (worker == v) {
				centerX = worker.getWidth() / 2.0f;
				centerY = worker.getHeight() / 2.0f;
				enter.setCenter(centerX, centerY);
				worker.startAnimation(enter);
			}else if (knowledge == v) {
				centerX = knowledge.getWidth() / 2.0f;
				centerY = knowledge.getHeight() / 2.0f;
				enter.setCenter(centerX, centerY);
				knowledge.startAnimation(enter);
			}else if (button==v) {
				centerX=button.getWidth()/2.0f;
				centerY=button.getHeight()/2.0f;
				enter.setCenter(centerX, centerY);
				button.startAnimation(enter);
			}
		}
	}

	// 获取签到记录
	public void getStatisticsDay() {
		HashMap<String, Object> maps = new HashMap<String, Object>();

		// Both values come from preferences and may be null before the user has entered them; they
		// are sent as is.
		maps.put("mobile", userPreferenceUtil.getMobile(this));
		maps.put("province", userPreferenceUtil.getProvince(this));
		mAQuery.ajax(Http_Url.statisticsDay, maps, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Any status other than 200, or an empty response, is dropped without
						// feedback.
						if (status.getCode() == 200 && object != null) {
							Log.e("object-----------------++++++++++++++++++++++++",
									object);
							// 展示签到次数的勋章
							System.out.println("签到次数:" + object);
							JSONObject json_object;
							try {
								try {
									// On a parse failure the body is parsed again without its
									// first character, for example a body with one extra character
									// before the opening brace.
									json_object = new JSONObject(object);
								} catch (Exception e) {
									e.printStackTrace();
									json_object = new JSONObject(object
											.substring(1));
								}
								// A non-zero code leaves xunzhangNo and flag unchanged, but
								// xianshixunzhang still runs with the old count.
								if (json_object.getInt("code") == 0) {
									xunzhangNo = json_object
											.getInt("data");
									flag = json_object.getInt("flag");
									// Flag 0 opens the registration dialog automatically on load.
									if (flag == 0) {
										getQiandaoDialog();
									}
								}
								xianshixunzhang();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 获取添加签到结果
	public void getAddSignRecord() {
		HashMap<String, Object> maps = new HashMap<String, Object>();

		maps.put("mobile", userPreferenceUtil.getMobile(this));
		maps.put("province", userPreferenceUtil.getProvince(this));
		mAQuery.ajax(Http_Url.addSignRecord, maps, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// The progress dialog started in OnRegistrationClick stops on every answer,
						// a failed request or an unreadable body included.
						ProgressBar_util.stopProgressDialog();
						// A non-200 status or null body ends silently after the progress dialog
						// stops.
						if (status.getCode() == 200 && object != null) {
							Log.e("object-----------------++++++++++++++++++++++++",
									object);
							// 签到结果的返回。成功则签到次数加1。不成功则弹出原因。
							JSONObject json_object;
							try {
								try {
									json_object = new JSONObject(object);
								} catch (Exception e1) {
									json_object = new JSONObject(object
											.substring(1));
								}
								// A non-zero code shows the server's message field; a missing
								// field throws and is only printed.
								if (json_object.getInt("code") != 0) {
									Toast.makeText(MainActivity.this,
											json_object.getString("message"),
											Toast.LENGTH_SHORT).show();// 签到失败
								} else {
									// Counted locally rather than refetched; xianshixunzhang then
									// reveals one more badge, still capped at maxValue.
									xunzhangNo++;
									Toast.makeText(
											MainActivity.this,
											getString(R.string.qiandaoseccess),
											Toast.LENGTH_SHORT).show();//签到成功
								}
								xianshixunzhang();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10002 triggers a fresh getStatisticsDay so the badge count and flag reflect
		// the new login.
		if (resultCode == 10002)
			getStatisticsDay();
	}
}
