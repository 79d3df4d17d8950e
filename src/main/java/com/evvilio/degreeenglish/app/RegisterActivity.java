/*
 * Lets a new user register with a phone number, password, SMS verification code and school. The
 * send button calls SystemBiz.sendPhoneSMS; on success a plain thread counts 90 seconds down and
 * reports through oHandler, which updates the countdown button and finally restores the send
 * button. Tapping the school field loads schools through TestPaperBiz.getSchoolPapers and shows a
 * wheel picker; the choice fills the school text and et_reg_school_code. Submit checks the fields,
 * calls UserInfoBiz.userRegister in a background task, and on success returns RESULT_OK to the
 * caller. The submit button is enabled or disabled by the agreement checkbox.
 */
package com.evvilio.degreeenglish.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.ab.view.wheel.AbWheelView;
import com.evvilio.degreeenglish.biz.SystemBiz;
import com.evvilio.degreeenglish.biz.TestPaperBiz;
import com.evvilio.degreeenglish.biz.UserInfoBiz;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.ChooseSchoolModel;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.UserInfoModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;
import com.evvilio.degreeenglish.view.OnCloseInstener;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册页面
 */
public class RegisterActivity extends AbActivity
{
	private ImageButton btnBack;
	
	private TextView tvTopTitle;

	private EditText etLoginName;

	private EditText etPassWord;

	private EditText etPassWord2;

	private EditText etRecommend;

	private Button btnSubmit;

	private EditText etCheckNum;

	private Button btnGetCheckNum;

	private Handler oHandler;

	private Button btnCheckTimeOut;

	private Runnable checkNumThread;

	/**
	 * Seconds left before a new code can be requested. It is reset to 90 after each successful
	 * send, decremented by the countdown thread and read by the handler on the main thread.
	 */
	private int downTime = 90;

	private TextView tvLincense;

	private CustomProgressDialog customProgressDialog;
	
	private MessageModel requsetMessage = new MessageModel();

	private View dioalView;

	private TextView et_reg_school;

	/**
	 * Company code of the chosen school; it is sent as the recommend code and stays empty until a
	 * school is picked.
	 */
	private String et_reg_school_code = "";

	List<String> schoolList = new ArrayList<String>();

	String selectSchoolid = "";

	/**
	 * Replaced on every school load and filled by getSchoolPapers; if the load returns nothing, it
	 * is passed on to checkServerMessageStatus.
	 */
	private MessageModel messageModel = new MessageModel();

	private CheckBox cbIsRead;

	private EditText etActived;

	private Intent parentIntent;

