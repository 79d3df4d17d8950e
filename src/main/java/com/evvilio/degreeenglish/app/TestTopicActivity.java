/*
 * Runs a timed exam screen for the exam named by the "testID" extra. A background task fetches the
 * exam, then loadType builds a tappable list of question types, counts the questions, starts the
 * clock thread and loads the first question. A second background task fetches that question and
 * hands it to a detail fragment. The current position is the pair questionTypeIndex and
 * questionIndex into dataList. nextQuestion, the type list and the answer-sheet result each move
 * that pair and then reload. The clock thread reports through oHandler, and leaving always goes
 * through finish(), which asks for confirmation unless the static finshType says otherwise.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.common.AbViewUtil;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.fragment.TestTopicDetailFragment;
import com.evvilio.degreeenglish.model.QuestionInfoModel;
import com.evvilio.degreeenglish.model.TestInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;
import com.evvilio.degreeenglish.view.UserAlertDioalgUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 试题专区页面
 */
public class TestTopicActivity extends FragmentActivity{

	/**返回按钮*/
	private ImageButton btnBack;
	/**答题卡按钮*/
	private ImageButton btnAnswerSheet;
	/**进度提示加载对话框*/
	private CustomProgressDialog customProgressDialog;
	/**测试类型列表*/
	private LinearLayout llTypeList;
	/**标题类型名称*/
	private TextView tvSelectTypeName;
	/**切换考试类型*/
	private LinearLayout llSelectTypes;
	/**切换考试类型右侧箭头*/
	private ImageView ivSelectTypeArrow;
	/**测试加载模式*/
	private TextView tvLoadType;
	/**测试已用时间*/
	private TextView tvTestTime;
	/**当前测试已用时间*/
	private Date testCurrentDate;
	/**考试编码*/
	private String testID;
	/**考试题目编号*/
	private TextView tvTestNo;
	//错误重新加载块
	private LinearLayout llErrReload;
	private ImageView ivErrReload;
	
	/**
	 * 是否是实时计时状态
	 * true:实时运行，false:停止
	 */
    private boolean isThread = true;
	
	/**
	 * 更多按钮
	 */
	private ImageButton btnMore;
	
	/**
	 * 更多内容
	 */
	private LinearLayout llMore,llMoreShare,llMoreGuide,llMoreRequire;
	
	private RelativeLayout rlCloseDiolg;

	/**
	 * Receives the clock thread's messages on the main thread, since views may only be touched
	 * there. What 1 redraws the clock and what 2 ends the exam.
	 */
	private Handler oHandler;

	/**试题Fragment*/
	private TestTopicDetailFragment detailFragment;
	
	/**考试信息*/
	private TestInfoModel testInfoModel;
	
	/**试题信息*/
	private QuestionInfoModel questionInfoModel;
	
	//当前试题类型id
	private int questionTypeIndex = 0;
	//当前试题内部id
	private int questionIndex = 0;
	//加载模式 1:测验模式 2:错题模式 3：收藏模式
	private int loadType = 1;
	//试题总数量
	private int questionCount = 0;
	
	/**
	 * Request code for the answer sheet; onActivityResult matches it to tell that result apart
	 * from code 10001.
	 */
	private int OPEN_TESTSHEET = 10021;
	
	//是否点击了提交
	private int isSubmit = 0;
	
	/**数据列表*/
	private List<TestQuestionTypeModel> dataList=new ArrayList<TestQuestionTypeModel>();
	
	//是否左侧加载
	private boolean isLoadLeft=true;
	//关闭方式 1:弹出确认提示 0:直接关闭 2:已确认退出
	public static int finshType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns null when there is
		// no content view.
		setContentView(R.layout.test_topic_layout);
		//加入Activity管理器
		AppManager.getAppManager().addActivity(this);
		
