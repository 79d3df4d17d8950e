/*
 * Shows one question inside a CommonTopicBrowseActivity: its text, choices or reference answer,
 * analysis, note, translations and, in some load modes, the user's answer and score. onCreate
 * reads the question ID and display mode from the arguments, and onActivityCreated then runs
 * initView (which finds views, pulls the QuestionInfoModel from DataCatch and calls loadData)
 * before initListener attaches gestures. Horizontal swipes and edge taps ask the activity for
 * another question, a split bar resizes the question pane with a height shared by all instances,
 * and a score form posts a mark through a background task. The public checkTranslate and
 * updateNote change the shown translation and note after loading.
 */
package com.evvilio.degreeenglish.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.AppApplication;
import com.evvilio.degreeenglish.app.CommonTopicBrowseActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.biz.UserScoreBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.QuestionSelectionInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;

import java.util.List;

public class CommonTopicDetailFragment extends Fragment
{
	private CommonTopicBrowseActivity	oActivity;
	private LinearLayout				llTopContent;
	private LinearLayout				llBottomContent;
	private TextView					tvTopTranslate;
	private TextView					tvBottomTranslate;
	private LinearLayout				llBottomTranslate;
	private MessageModel				messageModel	= new MessageModel();
	private CustomProgressDialog		customProgressDialog;
	private ScrollView					svTopic;
	private ScrollView					svAnswer;
	private LinearLayout				llSplit;
	/**
	 * Height in pixels of the question pane, static so it carries over to every later instance; 0
	 * means the split bar has not been dragged and the layout height is kept.
	 */
	private static int					topicHeight		= 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Fields are filled only when a QuestionID argument is present; otherwise loadType stays 0
		// rather than the default of 3 used here.
		if (getArguments() != null)
		{
			if (getArguments().containsKey("QuestionID"))
			{
				this.questionID = getArguments().getString("QuestionID");
				this.questionAnswer = getArguments().getString("answer");
				this.loadType = getArguments().getInt("loadtype", 3);
				this.questionScore = getArguments().getDouble("questionScore");
				this.userScore = getArguments().getDouble("userScore");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.common_topic_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		this.initView();
		this.initListener();
	}

	private void initView()
	{
		// All views are looked up through the activity, not this fragment's own view, so each ID
		// resolves to its first match anywhere in the activity's hierarchy.
		this.oActivity = (CommonTopicBrowseActivity) this.getActivity();
		this.llSplit = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_split);
		this.svTopic = (ScrollView) this.oActivity.findViewById(R.id.ll_browse_topic);
		this.svAnswer = (ScrollView) this.oActivity.findViewById(R.id.sv_browse_topic_answer);
		this.tvContentInfo = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_info);
		this.tvSubtitle = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_subtitle);
		this.llChoiceAnswer = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_choice_answer);
		this.llOtherAnswer = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_other_answer);
		this.tvReferenceanswer = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_other_referenceanswer);
		this.tvAnalysis = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_analysis);
		this.tvNote = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_note);
		this.llAnalysis = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_analysis);
		this.llNote = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_note);
		this.llBottomTranslate = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_bottom_translate);
		this.tvBottomTranslate = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_bottom_translate);
		this.tvTopTranslate = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_top_translate);
		this.llTopContent = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_title);
		this.llBottomContent = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_content);
		this.llMyAnswer = (LinearLayout) this.oActivity.findViewById(R.id.ll_browse_topic_detail_my_answer);
		this.tvMyAnswer = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_other_myanswer);
		this.llUserScore = (LinearLayout) this.oActivity.findViewById(R.id.ll_common_test_score);
		this.tvScoreTitle = (TextView) this.oActivity.findViewById(R.id.tv_common_test_scoretitle);
		this.etUserScore = (EditText) this.oActivity.findViewById(R.id.et_common_test_score);
		this.btnMarkScore = (Button) this.oActivity.findViewById(R.id.btn_common_test_submit);
		this.tvUserScore = (TextView) this.oActivity.findViewById(R.id.tv_browse_topic_detail_userscore);

		// Reapplies the pane height from an earlier drag so a newly created page opens with the
		// same split as the last one.
		if (CommonTopicDetailFragment.topicHeight > 0)
		{
			this.svTopic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonTopicDetailFragment.topicHeight));
		}

		this.customProgressDialog = CustomProgressDialog.createDialog(this.oActivity);
		// Not cancelable, so the dialog stays up until the score task dismisses it in
		// onPostExecute.
		this.customProgressDialog.setCancelable(false);

		// The cached model is read once and then removed; a later initView for the same ID keeps
		// the model it already holds and fills the new views from it.
		if (this.questionInfoModel == null)
		{
			this.questionInfoModel = DataCatch.getCatch(this.questionID);
		}
		if (this.questionInfoModel != null)
		{
			DataCatch.removeCatch(this.questionID);
			this.loadData();
		}

		// Mode 5 shows the score entry form. Its title carries the full score, and the field is
		// prefilled only when a positive score already exists, so a stored 0 leaves it empty.
		if (this.loadType == 5)
		{
			this.llUserScore.setVisibility(View.VISIBLE);
			this.tvScoreTitle.setText("满分" + this.questionScore + "分");
			if (this.userScore > 0)
			{
				this.etUserScore.setText(String.valueOf(this.userScore));
			}
		}

	}

	private void initListener()
	{
		// Shared by the title and content areas. isBreak is the value returned to the view: true
		// consumes the gesture, and it becomes false once this gesture has switched the question,
		// so a single gesture triggers at most one switch.
		View.OnTouchListener onTouchListener = new View.OnTouchListener()
		{
			int		startX;
			int		startY;
			boolean	isBreak	= true;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					isBreak = true;
					this.startX = (int) event.getRawX();
					this.startY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (isBreak)
					{
						int newX = (int) event.getRawX();
						int newY = (int) event.getRawY();
						int dx = newX - this.startX;
						int dy = (newY - this.startY);

						// a mostly horizontal swipe (within 20 degrees) switches the question
						if (dx != 0 && Math.abs(dx) > 2 && Math.abs(180 * Math.atan((dy) / (double) dx) / Math.PI) <= 20)
						{
							CommonTopicDetailFragment.this.oActivity.nextQuestion(dx < 0 ? 2 : 1);
							isBreak = false;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Screen width is read on each release so the edge zones follow the current
					// display metrics.
					DisplayMetrics metric = new DisplayMetrics();
					Context context = CommonTopicDetailFragment.this.getView().getContext();
					((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
					int width = metric.widthPixels;
					int nX = (int) event.getRawX();
					int nY = (int) event.getRawY();
					// a tap near the left or right edge switches the question
					if (Math.abs(nX - this.startX) <= 3 && Math.abs(nY - this.startY) <= 3)
					{
						// A tap counts only if the finger moved 3 px or less on both axes. On a
						// 1080 px wide screen, a tap left of 216 px passes 2 and one right of 864
						// px passes 1, the same codes as leftward and rightward swipes. Taps in
						// the middle do nothing.
						if (this.startX < width * 0.2)
						{
							CommonTopicDetailFragment.this.oActivity.nextQuestion(2);
							isBreak = false;
						}
						else if (this.startX > width * 0.8)
						{
							CommonTopicDetailFragment.this.oActivity.nextQuestion(1);
							isBreak = false;
						}
					}
					break;
				}
				return isBreak;
			}
		};

		// Dragging the split bar grows or shrinks the question pane by the vertical distance
		// moved. It always returns true so the bar keeps receiving the rest of the gesture.
		this.llSplit.setOnTouchListener(new View.OnTouchListener()
		{
			int	startX;
			int	startY;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					this.startX = (int) event.getRawX();
					this.startY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int newX = (int) event.getRawX();
					int newY = (int) event.getRawY();
					int dx = (newX - this.startX);
					int dy = (newY - this.startY);

					int t = CommonTopicDetailFragment.this.llSplit.getTop();
					int b = CommonTopicDetailFragment.this.llSplit.getBottom();

					int newt = t + dy;
					int newb = b + dy;

					// The bar must stay at least 50dp below the top of the question pane and at
					// least 50dp above the bottom of the answer pane, converted to pixels for this
					// device.
					int maxBotton = (CommonTopicDetailFragment.this.svAnswer.getBottom() - AbViewUtil.dip2px(CommonTopicDetailFragment.this.oActivity.getApplicationContext(), 50));

					if (newt >= CommonTopicDetailFragment.this.svTopic.getTop() + AbViewUtil.dip2px(CommonTopicDetailFragment.this.oActivity.getApplicationContext(), 50) && newb <= maxBotton)
					{
						// The new height is also written to the static topicHeight so later
						// instances restore it. The start point is reset only when a move is
						// accepted, so rejected moves keep measuring dy from the last accepted
						// position.
						CommonTopicDetailFragment.this.svTopic.setLayoutParams(new LinearLayout.LayoutParams(CommonTopicDetailFragment.this.svTopic.getWidth(), CommonTopicDetailFragment.this.svTopic.getHeight() + dy));
						CommonTopicDetailFragment.topicHeight = CommonTopicDetailFragment.this.svTopic.getHeight() + dy;
						this.startX = (int) event.getRawX();
						this.startY = (int) event.getRawY();
					}
					break;
				}
				return true;
			}
		});

		this.llTopContent.setOnTouchListener(onTouchListener);
		this.llBottomContent.setOnTouchListener(onTouchListener);

		this.btnMarkScore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Empty input gets its own prompt. Otherwise the value must lie from 0 to
				// questionScore inclusive: with a full score of 10, an entry of 12 is refused.
				// Text that is not a number throws inside parseDouble and gets the same
				// invalid-score prompt through the catch.
				if (TextUtils.isEmpty(CommonTopicDetailFragment.this.etUserScore.getText()))
				{
					AppApplication.toaskMessage("请输入您的评分!");
				}
				else
				{
					try
					{
						if (Double.parseDouble(CommonTopicDetailFragment.this.etUserScore.getText().toString()) < 0 || Double.parseDouble(CommonTopicDetailFragment.this.etUserScore.getText().toString()) > CommonTopicDetailFragment.this.questionScore)
						{
							AppApplication.toaskMessage("请输入有效分数!");
						}
						else
						{
							new MarkUserScoreAsy().execute();
						}
					}
					catch (Exception e)
					{
						AppApplication.toaskMessage("请输入有效分数!");
					}
				}

			}
		});
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		return super.onCreateAnimation(transit, enter, nextAnim);
	}

	private QuestionInfoModel	questionInfoModel;
	private String				questionID;
	private String				questionAnswer;
	private TextView			tvContentInfo;
	private TextView			tvSubtitle;
	private TextView			tvReferenceanswer;
	private LinearLayout		llOtherAnswer;
	private LinearLayout		llChoiceAnswer;
	private LinearLayout		llAnalysis;
	private LinearLayout		llNote;
	private TextView			tvAnalysis;
	private TextView			tvNote;
	private int					loadType;
	private LinearLayout		llMyAnswer;
	private TextView			tvMyAnswer;
	private TextView			tvUserScore;
	private LinearLayout		llUserScore;
	private TextView			tvScoreTitle;
	private EditText			etUserScore;
	private Button				btnMarkScore;
	private double				questionScore;
	private double				userScore;

	// 试题内容
	private void loadData()
	{
		if (!TextUtils.isEmpty(this.questionInfoModel.getQuestionParentContent()))
		{
			this.tvContentInfo.setText(Html.fromHtml(this.questionInfoModel.getQuestionParentContent()));
			if (!TextUtils.isEmpty(this.questionInfoModel.getQuestionContent()))
			{
				this.tvSubtitle.setText(Html.fromHtml(this.questionInfoModel.getQuestionContent()));
			}
			else
			{
				this.tvSubtitle.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(this.questionInfoModel.getQuestionParentTranslate()))
			{
				this.tvTopTranslate.setText(Html.fromHtml(this.questionInfoModel.getQuestionParentTranslate()));
				this.tvBottomTranslate.setText(Html.fromHtml(this.questionInfoModel.getQuestionParentTranslate()));
			}
		}
		else
		{
			this.tvContentInfo.setText(Html.fromHtml(this.questionInfoModel.getQuestionContent()));
			this.tvSubtitle.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(this.questionInfoModel.getQuestionTranslate()))
			{
				this.tvTopTranslate.setText(Html.fromHtml(this.questionInfoModel.getQuestionTranslate()));
				this.tvBottomTranslate.setText(Html.fromHtml(this.questionInfoModel.getQuestionTranslate()));
			}
		}

		// Types 0, 1 and 2 are drawn as a list of selections; the list is cleared first so a
		// repeated load does not duplicate rows. Any other type shows a reference answer and,
		// outside mode 3, the user's answer.
		if (this.questionInfoModel.getQuestionType() == 0 || this.questionInfoModel.getQuestionType() == 1 || this.questionInfoModel.getQuestionType() == 2)
		{
			if (this.questionInfoModel.getSelections() != null && this.questionInfoModel.getSelections().size() > 0)
			{
				this.llChoiceAnswer.removeAllViews();
				List<QuestionSelectionInfoModel> selectionInfoModels = this.questionInfoModel.getSelections();
				if (selectionInfoModels != null)
				{
					for (int i = 0; i < selectionInfoModels.size(); i++)
					{
						View oView = this.oActivity.getLayoutInflater().inflate(R.layout.browse_topic_detail_choice_item, null);
						TextView tvSelectionTitle = (TextView) oView.findViewById(R.id.tv_browse_topic_detail_item_choice_selectiontitle);
						TextView tvSelectionContent = (TextView) oView.findViewById(R.id.tv_browse_topic_detail_item_choice_selectioncontent);
						tvSelectionTitle.setText(selectionInfoModels.get(i).getSelectionTitle());
						tvSelectionContent.setText(selectionInfoModels.get(i).getSelectionContent());
						// In mode 3 only the correct selection is marked, in green. In other
						// modes, when the user answered, the correct one is green and a different
						// chosen one is red. With correct answer B and user answer C, B is green
						// and C is red; if the user chose B, only B is green. Without a user
						// answer the correct one is blue.
						if (this.loadType == 3)
						{
							if (selectionInfoModels.get(i).getSelectionTitle().equals(this.questionInfoModel.getAnswer()))
							{
								tvSelectionTitle.setBackgroundResource(R.drawable.bg_circle_green);
								tvSelectionTitle.setTextColor(this.oActivity.getResources().getColor(R.color.public_while));
							}
						}
						else
						{
							if (!TextUtils.isEmpty(this.questionAnswer))
							{
								if (selectionInfoModels.get(i).getSelectionTitle().equals(this.questionInfoModel.getAnswer()))
								{
									tvSelectionTitle.setBackgroundResource(R.drawable.bg_circle_green);
									tvSelectionTitle.setTextColor(this.oActivity.getResources().getColor(R.color.public_while));
								}
								if (selectionInfoModels.get(i).getSelectionTitle().equals(this.questionAnswer) && !this.questionAnswer.equals(this.questionInfoModel.getAnswer()))
								{
									tvSelectionTitle.setBackgroundResource(R.drawable.bg_circle_red);
									tvSelectionTitle.setTextColor(this.oActivity.getResources().getColor(R.color.public_while));
								}
							}
							else
							{
								if (selectionInfoModels.get(i).getSelectionTitle().equals(this.questionInfoModel.getAnswer()))
								{
									tvSelectionTitle.setBackgroundResource(R.drawable.bg_circle_blue);
									tvSelectionTitle.setTextColor(this.oActivity.getResources().getColor(R.color.public_while));
								}
							}
						}

						this.llChoiceAnswer.addView(oView);
					}
				}
			}
		}
		else
		{
			// An empty reference answer hides the whole reference block instead of showing a blank
			// field.
			if (!TextUtils.isEmpty(this.questionInfoModel.getAnswer()))
			{
				this.llChoiceAnswer.setVisibility(View.GONE);
				this.llOtherAnswer.setVisibility(View.VISIBLE);
				this.tvReferenceanswer.setText(Html.fromHtml(this.questionInfoModel.getAnswer()));
			}
			else
			{
				this.llOtherAnswer.setVisibility(View.GONE);
			}
			if (this.loadType != 3)
			{
				this.llMyAnswer.setVisibility(View.VISIBLE);
				this.tvMyAnswer.setText(Html.fromHtml(this.questionAnswer));
			}

		}

		if (!TextUtils.isEmpty(this.questionInfoModel.getQuestionAnalyse()))
		{
			this.tvAnalysis.setText(Html.fromHtml(this.questionInfoModel.getQuestionAnalyse()));
			this.llAnalysis.setVisibility(View.VISIBLE);
		}
		else
		{
			this.llAnalysis.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(this.questionInfoModel.getNote()))
		{
			this.tvNote.setText(this.questionInfoModel.getNote());
			this.llNote.setVisibility(View.VISIBLE);
		}
		else
		{
			this.llNote.setVisibility(View.GONE);
		}

		// The earned score line appears only in modes 1 and 2.
		if (this.loadType == 1 || this.loadType == 2)
		{
			this.tvUserScore.setText("本题得分：" + this.userScore + "分");
			this.tvUserScore.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * With translation on and position 0 in the config, the top translation replaces the main
	 * text. Any other position shows the bottom translation under the main text and scrolls the
	 * answer pane to its end. The scroll is posted so it runs after layout has made room for the
	 * new block. With translation off, both translation views are hidden and the main text is
	 * shown.
	 */
	public void checkTranslate(boolean isTranslate)
	{
		if (isTranslate)
		{
			if (SysConfig.configModel.getTransLatePostion() == 0)
			{
				this.llBottomTranslate.setVisibility(View.GONE);
				this.tvTopTranslate.setVisibility(View.VISIBLE);
				this.tvContentInfo.setVisibility(View.GONE);
			}
			else
			{
				this.llBottomTranslate.setVisibility(View.VISIBLE);
				this.tvTopTranslate.setVisibility(View.GONE);
				this.tvContentInfo.setVisibility(View.VISIBLE);
				this.svAnswer.post(new Runnable()
				{
					@Override
					public void run()
					{
						CommonTopicDetailFragment.this.svAnswer.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		}
		else
		{
			this.llBottomTranslate.setVisibility(View.GONE);
			this.tvTopTranslate.setVisibility(View.GONE);
			this.tvContentInfo.setVisibility(View.VISIBLE);
		}
	}

	public void updateNote(String note)
	{
		this.tvNote.setText(note);
		// A null or empty note hides the note block rather than showing it blank.
		this.llNote.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sends the entered score for this question. The progress dialog is shown before the work and
	 * dismissed after it, both on the UI thread, while the network call runs in the background.
	 */
	private class MarkUserScoreAsy extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			CommonTopicDetailFragment.this.customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// A fresh MessageModel is created for each request and handed to markUserScore.
			// onPostExecute then reads its status and message, so they describe only this attempt.
			CommonTopicDetailFragment.this.messageModel = new MessageModel();
			return UserScoreBiz.markUserScore(CommonTopicDetailFragment.this.questionID, Double.parseDouble(CommonTopicDetailFragment.this.etUserScore.getText().toString()), CommonTopicDetailFragment.this.messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			CommonTopicDetailFragment.this.customProgressDialog.dismiss();
			// On success the activity moves on with code 2, the same code a leftward swipe sends.
			// On failure a message is shown only when the status is nonzero and the message text
			// is not empty; otherwise the failure is silent.
			if (result)
			{
				CommonTopicDetailFragment.this.oActivity.nextQuestion(2);
			}
			else
			{

				if (CommonTopicDetailFragment.this.messageModel.getStatus() != 0)
				{
					if (!TextUtils.isEmpty(CommonTopicDetailFragment.this.messageModel.getMessage()))
					{
						AppApplication.toaskMessage(CommonTopicDetailFragment.this.messageModel.getMessage());
					}
				}
			}
		}

	}
}
