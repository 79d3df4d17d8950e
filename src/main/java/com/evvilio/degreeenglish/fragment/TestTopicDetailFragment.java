/*
 * Shows one test question inside the host test activity and sends the user's answer to the server
 * in a background task. onCreate reads the question id and any earlier answer from the arguments.
 * onActivityCreated then finds the views through the activity, takes the question out of the
 * shared cache, fills in its text and either one row per choice or a free-text box, and attaches
 * the swipe, divider-drag and submit listeners. A horizontal swipe, a tap on a choice or the
 * submit button each set nextType and nextAction and start SubmitQuestionAnswerAsy. Its result
 * decides whether the activity moves to the next question, asks the user to log in again, or
 * clears the shown selection. The static topicHeight keeps the dragged height of the question pane
 * for every later instance of this fragment.
 */
package com.evvilio.degreeenglish.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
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
import com.evvilio.degreeenglish.app.LoginActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.TestTopicActivity;
import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.QuestionSelectionInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;

import java.util.Date;
import java.util.List;

public class TestTopicDetailFragment extends Fragment {
    // 滚动视图在前台是的高度
    private static int topicHeight = 0;
    // 主视图
    private TestTopicActivity oActivity;
    // 题目分割栏
    private LinearLayout llSplit;
    // 题目视图
    private ScrollView svTopic;
    // 选择答案视图
    private ScrollView svAnswer;
    // 题目大标题主内容
    private TextView tvContentInfo;
    // 题目副标题
    private TextView tvSubtitle;
    // 选择题的答案视图
    private LinearLayout llChoiceAnswer;
    // 其他题的答案视图
    private LinearLayout llOtherAnswer;
    // 其他题的答案编辑
    private EditText etAnswerContent;
    // 题目大标题框
    private LinearLayout llTopContent;
    // 题目主内容框
    private LinearLayout llBottomContent;
    // 非选择题的提交按钮
    private Button btnOtherAnswerSubmit;

    // 进度条
    private CustomProgressDialog customProgressDialog;

    // 题目ID
    private String questionID;
    // 选择项的答案
    private String questionAnswer;
    // 题目信息
    private QuestionInfoModel questionInfoModel;
    // 计时器
    private Date currentDate = new Date();

