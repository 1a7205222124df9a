/*
 * Runs a ten-question quiz drawn at random by QuestionUtil. Tapping a row marks one answer, and
 * the next button scores it and moves on until the last question, where it submits instead.
 * Submitting checks the login, fetches a token, then posts the encrypted score with the user's
 * mobile and province. A well-formed server reply of either kind starts a fresh round.
 * QUESTION_INDEX is shared by the adapter, the title and the list sizing.
 */
package com.pelrovio.activity.knowadge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.pelrovio.domain.Question;
import com.pelrovio.domain.QuestionAns;
import com.pelrovio.util.AESCrypt;
import com.pelrovio.util.QuestionUtil;
import com.pelrovio.util.UserPreferenceUtil;
import com.pelrovio.util.Util;
import com.pelrovio.util.http.Http_Url;
import com.pelrovio.util.view.ProgressBar_util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer extends Activity {
	/**
	 * Counts the correctly answered questions before the last one; submitAnswer adds the last
	 * one's and submits that as nums and shows it in the success message.
	 */
	private int SCORS = 0;
	private int QUESTION_INDEX = 0;
	private static final int QUESTION_SCORE = 1;
	private static final int QUESTION_MAXNUM = 10;
	TextView txtQtitle;
	ListView listView;
	LsvAdapter adapter;
	List<Question> listDatas;
	Button btnNext;
	/**
	 * Pixel height of one answer row, computed on the first resize and cached after that.
	 */
	int itemHeight;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowadge_anwser);
		listDatas = QuestionUtil.getRandomQuestions(getActivity(), QUESTION_MAXNUM);
		initWidget();
	}

	private void initWidget() {
		listView = (ListView) findViewById(R.id.lsvanswers);
		btnNext = (Button) findViewById(R.id.knowadge_answer_next);
		txtQtitle = (TextView) findViewById(R.id.knowadge_answer_q_title);
		adapter = new LsvAdapter(listDatas.get(QUESTION_INDEX));
		txtQtitle.setText((QUESTION_INDEX + 1) + ".  "
				+ listDatas.get(QUESTION_INDEX).getQuestion());
		reSizeListViewHeight();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelected(position);
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens until an answer is chosen, so every question that is counted has
				// a selection.
				if (!adapter.isSelected()) {
					return;
				}
				// With ten questions, a press at index 9 submits the quiz instead of advancing.
				if (QUESTION_INDEX >= listDatas.size() - 1) {
					submitAnswer();
				} else {

					if (adapter.isRight()) {
						SCORS++;
					}
					QUESTION_INDEX++;
					// QUESTION_INDEX is bumped first because notifiDataSetChange numbers the title
					// from it.
					adapter.notifiDataSetChange(listDatas.get(QUESTION_INDEX));

					// Example: moving from index 8 to 9 reaches the last of ten questions, so the
					// button switches to the submit label.
					if (QUESTION_INDEX >= listDatas.size() - 1) {
						btnNext.setText("提交答案");
					} else {
						btnNext.setText("下一题");
					}
					reSizeListViewHeight();
				}
			}
		});
	}

	/**
	 * Sizes the list to fit all answers without scrolling, at 55dp per row plus 2px per row. With
	 * 4 answers at density 2 that is 110 * 4 + 8 = 448 px. Exceptions are swallowed.
	 */
	public void reSizeListViewHeight() {
		try {
			if (itemHeight == 0) {
				itemHeight = Util.UIUtil.dip2px(Answer.this, 55.0F);
			}
			int num = listDatas.get(QUESTION_INDEX).getAnswers().size();
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = itemHeight * num + num * 2;
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a new round after a server reply. Score and index go back to zero, a fresh random set
	 * replaces listDatas, and the adapter, button label and list height move to its first question.
	 */
	private void reset() {
		QUESTION_INDEX = 0;
		SCORS = 0;
		listDatas = QuestionUtil.getRandomQuestions(Answer.this, QUESTION_MAXNUM);
		if (listDatas != null) {
			adapter.notifiDataSetChange(listDatas.get(QUESTION_INDEX));
			btnNext.setText("下一题");
			reSizeListViewHeight();
		}

	}

	/**
	 * Shows one Question at a time and is reused for each question by swapping that Question in.
	 */
	class LsvAdapter extends BaseAdapter {

		Question question;

		public LsvAdapter(Question question) {
			this.question = question;
		}

		@Override
		public int getCount() {
			return question.getAnswers().size();
		}

		@Override
		public QuestionAns getItem(int position) {
			return question.getAnswers().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.knowadge_anwser_item, null);
			}
			TextView txtVIndes = (TextView) convertView
					.findViewById(R.id.answer_index);
			TextView txtVTitle = (TextView) convertView
					.findViewById(R.id.answer_title);
			ImageView imgRadio = (ImageView) convertView
					.findViewById(R.id.answer_radio);
			// Letters the rows from ASCII 65: position 0 gives A, and position 2 gives C.
			char index = (char) (65 + position);
			txtVIndes.setText(index + ". ");
			txtVTitle.setText(getItem(position).getAnswer());
			if (getItem(position).isSelected()) {
				imgRadio.setImageResource(R.drawable.public_rediobutton_press);

			} else {
				imgRadio.setImageResource(R.drawable.public_rediobutton);

			}
			return convertView;
		}

		/**
		 * Also rewrites the title from the outer QUESTION_INDEX, so callers must update the index
		 * before calling.
		 */
		public void notifiDataSetChange(Question question) {
			this.question = question;
			txtQtitle.setText((QUESTION_INDEX + 1) + ".  "
					+ question.getQuestion());
			notifyDataSetChanged();
		}

		/**
		 * Keeps a single choice: all answers are cleared before the tapped one is marked. The
		 * tapped answer's correctness is copied to the Question so isRight can read it.
		 */
		public void setSelected(int postion) {
			for (QuestionAns ans : question.getAnswers()) {
				ans.setIsSelected(false);
			}
			question.getAnswers().get(postion).setIsSelected(true);
			question.setIsRight(question.getAnswers().get(postion).isRight());
			notifyDataSetChanged();
		}

		public boolean isRight() {
			return question.isRight();
		}

		public boolean isSelected() {
			for (QuestionAns qas : question.getAnswers()) {
				if (qas.isSelected()) {
					return true;
				}
			}
			return false;
		}
	}

	private void submitAnswer() {

		final AQuery aq = new AQuery(getActivity());

		// An empty mobile number or a getDefind value of 0 opens Login and stops here. The quiz
		// state is kept, so submitting again after login retries.
		if (TextUtils
				.isEmpty(UserPreferenceUtil.getInstance().getMobile(
						getActivity()))
				|| UserPreferenceUtil.getInstance().getDefind(getActivity()) == 0) {//未登录
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			return;
		}

		// The last question is scored here, once per submission, so a retry counts it again
		// from its current choice rather than twice.
		final int score = SCORS + (adapter.isRight() ? 1 : 0);
		ProgressBar_util.startProgressDialog(getActivity(),
				"正在提交答案!");
		aq.ajax(Http_Url.GET_TOKEN, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, final JSONObject object,
							AjaxStatus status) {

						final JSONObject job = new JSONObject();
						final Map<String, String> map = new HashMap<String, String>();
						try {
							job.put("token",
									object.getJSONObject("data")
											.getString("token"));
							job.put("mobile", UserPreferenceUtil.getInstance()
									.getMobile(Answer.this.getActivity()));
							job.put("nums", score);
							job.put("province", UserPreferenceUtil
									.getInstance().getProvince(getActivity()));
							job.put("source", "2");
							// The whole JSON object is encrypted through AESCrypt and sent as the
							// single encode_info field.
							map.put("encode_info", AESCrypt
									.getInstance()
									.encrypt(String.valueOf(job)));
						} catch (JSONException e) {

							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Without a token nothing is sent and the answers are kept, so the user can
						// press submit again.
						if (map.isEmpty()) {
							ProgressBar_util.stopProgressDialog();
							Toast.makeText(getActivity(), "请求网络失败", Toast.LENGTH_SHORT).show();
							return;
						}

						aq.ajax(Http_Url.UNSWER, map, JSONObject.class,
								new AjaxCallback<JSONObject>() {
									@Override
									public void callback(String url,
											JSONObject object, AjaxStatus status) {
										// Closes the dialog that was started before the token
										// request, once the second reply arrives.
										ProgressBar_util.stopProgressDialog();
										Log.e("dddddddddd", String.valueOf(object));

										// A failed or empty reply only shows a toast and resets
										// nothing, so the user can press submit again.
										if (status.getCode() == 200
												&& object != null) {
											try {
												{
													if (object.getInt("code") == 0) {
														Toast.makeText(
																getActivity(),
																" 恭喜您答对"
																		+ score
																		+ "分，感谢您参与"
																		+ "节能减排知识竞赛！",
																Toast.LENGTH_LONG)
																.show();

													} else {
														Toast.makeText(
																getActivity(),
																object.getString("message")
																		+ ",答题卡重置！",
																Toast.LENGTH_LONG)
																.show();
													}
													reset();
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											Toast.makeText(getActivity(),
													"请求网络失败", Toast.LENGTH_SHORT)
													.show();
										}

									}
								});
						super.callback(url, object, status);
					}
				});

	}

	public Activity getActivity() {
		return this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// progressbar is a static field set by the tab host's initWidget, so this activity relies
		// on running inside that host.
		MainActivity.progressbar.setVisibility(View.GONE);
	}
}
