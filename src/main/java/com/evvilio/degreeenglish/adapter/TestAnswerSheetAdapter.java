/*
 * Builds the answer-sheet grid cells for a list of question models, each showing the question's
 * serial number. With loadType 1 a cell turns blue with white text once the question has a
 * non-empty entered answer. With any other loadType the cell is colored by the question's result:
 * 1 is green, 0 is red. getView inflates a new view on every call rather than reusing the one
 * passed in.
 */
package com.evvilio.degreeenglish.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;

import java.util.List;

// 答题卡适配器
public class TestAnswerSheetAdapter extends BaseAdapter {

	private List<TestQuestionInfoModel> dataList;
	private Context oContext;
	/**
	 * 1 selects coloring by entered answer; any other value selects coloring by result.
	 */
	private int loadType;

	public TestAnswerSheetAdapter(Context oContext, List<TestQuestionInfoModel> list, int loadType) {
		this.oContext = oContext;
		this.dataList = list;
		this.loadType = loadType;
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View oView = LayoutInflater.from(oContext).inflate(R.layout.test_answersheet_type_question_item, null);
		if (oView != null) {
			TextView tvTopicAnswer = (TextView) oView.findViewById(R.id.tv_test_answersheet_item_answer);
			// The position indexes dataList directly, so it must be within 0 to getCount()-1.
			TestQuestionInfoModel questionInfoModel = dataList.get(position);
			// 当前题的题号
			tvTopicAnswer.setText(String.valueOf(questionInfoModel.getQuestionSerial()));
			if (loadType == 1) {
				// 判断是否有答案
				if (!TextUtils.isEmpty(questionInfoModel.getExamAnswer())) {
					tvTopicAnswer.setBackgroundResource(R.drawable.bg_circle_blue_selector);
					tvTopicAnswer.setTextColor(oContext.getResources().getColor(R.color.public_while));
				}

			} else {
				// Result values other than 1 or 0 keep the layout's default style, so the cell
				// shows only its number.
				if (questionInfoModel.getResult() == 1) {
					tvTopicAnswer.setBackgroundResource(R.drawable.bg_circle_green_selector);
					tvTopicAnswer.setTextColor(oContext.getResources().getColor(R.color.public_while));
				} else if (questionInfoModel.getResult() == 0) {
					tvTopicAnswer.setBackgroundResource(R.drawable.bg_circle_red_selector);
					tvTopicAnswer.setTextColor(oContext.getResources().getColor(R.color.public_while));
				}

			}

		}

		return oView;
	}

}
