/*
 * Shows the user's favourite questions grouped by type, reusing the wrong-question layout, and
 * lets them browse one type or start a test from them. Loading starts in onResume rather than in
 * initListener, so the list is fetched again each time the screen comes to the foreground.
 * GetFavOrErrQuestionAsy fetches the type models in the background, caches them in
 * questionTypeList, and hands row maps to onPostExecute, which refills dataList and sets the
 * reload area and the test button. A row click publishes the cached types to DataCatch under "fav"
 * and opens CommonTopicBrowseActivity. BeginTestInfoAsy requests a test id and opens
 * TestTopicActivity, and onActivityResult reruns either task after a login result. Both tasks
 * share messageModel and replace it at the start of each run.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.common.AppManager;
import com.evvilio.degreeenglish.common.DataCatch;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFovTopicAcvitity extends Activity {

    //region 声明控件变量
    private TextView tvTopTitle;
    private ImageButton btnBack;
    /**
     * Both fields are looked up by the same view id, so they hold the one Button.
     */
    private Button btnBeginTest, btnOpenTest;
    private ListView lvDataList;
    private LinearLayout llErrReload;
    private ImageView ivErrReload;

    /**
     * Replaced by each background task before its call and read in that task's onPostExecute to
     * choose how a failure is handled.
     */
    private MessageModel messageModel = new MessageModel();
    private CustomProgressDialog customProgressDialog;
    private List<HashMap<String, Object>> dataList = new ArrayList<>();
    private SimpleAdapter dataAdapter;
    /**
     * Holds the last non-empty type list. It is published to DataCatch under "fav" when a row is
     * clicked.
     */
    private List<TestQuestionTypeModel> questionTypeList = new ArrayList<>();

    /**
     * Passed to checkServerMessageStatus when a test fails to start, so onActivityResult can start
     * the test again after a login result.
     */
    private final int BEGINTESTCODE = 10020;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Shares the wrong-question layout, so every view id below is the same as on that screen.
        setContentView(R.layout.myerrortopic_layout);
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
        btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
        btnBeginTest = (Button) findViewById(R.id.btn_myerrortopic_test);
        // Same id as btnBeginTest: the label is set through btnBeginTest, while the click listener
        // and visibility go through btnOpenTest.
        btnOpenTest = (Button) findViewById(R.id.btn_myerrortopic_test);
        lvDataList = (ListView) findViewById(R.id.lv_myerrortopic_list);

        tvTopTitle.setText("我的收藏");
        btnBack.setOnClickListener(new OnCloseInstener(this));
        btnBeginTest.setText(getString(R.string.test_main_btn_opentest_title));
        customProgressDialog = CustomProgressDialog.createDialog(this);
        // Not cancelable, so it stays up until the running task's onPostExecute dismisses it.
        customProgressDialog.setCancelable(false);
        dataAdapter = new SimpleAdapter(getApplicationContext(),
                dataList, R.layout.myerrortopic_list_item,
                new String[]{"typename", "typecount"},
                new int[]{R.id.tv_myerrortopic_list_item_typename, R.id.tv_myerrortopic_list_item_typecount});
        lvDataList.setAdapter(dataAdapter);


        llErrReload = (LinearLayout) findViewById(R.id.ll_common_err_reload);
        ivErrReload = (ImageView) findViewById(R.id.iv_common_err_reload);

        // Runs after the resource text set earlier, so this label is the one shown.
        btnBeginTest.setText("收藏题测试");

    }

    /**
     * 监听事件
     */
    private void initListener() {
        // Replaces the identical listener set in initView.
        btnBack.setOnClickListener(new OnCloseInstener(this));
        btnOpenTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BeginTestInfoAsy().execute();
            }
        });
        //按列表条目跳转到该题型的收藏浏览
        lvDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For a SimpleAdapter the row id equals the position, so it indexes dataList
                // directly.
                HashMap<String, Object> modelHashMap = dataList.get((int) id);
                if (modelHashMap != null) {
                    UtilityCommon.parseInt(modelHashMap.get("typecount"));
                    int questionType = UtilityCommon.parseInt(modelHashMap.get("type"));
                    String questionTypeName = String.valueOf(modelHashMap.get("typename"));
                    Intent topicIntent = new Intent(MyFovTopicAcvitity.this, CommonTopicBrowseActivity.class);
                    // loadtype 3 with testID "fav" is the favourites pairing; the wrong-question
                    // screen sends 2 with "error".
                    topicIntent.putExtra("loadtype", 3);
                    topicIntent.putExtra("questiontype", questionType);
                    topicIntent.putExtra("questiontypename", questionTypeName);
                    topicIntent.putExtra("testID", "fav");
                    // Cached before startActivity, so the list is already in DataCatch when the
                    // browse screen starts.
                    DataCatch.addCatch("fav", questionTypeList);
                    startActivity(topicIntent);
                }
            }
        });
        //err重新加载绑定事件
        ivErrReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetFavOrErrQuestionAsy().execute();
            }
        });
    }

    /**
     * 加载是否成功
     *
     * @param isLoadError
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
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this call covers the first load and every
        // return from another screen. onActivityResult runs just before onResume, so a successful
        // login result starts one load there and another here.
        new GetFavOrErrQuestionAsy().execute();
    }

    /**
     * 回调函数
     * @param requestCode 请求码，通过requestCode我们可以知道当前响应的是哪个活动
     * @param resultCode 结果码，结果码用于标识数据来自哪个活动
     * @param data 返回的数据放进intent中
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful login result the list is loaded again. Any other outcome calls
        // finishForIndex on AppManager.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("islogin", false)) {
                //重新刷新收藏
                new GetFavOrErrQuestionAsy().execute();
            }else {
                AppManager.getAppManager().finishForIndex();
            }
        }

        // Same rule as above, except that success starts the test again.
        if(requestCode==BEGINTESTCODE){
            if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("islogin", false)) {
                //再次调用异步线程启动测试
                new BeginTestInfoAsy().execute();
            }else {
                AppManager.getAppManager().finishForIndex();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始测试Task
     */
    private class BeginTestInfoAsy extends AsyncTask<Void, Void, String> {
        //UI线程初始化
        @Override
        protected void onPreExecute() {
            customProgressDialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            // A fresh model keeps an earlier run's status from being read as this run's result.
            messageModel = new MessageModel();
            // Passes 3 where the wrong-question screen passes 4. The returned id is null or empty
            // when the start fails.
            return TestInfoBiz.beginTest(3, "", 0, messageModel);
        }
        //消息机制
        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            if (!TextUtils.isEmpty(s)) {
                Intent beginTestIntent = new Intent(MyFovTopicAcvitity.this, TestTopicActivity.class);
                beginTestIntent.putExtra("testID", s);
                // Sends testtype 3 here, where the wrong-question screen sends 2.
                beginTestIntent.putExtra("testtype", 3);
                startActivity(beginTestIntent);
            } else {
                UtilityCommon.checkServerMessageStatus(messageModel, MyFovTopicAcvitity.this,BEGINTESTCODE);
            }
            customProgressDialog.dismiss();
        }
    }

    /**
     * 获得收藏Task
     */
    private class GetFavOrErrQuestionAsy extends AsyncTask<Void, Void, List<HashMap<String, Object>>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customProgressDialog.show();
        }
        @Override
        protected List<HashMap<String, Object>> doInBackground(Void... params) {
            // The default status survives unless the biz call writes its own, which lets
            // onPostExecute tell "no answer" from a server reply.
            messageModel = new MessageModel();
            //-333 表示加载失败，接口未返回状态
            messageModel.setStatus(-333);
            messageModel.setMessage("");
            List<TestQuestionTypeModel> typeModels = QuestionInfoBiz.getQuestionFavErrInfoModel(2, messageModel);
            // The cache is replaced only on a non-empty result, so a failed or empty reply keeps
            // the previous types for row clicks.
            if (typeModels != null && typeModels.size() > 0) {
                questionTypeList.clear();
                questionTypeList.addAll(typeModels);
            }
            // The new list is returned, not stored: the field is only changed on the UI thread
            // below.
            return QuestionInfoBiz.getQuestionFavErrInfoToHashMap(typeModels);
        }
        //消息机制
        @Override
        protected void onPostExecute(List<HashMap<String, Object>> hashMaps) {
            super.onPostExecute(hashMaps);
            // Cleared first, so a failed load leaves no stale rows.
            dataList.clear();
            // Only a null result counts as a failure here. A non-null empty list shows no rows,
            // hides the error and shows the test button.
            if (hashMaps != null) {
                dataList.addAll(hashMaps);
                loadEnd(false);
                // Shown again on each non-null result, which undoes the GONE set by an earlier
                // load that reported status 0.
                btnOpenTest.setVisibility(View.VISIBLE);
            } else {
                //err
                if (messageModel.getStatus() == -333) {
                    loadEnd(true);
                }
                // With a null result, status 0 shows "暂无收藏" and hides the test button, while -333
                // shows the reload area. Any other status leaves the reload area unchanged before
                // checkServerMessageStatus runs.
                if (messageModel.getStatus() == 0) {
                    messageModel.setMessage("暂无收藏");
                    loadEnd(false);
                    btnOpenTest.setVisibility(View.GONE);
                }

                UtilityCommon.checkServerMessageStatus(messageModel, MyFovTopicAcvitity.this);
            }
            // Called on every branch because dataList was cleared in all of them.
            dataAdapter.notifyDataSetChanged();
            customProgressDialog.dismiss();
        }
    }


}
