/*
 * Shows the detail of one question: its text, translation, answer choices or reference answer,
 * analysis and note, all loaded for the id passed as the "QuestionID" argument. onCreate stores
 * that id. onActivityCreated then runs initView, which finds the views, restores the shared topic
 * height and fills the views from the cached model through loadData; after that initListener
 * attaches the touch handlers. Swipes and edge taps on the content ask the host activity to change
 * question, and dragging the split bar resizes the topic area. The host can later call
 * checkTranslate and updateNote to change what is shown without reloading.
 */
package com.evvilio.degreeenglish.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.BrowseTopicActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.QuestionSelectionInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;

import java.util.List;

public class BrowseTopicDetailFragment extends Fragment {



    /**
     * Host activity, set by the cast in initView; the touch handlers send it nextQuestion(1) or
     * nextQuestion(2).
     */
    private BrowseTopicActivity oActivity;

    /**
     * Key used to read and remove the cached model; stays null when the arguments carry no
     * "QuestionID".
     */
    private String questionID;
    private CustomProgressDialog customProgressDialog;
    /**
     * Taken from DataCatch on the first initView and then kept, so a rebuilt view can be refilled
     * after the cache entry has been removed.
     */
    private QuestionInfoModel questionInfoModel;

    private LinearLayout llTopContent;
    private LinearLayout llBottomContent;
    private LinearLayout llSplit;

    private ScrollView svAnswer;
    private ScrollView svTopic;
    private LinearLayout llBottomTranslate;
    private TextView tvBottomTranslate;
    private TextView tvTopTranslate;

    private LinearLayout llNote;
    private TextView tvNote;

    private LinearLayout llAnalysis;
    private TextView tvAnalysis;
    private LinearLayout llOtherAnswer;
    private TextView tvReferenceanswer;

    private LinearLayout llChoiceAnswer;
    private TextView tvSubtitle;
    private TextView tvContentInfo;

