/*
 * Shows the questions of one test one at a time, in one of five browse modes chosen by the
 * launching intent. The question list comes from DataCatch under the test ID and is taken out of
 * the cache on open. questionTypeIndex and questionIndex point into that list, and every button,
 * navigation call and background task reads them. Each load runs GetTopicInfoAsy, whose result is
 * cached, relabelled and handed to a new CommonTopicDetailFragment by addFragment. Favoriting and
 * note editing need a logged-in user; otherwise they open the login screen first and continue in
 * onActivityResult when login reports success.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.fragment.CommonTopicDetailFragment;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.List;

/**
 * questionTypeIndex selects an entry of dataList and questionIndex a question in that entry's
 * list. Code that changes the type resets questionIndex to 0, or to the new type's last question
 * when stepping backwards.
 */
public class CommonTopicBrowseActivity extends FragmentActivity {
	private ImageButton btnBack, btnFav, btnEdit, btnMore;
	private LinearLayout llSelectTypes, llTypeList, llErrReload, llMore,
			llMoreShare, llMoreGuide, llMoreRequire;
	private Button btnTransLate;
	private ImageView ivSelectTypeArrow, ivErrReload;
	private TextView tvSelectTypeName, tvLoadType, tvTestNo;
	// 自定义进度条
	private CustomProgressDialog customProgressDialog;
	/**
	 * Replaced by a new instance on every successful load; translation toggles and note updates go
	 * to whichever instance is current.
	 */
	private CommonTopicDetailFragment detailFragment;
	private RelativeLayout rlCloseDiolg;
	/**
	 * Last successfully loaded question, null until the first load finishes; the note and
	 * translate paths check it before use.
	 */
	private QuestionInfoModel questionInfoModel;
	private MessageModel messageModel;
	/**
	 * Key under which the caller left the question list in DataCatch.
	 */
	private String testID;
	// 大题index
	private int questionTypeIndex = 0;
	// 小题index
	private int questionIndex = 0;
	// 1 测验浏览,2 错题浏览,3 收藏浏览,4 错题分析,5 主观题打分
	private int loadType = 1;

