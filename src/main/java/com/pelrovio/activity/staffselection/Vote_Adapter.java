/*
 * Binds a list of employee beans to vote rows, each with an avatar, a vote count, company, name, a
 * collapsible about text and a vote button. getView fills a new or recycled row and calls
 * getbitmap for any non-empty image path. getbitmap loads the bitmap on a background thread and
 * posts it to the handler, which finds the ImageView by its "icon"+position tag in the shared
 * listView. A vote press first checks the stored login. vote then fetches a token, encrypts a JSON
 * payload holding it and posts it, adding one to the shown count when the server answers code 2.
 */
package com.pelrovio.activity.staffselection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrovio.activity.R;
import com.pelrovio.activity.login.Login;
import com.pelrovio.domain.List_of_employees_bean;
import com.pelrovio.pubview.asyncbitmaploader.AsyncBitmapLoader;
import com.pelrovio.util.AESCrypt;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.http.NetPicCahe_util;
import com.pelrovio.util.view.ProgressBar_util;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Vote_Adapter extends BaseAdapter {

	Context context;
	List<List_of_employees_bean> list = null;
	private ListView listView;
	/**
	 * Sent as "type_id" in every vote payload; it stays "0" unless setType_id changes it.
	 */
	String type_id = "0";
	private AsyncBitmapLoader asyncLoader = null;
	/**
	 * Runs on the thread that built the adapter, and msg.what carries the row position. A bitmap
	 * sent for position 5 reaches only the view tagged "icon5", and only while that row is
	 * attached to listView; a null bitmap falls back to the default avatar.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ImageView iv = (ImageView) listView
					.findViewWithTag("icon" + msg.what);
			if (iv != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				iv.setImageBitmap((Bitmap) msg.obj);
				if (bitmap == null) {
					iv.setImageResource(R.drawable.person_image);
				} else {
					iv.setImageBitmap(bitmap);
				}
			}
		};
	};

	/**
	 * The list is held by reference, so getCount and getView see later changes to it. The ListView
	 * is kept so the handler can look up avatar views by tag.
	 */
	Vote_Adapter(Context context, List<List_of_employees_bean> list,
			ListView listview) {
		this.context = context;
		this.list = list;
		this.listView = listview;
		asyncLoader = new AsyncBitmapLoader();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the employee bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// list_item_vote is inflated only when no recycled row is given; a recycled row keeps its
		// old views and listeners, so each field below is set again on every call.
		if (convertView == null) {
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.list_item_vote, null);
		}

		final List_of_employees_bean employee = list.get(position);

		ImageView user_icon = (ImageView) convertView
				.findViewById(R.id.user_icon);
		// Clears the avatar a recycled row showed for its earlier employee.
		user_icon.setImageBitmap(null);

		final TextView number_of_votes = (TextView) convertView
				.findViewById(R.id.no_text);
		Button vote_btn = (Button) convertView.findViewById(R.id.vote_btn);

		TextView company = (TextView) convertView
				.findViewById(R.id.user_company);
		TextView user_name = (TextView) convertView
				.findViewById(R.id.user_name);
		final TextView user_aboutme = (TextView) convertView
				.findViewById(R.id.about_user);
		TextView more = (TextView) convertView.findViewById(R.id.more);
		// The link toggles the about text between two lines ending in an ellipsis and up to twenty
		// lines with no ellipsis, choosing the branch by the link's current label.
		more.setText("显示更多...");
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("收起".equals(((TextView) v).getText().toString())) {
					user_aboutme.setMaxLines(2);

					((TextView) v).setText("显示更多...");
					user_aboutme.setEllipsize(TextUtils.TruncateAt.END);
					user_aboutme.postInvalidate();
				} else {
					user_aboutme.setMaxLines(20);
					user_aboutme.postInvalidate();
					user_aboutme.setEllipsize(null);

					((TextView) v).setText("收起");
				}

			}
		});
		// For a non-empty path the fetch starts and the tag is set so the handler can find this
		// view; the default avatar shows until the bitmap arrives.
		if (employee.getImage() != null
				&& !"".equals(employee.getImage())) {
			getbitmap(employee.getImage(), position);

			user_icon.setTag("icon" + position);
			user_icon.setImageResource(R.drawable.person_image);
		} else {
			// A recycled row drops its old tag, so a pending avatar of its earlier employee does not
			// land here.
			user_icon.setTag(null);
			user_icon.setImageResource(R.drawable.person_image);
		}

		number_of_votes.setText(employee.getNumber());

		company.setText(employee.getCompany());
		user_name.setText(employee.getUsername());
		user_aboutme.setText(context.getString(R.string.about) + "："
				+ employee.getContent());

		vote_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 未登录跳转到登陆界面
				if (UserPreferenceUtil.getInstance().getMobile(context) == null
						|| "".equals(UserPreferenceUtil.getInstance().getMobile(
								context))
						|| UserPreferenceUtil.getInstance().getDefind(context) == 0) {
					Intent intent = new Intent(context, Login.class);
					context.startActivity(intent);
				} else {
					// The stored mobile is sent as the voter, and the employee's mobile and
					// classid name the target.
					vote(UserPreferenceUtil.getInstance().getMobile(context),
							employee.getMobile(),
							employee.getClassid(), employee,
							number_of_votes);
				}

			}

		});
		return convertView;
	}

	
	/**
	 * Shows a progress dialog, then makes two requests in order: GET_TOKEN, whose data.token goes
	 * inside the payload, then VOTE, which posts the payload AESCrypt-encrypted under the single
	 * form field encode_info. The dialog is stopped when the payload can't be built and when the
	 * vote answer arrives.
	 */
	public void vote(final String mobile, final String to_mobile,
			final String classid, final List_of_employees_bean employees_bean, final TextView text) {
		ProgressBar_util.startProgressDialog(context, "正在提交");
		AQuery aq = new AQuery(context);
		aq.ajax(Http_Url.GET_TOKEN, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// Payload fields: token, mobile, province from preferences, to_mobile,
						// type_id, classid, and source fixed at "2".
						JSONObject job  = new JSONObject();
						Map<String, String> map = new HashMap<String, String>();
						try {
							// If the token response is null or malformed this throws; the catch
							// leaves the map without "encode_info" and no vote is sent.
							job.put("token", object.getJSONObject("data").getString("token"));
							job.put("mobile", mobile);
							job.put("province", UserPreferenceUtil.getInstance().getProvince(context));
							job.put("to_mobile", to_mobile);
							job.put("type_id", type_id);
							job.put("classid", classid);
							job.put("source", "2");
							map.put("encode_info", AESCrypt.getInstance().encrypt(job.toString()));
						} catch (JSONException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// encode_info is put last, so the map is empty whenever any step above
						// threw.
						if (map.isEmpty()) {
							ProgressBar_util.stopProgressDialog();
							Toast.makeText(context, "请求网络失败", Toast.LENGTH_SHORT).show();
							return;
						}
						// The vote request is nested in the token callback, so it starts only once
						// the token is known.
						AQuery aq = new AQuery(context);
						aq.ajax(Http_Url.VOTE, map, JSONObject.class,
								new AjaxCallback<JSONObject>() {
									@Override
									public void callback(String url, JSONObject object,
											AjaxStatus status) {
										// A failed request brings no response: the dialog stops
										// and the failure is shown.
										Log.e("========", String.valueOf(object));
										ProgressBar_util.stopProgressDialog();
										if (object == null) {
											Toast.makeText(context, "请求网络失败", Toast.LENGTH_SHORT).show();
											return;
										}
										try {
											// Only code 2 raises the shown count, e.g. "12"
											// becomes "13"; the server message is toasted for
											// every code.
											if (object.getInt("code") == 2) {
												text.setText((Integer.valueOf(text.getText().toString())+1)+"");
											}
											Toast.makeText(context, object.getString("message"),
													Toast.LENGTH_SHORT).show();
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

								});
						// Runs the AQuery base callback once the vote request has been queued, or
						// not at all when the payload can't be built.
						super.callback(url, object, status);
					}
				});
	}

	/**
	 * Each call starts a new thread that gets the bitmap from
	 * NetPicCahe_util.getPicPriorityByCache and posts it to handler with what set to index. A null
	 * result sends nothing, so the default avatar stays, and an empty path starts no thread.
	 */
	public void getbitmap(final String path, final int index) {
		// 网络图片路径
		if (!path.equals("")) {
			Log.e("================", path);
			new Thread() {
				public void run() {
					Bitmap bt = NetPicCahe_util.getInstance()
							.getPicPriorityByCache(path);
					if (bt != null) {
						Message ms = handler.obtainMessage(0, bt);
						ms.what = index;
						handler.sendMessage(ms);
					}
				};
			}.start();
		}
	}

	/**
	 * type_id is read when each token response arrives, so a new value also reaches votes whose
	 * token request is still pending.
	 */
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}
}
