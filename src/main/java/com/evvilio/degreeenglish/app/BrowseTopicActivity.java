/*
 * Browses a question bank one question at a time. It loads the question types, then a batch of
 * question IDs for the chosen type, then the details for the ID at topicIndex. Each step is an
 * AsyncTask whose onPostExecute starts the next one on the UI thread. nextQuestion moves
 * topicIndex through topicIDList, appending another ID batch as the end nears and prepending one
 * when paging back from the first entry. Each loaded question is stored in DataCatch and shown by
 * swapping in a new BrowseTopicDetailFragment. The top bar and pop-up panels offer type switching,
 * translation, favourites, notes, share, guide and type requirements, and favourites and notes
 * detour through login via onActivityResult.
 */
package com.evvilio.degreeenglish.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.evvilio.degreeenglish.biz.QuestionTypeBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.fragment.BrowseTopicDetailFragment;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.QuestionTypeModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.List;

public class BrowseTopicActivity extends FragmentActivity {
    // 显示数据的列表
    private List<QuestionTypeModel> dataList = new ArrayList<QuestionTypeModel>();
    // 顶部返回键
    private ImageButton btnBack;
    // 类型列表，应该是要隐藏的
    private LinearLayout llTypeList;
    // 类型选择框
    private LinearLayout llSelectTypes;
    // 显示当前选择的类型
    private TextView tvSelectTypeName;
    // 箭头
    private ImageView ivSelectTypeArrow;
    // loading ，加载数据时的对话框
    private CustomProgressDialog customProgressDialog;
    /**
     * Fragment showing the current question; addFragment replaces it on every successful load, and
     * the translate toggle and note update use it, so it is null until the first question arrives.
     */
    private BrowseTopicDetailFragment detailFragment;
    private LinearLayout llContent;
    private Button btnTransLate;
    // 收藏按钮
    private ImageButton btnFav;
    // 编辑按钮
    private ImageButton btnEdit;
    // 显示当前是哪一种加载
    private TextView tvLoadType;
    // 错误
    private LinearLayout llErrReload;
    private ImageView ivErrReload;// 重新加载的按钮