	/**
	 * Schools from the last non-empty load. Its order matches schoolList and the wheel items,
	 * which lets the OK button turn a wheel index into a school code.
	 */
	List<ChooseSchoolModel> dataList = new ArrayList<ChooseSchoolModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		initView();
		initInstener();
	}

	private void initView()
	{
		btnBack = (ImageButton) findViewById(R.id.btn_common_top_back);
		tvTopTitle = (TextView) findViewById(R.id.tv_common_top_title);
		tvTopTitle.setText("注册");
		etLoginName = (EditText) findViewById(R.id.et_reg_phone);
		etPassWord = (EditText) findViewById(R.id.et_reg_psd);
		etCheckNum = (EditText) findViewById(R.id.et_reg_checknum);
		etPassWord2 = (EditText) findViewById(R.id.et_reg_psd2);
		etRecommend = (EditText) findViewById(R.id.et_reg_recommend);
		etActived = (EditText) findViewById(R.id.et_reg_Actived);
		et_reg_school = (TextView) findViewById(R.id.et_reg_school);
		btnSubmit = (Button) findViewById(R.id.btn_reg_submit);
		btnCheckTimeOut = (Button) findViewById(R.id.btn_reg_checknumdown);
		btnGetCheckNum = (Button) findViewById(R.id.btn_reg_send);
		tvLincense = (TextView) findViewById(R.id.tv_register_lincense);
		customProgressDialog = CustomProgressDialog.createDialog(this);
		customProgressDialog.setCancelable(false);
		// Created on the main thread, so messages from the countdown thread can touch views.
		// Message 1 refreshes the countdown text and message 2 swaps the countdown button back to
		// the send button.
		oHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == 1)
					btnCheckTimeOut.setText("(" + downTime + ")秒后重获");
				if (msg.what == 2)
				{
					btnCheckTimeOut.setVisibility(View.GONE);
					btnGetCheckNum.setVisibility(View.VISIBLE);
				}
			}
		};
		parentIntent = getIntent();
		cbIsRead = (CheckBox) findViewById(R.id.cb_reg);
	}

	private void initInstener()
	{
		et_reg_school.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new GetSchoolListAsy().execute();
			}
		});

		btnBack.setOnClickListener(new OnCloseInstener(this));
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks run in order and stop at the first failure with a single toast. The
				// password must be 4 to 15 characters, so "abc" (3) or a 16-character password is
				// rejected.
				if (TextUtils.isEmpty(etLoginName.getText()))
					AppApplication.toaskMessage("请输入您的手机号码!");
				else if (!AbStrUtil.isMobileNo(etLoginName.getText().toString()))
					AppApplication.toaskMessage("请输入正确的手机号码!");
				else if (TextUtils.isEmpty(etPassWord.getText()))
					AppApplication.toaskMessage("请输入您的密码!");
				else if (etPassWord.getText().toString().length() < 4 || etPassWord.getText().toString().length() > 15)
					AppApplication.toaskMessage("请输入4-15位长度的密码!");
				else if (TextUtils.isEmpty(etCheckNum.getText()))
					AppApplication.toaskMessage("请输入验证码!");
				else if (TextUtils.isEmpty(et_reg_school.getText()))
					AppApplication.toaskMessage("请选择学校!");
				else
				{
					UserInfoModel userInfoModel = new UserInfoModel();
					userInfoModel.setLoginName(etLoginName.getText().toString());
					userInfoModel.setPassWord(etPassWord.getText().toString());
					userInfoModel.setSecurity(etCheckNum.getText().toString());
					// The school's company code goes in the recommend-code field, or an empty
					// string if none is set.
					userInfoModel.setRecommendCode(!TextUtils.isEmpty(et_reg_school_code) ? et_reg_school_code : "");
					new UserRegisterAsy().execute(userInfoModel);
				}
			}
		});
		btnGetCheckNum.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(etLoginName.getText()))
					AppApplication.toaskMessage("请输入您的手机号码!");
				else if (!AbStrUtil.isMobileNo(etLoginName.getText().toString()))
					AppApplication.toaskMessage("请输入正确的手机号码!");
				else
					new SendPhoneSMSAsy().execute(etLoginName.getText().toString());
			}
		});
		checkNumThread = new Runnable()
		{
			@Override
			public void run()
			{
				// an interrupted sleep resumes the countdown
				while (true)
				{
					try
					{
						// Each pass sleeps about a second and then decrements; starting from 90,
						// message 1 is sent 90 times showing 89 down to 0, then message 2 swaps
						// the buttons.
						while (downTime > 0)
						{
							Thread.sleep(999);
							downTime--;
							oHandler.sendEmptyMessage(1);
						}
						oHandler.sendEmptyMessage(2);
						// Returning is the only way out of the outer retry loop.
						return;
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		tvLincense.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The agreement page opens only when version info with a license URL has been
				// loaded; otherwise the tap does nothing.
				if (SysConfig.versionModel != null && !TextUtils.isEmpty(SysConfig.versionModel.getLincense()))
				{
					Intent webViewIntent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
					webViewIntent.putExtra("title", "用户协议");
					webViewIntent.putExtra("weburl", SysConfig.versionModel.getLincense());
					startActivity(webViewIntent);
				}
			}
		});
		cbIsRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The submit button can be used only while the agreement box is checked, and its
				// background changes to match.
				if (isChecked)
				{
					btnSubmit.setEnabled(true);
					btnSubmit.setBackgroundResource(R.drawable.btn_comonn_btnbg_selector);
				}
				else
				{
					btnSubmit.setEnabled(false);
					btnSubmit.setBackgroundResource(R.color.index_split_bgcolor);
				}
			}
		});

	}

	private class SendPhoneSMSAsy extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			return SystemBiz.sendPhoneSMS(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				// The counter is reset before the thread starts so each countdown begins at 90.
				// The send button stays hidden until message 2, so it cannot start a second
				// countdown in the meantime.
				downTime = 90;
				btnGetCheckNum.setVisibility(View.GONE);
				btnCheckTimeOut.setText("(" + downTime + ")秒后重获");
				btnCheckTimeOut.setVisibility(View.VISIBLE);
				new Thread(checkNumThread).start();
			}
			customProgressDialog.dismiss();
		}
	}

	private class UserRegisterAsy extends AsyncTask<UserInfoModel, Void, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(UserInfoModel... params)
		{
			return UserInfoBiz.userRegister(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				AppApplication.toaskMessage("注册成功!");
				// The result goes back on the intent that started this activity, with isregister
				// set to true. On failure this task shows no message and the screen stays open.
				parentIntent.putExtra("isregister", true);
				setResult(RESULT_OK, parentIntent);
				finish();
			}
			customProgressDialog.dismiss();
		}
	}

	public void initWheelData1(View mDataView1, List<String> stringList)
	{
		final AbWheelView mWheelView1 = (AbWheelView) mDataView1.findViewById(R.id.wheelView1);
		mWheelView1.setAdapter(new AbStringWheelAdapter(stringList));

		// The wheel opens on the first school.
		mWheelView1.setCurrentItem(0);
		mWheelView1.setValueTextSize(35);

		mWheelView1.setLabelTextSize(35);
		mWheelView1.setLabelTextColor(0x80000000);
		// 使用这个可以设置滚轮背景
		mWheelView1.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		Button okBtn = (Button) mDataView1.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDataView1.findViewById(R.id.cancelBtn);

		/** 确定 */
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AbDialogUtil.removeDialog(v.getContext());

				// The wheel index works for dataList too, because schoolList was built from
				// dataList in the same order.
				int index = mWheelView1.getCurrentItem();
				String val = mWheelView1.getAdapter().getItem(index);
				et_reg_school.setText(val);
				et_reg_school_code = dataList.get(index).getCompanyCode();
			}
		});

		/** 取消 */
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AbDialogUtil.removeDialog(v.getContext());
			}
		});
	}

	// 获取学校列表
	private class GetSchoolListAsy extends AsyncTask<Void, Void, List<ChooseSchoolModel>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected List<ChooseSchoolModel> doInBackground(Void... params)
		{
			// A fresh MessageModel is created for each load and filled in the background;
			// onPostExecute reads it when no schools come back.
			messageModel = new MessageModel();
			return TestPaperBiz.getSchoolPapers(messageModel);
		}

		@Override
		protected void onPostExecute(List<ChooseSchoolModel> result)
		{
			super.onPostExecute(result);
			// After an empty or failed load, dataList keeps the previous schools, so the picker
			// can still show them once the server message is handled.
			if (result != null && result.size() > 0)
			{
				dataList.clear();
				dataList.addAll(result);
			}
			else
			{
				// 消息处理
				UtilityCommon.checkServerMessageStatus(messageModel, RegisterActivity.this);
			}
			// schoolList is rebuilt from dataList on every load, and the picker dialog opens only
			// if there is at least one school.
			schoolList.clear();

			for (int i = 0; i < dataList.size(); i++)
			{
				schoolList.add(dataList.get(i).getCompanyName().toString());

			}
			if (schoolList.size() > 0)
			{
				dioalView = getLayoutInflater().inflate(R.layout.choose_one, null);
				TextView title = (TextView) dioalView.findViewById(R.id.Choose_title);
				title.setText("请选择学校");
				initWheelData1(dioalView, schoolList);
				AbDialogUtil.showDialog(dioalView, Gravity.CENTER_VERTICAL);
			}
			customProgressDialog.dismiss();
		}
	}
}