		//初始化控件
		initView();
		//初始化控件事件
		initListener();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		// finshType is static, so it keeps its value from earlier instances; resetting it to 1
		// makes this exam ask before exiting again.
		finshType = 1;
		// The clock starts at today's local 00:00:00 (milliseconds are left as they were), so
		// formatting it as HH:mm:ss shows the elapsed time directly.
		testCurrentDate = new Date();
		testCurrentDate.setHours(0);
		testCurrentDate.setMinutes(0);
		testCurrentDate.setSeconds(0);
		
		
		testID = getIntent().getStringExtra("testID");
		loadType = getIntent().getIntExtra("testtype", 1);
		// close() skips the confirmation dialog. It only schedules finishing, so the rest of
		// setup, including the exam fetch, still runs.
		if(TextUtils.isEmpty(testID)){
			AppApplication.toaskMessage("参数有误!");
			close();
		}
		btnBack = (ImageButton) this.findViewById(R.id.btn_common_top_back);
		btnAnswerSheet = (ImageButton) this.findViewById(R.id.btn_test_topic_answersheet);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		llTypeList = (LinearLayout) this.findViewById(R.id.ll_test_topic_type_list);
		tvSelectTypeName = (TextView) this.findViewById(R.id.tv_test_topic_typename);
		llSelectTypes = (LinearLayout) this.findViewById(R.id.ll_test_topic_select_type);
		ivSelectTypeArrow = (ImageView) this.findViewById(R.id.iv_test_topic_arrows);
		tvLoadType = (TextView) this.findViewById(R.id.tv_test_topic_loadtype);
		tvTestTime = (TextView) this.findViewById(R.id.tv_test_topic_testtime);
		tvTestNo = (TextView) this.findViewById(R.id.tv_test_topic_no);
		llErrReload = (LinearLayout) this.findViewById(R.id.ll_common_err_reload);
		ivErrReload  = (ImageView) this.findViewById(R.id.iv_common_err_reload);
		
		// Only the values 1, 2 and 3 set a mode label; any other value leaves the layout's text
		// unchanged.
		switch (loadType) {
		case 1:
			tvLoadType.setText("测验模式");
			break;
		case 2:
			tvLoadType.setText("错题模式");
			break;
		case 3:
			tvLoadType.setText("收藏模式");
			break;
		default:
			break;
		}
		
