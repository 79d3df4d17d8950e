/*
 * Lets the user write or edit the note for one question and save it to the server. The launching
 * intent supplies the question id and any existing note. The typed text goes to AddNoteAsy, which
 * calls QuestionInfoBiz.addQuestionNote off the UI thread behind a non-cancelable progress dialog.
 * On success the text returns to the caller as the "newnote" extra with RESULT_OK and the screen
 * closes. On failure the server message captured in messageModel is handed to
 * UtilityCommon.checkServerMessageStatus.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.view.CustomProgressDialog;

public class BrowseTopicNoteActivity extends Activity {
	private Intent parentIntent;
	private EditText etNote;
	private ImageButton btnClose;
	private Button btnSubmit;
	private CustomProgressDialog customProgressDialog;
	private MessageModel messageModel;
	private String questionID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browse_topic_note_layout);
		
		initView();
		initListener();
		
	}
	
	private void initView(){
		parentIntent=getIntent();
		etNote=(EditText)findViewById(R.id.et_browse_topic_note);
		btnClose=(ImageButton)findViewById(R.id.btn_browse_topic_note_close);
		btnSubmit=(Button)findViewById(R.id.btn_browse_topic_note_submit);
		String note=parentIntent.getStringExtra("note");
		questionID=parentIntent.getStringExtra("questionID");
		// An empty or absent question id leaves nothing to attach the note to, so a toast is shown
		// and the screen is closed.
		if(TextUtils.isEmpty(questionID)){
			AppApplication.toaskMessage("参数有误!");
			finish();
		}
		if(!TextUtils.isEmpty(note)){
			etNote.setText(note);
		}
		customProgressDialog=CustomProgressDialog.createDialog(this);
		// Not cancelable, so the back key cannot hide the dialog while a save is in progress.
		customProgressDialog.setCancelable(false);
	}
	
	private void initListener(){
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is sent as an empty string, so a blank note still goes to the
				// server.
				new AddNoteAsy().execute(TextUtils.isEmpty(etNote.getText())?"":""+etNote.getText().toString());;
			}
		});
	}
	
	
	@Override
	protected void onDestroy() {
		// A save still running when the screen goes must not dismiss the dialog on a detached window.
		customProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==10001&&data==null){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	private class AddNoteAsy extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Each save gets a fresh MessageModel for addQuestionNote to fill; onPostExecute reads
			// it back on the UI thread when the result is false.
			messageModel=new MessageModel();
			return QuestionInfoBiz.addQuestionNote(questionID, params[0], messageModel);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				AppApplication.toaskMessage("添加成功");
				// The launching intent is reused as the result, so the caller gets back its own
				// extras plus the saved text under "newnote".
				parentIntent.putExtra("newnote", etNote.getText().toString());
				setResult(RESULT_OK, parentIntent);
				finish();
			}else {
				UtilityCommon.checkServerMessageStatus(messageModel, BrowseTopicNoteActivity.this);
			}
			customProgressDialog.dismiss();
		}
		
	}
}