    private ImageButton btnMore;
    private LinearLayout llMore;
    private LinearLayout llMoreShare;// 更多内容 中的分享
    private LinearLayout llMoreGuide;// 更多内容 中的指导
    private LinearLayout llMoreRequire;// 更多内容 中的题型要求
    /**
     * Overlay holding the pop-up panels; opening the type list or the more menu makes it visible,
     * and a tap on it hides it again.
     */
    private RelativeLayout rlCloseDiolg;
    /**
     * Question IDs of the current type in display order, grown in batches by GetTopicIDAsy:
     * appended when paging forward, prepended when paging back, cleared when the type changes.
     */
    private List<String> topicIDList = new ArrayList<String>();
    /**
     * Index into topicIDList; GetTopicInfoAsy and the favourite and note actions read the ID at
     * this position.
     */
    private int topicIndex = 0;// 当前浏览的索引
    /**
     * Index into dataList; every ID batch is requested for the type at this position.
     */
    private int questionTypeIndex = 0;// 当前选择的类型索引
    /**
     * Filled by the favourite call on the background thread and read in onPostExecute when that
     * call fails.
     */
    private MessageModel messageModel = new MessageModel();
    // 返回时的状态
    private final int ADDNOTE = 2323;
    /**
     * Request codes for startActivityForResult: ADDNOTE for the note editor, and NOTELOGIN and
     * FAVLOGIN for a login before a note or a favourite. onActivityResult tells them apart.
     */
    private final int NOTELOGIN = 10002;
    private final int FAVLOGIN = 10003;
    // 是否正在加载下一部分
    private boolean isLoadNextQuestion = false;
    /**
     * The question on screen; it stays null until the first load, and the favourite and note
     * buttons do nothing while it is null.
     */
    private QuestionInfoModel questionInfoModel;
    /**
     * False until the first ID batch of the current type has arrived; while false, the next batch
     * replaces topicIDList and its question at topicIndex is opened.
     */
    private boolean isInitLoad = false;
    /**
     * Paging direction: true is forward, false is back. It decides whether an ID batch is appended
     * or prepended, and which slide animation addFragment uses.
     */
    private boolean isLoadLeft = true;
    /**
     * Translation state passed to the fragment; addFragment resets it to false for each new
     * question.
     */
    private boolean isTranslate = false;
    /**
     * Shows the question's position as text, naming which sub-question of which main question it
     * is when there is a parent serial.
     */
    TextView msize_tm;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_topic_layout);
        initView();
        initListener();


    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
        llSelectTypes = (LinearLayout) findViewById(R.id.ll_browse_topic_select_type);
        llTypeList = (LinearLayout) findViewById(R.id.ll_browse_topic_type_list);
        tvSelectTypeName = (TextView) findViewById(R.id.tv_browse_topic_typename);
        ivSelectTypeArrow = (ImageView) findViewById(R.id.iv_browse_topic_arrows);
        customProgressDialog = CustomProgressDialog.createDialog(this);
        customProgressDialog.setCancelable(false);
        llContent = (LinearLayout) findViewById(R.id.ll_browse_topic_content);
        btnTransLate = (Button) findViewById(R.id.btn_browse_topic_translate);
        btnFav = (ImageButton) findViewById(R.id.btn_common_fov);
        btnEdit = (ImageButton) findViewById(R.id.btn_common_edit);
        tvLoadType = (TextView) findViewById(R.id.tv_browse_topic_loadtype);
        tvLoadType.setText("题库浏览");
        llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload);
        ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload);

        btnMore = (ImageButton) findViewById(R.id.btn_common_top_more);
        llMore = (LinearLayout) findViewById(R.id.ll_browse_topic_top_more);
        llMoreShare = (LinearLayout) findViewById(R.id.ll_browse_topic_more_share);
        llMoreGuide = (LinearLayout) findViewById(R.id.ll_browse_topic_more_guide);
        tvTestNo = (TextView) findViewById(R.id.tv_test_topic_no);
        llMoreRequire = (LinearLayout) findViewById(R.id.ll_browse_topic_more_require);
        rlCloseDiolg = (RelativeLayout) findViewById(R.id.rl_common_close_diolg);
        msize_tm = (TextView) findViewById(R.id.size_tm);
    }

    private void initListener() {
        // The overlay starts hidden and is shown only when a panel is opened.
        rlCloseDiolg.setVisibility(View.GONE);
        btnBack.setOnClickListener(new OnCloseInstener(this));
        btnTransLate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag flips even when no fragment exists yet; addFragment resets it for each
                // new question anyway.
                isTranslate = !isTranslate;
                if (detailFragment != null) {
                    detailFragment.checkTranslate(isTranslate);
                    btnTransLate.setText(isTranslate ? "原题" : "翻译");
                }
            }
        });
        llSelectTypes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the type list hides the more menu, so only one panel shows on the
                // overlay.
                rlCloseDiolg.setVisibility(View.VISIBLE);
                llTypeList.setVisibility(View.VISIBLE);
                llMore.setVisibility(View.GONE);
                // The list was made visible just above, so the else branch runs and the arrow
                // points up; the type row handlers set it back to down.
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
                // Only the overlay is hidden; the panels keep their own visibility, and whichever
                // opener runs next sets it again.
                rlCloseDiolg.setVisibility(View.GONE);
            }
        });

        // 拦截点击，避免触发外层的关闭
        llTypeList.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        btnFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Nothing happens before a question has loaded. Without a logged-in user, the
                // login screen opens first, and onActivityResult favourites the current question
                // after a successful login.
                if (questionInfoModel != null) {
                    if (SysConfig.userInfo == null) {
                        Intent loginIntent = new Intent(BrowseTopicActivity.this,
                                LoginActivity.class);
                        startActivityForResult(loginIntent, FAVLOGIN);
                    } else {
                        new FavQuestionAsy().execute(topicIDList.get(topicIndex));
                    }
                }
            }
        });

        btnEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login detour as for favourites; the note editor receives the current
                // question's ID and its existing note, and returns under ADDNOTE.
                if (questionInfoModel != null) {
                    if (SysConfig.userInfo == null) {
                        Intent loginIntent = new Intent(BrowseTopicActivity.this,
                                LoginActivity.class);
                        startActivityForResult(loginIntent, NOTELOGIN);
                    } else {
                        Intent noteIntent = new Intent(BrowseTopicActivity.this,
                                BrowseTopicNoteActivity.class);
                        noteIntent.putExtra("questionID", topicIDList.get(topicIndex));
                        if (questionInfoModel != null) {
                            noteIntent.putExtra("note", questionInfoModel.getNote());
                        }

                        startActivityForResult(noteIntent, ADDNOTE);
                    }
                }
            }
        });

        ivErrReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retries whichever step failed: the type list if no types loaded, the ID batch if
                // there are no IDs, or the first question's details when the index is 0. That is
                // the only index at which GetTopicInfoAsy shows this error view.
                if (dataList != null && dataList.size() > 0) {
                    if (!(topicIDList != null && topicIDList.size() > 0)) {
                        customProgressDialog.show();
                        // GetTopicIDAsy has no onPreExecute, so the dialog is shown here; its
                        // result dismisses it or leaves it to GetTopicInfoAsy.
                        new GetTopicIDAsy().execute(dataList.get(questionTypeIndex).getQuestionTypeId());
                    } else {
                        if (topicIndex == 0) {
                            new GetTopicInfoAsy().execute();
                        }
                    }
                } else {
                    new GetTopicTypeAys().execute();
                }
            }
        });


        // The more menu replaces the type list on the overlay.
        btnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlCloseDiolg.setVisibility(View.VISIBLE);
                llTypeList.setVisibility(View.GONE);
                llMore.setVisibility(View.VISIBLE);
            }
        });

        llMoreShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbViewUtil.showShare(BrowseTopicActivity.this);
                rlCloseDiolg.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
            }
        });

        llMoreGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGuide(true);
                rlCloseDiolg.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
            }
        });
        llMoreRequire.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent requireIntent = new Intent(BrowseTopicActivity.this, CommonTopicTypeShowActivity.class);
                // Passes the requirement text and name of the selected type, read straight from
                // dataList at questionTypeIndex.
                requireIntent.putExtra("typeshow", dataList.get(questionTypeIndex).getQuestionTypeRequire());
                requireIntent.putExtra("typename", dataList.get(questionTypeIndex).getQuestionTypeName());
                startActivity(requireIntent);
                rlCloseDiolg.setVisibility(View.GONE);
                llMore.setVisibility(View.GONE);
            }
        });


        // Starts the loading chain: the types, then the IDs of the first type, then that type's
        // first question.
        new GetTopicTypeAys().execute();
    }

    private void loadGuide(boolean isOpen) {
        // The stored value is keyed by the app version code, so each version has its own value.
        // With isOpen false, as after each successful question load, the guide opens only while
        // the value is 0; the more menu passes true to open it every time.
        SharedPreferences loginPreferences = getSharedPreferences("userSystem", Context.MODE_PRIVATE);
        int isLoad = loginPreferences.getInt("isloadguide" + UtilityCommon.getVersionCode(getApplicationContext()), 0);
        if (isLoad == 0 || isOpen) {
            Intent oIntent = new Intent(BrowseTopicActivity.this, QuestionUserGuideActivity.class);
            startActivity(oIntent);
        }
    }

    private void loadType() {
        // The header shows the first type, which matches the questionTypeIndex of 0 set by
        // GetTopicTypeAys.
        tvSelectTypeName.setText(dataList.get(0).getQuestionTypeName());
        for (int i = 0; i < dataList.size(); i++) {
            TextView tvType = new TextView(getApplicationContext());
            LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(
                    0,
                    AbViewUtil.dip2px(getApplicationContext(),
                            10.0F),
                    0,
                    AbViewUtil.dip2px(getApplicationContext(),
                            10.0F));
            tvType.setLayoutParams(layoutParams);
            tvType.setText(dataList.get(i).getQuestionTypeName());
            tvType.setTextColor(getResources().getColor(R.color.public_black));
            // Copy of i captured by the click handler, so each row switches to its own type.
            final int index = i;
            tvType.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    tvSelectTypeName.setText(dataList.get(index)
                            .getQuestionTypeName());

                    ivSelectTypeArrow
                            .setImageResource(R.drawable.icon_common_arrows_dowm);
                    llTypeList.setVisibility(View.GONE);
                    rlCloseDiolg.setVisibility(View.GONE);
                    // A type switch must replace the ID list instead of extending it, so the
                    // reload starts over at that type's first question, whichever way the last
                    // page went.
                    isInitLoad = false;
                    isLoadLeft = true;
                    questionTypeIndex = index;
                    customProgressDialog.show();
                    new GetTopicIDAsy().execute(dataList.get(questionTypeIndex)
                            .getQuestionTypeId());
                }
            });
            llTypeList.addView(tvType);

            // Dividers go only between rows: three types give three rows and two 1dp lines.
            if (i < dataList.size() - 1) {
                View bgView = new View(getApplicationContext());
                LayoutParams bgParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, AbViewUtil.dip2px(
                        getApplicationContext(),
                        1.0F));
                bgView.setLayoutParams(bgParams);
                bgView.setBackgroundColor(getResources().getColor(
                        R.color.index_split_bgcolor));
                llTypeList.addView(bgView);
            }

        }
    }

    /**
     * 下一题，这里涉及到获取数据（可能有3种状态）
     */
    public void nextQuestion(int nextType) {
        // Going back from index 0 fetches another batch with isLoadLeft false. GetTopicIDAsy
        // prepends it and positions on its last ID, the question just before the old first one.
        if (nextType == 1) {// =1时为上一题
            isLoadLeft = false;
            if (topicIndex == 0)// 第一索引题
            {
                new GetTopicIDAsy().execute(dataList.get(questionTypeIndex)
                        .getQuestionTypeId());
            } else {
                topicIndex--;
                new GetTopicInfoAsy().execute();
            }
        } else {// 下一题
            //最后一题
            if (topicIndex == topicIDList.size() - 1) {
                if (!isLoadNextQuestion) {
                    new GetTopicIDAsy().execute(dataList.get(questionTypeIndex)
                            .getQuestionTypeId());
                } else {
                    customProgressDialog.show();
                }
            } else {
                topicIndex++;
                isLoadLeft = true;
                new GetTopicInfoAsy().execute();
                // Prefetch when landing on the second-to-last ID. Example: with 10 IDs, moving to
                // index 8 starts the fetch, and the check below then also matches (8 <= 8 while
                // loading), so the dialog shows.
                if (topicIDList.size() - 2 == topicIndex
                        && !isLoadNextQuestion) {
                    Log.e("load", "开始加载下一部分");
                    isLoadNextQuestion = true;
                    new GetTopicIDAsy().execute(dataList.get(questionTypeIndex)
                            .getQuestionTypeId());
                }
                if (topicIDList.size() - 2 <= topicIndex
                        && isLoadNextQuestion)// 已到列表的倒数第2个及之后，并且正在加载
                {
                    Log.e("load", "已经在加载下一部分");
                    customProgressDialog.show();
                }
            }
        }
        Log.e("index", String.valueOf(topicIndex));
    }

    /**
     * True shows the reload image and its container. False hides both.
     */
    private void loadEnd(boolean isLoadError) {
        if (isLoadError) {
            llErrReload.setVisibility(View.VISIBLE);
            ivErrReload.setVisibility(View.VISIBLE);
        } else {
            ivErrReload.setVisibility(View.GONE);
            llErrReload.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Login results count only with RESULT_OK and an islogin extra of true; the interrupted
        // favourite or note action then runs for the current question.
        if (requestCode == FAVLOGIN && resultCode == RESULT_OK
                && data != null && data.getBooleanExtra("islogin", false)) {
            new FavQuestionAsy().execute(topicIDList.get(topicIndex));
        } else if (requestCode == NOTELOGIN && resultCode == RESULT_OK
                && data != null && data.getBooleanExtra("islogin", false)) {
            Intent noteIntent = new Intent(BrowseTopicActivity.this,
                    BrowseTopicNoteActivity.class);
            noteIntent.putExtra("questionID", topicIDList.get(topicIndex));
            if (questionInfoModel != null) {
                noteIntent.putExtra("note", questionInfoModel.getNote());
            }
            startActivityForResult(noteIntent, ADDNOTE);
        } else if (requestCode == ADDNOTE && resultCode == RESULT_OK && data != null) {
            // The editor's new note updates both the held model and the fragment, so it shows
            // without reloading the question.
            String note = data.getStringExtra("newnote");
            questionInfoModel.setNote(note);
            detailFragment.updateNote(note);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private TextView tvTestNo;

    private void addFragment(String questionID) {
        // Each new question starts untranslated, matching the button label.
        isTranslate = false;
        btnTransLate.setText("翻译");

        // Sub-questions have a parent serial above 0. Example: serial 2 under parent 3 shows 2/3
        // and 第3大题的第2小题; otherwise only the serial is shown.
        if (UtilityCommon.parseInt(questionInfoModel.getQuestionParentSerial()) > 0) {
          tvTestNo.setText(questionInfoModel.getQuestionSerial() + "/" + questionInfoModel.getQuestionParentSerial());
            msize_tm.setText("第"+questionInfoModel.getQuestionParentSerial()+"大题的第"+questionInfoModel.getQuestionSerial()+"小题");
        } else {
            tvTestNo.setText(questionInfoModel.getQuestionSerial());
            msize_tm.setText("第"+questionInfoModel.getQuestionSerial()+"题");
        }
        // For type 2, the question text becomes a position label, and underlined spans are wrapped
        // in a blue font tag by plain string replacement of the opening and closing tags.
        if (questionInfoModel.getQuestionType() == 2) {
            questionInfoModel.setQuestionContent("第" + questionInfoModel.getQuestionParentSerial()
                    + "大题," + "第"
                    + questionInfoModel.getQuestionSerial() + "小题");

            questionInfoModel.setQuestionParentContent(questionInfoModel.getQuestionParentContent()
                    .replace("<u>", "<u><font color=\"#518FF4\">"));
            questionInfoModel.setQuestionParentContent(questionInfoModel.getQuestionParentContent()
                    .replace("</u>", "</font></u>"));

            questionInfoModel.setQuestionContent(questionInfoModel.getQuestionContent().replace("<u>",
                    "<u><font color=\"#518FF4\">"));
            questionInfoModel.setQuestionContent(questionInfoModel.getQuestionContent().replace("</u>",
                    "</font></u>"));
        }
        detailFragment = new BrowseTopicDetailFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Bundle oBundle = new Bundle();
        oBundle.putString("QuestionID", questionID);

        // The model is stored in DataCatch under the question ID, and only that ID goes into the
        // fragment's arguments.
        DataCatch.addCatch(questionID, questionInfoModel);
        detailFragment.setArguments(oBundle);
        FragmentTransaction oFragmentTransaction = fragmentManager
                .beginTransaction();
        // Forward moves use the push-left animations, and backward moves use the push-right ones.
        if (isLoadLeft) {
            oFragmentTransaction.setCustomAnimations(
                    R.anim.push_left_in, R.anim.push_left_out,
                    R.anim.push_left_in, R.anim.push_left_out);
        } else {

            oFragmentTransaction.setCustomAnimations(
                    R.anim.push_right_in, R.anim.push_right_out,
                    R.anim.push_right_in, R.anim.push_right_out);
        }
        oFragmentTransaction.replace(R.id.fl_browse_topic_detail, detailFragment);
        oFragmentTransaction.commit();
    }

    private class FavQuestionAsy extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // A fresh model for each request, so a failure reads only this call's messages.
            messageModel = new MessageModel();
            return QuestionInfoBiz.favQuestion(arg0[0], false, messageModel);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                AppApplication.toaskMessage("收藏成功");
            } else {
                // On failure, the messages go to checkServerMessageStatus with FAVLOGIN, the same
                // request code the favourite login path uses.
                UtilityCommon.checkServerMessageStatus(messageModel,
                        BrowseTopicActivity.this, FAVLOGIN);
            }
            customProgressDialog.dismiss();
        }
    }

    /**
     * 获取题目信息
     */
    private class GetTopicInfoAsy extends AsyncTask<Void, Void, QuestionInfoModel> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Callers may already have shown the dialog, so it is shown only if hidden.
            if (!customProgressDialog.isShowing()) {
                customProgressDialog.show();
            }
        }

        @Override
        protected QuestionInfoModel doInBackground(Void... arg0) {
            // Reads topicIndex on the background thread, so callers set the index before calling
            // execute.
            return QuestionInfoBiz.getQuestionInfoByID(topicIDList
                    .get(topicIndex));
        }

        @Override
        protected void onPostExecute(final QuestionInfoModel result) {
            super.onPostExecute(result);
            if (result != null) {
                loadEnd(false);
                questionInfoModel = result;
                // Success hides the error view, swaps in the new fragment, and may open the guide
                // according to the stored value.
                addFragment(topicIDList.get(topicIndex));
                loadGuide(false);
            } else {
                // A null result shows the error view only at index 0, the one the reload image
                // retries. The dialog is closed in every case.
                if (topicIndex == 0) {
                    customProgressDialog.dismiss();
                    loadEnd(true);
                }
            }
            customProgressDialog.dismiss();
        }
    }

    /**
     * 获取类型下的ID
     */
    private class GetTopicIDAsy extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... arg0) {
            return QuestionInfoBiz.getQuestionIdByTypeID(arg0[0]);
        }

        @Override
        protected void onPostExecute(final List<String> result) {
            super.onPostExecute(result);
            // Any result, empty or not, ends the prefetch state.
            isLoadNextQuestion = false;
            if (result != null && result.size() > 0) {
                // A first load for this type replaces the list and restarts at index 0.
                if (!isInitLoad) {
                    topicIDList.clear();
                    topicIndex = 0;
                }
                // Paging back puts the batch in front and lands the index on its last ID. Example:
                // list [A,B,C] at index 0 with batch [X,Y] gives [X,Y,A,B,C] at index 1, which is
                // Y.
                if (!isLoadLeft) {
                    topicIndex = result.size() - 1;
                    topicIDList.addAll(0, result);
                } else {
                    topicIDList.addAll(result);
                }
                // The first load and a load in front (paging back) open the question at topicIndex.
                // Later loads at the end just extend the list and close the dialog.
                if (!isInitLoad) {
                    new GetTopicInfoAsy().execute();
                    isInitLoad = true;
                } else if (!isLoadLeft) {
                    new GetTopicInfoAsy().execute();
                } else {
                    customProgressDialog.dismiss();
                }

            } else {
                // An empty or null batch shows the error view; its reload image retries the ID
                // fetch only while topicIDList is empty.
                customProgressDialog.dismiss();
                loadEnd(true);
            }
        }
    }

    /**
     * 获取题目类型
     */
    private class GetTopicTypeAys extends AsyncTask<Void, Void, List<QuestionTypeModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog.show();
        }

        @Override
        protected List<QuestionTypeModel> doInBackground(Void... arg0) {
            return QuestionTypeBiz.getTypeModels();
        }

        @Override
        protected void onPostExecute(final List<QuestionTypeModel> result) {
            super.onPostExecute(result);
            // A null or empty type list shows the error view; reload then fetches the types again,
            // since dataList is still empty.
            if (result != null && result.size() > 0) {
                dataList.clear();
                dataList.addAll(result);
                // loadType builds one clickable row per type before the first ID fetch starts.
                loadType();
                // The dialog stays up through the ID fetch that follows, which dismisses it or
                // leaves it to GetTopicInfoAsy.
                customProgressDialog.show();
                questionTypeIndex = 0;
                new GetTopicIDAsy().execute(dataList.get(questionTypeIndex)
                        .getQuestionTypeId());

            } else {
                customProgressDialog.dismiss();
                loadEnd(true);
            }
        }
    }
}