    // 消息
    private MessageModel messageModel = new MessageModel();
    // 下一个执行的切换画面方式
    private int nextType = 2;
    // 下一个触发的动作（1：移动，2：点击）
    private int nextAction = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取上个画面传入的数据题目ID和选择项的答案
        if (getArguments() != null && getArguments().containsKey("QuestionID")) {
            // questionAnswer holds the answer given earlier, if any. loadData uses it to highlight
            // a matching choice or to prefill the text box. It is null when the arguments have no
            // "answer" key.
            questionID = getArguments().getString("QuestionID");
            questionAnswer = getArguments().getString("answer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Nothing is looked up here. initView finds every view through the activity once this
        // layout has been attached.
        return inflater.inflate(R.layout.test_topic_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView must run first, because initListener attaches listeners to the fields that
        // initView assigns and would hit null views otherwise.
        super.onActivityCreated(savedInstanceState);
        // 加载控件
        initView();
        // 加载控件监听
        initListener();
    }

    private void initView() {
        // 主画面继承
        oActivity = (TestTopicActivity) getActivity();
        // 题目分割栏
        llSplit = (LinearLayout) oActivity.findViewById(R.id.ll_browse_topic_split);
        // 题目视图
        svTopic = (ScrollView) oActivity.findViewById(R.id.ll_browse_topic);
        // 选择答案视图
        svAnswer = (ScrollView) oActivity.findViewById(R.id.sv_browse_topic_answer);
        // 题目大标题主内容
        tvContentInfo = (TextView) oActivity.findViewById(R.id.tv_browse_topic_detail_info);
        // 题目副标题
        tvSubtitle = (TextView) oActivity.findViewById(R.id.tv_browse_topic_detail_subtitle);
        // 选择题的答案视图
        llChoiceAnswer = (LinearLayout) oActivity.findViewById(R.id.ll_browse_topic_detail_choice_answer);
        // 其他题的答案视图
        llOtherAnswer = (LinearLayout) oActivity.findViewById(R.id.ll_browse_topic_detail_other_answer);
        // 其他题的答案编辑
        etAnswerContent = (EditText) oActivity.findViewById(R.id.et_test_topic_answer_content);
        // 题目大标题框
        llTopContent = (LinearLayout) oActivity.findViewById(R.id.ll_browse_topic_detail_title);
        // 题目主内容框
        llBottomContent = (LinearLayout) oActivity.findViewById(R.id.ll_browse_topic_detail_content);
        // 非选择题的提交按钮
        btnOtherAnswerSubmit = (Button) oActivity.findViewById(R.id.btn_test_topic_other_submit);

        // 刷新滚动视图在前台的高度
        if (topicHeight > 0) {
            // topicHeight is only above zero after the divider has been dragged. For example,
            // after a drag to 600 px, each new question opens with a 600 px question pane and full
            // width.
            svTopic.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, topicHeight));
        }
        // 进度条，不可取消
        customProgressDialog = CustomProgressDialog.createDialog(oActivity);
        // The dialog is shown in onPreExecute and dismissed only in onPostExecute. The user
        // therefore cannot close it while a submission is running.
        customProgressDialog.setCancelable(false);
        // 获取当前题目信息
        if (questionInfoModel == null) {
            // The cache is only read while no question is held yet. This keeps a question that was
            // loaded earlier but has since been removed from the cache.
            questionInfoModel = DataCatch.getCatch(questionID);
        }
        // The cached question is removed once read. A second run of initView keeps the question
        // it already holds and loads it into the new views.
        if (questionInfoModel != null) {
            // 清楚本地数据
            DataCatch.removeCatch(questionID);
            // 加载数据
            loadData();
        }
    }

