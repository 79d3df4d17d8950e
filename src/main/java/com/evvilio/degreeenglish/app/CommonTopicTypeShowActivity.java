/*
 * Shows the exam requirements for one topic type, given as HTML text in the "typeshow" extra, with
 * "typename" appended to the title. Without that text the screen closes at once. Tapping either
 * the close label or the content area closes it through OnCloseInstener.
 */
package com.evvilio.degreeenglish.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvilio.degreeenglish.view.OnCloseInstener;

public class CommonTopicTypeShowActivity extends Activity {

	private TextView tvContent,tvTitle,tvClose;
	private Intent parentIntent;
	
	private LinearLayout llContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_topictype_show_layout);
		
		initView();
		initListener();
		
	}
	private void initView(){
		tvContent=(TextView)findViewById(R.id.tv_common_topictype_content);
		tvTitle=(TextView)findViewById(R.id.tv_common_topictype_title);
		tvClose=(TextView)findViewById(R.id.tv_common_topictype_submit);
		llContent=(LinearLayout)findViewById(R.id.ll_common_topictype_show_content);
		parentIntent=getIntent();
		if(parentIntent!=null&&!TextUtils.isEmpty(parentIntent.getStringExtra("typeshow"))){
			String typeShow=parentIntent.getStringExtra("typeshow");
			String typeName=parentIntent.getStringExtra("typename");
			// Turns each literal backslash-n pair in the text into an HTML line break before the
			// HTML is parsed.
			typeShow=typeShow.replace("\\n", "<br>");
			tvContent.setText(Html.fromHtml(typeShow));
			if(!TextUtils.isEmpty(typeName)){
				// For example, a typename of "Reading" gives the title 考试要求-Reading; an empty name
				// leaves the layout's own title unchanged.
				tvTitle.setText("考试要求-"+typeName);
			}
		}else {
			finish();
		}
	}
	private void initListener(){
		tvClose.setOnClickListener(new OnCloseInstener(this));
		// The whole content area closes the screen too, not just the label.
		llContent.setOnClickListener(new OnCloseInstener(this));;
	}
}