    /**
     * Static, so a height dragged in one instance is reused by every later instance in the
     * process; 0 means nothing has been dragged yet and the layout's own height is kept.
     */
    private static int topicHeight=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if(getArguments().containsKey("QuestionID")){
                questionID=getArguments().getString("QuestionID");
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.browse_topic_detail, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    private void initView(){
        // Views are looked up through the activity, not through this fragment's own view, so every
        // id below must be in the activity's hierarchy; the cast fails unless the host is a
        // BrowseTopicActivity.
        oActivity=(BrowseTopicActivity)getActivity();

        llSplit=(LinearLayout) oActivity.findViewById(R.id.ll_browse_topic_split);
        svTopic=(ScrollView) oActivity.findViewById(R.id.ll_browse_topic);
        svAnswer=(ScrollView) oActivity.findViewById(R.id.sv_browse_topic_answer);

        tvContentInfo=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_info);
        tvSubtitle=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_subtitle);
        llChoiceAnswer=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_choice_answer);

        llOtherAnswer=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_other_answer);
        tvReferenceanswer=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_other_referenceanswer);

        tvAnalysis=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_analysis);
        tvNote=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_note);

        llAnalysis=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_analysis);
        llNote=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_note);

        llBottomTranslate=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_bottom_translate);
        tvBottomTranslate=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_bottom_translate);
        tvTopTranslate=(TextView)oActivity.findViewById(R.id.tv_browse_topic_detail_top_translate);

        llTopContent=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_title);
        llBottomContent=(LinearLayout)oActivity.findViewById(R.id.ll_browse_topic_detail_content);

        // The new LayoutParams replace the existing ones, so any weight or margins the layout gave
        // svTopic are dropped in favour of a fixed height.
        if(topicHeight>0){
            svTopic.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topicHeight));
        }

        customProgressDialog=CustomProgressDialog.createDialog(oActivity);
        customProgressDialog.setCancelable(false);

        // The cached entry is read once and then removed; a later run keeps the model it already
        // holds. loadData runs only when a model was found, so with no entry the views keep their
        // inflated defaults.
        if(questionInfoModel==null){
            questionInfoModel=DataCatch.getCatch(questionID);
        }
        if(questionInfoModel!=null){
            DataCatch.removeCatch(questionID);
            loadData();
        }
    }

    private void initListener(){
        // Horizontal swipe or a tap near the left/right edge switches to the previous/next question
        View.OnTouchListener onTouchListener=new View.OnTouchListener() {
            // True while the current gesture has not switched question yet; it is reset on each
            // ACTION_DOWN and is also the value onTouch returns.
            boolean isBreak=true;
            int startX;
            int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isBreak=true;
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {

                        if(isBreak){
                            int newX = (int) event.getRawX();
                            int newY = (int) event.getRawY();
                            int dx =newX - startX;
                            int dy =newY - startY;

                            // Requires more than 2 px of horizontal travel, which also keeps dx
                            // off zero for the division below.
                            if(dx != 0 && Math.abs(dx)> 2) {
                                // Turns the slope into degrees and accepts only moves within 20
                                // degrees of horizontal; for dx = -30 and dy = 5, atan(-0.167) is
                                // about -9.5 degrees, so the move counts and type 2 is sent
                                // because dx is negative, while dx = 10 and dy = 10 gives 45
                                // degrees and is ignored.
                                if(Math.abs(180*Math.atan((double)dy/dx)/Math.PI)<=20){
                                    int type= dx<0?2:1;
                                    oActivity.nextQuestion(type);
                                    // Clearing the flag stops later moves of the same gesture from
                                    // switching again and makes onTouch return false from here on.
                                    isBreak=false;
                                }
                            }
                        }

                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Screen width comes from the display metrics of the activity that owns
                        // this fragment's view.
                        DisplayMetrics metric = new DisplayMetrics();
                        Context context = getView().getContext();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
                        int width = metric.widthPixels;

                        int nX = (int) event.getRawX();
                        int nY = (int) event.getRawY();
                        // A release within 3 px of the press on both axes counts as a tap, unless
                        // a swipe already switched; on a 1080 px wide display a tap that started
                        // left of 216 px sends type 2 and one right of 864 px sends type 1, while
                        // taps in between do nothing.
                        if (isBreak && Math.abs(nX - startX) <= 3 && Math.abs(nY - startY) <= 3) {
                            if (startX < width * 0.2) {
                                oActivity.nextQuestion(2);
                                isBreak=false;
                            } else if (startX > width * 0.8) {
                                oActivity.nextQuestion(1);
                                isBreak=false;
                            }
                        }
                        break;
                    }


                }

                // Returning true from ACTION_DOWN keeps the rest of the gesture coming to this
                // listener.
                return isBreak;

            }
        };

        // Dragging the split bar resizes the topic area
        llSplit.setOnTouchListener(new View.OnTouchListener() {

            // Position of the last accepted move, not of the original press.
            int startX;
            int startY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    }


                    case MotionEvent.ACTION_MOVE: {

                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();

                        int dx =newX - startX;
                        int dy =newY - startY;

                        // Where the split bar's edges would land if this move were applied.
                        int top=llSplit.getTop();

                        int bottom=llSplit.getBottom();

                        top=top+dy;
                        bottom=bottom+dy;

                        int maxBotton=svAnswer.getBottom()- AbViewUtil.dip2px(oActivity.getApplicationContext(), 50);

                        // Accepts the move only while the bar stays at least 50 dp below the top
                        // of the topic area and its bottom at least 50 dp above the bottom of the
                        // answer area; a rejected move leaves startX and startY as they were, so
                        // the next dy is measured from the last accepted point.
                        if(top>=svTopic.getTop() + AbViewUtil.dip2px(oActivity.getApplicationContext(), 50)
                                &&bottom<=maxBotton) {
                            // getHeight still reports the old height until the next layout pass,
                            // so topicHeight gets the same value as the new params; a 400 px topic
                            // dragged by dy = 25 becomes 425 px in both.
                            svTopic.setLayoutParams(new LinearLayout.LayoutParams(svTopic.getWidth(), svTopic.getHeight()+ dy));
                            topicHeight = svTopic.getHeight()+ dy;
                            // Resetting the start point makes each accepted move incremental.
                            startX = (int) event.getRawX();
                            startY = (int) event.getRawY();
                        }


                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        break;
                    }
                }

                // Every event is consumed, so the split bar keeps receiving the whole drag.
                return true;
            }
        });

        llTopContent.setOnTouchListener(onTouchListener);
        llBottomContent.setOnTouchListener(onTouchListener);

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
       // Only delegates; no custom transition animation is supplied.
       return super.onCreateAnimation(transit,enter,nextAnim);
    }

    private void loadData(){

        // With a parent content, the parent text becomes the main content and the question's own
        // text becomes the subtitle, hidden when empty; otherwise the question text is the main
        // content and the subtitle is hidden.
        if(!TextUtils.isEmpty(questionInfoModel.getQuestionParentContent())){
            tvContentInfo.setText(Html.fromHtml(questionInfoModel.getQuestionParentContent()));

            if(!TextUtils.isEmpty(questionInfoModel.getQuestionContent())){
                tvSubtitle.setText(Html.fromHtml(questionInfoModel.getQuestionContent()));
            }else{
                tvSubtitle.setVisibility(View.GONE);
            }

            // The same translation is written to both the top and bottom views; checkTranslate
            // decides which one is visible, and with no translation both keep their current text.
            if(!TextUtils.isEmpty(questionInfoModel.getQuestionParentTranslate())){
                tvTopTranslate.setText(Html.fromHtml(questionInfoModel.getQuestionParentTranslate()));
                tvBottomTranslate.setText(Html.fromHtml(questionInfoModel.getQuestionParentTranslate()));
            }
        }else{
            tvContentInfo.setText(Html.fromHtml(questionInfoModel.getQuestionContent()));
            tvSubtitle.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(questionInfoModel.getQuestionTranslate())){
                tvTopTranslate.setText(Html.fromHtml(questionInfoModel.getQuestionTranslate()));
                tvBottomTranslate.setText(Html.fromHtml(questionInfoModel.getQuestionTranslate()));
            }

        }

        //问题答案
        if(questionInfoModel.getQuestionType()==0||questionInfoModel.getQuestionType()==1||
                (questionInfoModel.getQuestionType()==2&&questionInfoModel.getSelections()!=null&&questionInfoModel.getSelections().size()>0)){
            // Types 0 and 1 always use the choice list, type 2 only when it has at least one
            // selection; clearing first stops a second loadData from duplicating rows.
            llChoiceAnswer.removeAllViews();
            List<QuestionSelectionInfoModel> selectionInfoModels=questionInfoModel.getSelections();
            if(selectionInfoModels!=null) {
                for (int i=0;i<selectionInfoModels.size();i++) {
                    View oView= oActivity.getLayoutInflater().inflate(R.layout.browse_topic_detail_choice_item,null);
                    TextView tvSelectionTitle=(TextView)oView.findViewById(R.id.tv_browse_topic_detail_item_choice_selectiontitle);
                    TextView tvSelectionContent=(TextView)oView.findViewById(R.id.tv_browse_topic_detail_item_choice_selectioncontent);

                    tvSelectionTitle.setText(selectionInfoModels.get(i).getSelectionTitle());
                    tvSelectionContent.setText(selectionInfoModels.get(i).getSelectionContent());
                    // Exact string equality, so only a selection whose title matches the whole
                    // answer string gets the green circle and the public_while text colour.
                    if(selectionInfoModels.get(i).getSelectionTitle().equals(questionInfoModel.getAnswer())){
                        tvSelectionTitle.setBackgroundResource(R.drawable.bg_circle_green);
                        tvSelectionTitle.setTextColor(oActivity.getResources().getColor(R.color.public_while));
                    }

                    llChoiceAnswer.addView(oView);
                }

            }
        }else{
            // Any other case shows the answer as HTML in the reference area and hides the choice
            // list; with no answer the reference area is hidden and the choice list keeps its
            // current visibility.
            if(!TextUtils.isEmpty(questionInfoModel.getAnswer())) {
                llChoiceAnswer.setVisibility(View.GONE);

                llOtherAnswer.setVisibility(View.VISIBLE);
                tvReferenceanswer.setText(Html.fromHtml(questionInfoModel.getAnswer()));
            }else{
                llOtherAnswer.setVisibility(View.GONE);
            }
        }

        //解析
        if(!TextUtils.isEmpty(questionInfoModel.getQuestionAnalyse())){
            llAnalysis.setVisibility(View.VISIBLE);
            tvAnalysis.setText(Html.fromHtml(questionInfoModel.getQuestionAnalyse()));
        }else{
            llAnalysis.setVisibility(View.GONE);
        }

        //备注
        if(!TextUtils.isEmpty(questionInfoModel.getNote())){
            llNote.setVisibility(View.VISIBLE);
            // The note is set as plain text, not HTML, matching updateNote.
            tvNote.setText(questionInfoModel.getNote());
        }else{
            llNote.setVisibility(View.GONE);
        }

    }

    public void checkTranslate(boolean isTranslate){
        if(isTranslate){
            // Position 0 shows the translation at the top in place of the content; any other value
            // keeps the content and shows the translation below it.
            if(SysConfig.configModel.getTransLatePostion()==0){
                llBottomTranslate.setVisibility(View.GONE);
                tvTopTranslate.setVisibility(View.VISIBLE);
                tvContentInfo.setVisibility(View.GONE);
            }else{
                llBottomTranslate.setVisibility(View.VISIBLE);
                tvTopTranslate.setVisibility(View.GONE);
                tvContentInfo.setVisibility(View.VISIBLE);

                // post runs the scroll after the newly shown bottom translation has been laid out,
                // so fullScroll reaches its real end.
                svAnswer.post(new Runnable() {
                    @Override
                    public void run() {
                        svAnswer.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }else{
            // Turning translation off hides both translation views and brings the content back.
            llBottomTranslate.setVisibility(View.GONE);
            tvTopTranslate.setVisibility(View.GONE);
            tvContentInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same visibility rule as the note branch of loadData, so the host can change the
     * note without reloading the question.
     */
    public void updateNote(String note){
        tvNote.setText(note);
        llNote.setVisibility(TextUtils.isEmpty(note)?View.GONE:View.VISIBLE);
    }

}