		// Run on a plain Thread that loadType starts. The loop sleeps one second, adds it to the
		// clock and compares the result with the exam length. It reads testInfoModel, which is
		// already set by then.
		testTimeRunnable = new Runnable() {
			
			@Override
			public void run() {
				while (isThread) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The elapsed time is testCurrentDate minus the midnight it started from. The timer stops
					// once this reaches the exam length (end minus begin). For example, begin
					// 09:00 and end 11:00 give a limit of 7,200,000 ms.
					testCurrentDate.setTime(testCurrentDate.getTime()+1000);
					Date midnight = new Date(testCurrentDate.getTime());
					midnight.setHours(0);
					midnight.setMinutes(0);
					midnight.setSeconds(0);
					
					long currentTime = testCurrentDate.getTime()-midnight.getTime();
					
					long endTime = testInfoModel.getEndTime().getTime()-testInfoModel.getBeginTime().getTime();
					
					if(currentTime >= endTime){
						isThread = false;
						oHandler.sendEmptyMessage(2);
						break;
					}
					oHandler.sendEmptyMessage(1);
				}
			}
		};
		
		// Created before any thread can start, because the thread is started only after the exam
		// info arrives, so oHandler is never null inside the runnable.
		oHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 1){
					tvTestTime.setText(UtilityCommon.dataFormt(testCurrentDate, "HH:mm:ss"));
				}
				if(msg.what == 2){
					AppApplication.toaskMessage("考试时间已到!");
					// Setting finshType to 0 makes the coming finish() of this screen close it
					// without the exit dialog.
					finshType = 0;
					
					
					Intent oIntent = new Intent(TestTopicActivity.this,TestReportActivity.class);
					oIntent.putExtra("testID", testID);//传递考试编码
					startActivity(oIntent);
					finshType = 0;
					// Also closes the answer sheet if it is open, so it cannot stay above the
					// report screen.
					AppManager.getAppManager().finishActivity(TestAnswerSheetActivity.class);
					AppManager.getAppManager().finishActivity();
					
				}
			};
		};
		
		btnMore = (ImageButton) this.findViewById(R.id.btn_common_top_more);
		llMore = (LinearLayout) this.findViewById(R.id.ll_browse_topic_top_more);
		llMoreShare = (LinearLayout) this.findViewById(R.id.ll_browse_topic_more_share);
		llMoreGuide = (LinearLayout) this.findViewById(R.id.ll_browse_topic_more_guide);
		llMoreRequire = (LinearLayout) this.findViewById(R.id.ll_browse_topic_more_require);
		
		rlCloseDiolg = (RelativeLayout) this.findViewById(R.id.rl_common_close_diolg);
	}
	
	/**
	 * 初始化控件事件
	 */
	private void initListener(){
		btnBack.setOnClickListener(new OnCloseInstener(this));
		btnAnswerSheet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				llMore.setVisibility(View.GONE);
				// Opening the sheet from this button passes isSubmit 0, the same value that
				// nextQuestion passes at the last question.
				isSubmit = 0;
				//打开答题卡
				openTestAnswerSheet();
			}
		});
		// Shows the overlay and the type list, and hides the More panel, so only one panel is open
		// at a time.
		llSelectTypes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlCloseDiolg.setVisibility(View.VISIBLE);
				
				llTypeList.setVisibility(View.VISIBLE);
					llMore.setVisibility(View.GONE);
				if(llTypeList.getVisibility() == View.GONE){
					ivSelectTypeArrow.setImageResource(R.drawable.icon_common_arrows_dowm);
			   }else{
				   ivSelectTypeArrow.setImageResource(R.drawable.icon_common_arrows_up);
			   }	
			}
		});
		
		rlCloseDiolg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				rlCloseDiolg.setVisibility(View.GONE);
			}
		});
		
		ivErrReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retries whatever failed. If the exam info never arrived it is fetched again;
				// otherwise the current question is refetched, but only at the first question of a
				// type, the one case where GetTopicInfoAsy shows the retry block.
				if(testInfoModel==null){
					new GetTestInfoAsy().execute();
				}else{
					if(questionIndex == 0){
						new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionId());
					}
				}
			}
		});
		
		// The More panel and the type list share the overlay, so opening one hides the other.
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlCloseDiolg.setVisibility(View.VISIBLE);
				llTypeList.setVisibility(View.GONE);
				llMore.setVisibility(View.VISIBLE);
			}
		});
		
		llMoreShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AbViewUtil.showShare(TestTopicActivity.this);
				rlCloseDiolg.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
		
		llMoreGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadGuide(true);
				rlCloseDiolg.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
		
		llMoreRequire.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent oIntent = new Intent(TestTopicActivity.this,CommonTopicTypeShowActivity.class);
				// Sends the requirement text and name of the type currently shown.
				oIntent.putExtra("typeshow", dataList.get(questionTypeIndex).getExamRequire());
				oIntent.putExtra("typename", dataList.get(questionTypeIndex).getQuestionTypeName());
				startActivity(oIntent);
				rlCloseDiolg.setVisibility(View.GONE);
				llMore.setVisibility(View.GONE);
			}
		});
		
		//获取考试信息
		new GetTestInfoAsy().execute();
	}
	
	private Runnable testTimeRunnable;
	
	private void loadView(){
		//加载数据信息
		loadType();
	}
	
	/**
	 * 加载考试类型
	 */
	private void loadType(){
		//设置当前时间
		testCurrentDate.setTime(testCurrentDate.getTime()+(testInfoModel.getCurrentTime().getTime()-testInfoModel.getBeginTime().getTime()));
		// The clock is first moved forward by server current time minus begin. For example, begin
		// 09:00 and current 09:15 start the clock at 00:15:00. If that gap is over 86,400,000 ms
		// (one day), the text is shown instead and the timer thread is never started.
		if(testInfoModel.getCurrentTime().getTime()-testInfoModel.getBeginTime().getTime()>24*60*60*1000){
			tvTestTime.setText("超过1天");
		}else{
			//启动线程
			new Thread(testTimeRunnable).start();
		}
		// With no question types, nothing else is loaded: the list stays empty, no question is
		// fetched and the counter text stays unset.
		if(testInfoModel.getQuestionTypes() != null && testInfoModel.getQuestionTypes().size() >0){
			dataList.addAll(testInfoModel.getQuestionTypes());
			questionTypeIndex = 0;			
			for(int i =0;i<dataList.size();i++){
				// The header shows the first type's name even when that type has no questions.
				if(i == 0){
					//显示名称
					tvSelectTypeName.setText(dataList.get(i).getQuestionTypeName());
				}
				// Types without questions get no list entry and add nothing to the count, but they
				// stay in dataList so that indexes match the exam's own type list.
				if(dataList.get(i).getQuestionInfos()!=null && dataList.get(i).getQuestionInfos().size()>0){
					TextView tvType = new TextView(getApplicationContext());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					params.setMargins(0,AbViewUtil.dip2px(getApplicationContext(), 10), 0,AbViewUtil.dip2px(getApplicationContext(), 10));
					tvType.setLayoutParams(params);
					tvType.setText(dataList.get(i).getQuestionTypeName());
					tvType.setTextColor(getResources().getColor(R.color.public_black));
					// A final copy is needed for the listener, and it keeps the index this entry
					// was built with.
					final int index = i;
					tvType.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//显示名称
							tvSelectTypeName.setText(dataList.get(index).getQuestionTypeName());
							questionTypeIndex = index;
							questionIndex = 0;
							llTypeList.setVisibility(View.GONE);							
							rlCloseDiolg.setVisibility(View.GONE);							
							
							// Choosing a type always jumps to its first question.
							new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionId());
						}
					});
					llTypeList.addView(tvType);
					// A divider follows every entry except when this is the last type by index, so
					// a divider can still end the list if the later types were skipped.
					if(i<dataList.size()-1){
						View view = new View(getApplicationContext());
						LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AbViewUtil.dip2px(getApplicationContext(), 1));  
						view.setLayoutParams(viewParams);
						view.setBackgroundColor(getResources().getColor(R.color.index_split_bgcolor));
						llTypeList.addView(view);
					}
					// Totals questions across types; for example, types holding 20, 0 and 10
					// questions give 30, shown as "1/30".
					questionCount += dataList.get(i).getQuestionInfos().size();
				}
			}
			if(dataList.size()>0){
				// The first question is fetched only when the first type has questions.
				if(dataList.get(0).getQuestionInfos()!=null && dataList.get(0).getQuestionInfos().size()>0){
					new GetTopicInfoAsy().execute(dataList.get(0).getQuestionInfos().get(0).getQuestionId());
				}
			}
			
			tvTestNo.setText("1/"+questionCount);
		}
	}
	
	/**
	 * 加载引导问题
	 */
	private void loadGuide(boolean isOpen){
		// The guide shows once per app version code, while the stored flag under "isloadguide"
		// plus the version code is 0. isOpen forces it from the More menu. It is only read here,
		// so any other code that sets the flag controls when it stops.
		SharedPreferences userPreferences=getSharedPreferences("userSystem",Activity.MODE_PRIVATE);  
		int isLoad = userPreferences.getInt("isloadguide"+UtilityCommon.getVersionCode(getApplicationContext()), 0);
		if(isLoad == 0 || isOpen){
			Intent oIntent = new Intent(this,QuestionUserGuideActivity.class);
			startActivity(oIntent);
		}
	}
	
	/**
	 * 添加试题Fragment
	 */
	private void addFragment(String questionID){
		// The counter uses the question's serial number rather than its list index.
		tvTestNo.setText(dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionSerial()+"/"+questionCount);
		
		// Underlined blanks in both texts are numbered starting from the parent serial; see
		// questionInfoReplce.
		questionInfoModel.setQuestionParentContent(questionInfoReplce(questionInfoModel.getQuestionParentContent(),dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionParentSerial()));
		questionInfoModel.setQuestionContent(questionInfoReplce(questionInfoModel.getQuestionContent(),dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionParentSerial()));
		
		// For question type 2, the question text is replaced by a "第N题" label built from the
		// serial.
		if(questionInfoModel.getQuestionType() == 2){
			questionInfoModel.setQuestionContent("第"+dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionSerial()+"题");
		}

		// A new fragment is built for each question, and replace() removes the previous one. The
		// bundle carries the id and the answer already recorded for this question.
		detailFragment = new TestTopicDetailFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		Bundle oBundle = new Bundle();
		oBundle.putString("QuestionID", questionID);
		oBundle.putString("answer", dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getExamAnswer());
		detailFragment.setArguments(oBundle);
		FragmentTransaction oFragmentTransaction = fragmentManager.beginTransaction();
		// nextQuestion sets isLoadLeft to true going forward and false going back. Other callers
		// keep whatever direction was used last.
		if(isLoadLeft){
			oFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_left_in, R.anim.push_left_out);
		}else{
			oFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);
		}
		oFragmentTransaction.replace(R.id.fl_test_topic_detail, detailFragment);
		oFragmentTransaction.commit();
	}
	
	/**
	 * 加载下一题目
	 */
	public void nextQuestion(int nextType,String questionAnswer){
		
		//写入考试答案
		dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).setExamAnswer(questionAnswer);
		
		// nextType 1 moves back and any other value moves forward. The given answer is stored on
		// the current question before moving, even when the move is refused.
		if(nextType == 1){
			//左侧
			if(questionIndex == 0){
				//判断是否是首页
				if(questionTypeIndex!=0){
					// From the first question of a type, going back lands on the last question of
					// the previous type, and only if that type has questions; otherwise the
					// position stays put.
					if(dataList.get(questionTypeIndex-1).getQuestionInfos() != null&&dataList.get(questionTypeIndex-1).getQuestionInfos().size() >0 ){
						//排除数据出现意外
						questionTypeIndex--;
						questionIndex=dataList.get(questionTypeIndex).getQuestionInfos().size()-1;
						tvSelectTypeName.setText(dataList.get(questionTypeIndex).getQuestionTypeName());
					}else{
						return;
					}
				}else{
					return;
				}
			}else{
				questionIndex--;
			}	
			isLoadLeft = false;
			//加载上一题
			new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionId());
		}else{
			//右侧
			if(questionIndex == dataList.get(questionTypeIndex).getQuestionInfos().size()-1){
				//判断是不是最后一页
				if(questionTypeIndex!=dataList.size()-1){
					// From the last question of a type, going forward lands on the first question
					// of the next type, and only if that type has questions.
					if(dataList.get(questionTypeIndex+1).getQuestionInfos() != null&&dataList.get(questionTypeIndex+1).getQuestionInfos().size() >0 ){
						//排除数据出现意外
						 questionTypeIndex++;
						 questionIndex=0;
						 tvSelectTypeName.setText(dataList.get(questionTypeIndex).getQuestionTypeName());
					}else{
						return;
					}
				}else{
					// Going forward from the very last question opens the answer sheet instead of
					// moving.
					isSubmit = 0;
					//弹出答题卡提示
					openTestAnswerSheet();
					return;
				}
			}else{
				questionIndex++;
			}
			isLoadLeft = true;
			//加载下一题
			new GetTopicInfoAsy().execute(dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getQuestionId());
		}
	}
	
	/**
	 * 打开答题卡
	 */
	private void openTestAnswerSheet(){
		Intent oIntent = new Intent(TestTopicActivity.this,TestAnswerSheetActivity.class);
		// Stores the elapsed clock and caches the exam under testID for the sheet. dataList holds
		// the same type objects as testInfoModel, so answers written by nextQuestion are part of
		// what is cached.
		testInfoModel.setUseTime(testCurrentDate);
		DataCatch.addCatch(testID, testInfoModel);
		oIntent.putExtra("testID", testID);//传递考试编码
		oIntent.putExtra("isSubmit", isSubmit);//传递是否提交
		startActivityForResult(oIntent, OPEN_TESTSHEET);
	}
	
	/**
	 * 加载结果
	 * @param isLoadError 是否加载出错
	 */
	private void loadEnd(boolean isLoadError){
		// Shows or hides the retry block; it is called on every question load and on a failed exam
		// fetch.
		if(isLoadError){
			llErrReload.setVisibility(View.VISIBLE);
			ivErrReload.setVisibility(View.VISIBLE);
		}else{
			ivErrReload.setVisibility(View.GONE);
			llErrReload.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer loop when the screen goes without finish(), e.g. when it is recreated.
		isThread = false;
		super.onDestroy();
	}

	@Override
	public void finish() {
		// With finshType 1, a dialog asks first. Confirming stops the clock, sets finshType to 2
		// and asks AppManager to finish this class. Any later finish() call then takes the else
		// branch.
		if(finshType==1){
			UserAlertDioalgUtil.showAlertDialog(this, 0, 
					"温馨提示", "是否退出考试？退出后可在未完成试卷中找到本次考试信息,并继续答题!", "退出考试", "继续答题", true, new UserAlertDioalgUtil.IDioalgListener() {
						
						@Override
						public void onPositiveListener() {
							//是否运行时间线程
							isThread = false;
							finshType = 2;
							AppManager.getAppManager().finishActivity(TestTopicActivity.class);
						}
						
						@Override
						public void onCancelListener() {
							
						}
					});
		}else{
			//是否运行时间线程
			isThread = false;
			super.finish();
		}
	}

	/**
	 * Ends the screen directly, with no dialog.
	 */
	public void close(){
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The sheet returns the chosen type and question index, each defaulting to 0. The screen
		// jumps there and keeps the last slide direction.
		if(requestCode == OPEN_TESTSHEET){
			if(resultCode == Activity.RESULT_OK && data != null){
				int tempTypeIndex = data.getIntExtra("typeIndex", 0);
				int tempIndex = data.getIntExtra("questionIndex", 0);
				this.questionTypeIndex = tempTypeIndex;
				this.questionIndex = tempIndex;
				
				tvSelectTypeName.setText(dataList.get(questionTypeIndex).getQuestionTypeName());
				
				new GetTopicInfoAsy().execute(dataList.get(this.questionTypeIndex).getQuestionInfos().get(this.questionIndex).getQuestionId());
			}
		}else{
			// For request 10001, a missing result or a logged-in name that differs from
			// SysConfig.lastLoginName sets finshType 0 and calls finishForIndex.
			if(requestCode == 10001){
				if(data == null ){
					finshType = 0;
					AppManager.getAppManager().finishForIndex();
				}else{
					if(!SysConfig.userInfo.getLoginName().equals(SysConfig.lastLoginName)){
						finshType = 0;
						AppManager.getAppManager().finishForIndex();
					}
				}
			}
			// The superclass call happens only for request codes other than the answer sheet.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 试题内容转换
	 * @param testString
	 * @return
	 */
	public static String questionInfoReplce(String testString,int parentNum){
		// Replaces each <u>…</u> span with a blue number counting up from parentNum, then wraps
		// each number in <u>. For example, "A <u>x</u> B <u>y</u>" with parentNum 3 gives "A
		// <u><font color="#518FF4">3</font></u> B <u><font color="#518FF4">4</font></u>". When
		// parentNum plus the count is 0, the span is removed with no number.
		String tempString=testString;
		String indexString="<u>";
		String endString = "</u>";
		
		int no = 0;
		
		while(true){
			int index = tempString.indexOf(indexString);
			if(index>=0){
				int end = tempString.indexOf(endString);
				// The loop stops at the first <u> that has no </u> after the start of the string,
				// and that text is left as it is.
				if(end>0){
					String underlinedText = tempString.substring(index+indexString.length(), end);
					String strLeft = tempString.substring(0, index);
					
					if(parentNum+no>0){
						strLeft+="<font color=\"#518FF4\">"+(parentNum+no)+"</font>";
					}
					strLeft+=tempString.substring(end+endString.length(),tempString.length());
					tempString = strLeft;
				}else{
					break;
				}
			}else{
				break;
			}
			// Counts the spans replaced so far, so each later blank gets the next number.
			no++;
		}
		tempString = tempString.replace("<font color=\"#518FF4\">","<u><font color=\"#518FF4\">").replace("</font>","</font></u>");
		return tempString;
	}
	
	/**
	 * 加载试题信息
	 *
	 */
	private class GetTopicInfoAsy extends AsyncTask<String, Void, QuestionInfoModel>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected QuestionInfoModel doInBackground(String... params) {
			// params[0] is the question id read from the current position in dataList.
			return QuestionInfoBiz.getQuestionInfoByID(params[0]);
		}
		
		@Override
		protected void onPostExecute(QuestionInfoModel result) {
			super.onPostExecute(result);
			if(result != null){
				loadEnd(false);
				questionInfoModel = result;
				
				// The result is cached, and the fragment is given the exam question id rather than
				// the question id used for the fetch.
				String examQuestionID = dataList.get(questionTypeIndex).getQuestionInfos().get(questionIndex).getExamQuestionId();
				//缓存数据
				DataCatch.addCatch(examQuestionID, questionInfoModel);
				addFragment(examQuestionID);
				
				//加载引导信息
				loadGuide(false);
			}else{
				// On failure, nothing changes except at the first question of a type, where the
				// retry block appears. The moved position indexes are not rolled back.
				if(questionIndex ==0)
				{
					loadEnd(true);
				}
			}
			customProgressDialog.dismiss();
		}
	}
	
	/**
	 * 获取考试相关信息
	 *
	 */
	private class GetTestInfoAsy extends AsyncTask<Void, Void, TestInfoModel>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected TestInfoModel doInBackground(Void... params) {
			// testID comes from the launching intent. When it was empty, close() has already been
			// called, but this fetch still runs.
			return TestInfoBiz.getTestInfoByTestID(testID);
		}
		
		@Override
		protected void onPostExecute(TestInfoModel result) {
			super.onPostExecute(result);
			
			// Success fills the screen through loadView; failure shows the retry block, whose
			// click refetches the exam while testInfoModel is still null.
			if(result != null){
				testInfoModel = result;
				loadView();
			}else{
				loadEnd(true);
			}
			customProgressDialog.dismiss();
		}
	}
}