	/**
	 * Sum of question counts over every type with a non-empty list, built in loadType and shown as
	 * the denominator in test browsing.
	 */
	private int questionCount = 0;
	// 回去添加笔记页面
	private int ADDNOTE = 2323;
	// 跳转到登录后显示注记页面
	private int NOTELOGIN = 10002;
	/**
	 * Request code for a login started from the favorite button; it is also passed to
	 * checkServerMessageStatus when a favorite request fails.
	 */
	private int FAVLOGIN = 10003;
	// 题目list
	private List<TestQuestionTypeModel> dataList = new ArrayList<>();
	// 是否从左向右加载
	private boolean isLoadLeft = true;
	// 是否已经收藏
	private boolean isfav = false;
	// 是否翻译
	private boolean isTranslate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_topic_layout);
		AppManager.getAppManager().addActivity(this);
		initView();
		// initView closes the screen when the question list is missing; nothing is left to show.
		if (isFinishing()) {
			return;
		}
		initListener();
		loadType();
	}

	private void initView() {
		messageModel = new MessageModel();
		testID = getIntent().getStringExtra("testID");
		// Mode defaults to 1 (test browsing) when the extra is absent.
		loadType = getIntent().getIntExtra("loadtype", 1);
		if (TextUtils.isEmpty(testID)) {
			AppApplication.toaskMessage("参数有误!");
			AppManager.getAppManager().finishActivity();
		}
		// The list is read once and then removed from the cache, so opening this screen again
		// needs the caller to store it again.
		dataList = DataCatch.getCatch(testID);
		if (dataList == null || dataList.size() <= 0) {
			AppApplication.toaskMessage("参数有误!");
			AppManager.getAppManager().finishActivity();
		}
		DataCatch.removeCatch(testID);
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		llTypeList = (LinearLayout) findViewById(R.id.ll_test_topic_type_list);
		tvSelectTypeName = (TextView) findViewById(R.id.tv_test_topic_typename);
		llSelectTypes = (LinearLayout) findViewById(R.id.ll_test_topic_select_type);
		ivSelectTypeArrow = (ImageView) findViewById(R.id.iv_test_topic_arrows);
		tvLoadType = (TextView) findViewById(R.id.tv_test_topic_loadtype);
		tvTestNo = (TextView) findViewById(R.id.tv_test_topic_no);
		btnFav = (ImageButton) findViewById(R.id.btn_common_fov);
		btnEdit = (ImageButton) findViewById(R.id.btn_common_edit);
		btnTransLate = (Button) findViewById(R.id.btn_browse_topic_translate);

		// Mode 1 takes its start position from the intent, modes 2 and 3 look up the type, and
		// modes 4 and 5 start at 0,0.
		switch (loadType) {
		case 1:
			tvLoadType.setText("测验浏览");
			questionTypeIndex = getIntent().getIntExtra("typeIndex", 0);
			questionIndex = getIntent().getIntExtra("questionIndex", 0);
			break;
		case 2:
			tvLoadType.setText("错题浏览");
			loadErrOrFavType();
			break;
		case 3:
			tvLoadType.setText("收藏浏览");
			loadErrOrFavType();
			break;
		case 4:
			tvLoadType.setText("错题分析");
			break;
		case 5:
			tvLoadType.setText("主观题打分");
			break;

		}
		llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload);
		ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload);
		btnMore = (ImageButton) findViewById(R.id.btn_common_top_more);
		llMore = (LinearLayout) findViewById(R.id.ll_browse_topic_top_more);
		llMoreShare = (LinearLayout) findViewById(R.id.ll_browse_topic_more_share);
		llMoreGuide = (LinearLayout) findViewById(R.id.ll_browse_topic_more_guide);
		llMoreRequire = (LinearLayout) findViewById(R.id.ll_browse_topic_more_require);
		rlCloseDiolg = (RelativeLayout) findViewById(R.id.rl_common_close_diolg);
	}

	/**
	 * 初始化Listener
	 */
	private void initListener() {
		// The overlay behind the type list and the more-menu starts hidden; tapping it hides it
		// again.
		rlCloseDiolg.setVisibility(View.GONE);
		btnBack.setOnClickListener(new OnCloseInstener(this));
		// 题目类型
		llSelectTypes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rlCloseDiolg.setVisibility(View.VISIBLE);
				llTypeList.setVisibility(View.VISIBLE);
				llMore.setVisibility(View.GONE);
				if (llTypeList.getVisibility() == View.GONE) {
					ivSelectTypeArrow
							.setImageResource(R.drawable.icon_common_arrows_dowm);
				} else {
					ivSelectTypeArrow
							.setImageResource(R.drawable.icon_common_arrows_up);
				}
			}
		});
		rlCloseDiolg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rlCloseDiolg.setVisibility(View.GONE);
			}
		});
		// 收藏
		btnFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no user info the favorite action waits for login; onActivityResult replays
				// it under FAVLOGIN.
				if (SysConfig.userInfo == null) {
					Intent intent = new Intent(CommonTopicBrowseActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, FAVLOGIN);
				} else {
					// The request uses getQuestionId of the question at the current pair of
					// indices, not the model's own ID.
					new FavQuestionAsy()
							.execute(dataList.get(questionTypeIndex)
									.getQuestionInfos().get(questionIndex)
									.getQuestionId());
				}
			}
		});
		// 笔记
		btnEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SysConfig.userInfo == null) {
					Intent intent = new Intent(CommonTopicBrowseActivity.this,
							LoginActivity.class);
					startActivityForResult(intent, NOTELOGIN);
				} else {
					Intent intent = new Intent(CommonTopicBrowseActivity.this,
							BrowseTopicNoteActivity.class);
					intent.putExtra(
							"questionID",
							dataList.get(questionTypeIndex).getQuestionInfos()
									.get(questionIndex).getQuestionId());
					// The existing note goes along only after a question has loaded; otherwise the
					// note page opens without it.
					if (questionInfoModel != null) {
						intent.putExtra("note", questionInfoModel.getNote());
					}
					startActivityForResult(intent, ADDNOTE);
				}
			}
		});

		btnTransLate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag flips even with no fragment yet; addFragment resets it to false for
				// each new question.
				isTranslate = !isTranslate;
				if (detailFragment != null) {
					detailFragment.checkTranslate(isTranslate);
					btnTransLate.setText(isTranslate ? "原题" : "翻译");
				}
			}
		});
		ivErrReload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reload only acts on the first question of a type, which is also the only case
				// where onPostExecute shows the error panel.
				if (questionIndex == 0) {
					new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex)
							.getQuestionInfos().get(questionIndex)
							.getQuestionId());
				}
			}
		});

		btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The type list and the more-menu share one overlay, so showing one hides the
				// other.
				rlCloseDiolg.setVisibility(View.VISIBLE);
				llTypeList.setVisibility(View.GONE);
				llMore.setVisibility(View.VISIBLE);
			}
		});

		llMoreShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AbViewUtil.showShare(CommonTopicBrowseActivity.this);
				rlCloseDiolg.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
		llMoreGuide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadGuide(true);
				rlCloseDiolg.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
		llMoreRequire.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CommonTopicBrowseActivity.this,
						CommonTopicTypeShowActivity.class);
				// Exam requirements and type name come from the currently selected type, not from
				// the loaded question.
				intent.putExtra(
						"typeshow",
						dataList.get(questionTypeIndex).getExamRequire());
				intent.putExtra(
						"typename",
						dataList.get(questionTypeIndex).getQuestionTypeName());
				CommonTopicBrowseActivity.this.startActivity(intent);
				rlCloseDiolg.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Picks the first entry whose type code and type name both match the intent extras; with no
	 * match questionTypeIndex stays 0. Example: extras 2 and "Reading" against entries
	 * (1,"Listening"), (2,"Reading") give index 1.
	 */
	private void loadErrOrFavType() {
		int type = getIntent().getIntExtra("questiontype", 0);
		String typeName = getIntent().getStringExtra("questiontypename");
		if (dataList != null && dataList.size() > 0) {
			for (int qNumber = 0; qNumber < dataList.size(); qNumber++) {
				if (dataList.get(qNumber).getQuestionType() == type
						&& dataList.get(qNumber).getQuestionTypeName()
								.equals(typeName)) {
					questionTypeIndex = qNumber;
					break;
				}
			}
		}
	}

	/**
	 * 加载题目类型
	 */
	private void loadType() {
		// Builds one tappable row per type and counts questions in the same pass, so questionCount
		// is ready before the number label below is set.
		for (int index = 0; index < dataList.size(); index++) {
			// The header name is set even when the selected type has no questions.
			if (index == questionTypeIndex) {
				tvSelectTypeName.setText(dataList.get(index)
						.getQuestionTypeName());
			}
			// Empty types get no row, no divider and add nothing to questionCount.
			if (dataList.get(index).getQuestionInfos() == null
					|| dataList.get(index).getQuestionInfos().size() <= 0) {
				continue;
			}
			TextView tvType = new TextView(getApplicationContext());
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0,
					AbViewUtil.dip2px(getApplicationContext(), 10), 0,
					AbViewUtil.dip2px(getApplicationContext(), 10));
			tvType.setLayoutParams(layoutParams);
			tvType.setText(dataList.get(index).getQuestionTypeName());
			tvType.setTextColor(getResources().getColor(R.color.public_black));
			// A copy is captured so each row's listener keeps its own index.
			final int typeIndex = index;
			tvType.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					tvSelectTypeName.setText(dataList.get(typeIndex)
							.getQuestionTypeName());
					questionTypeIndex = typeIndex;
					// Choosing a type always starts at its first question.
					CommonTopicBrowseActivity.this.questionIndex = 0;
					llTypeList.setVisibility(View.GONE);
					rlCloseDiolg.setVisibility(View.GONE);
					new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex)
							.getQuestionInfos().get(
									CommonTopicBrowseActivity.this.questionIndex)
							.getQuestionId());
				}
			});
			llTypeList.addView(tvType);
			// A divider follows every row except the last entry's; if the last entry is empty and
			// skipped, the row before it still keeps its divider.
			if (index < dataList.size() - 1) {
				View bgView = new View(getApplicationContext());
				LayoutParams bgParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, AbViewUtil.dip2px(
								getApplicationContext(), 1));
				bgView.setLayoutParams(bgParams);
				bgView.setBackgroundColor(getResources().getColor(
						R.color.index_split_bgcolor));
				llTypeList.addView(bgView);
			}
			// Example: lists of 5, 0 and 10 questions give questionCount 15.
			this.questionCount += dataList.get(index).getQuestionInfos()
					.size();
		}
		// The first question is fetched only when the selected type has questions.
		if (dataList.size() > 0
				&& dataList.get(questionTypeIndex).getQuestionInfos() != null) {
			if (dataList.get(questionTypeIndex).getQuestionInfos().size() > 0) {
				// 加载当前题目
				new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex)
						.getQuestionInfos().get(this.questionIndex)
						.getQuestionId());
			}
		}
		// 加载题号
		if (loadType == 1) {
			// Mode 1 shows serial over total, for example "3/15"; the other modes show serial over
			// parent serial.
			tvTestNo.setText(dataList.get(questionTypeIndex).getQuestionInfos()
					.get(this.questionIndex).getQuestionSerial()
					+ "/"
					+ this.questionCount);
		} else {
			tvTestNo.setText(dataList.get(questionTypeIndex).getQuestionInfos()
					.get(this.questionIndex).getQuestionSerial()
					+ "/"
					+ dataList.get(questionTypeIndex).getQuestionInfos()
							.get(this.questionIndex).getQuestionParentSerial());
		}
	}

	/**
	 * 加载用户引导页
	 */
	private void loadGuide(boolean isOpen) {
		// The key includes the app version code, so each version keeps its own guide flag.
		SharedPreferences preferences = this.getSharedPreferences("userSystem",
				Activity.MODE_PRIVATE);

		int isLoad = preferences.getInt(
				"isloadguide"
						+ UtilityCommon.getVersionCode(getApplicationContext()),
				0);
		// The guide opens when the stored flag is 0, or always when opened from the menu with
		// isOpen true.
		if (isLoad == 0 || isOpen) {
			Intent oIntent = new Intent(this, QuestionUserGuideActivity.class);
			startActivity(oIntent);
		}
	}

	/**
	 * 添加Fragment
	 * */
	private void addFragment(String questionID) {

		// Each new question starts in original-text state, so the flag and button label are reset
		// to match.
		isTranslate = false;
		btnTransLate.setText("翻译");
		// Modes 4 and 5 show serial over the last serial; modes 2 and 3 read serials from the
		// loaded model instead of the list.
		if (loadType == 1) {
			tvTestNo.setText(dataList.get(questionTypeIndex).getQuestionInfos()
					.get(questionIndex).getQuestionSerial()
					+ "/" + questionCount);
		} else if (loadType == 4 || loadType == 5) {
			tvTestNo.setText(dataList.get(questionTypeIndex).getQuestionInfos()
					.get(questionIndex).getQuestionSerial()
					+ "/"
					+ dataList.get(questionTypeIndex).getQuestionInfos()
							.get(questionIndex).getLastQuestionSerial());
		} else {
			// A parent serial that parses to 0 leaves only the question's own serial; otherwise
			// both appear, such as "3/2".
			if (UtilityCommon.parseInt(questionInfoModel
					.getQuestionParentSerial()) == 0) {
				tvTestNo.setText(questionInfoModel.getQuestionSerial());
			} else {
				tvTestNo.setText(questionInfoModel.getQuestionSerial() + "/"
						+ questionInfoModel.getQuestionParentSerial());
			}
		}
		// 题型为2时重写题目文本
		if (questionInfoModel.getQuestionType() == 2) {
			if (loadType == 1 || loadType == 4) {
				// Example: list serial 7 gives "第7题", then both texts go through
				// questionInfoReplce with the parent serial.
				questionInfoModel.setQuestionContent("第"
						+ dataList.get(questionTypeIndex).getQuestionInfos()
								.get(questionIndex).getQuestionSerial() + "题");
				questionInfoModel.setQuestionParentContent(TestTopicActivity.questionInfoReplce(
						questionInfoModel.getQuestionParentContent(),
						dataList.get(questionTypeIndex).getQuestionInfos()
								.get(questionIndex).getQuestionParentSerial()));
				questionInfoModel.setQuestionContent(TestTopicActivity.questionInfoReplce(
						questionInfoModel.getQuestionContent(),
						dataList.get(questionTypeIndex).getQuestionInfos()
								.get(questionIndex).getQuestionParentSerial()));
			} else if (loadType == 2 || loadType == 3) {
				// Example: parent serial 2 and serial 3 give "第2大题,第3小题".
				questionInfoModel.setQuestionContent("第"
						+ questionInfoModel.getQuestionParentSerial() + "大题,第"
						+ questionInfoModel.getQuestionSerial() + "小题");
				// Underlined parts are colored: "<u>word</u>" becomes "<u><font
				// color=\"#518FF4\">word</font></u>" in both the parent text and the question
				// text.
				questionInfoModel
						.setQuestionParentContent(questionInfoModel.getQuestionParentContent().replace("<u>",
								 "<u><font color=\"#518FF4\">"));
				questionInfoModel
						.setQuestionParentContent(questionInfoModel.getQuestionParentContent().replace("</u>",
								"</font></u>"));
				questionInfoModel.setQuestionContent(questionInfoModel.getQuestionContent().replace("<u>",
								 "<u><font color=\"#518FF4\">"));
				questionInfoModel.setQuestionContent(questionInfoModel.getQuestionContent().replace("</u>",
								"</font></u>"));
			}

		}

		// A new fragment is built for every question rather than updating the old one.
		detailFragment = new CommonTopicDetailFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle oBundle = new Bundle();
		// The fragment gets the exam question ID, the same key onPostExecute caches the model
		// under.
		oBundle.putString("QuestionID", questionID);
		oBundle.putString("answer",
				dataList.get(questionTypeIndex).getQuestionInfos()
						.get(questionIndex).getExamAnswer());
		oBundle.putInt("loadtype", loadType);
		// Scores are passed only in modes 1, 2 and 5; the fragment gets no score values in modes 3
		// and 4.
		if (loadType == 5 || loadType == 1 || loadType == 2) {
			oBundle.putDouble("questionScore", dataList.get(questionTypeIndex)
					.getQuestionInfos().get(questionIndex).getQuestionValue());
			oBundle.putDouble("userScore", dataList.get(questionTypeIndex).getQuestionInfos()
					.get(questionIndex).getScore());
		}
		detailFragment.setArguments(oBundle);
		FragmentTransaction oFragmentTransaction = fragmentManager
				.beginTransaction();
		// isLoadLeft is set by nextQuestion: false when stepping back, true when stepping forward
		// and at the start.
		if (isLoadLeft) {
			oFragmentTransaction.setCustomAnimations(R.anim.push_left_in,
					R.anim.push_left_out, R.anim.push_left_in,
					R.anim.push_left_out);

		} else {
			oFragmentTransaction.setCustomAnimations(R.anim.push_right_in,
					R.anim.push_right_out, R.anim.push_right_in,
					R.anim.push_right_out);
		}
		// Replace rather than add, so only one detail fragment sits in the container.
		oFragmentTransaction.replace(R.id.fl_test_topic_detail,
				detailFragment);
		oFragmentTransaction.commit();

	}

	/**
	 * 加载上一题/下一题
	 */
	public void nextQuestion(int nextType) {
		// nextType 1 steps back; any other value steps forward.
		if (nextType == 1) {
			if (this.questionIndex == 0) {
				// Stepping back from the very first question does nothing.
				if (questionTypeIndex == 0) {
					return;
				}
				// An empty previous type stops the step instead of skipping past it.
				if (dataList.get(questionTypeIndex - 1).getQuestionInfos() == null
						|| dataList.get(questionTypeIndex - 1)
								.getQuestionInfos().size() <= 0) {
					return;
				}
				questionTypeIndex -= 1;
				// Moving to the previous type lands on its last question.
				this.questionIndex = dataList.get(questionTypeIndex)
						.getQuestionInfos().size() - 1;
				tvSelectTypeName.setText(dataList.get(questionTypeIndex)
						.getQuestionTypeName());
			} else {
				this.questionIndex -= 1;
			}
			isLoadLeft = false;
			new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex)
					.getQuestionInfos().get(questionIndex).getQuestionId());

		} else {
			// Reaching the end of the last type finishes the screen in mode 5 and wraps to the
			// first question in other modes. Example: types of 3 and 4 questions, at (1,3) a
			// forward step gives (0,0).
			if (this.questionIndex == dataList.get(questionTypeIndex)
					.getQuestionInfos().size() - 1) {
				if (this.questionTypeIndex == dataList.size() - 1) {
					if (this.loadType == 5) {
						finish();
						return;
					} else {
						this.questionTypeIndex = 0;
						this.questionIndex = 0;
						tvSelectTypeName.setText(dataList.get(questionTypeIndex)
								.getQuestionTypeName());
					}
				} else {
					// An empty next type stops the step instead of skipping past it.
					if (dataList.get(questionTypeIndex + 1).getQuestionInfos() == null
							|| dataList.get(questionTypeIndex + 1)
									.getQuestionInfos().size() <= 0) {
						return;
					}
					this.questionTypeIndex += 1;
					this.questionIndex = 0;
					tvSelectTypeName.setText(dataList.get(questionTypeIndex)
							.getQuestionTypeName());
				}
			} else {
				this.questionIndex += 1;
			}
			isLoadLeft = true;
			new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex)
					.getQuestionInfos().get(questionIndex).getQuestionId());
		}
		// In favorites browsing every new question starts as favorited, so the next press removes
		// it.
		if (loadType == 3) {
			isfav = false;
		}
	}

	/**
	 * 加载结束时调用
	 * 
	 * @param isLoadError
	 */
	private void loadEnd(boolean isLoadError) {
		// A failure reveals the reload icon and its container; a success hides both.
		if (isLoadError) {
			llErrReload.setVisibility(View.VISIBLE);
			ivErrReload.setVisibility(View.VISIBLE);
		} else {
			ivErrReload.setVisibility(View.GONE);
			llErrReload.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取题目信息
	 * 
	 */
	private class GetTopicInfoAsy extends
			AsyncTask<String, Void, QuestionInfoModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so the user waits until onPostExecute dismisses it.
			customProgressDialog.show();
		}

		@Override
		protected QuestionInfoModel doInBackground(String... arg0) {
			// Runs off the main thread and uses only the first ID passed to execute.
			return QuestionInfoBiz.getQuestionInfoByID(arg0[0]);
		}

		@Override
		protected void onPostExecute(QuestionInfoModel result) {
			super.onPostExecute(result);
			// A null result counts as a failed load.
			if (result != null) {
				// 加载成功
				loadEnd(false);
				questionInfoModel = result;
				// The indices are read when the task finishes, so they must still point at the
				// requested question; callers set them before calling execute.
				String examQuestionID = dataList.get(questionTypeIndex)
						.getQuestionInfos().get(questionIndex)
						.getExamQuestionId();
				// 添加缓存
				DataCatch.addCatch(examQuestionID, questionInfoModel);
				addFragment(examQuestionID);
				// Runs after every successful load, but the guide opens only while the stored flag
				// is 0.
				loadGuide(false);
			} else {
				if (questionIndex == 0) {
					loadEnd(true);
				}
			}
			// The dialog is dismissed on both success and failure.
			customProgressDialog.dismiss();
		}
	}

	/**
	 * 收藏/取消收藏
	 * 
	 */
	private class FavQuestionAsy extends AsyncTask<String, Void, Boolean> {
		/**
		 * Decided in doInBackground and read in onPostExecute to choose the toast.
		 */
		boolean isDelete = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// A new model is created for each request; favQuestion fills it, and onPostExecute
			// reads it on failure.
			messageModel = new MessageModel();
			// Trace for mode 3: isfav false gives a delete and "已取消收藏!", then isfav becomes true
			// so the next press adds with "收藏成功". Other modes never delete.
			if (loadType == 3 && !isfav) {
				isDelete = true;
			}
			return QuestionInfoBiz.favQuestion(arg0[0], isDelete, messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The Boolean is unboxed here, so favQuestion's result decides the branch directly.
			if (result) {
				if (loadType == 3) {
					isfav = !isfav;
				}
				AppApplication.toaskMessage(isDelete ? "已取消收藏!" : "收藏成功");
			} else {
				// Failure details go to checkServerMessageStatus with FAVLOGIN, so a login it
				// starts reports back to the FAVLOGIN branch below.
				UtilityCommon.checkServerMessageStatus(messageModel,
						CommonTopicBrowseActivity.this, FAVLOGIN);
			}
			customProgressDialog.dismiss();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After login from the favorite button, the favorite request runs for the current
		// question; any other outcome calls finishForIndex.
		if (requestCode == FAVLOGIN) {
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("islogin", false)) {
				new FavQuestionAsy().execute(dataList.get(questionTypeIndex)
						.getQuestionInfos().get(questionIndex).getQuestionId());
			} else {
				AppManager.getAppManager().finishForIndex();
			}
		} else if (requestCode == NOTELOGIN) {
			// After login from the note button, the note page opens just as it would for a user
			// who was already logged in.
			if (resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("islogin", false)) {
				Intent intent = new Intent(CommonTopicBrowseActivity.this,
						BrowseTopicNoteActivity.class);
				intent.putExtra(
						"questionID",
						dataList.get(questionTypeIndex).getQuestionInfos()
								.get(questionIndex).getQuestionId());
				if (questionInfoModel != null) {
					intent.putExtra("note", questionInfoModel.getNote());
				}
				startActivityForResult(intent, ADDNOTE);
			} else {
				AppManager.getAppManager().finishForIndex();
			}
		} else if (requestCode == ADDNOTE) {
			// 题目未加载成功时没有可更新的题目和页面
			if (resultCode == RESULT_OK && data != null
					&& questionInfoModel != null) {
				// The edited note is stored in the cached model and pushed to the visible
				// fragment, so both stay in step without reloading.
				String note = data.getStringExtra("newnote");
				questionInfoModel.setNote(note);
				detailFragment.updateNote(note);
			}
		}
		// The superclass call comes after handling, so fragments still receive results for their
		// own requests.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