    private void initListener() {
        // 滑动切换题目
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            // One instance of this listener is shared by the title box and the content box. Its
            // start point and isBreak flag are therefore common to both views.
            int startX;
            int startY;
            // 是否启动(一次移动窗口，重新设置是否启动)
            boolean isBreak = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 是否启动(一次移动窗口，重新设置是否启动)
                        isBreak = true;
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isBreak) {
                            // The offset is measured from the ACTION_DOWN point, not from the
                            // previous move, so a slow drag builds up until it passes the
                            // threshold. Each swipe submits an empty answer with nextAction 1, so
                            // even a failed submit still moves to the next question.
                            int newX = (int) event.getRawX();
                            int newY = (int) event.getRawY();
                            // 距离x轴的距离和距离y轴的距离
                            int x = newX - startX;
                            // Worked example: x = -30, y = 5 gives atan(5 / -30) ≈ -9.5°, which is
                            // within 20°, so this is a left swipe and nextType becomes 2. x = 10,
                            // y = 10 gives 45° and is ignored as a diagonal move.
                            int y = newY - startY;

                            // 除数x不能为0,距离x轴的距离差绝对值大于2，角度不大于20度（保证X轴方向移动）
                            if (x != 0
                                    && Math.abs(x) > 2
                                    && Math.abs(180 * Math.atan((double) y / x)
                                    / Math.PI) <= 20) {
                                // 下一个切换画面方式
                                nextType = x < 0 ? 2 : 1;
                                // 下一个触发的动作（1：移动，2：点击）
                                nextAction = 1;
                                // 下一个触发化面是否移动的循环
                                isBreak = false;
                                // 调用提交答案
                                new SubmitQuestionAnswerAsy().execute("");
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                // The listener returns true until a swipe fires so the view keeps getting the
                // gesture. Once isBreak is false, later moves in the same gesture start no further
                // submissions until the next ACTION_DOWN.
                return isBreak;
            }
        };
        // 移动分割栏，设定题目显示框大小
        llSplit.setOnTouchListener(new View.OnTouchListener() {
            // The divider keeps its own start point, separate from the swipe listener's.
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();
                        // 距离x轴的距离和距离y轴的距离
                        int x = newX - startX;
                        int y = newY - startY;

                        // The divider's bounds are shifted by y to test where it would end up. The
                        // move is accepted only if its top stays at least the 50 dp margin below
                        // the question pane's top and its bottom stays at least that margin above
                        // the answer pane's bottom.
                        int top = llSplit.getTop();
                        int bottom = llSplit.getBottom();

                        int changedTop = top + y;
                        int changedBottom = bottom + y;

                        // The margin is 50 dp converted by AbViewUtil.dip2px for the application
                        // context.
                        int maxBotton = svAnswer.getBottom() - AbViewUtil.dip2px(oActivity.getApplicationContext(), 50);

                        // 不要超出滚动视图
                        if (changedTop >= svTopic.getTop() + AbViewUtil.dip2px(oActivity.getApplicationContext(), 50)
                                && changedBottom <= maxBotton) {
                            // 滚动条控件高度调整
                            svTopic.setLayoutParams(new LinearLayout.LayoutParams(
                                    svTopic.getWidth(), svTopic.getHeight() + y));
                            // 刷新滚动视图在前台的高度
                            topicHeight = svTopic.getHeight() + y;
                            // The start point is reset only when a move is accepted. A rejected
                            // move therefore keeps adding up from the last accepted position, and
                            // the pane jumps once the total offset fits inside the bounds again.
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                // Always returning true lets the divider take the whole gesture, including the
                // moves that are rejected.
                return true;
            }
        });
        // 题目的大标题和题目的主内容框
        llTopContent.setOnTouchListener(onTouchListener);
        // Both content boxes use the same swipe listener, so a swipe that starts in either one
        // submits the current question.
        llBottomContent.setOnTouchListener(onTouchListener);

        // 非选择题提交
        btnOtherAnswerSubmit.setOnClickListener(new View.OnClickListener() {

            // Empty input and input over 1000 characters only show a toast. For example, 1001
            // characters are rejected and 1000 are sent. Text that passes is stored in
            // questionAnswer before the submission, so nextQuestion receives it.
            @Override
            public void onClick(View v) {
                // 题目答案
                if (TextUtils.isEmpty(etAnswerContent.getText())) {
                    AppApplication.toaskMessage("请输入内容！");
                } else if (etAnswerContent.getText().toString().length() > 1000) {
                    AppApplication.toaskMessage("输入的内容不能超过1000字！");
                } else {
                    // 下一个切换画面方式
                    nextType = 2;
                    // 下一个触发的动作（1：移动，2：点击）
                    nextAction = 2;
                    // 选择的答案
                    questionAnswer = etAnswerContent.getText().toString();
                    // 提交题目答案
                    new SubmitQuestionAnswerAsy().execute(questionAnswer);
                }
            }
        });
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {

        return super.onCreateAnimation(transit, enter, nextAnim);

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // 判断父题目是否为空
        if (!TextUtils.isEmpty(questionInfoModel.getQuestionParentContent())) {
            // 加载父题目主内容
            tvContentInfo
                    .setText(Html.fromHtml(questionInfoModel.getQuestionParentContent()));
            // 副标题装入
            if (!TextUtils.isEmpty(questionInfoModel.getQuestionContent())) {
                // 加载题目内容
                tvSubtitle.setText(Html.fromHtml(questionInfoModel
                        .getQuestionContent()));
            } else {
                // 隐藏副标题
                tvSubtitle.setVisibility(View.GONE);
            }
        } else {
            // 加载题目内容
            tvContentInfo.setText(Html.fromHtml(questionInfoModel
                    .getQuestionContent()));
            // 隐藏副标题
            tvSubtitle.setVisibility(View.GONE);
        }

        // 题目类型0、1、2为选择类题目
        if (questionInfoModel.getQuestionType() == 0
                || questionInfoModel.getQuestionType() == 1
                || questionInfoModel.getQuestionType() == 2) {
            // 初始化控件数据
            if (questionInfoModel.getSelections() == null
                    || !(questionInfoModel.getSelections().size() > 0)) {

            } else {
                // 清空选择题答案框子
                llChoiceAnswer.removeAllViews();

                // 装入所有选择数据
                List<QuestionSelectionInfoModel> selectionInfoModels = questionInfoModel
                        .getSelections();
                // Each selection gets one inflated row, added in list order. A null or empty
                // selection list leaves llChoiceAnswer unchanged. The header above fills
                // tvContentInfo with the parent content when there is one and tvSubtitle with the
                // question content, or the question content alone with the subtitle hidden.
                for (int i = 0; i < selectionInfoModels.size(); i++) {
                    // 选择项数据
                    final QuestionSelectionInfoModel model = selectionInfoModels
                            .get(i);
                    View oView = oActivity.getLayoutInflater().inflate(
                            R.layout.browse_topic_detail_choice_item, null);
                    // 序号
                    final TextView tvSelectionTitle = (TextView) oView
                            .findViewById(R.id.tv_browse_topic_detail_item_choice_selectiontitle);
                    // 内容
                    TextView tvSelectionContent = (TextView) oView
                            .findViewById(R.id.tv_browse_topic_detail_item_choice_selectioncontent);

                    // The choice title is both the label shown and the value sent as the answer.
                    tvSelectionTitle.setText(model.getSelectionTitle());
                    tvSelectionContent.setText(model.getSelectionContent());

                    // 装选择数据点击监听
                    tvSelectionTitle.setOnClickListener(new View.OnClickListener() {
                        // Every row is reset before this one is highlighted, so only one choice
                        // appears selected. The answer is then submitted at once with nextAction
                        // 2.
                        @Override
                        public void onClick(View v) {
                            // 清空所有选项点击状态
                            for (int j = 0; j < llChoiceAnswer.getChildCount(); j++) {
                                TextView tvTitle = (TextView) llChoiceAnswer
                                        .getChildAt(j)
                                        .findViewById(
                                                R.id.tv_browse_topic_detail_item_choice_selectiontitle);
                                // Rows without the title view return null from findViewById and
                                // are skipped.
                                if (tvTitle != null) {
                                    tvTitle.setBackgroundResource(R.drawable.bg_circle_while);
                                    tvTitle.setTextColor(oActivity.getResources()
                                            .getColor(R.color.public_top_bgcolor));
                                }
                            }
                            // 选中所选选项
                            tvSelectionTitle
                                    .setBackgroundResource(R.drawable.bg_circle_blue);
                            tvSelectionTitle.setTextColor(oActivity.getResources()
                                    .getColor(R.color.public_while));
                            // 下一个切换画面方式
                            nextType = 2;
                            // 下一个触发的动作（1：移动，2：点击）
                            nextAction = 2;
                            // 选择的答案
                            questionAnswer = model.getSelectionTitle();
                            // The background task reads the chosen title from params[0].
                            new SubmitQuestionAnswerAsy().execute(model
                                    .getSelectionTitle());
                        }
                    });
                    // 如果选择过选项则直接选中所选选项
                    if (selectionInfoModels.get(i).getSelectionTitle()
                            .equals(questionAnswer)) {
                        // A choice whose title equals the earlier answer starts highlighted, which
                        // restores the selection when the user returns to this question.
                        tvSelectionTitle
                                .setBackgroundResource(R.drawable.bg_circle_blue);
                        tvSelectionTitle.setTextColor(oActivity.getResources()
                                .getColor(R.color.public_while));
                    }
                    // 装入数据
                    llChoiceAnswer.addView(oView);
                }
            }
        } else {

            // 如果有答案则加载答案
            if (!TextUtils.isEmpty(questionAnswer)) {
                // Free-text questions are prefilled with the earlier answer only when it is
                // non-empty.
                etAnswerContent.setText(questionAnswer);
            }
            // 改变页面的显示状态
            llChoiceAnswer.setVisibility(View.GONE);
            // Question types other than 0, 1 and 2 hide the choice list and show the text box with
            // its submit button.
            llOtherAnswer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交题目执行
     */
    private class SubmitQuestionAnswerAsy extends
            AsyncTask<String, Void, Boolean> {
        /**
         * This runs on the UI thread before doInBackground, so the dialog is up before the request
         * starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A fresh MessageModel is used for each run, so a status or message from an earlier
            // submission cannot reach onPostExecute. TestInfoBiz fills it in.
            messageModel = new MessageModel();
            // 停止时间
            Date endDate = new Date();
            // 答题时长
            int time = (int) ((endDate.getTime() - currentDate.getTime()) / 1000);
            // The time is counted from currentDate, which is set when the fragment is created and
            // never reset. Integer division drops partial seconds: 95 400 ms gives 95.
            return TestInfoBiz.submitQuestionAnswer(questionID, params[0],
                    time, messageModel);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before any branch, including the ones that leave this
            // screen.
            customProgressDialog.dismiss();

            // On success the activity receives the direction and the answer that was just sent.
            if (result) {
                // 如果提交题目答案成功，带出下一题
                oActivity.nextQuestion(nextType, questionAnswer);
            } else {
                // Status -800 marks a login on another device. The login name is kept in
                // SysConfig.lastLoginName, the user info is cleared, and the login screen opens
                // with request code 10001 for the activity's result handler. This path then falls
                // through to reset the choice highlights.
                if (messageModel.getStatus() == -800) {
                    // 账号已经在另外一台机器上登录
                    AppApplication.toaskMessage("您的账号已经在另外一台机器登录!");
                    SysConfig.lastLoginName = SysConfig.userInfo.getLoginName();
                    SysConfig.userInfo = null;
                    // 显示登录窗口
                    Intent startLoginIntent = new Intent(
                            oActivity.getApplicationContext(), LoginActivity.class);
                    oActivity.startActivityForResult(startLoginIntent, 10001);
                } else {

                    // A failed swipe still moves on. A failed tap or button press stays on the
                    // question, clears the stored answer and shows the server message if there is
                    // one.
                    if (nextAction == 1) {
                        // 1：移动，2：点击
                        //  如果提交题目答案失败，根据点击行为的不同，来判断如何提示
                        oActivity.nextQuestion(nextType, questionAnswer);
                        return;
                    } else {
                        // 初始答案
                        questionAnswer = "";

                        if (!TextUtils.isEmpty(messageModel.getMessage())) {
                            AppApplication.toaskMessage(messageModel.getMessage());
                        }
                    }
                }

                // 题目类型0、1、2为选择类题目
                if (questionInfoModel.getQuestionType() == 0
                        || questionInfoModel.getQuestionType() == 1
                        || questionInfoModel.getQuestionType() == 2) {
                    // 清空所有选项点击状态
                    for (int j = 0; j < llChoiceAnswer.getChildCount(); j++) {
                        // For choice questions every row goes back to the unselected style, so the
                        // screen no longer shows an answer that was not accepted.
                        TextView tvTitle = (TextView) llChoiceAnswer
                                .getChildAt(j)
                                .findViewById(
                                        R.id.tv_browse_topic_detail_item_choice_selectiontitle);
                        if (tvTitle != null) {
                            tvTitle.setBackgroundResource(R.drawable.bg_circle_while);
                            tvTitle.setTextColor(oActivity.getResources().getColor(
                                    R.color.public_top_bgcolor));
                        }
                    }
                }
            }
        }
    }
}
