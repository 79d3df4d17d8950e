/*
 * Drives the app's exam screens end to end under Robolectric against the local test server, then
 * checks both what the screens show and the exam records the server keeps, read through lastExam
 * as the last entry of the server state's "exams" array. Most tests walk from the home screen
 * through test main, the paper list, the question screen, the answer sheet and the report, passing
 * each child screen's result back by hand with returnResult. Background loading is awaited by
 * polling Check objects through waitFor, and await skips the question guide when finding the next
 * started screen. Before each test, freshSettings installs a new question DAO and a fresh
 * SystemConfigModel with NoAnswer set to 1; restoreSettings puts the earlier config back
 * afterwards.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.TestListActivity;
import com.evvilio.degreeenglish.app.TestMainActivity;
import com.evvilio.degreeenglish.app.TestReportActivity;
import com.evvilio.degreeenglish.app.TopScoreAcvtivity;
import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.biz.UserScoreBiz;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.dao.QuestionInfoDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.SystemConfigModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mock exams, reports, scores, and the error-book and favourites tests. */
public class ExamJobsTest extends AppTestBase {

	@Test
	public void startsPaperExamWithTimeLimit() throws Exception {
		loggedInUser(true);
		Activity testMain = openTestMain();
		// The right-hand selector picks paper mode; the left one, used in
		// paperModeNeedsAPaperAndRandomModeRunsWithoutLimit, starts a random exam instead.
		click(testMain, R.id.btn_test_main_testselect_right);
		click(testMain, R.id.tv_test_main_testname);
		final Activity list = await(testMain);
		assertTrue(list instanceof TestListActivity);
		final AdapterView<?> papers = (AdapterView<?>) list.findViewById(R.id.lv_test_main_testlist);
		// The paper list fills in the background, so the test polls until both papers the server
		// offers are listed.
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return papers.getAdapter().getCount() == 2;
			}
		}));
		// Row position 1 is the second paper, which is why PaperId 2 and the title ending in （二）
		// are expected below.
		papers.performItemClick(papers.getAdapter().getView(1, null, papers), 1, 1);
		// The list's setResult is handed to test main by hand, so test main shows the chosen paper
		// before the exam starts.
		returnResult(testMain, list);
		assertEquals("学位英语模拟试卷（二）", text(testMain, R.id.tv_test_main_testname));
		// The right-hand time option gives the timed exam: End minus Begin must be 90 × 60000 =
		// 5,400,000 ms.
		click(testMain, R.id.btn_test_main_testtime_right);
		click(testMain, R.id.btn_test_main_opentest);
		Activity topic = awaitQuestion(await(testMain));
		JSONObject e = lastExam();
		assertEquals("Paper", e.getString("Mode"));
		assertEquals(2, e.getInt("PaperId"));
		assertEquals(90 * 60000L, e.getLong("End") - e.getLong("Begin"));
		assertEquals("测验模式", text(topic, R.id.tv_test_topic_loadtype));
		assertEquals("1/8", text(topic, R.id.tv_test_topic_no));
		assertEquals("词汇与语法", text(topic, R.id.tv_test_topic_typename));
	}

	@Test
	public void answersByTapWritingSwipeTypeListAndSheet() throws Exception {
		loggedInUser(true);
		final Activity topic = paperExam();
		String first = text(topic, R.id.tv_browse_topic_detail_info);
		// After the question view is rebuilt, the same question text must come back rather than a
		// blank or a different question.
		rebuildFragmentView(topic);
		assertEquals(first, text(awaitQuestion(topic), R.id.tv_browse_topic_detail_info));
		// Choosing an option moves on by itself, so the counter reaching 2/8 shows the answer was
		// taken.
		choose(topic, "C");
		awaitNo(topic, "2/8");
		// A negative dx swipes forward to question 3 without answering question 2, which is why
		// its ExamAnswer is still "" below.
		swipe(topic, -200);
		awaitNo(topic, "3/8");
		// Picking the 英译汉 type jumps straight to its first question, number 8 of 8.
		pickType(topic, "英译汉");
		awaitNo(topic, "8/8");
		((TextView) topic.findViewById(R.id.et_test_topic_answer_content)).setText("知识就是力量。");
		click(topic, R.id.btn_test_topic_other_submit);
		Activity sheet = await(topic);
		JSONArray items = lastExam().getJSONArray("Items");
		assertEquals("C", items.getJSONObject(0).getString("ExamAnswer"));
		assertEquals("", items.getJSONObject(1).getString("ExamAnswer"));
		assertEquals("知识就是力量。", items.getJSONObject(7).getString("ExamAnswer"));
		assertEquals("学位英语模拟试卷（一）", text(sheet, R.id.tv_test_answersheet_testname));
		// Grid 1 is the second question type; its position 1 leads back to question 4, so that
		// type starts at question 3.
		AdapterView<?> grid = grid(sheet, 1);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		returnResult(topic, sheet);
		awaitNo(topic, "4/8");
	}

	@Test
	public void leavesAfterConfirmationAndResumesFromUnfinishedList() throws Exception {
		loggedInUser(true);
		Activity topic = paperExam();
		choose(topic, "C");
		awaitNo(topic, "2/8");
		// Back asks for confirmation: cancel keeps the exam open, affirm finishes it, and the exam
		// then appears in the unfinished list.
		click(topic, R.id.btn_common_top_back);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("是否退出考试？退出后可在未完成试卷中找到本次考试信息,并继续答题!"));
		d.findViewById(R.id.btn_user_alertdioalg_cancel).performClick();
		assertFalse(topic.isFinishing());
		click(topic, R.id.btn_common_top_back);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_alertdioalg_affirm).performClick();
		assertTrue(topic.isFinishing());
		Activity testMain = openTestMain();
		// The top-right button of test main opens the list of unfinished exams.
		click(testMain, R.id.btn_common_top_right);
		Activity undone = next(testMain);
		final AdapterView<?> list = (AdapterView<?>) undone.findViewById(R.id.lv_undonetest_main_list);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 1;
			}
		}));
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).contains("学位英语模拟试卷（一）"));
		list.performItemClick(row, 0, 0);
		final Activity again = awaitQuestion(await(undone));
		assertEquals(topic.getIntent().getStringExtra("testID"), again.getIntent().getStringExtra("testID"));
		// A selected option is drawn with white text, so white on C shows the saved answer was
		// restored on resume.
		assertEquals(white(again), choice(again, "C").getCurrentTextColor());
		// The clock must show an elapsed time of one to 59 seconds, so it is running and not stuck
		// at zero.
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				String t = text(again, R.id.tv_test_topic_testtime);
				return t.matches("00:00:[0-5]\\d") && !t.equals("00:00:00");
			}
		}));
	}

	@Test
	public void handsInFromAnswerSheet() throws Exception {
		loggedInUser(true);
		Activity topic = paperExam();
		choose(topic, "C");
		awaitNo(topic, "2/8");
		click(topic, R.id.btn_test_topic_answersheet);
		Activity sheet = await(topic);
		// Tapping the report entry hands the exam in; both the sheet and the question screen
		// finish as the report opens.
		click(sheet, R.id.ll_test_answersheet_openreport);
		assertTrue(await(sheet) instanceof TestReportActivity);
		assertTrue(sheet.isFinishing() && topic.isFinishing());
		JSONObject e = lastExam();
		assertTrue(e.getLong("HandIn") > 0);
		// Only question 1 was answered, with the right choice C, so the objective score is its 2.0
		// points and its Result is 1.
		assertEquals(2.0, e.getDouble("Objective"), 0);
		assertEquals(1, e.getJSONArray("Items").getJSONObject(0).getInt("Result"));
	}

	@Test
	public void reportShowsTotalsCountsAndOpensOneQuestion() throws Exception {
		loggedInUser(true);
		// Question 1 is right, 2 wrong, 3 to 7 empty and 8 written; the written one counts as
		// neither right, wrong nor unanswered until graded.
		Activity report = report("C", "B", "", "", "", "", "", "Knowledge is power.");
		assertEquals("练习报告", text(report, R.id.tv_common_top_title));
		assertEquals("学位英语模拟试卷（一）", text(report, R.id.tv_test_report_testname));
		assertEquals("2.0分", text(report, R.id.tv_test_report_testsumscore));
		assertEquals("2", text(report, R.id.tv_test_report_objectivequestionscore));
		assertEquals("+0", text(report, R.id.tv_test_report_subjectivityscore));
		assertEquals("0.6", text(report, R.id.tv_test_report_difficulty));
		// One right answer out of 8 questions is 12.5%, shown rounded as 13%.
		assertEquals("13%", text(report, R.id.tv_test_report_accuracy));
		assertTrue(text(report, R.id.tv_test_report_testtime).matches("00:00:\\d\\d"));
		assertTrue(text(report, R.id.tv_test_report_avgscore).matches("\\d+(\\.\\d)?分"));
		assertTrue(text(report, R.id.tv_test_report_defeat).matches("\\d+%"));
		assertEquals("共8道题,答对1题,答错1题,未答5题!", text(report, R.id.tv_test_report_questioninfo));
		// Cell colours mark the state: green for right, red for wrong, and bg_circle_while for an
		// unanswered question of type 3.
		assertEquals(R.drawable.bg_circle_green_selector, bg(cell(report, 0, 0)));
		assertEquals(R.drawable.bg_circle_red_selector, bg(cell(report, 0, 1)));
		assertEquals(R.drawable.bg_circle_while, bg(cell(report, 3, 0)));
		AdapterView<?> g = grid(report, 0);
		// Tapping a report cell opens that question in 测验浏览 mode with its own score.
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		Activity browse = awaitText(await(report), R.id.tv_browse_topic_detail_userscore, "本题得分：2.0分");
		assertEquals("测验浏览", text(browse, R.id.tv_test_topic_loadtype));
		assertEquals("1/8", text(browse, R.id.tv_test_topic_no));
	}

	@Test
	public void showsTheExamsWrongAnswers() throws Exception {
		loggedInUser(true);
		Activity report = report("C", "B");
		click(report, R.id.tv_test_report_openerrortopic);
		// Only question 2 was wrong, so the error analysis opens on 2/8 with the chosen B in red
		// and the right A in green.
		Activity browse = awaitText(await(report), R.id.tv_test_topic_no, "2/8");
		assertEquals("错题分析", text(browse, R.id.tv_test_topic_loadtype));
		assertTrue(waitForChoices(browse));
		assertEquals(R.drawable.bg_circle_red, bg(choice(browse, "B")));
		assertEquals(R.drawable.bg_circle_green, bg(choice(browse, "A")));
	}

	@Test
	public void selfGradesAndReportShowsNewScore() throws Exception {
		loggedInUser(true);
		final Activity report = report("C", "", "", "", "", "", "", "知识就是力量。");
		click(report, R.id.tv_test_report_opensubjectivescore);
		final Activity browse = awaitText(await(report), R.id.tv_common_test_scoretitle, "满分10.0分");
		assertEquals("主观题打分", text(browse, R.id.tv_test_topic_loadtype));
		assertEquals("知识就是力量。", text(browse, R.id.tv_browse_topic_detail_other_myanswer));
		((TextView) browse.findViewById(R.id.et_common_test_score)).setText("7");
		click(browse, R.id.btn_common_test_submit);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return browse.isFinishing();
			}
		}));
		JSONObject e = lastExam();
		assertEquals(7.0, e.getDouble("Subjective"), 0);
		assertEquals(7.0, e.getJSONArray("Items").getJSONObject(7).getDouble("Score"), 0);
		// Calling onResume by hand makes the report reload, so the sum becomes 2.0 + 7.0 = 9.0 and
		// the subjective part +7.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(report);
		awaitText(report, R.id.tv_test_report_testsumscore, "9.0分");
		assertEquals("+7", text(report, R.id.tv_test_report_subjectivityscore));
	}

	@Test
	public void scoreListInBothOrdersOpensReport() throws Exception {
		loggedInUser(true);
		// Answers C and A are both right, giving 4.0; the second exam has only C right, giving
		// 2.0.
		handedIn("C", "A");
		String low = handedIn("C");
		// With order 1 the 4.0 exam is listed first; with order 0 the 2.0 exam is first, so row 0
		// below is the low exam.
		SysConfig.configModel.setOrderScore(1);
		Activity top = scoreList();
		assertEquals(Arrays.asList("4.0分", "2.0分"), scores(top));
		SysConfig.configModel.setOrderScore(0);
		top = scoreList();
		assertEquals(Arrays.asList("2.0分", "4.0分"), scores(top));
		ListView lv = (ListView) top.findViewById(R.id.lv_topscrore_scorelist);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_topscore_item_layout).performClick();
		Activity report = awaitText(next(top), R.id.tv_test_report_testsumscore, "2.0分");
		assertEquals(low, report.getIntent().getStringExtra("testID"));
	}

	@Test
	public void defaultOrderRanksByShownScoreAfterSelfGrading() throws Exception {
		loggedInUser(true);
		handedIn("C", "", "", "", "", "", "", "知识就是力量。");
		String item = lastExam().getJSONArray("Items").getJSONObject(7).getString("ExamQuestionId");
		// The written item of the first exam gets 7 points, yet that exam is still listed as 2.0
		// and ranked under the 4.0 one.
		assertTrue(UserScoreBiz.markUserScore(item, 7, new MessageModel()));
		handedIn("C", "A");
		SysConfig.configModel.setOrderScore(1);
		assertEquals(Arrays.asList("4.0分", "2.0分"), scores(scoreList()));
	}

	@Test
	public void testsTheErrorBook() throws Exception {
		loggedInUser(false);
		// With these settings the error book lists Q102 and Q201, the two items answered wrongly;
		// with NoAnswer at 0 the unanswered items stay out.
		SysConfig.configModel.setErrNum(1);
		SysConfig.configModel.setNoAnswer(0);
		handedIn("C", "B", "A");
		testsTheTwoListed(R.id.btn_index_errortopic, "错题模式", "Error", "Q102", "Q201");
	}

	@Test
	public void testsTheFavourites() throws Exception {
		loggedInUser(false);
		assertTrue(QuestionInfoBiz.favQuestion("Q103", false, new MessageModel()));
		assertTrue(QuestionInfoBiz.favQuestion("Q401", false, new MessageModel()));
		testsTheTwoListed(R.id.btn_index_myfov, "收藏模式", "Favorite", "Q103", "Q401");
	}

	/** Opens the home entry's list of two questions, tests them, and checks the screen and the exam begun. */
	private static void testsTheTwoListed(int entry, String loadType, String... modeAndQuestions) throws Exception {
		Activity main = start(MainActivity.class, null);
		click(main, entry);
		Activity list = next(main);
		awaitRows(list, 2);
		click(list, R.id.btn_myerrortopic_test);
		Activity topic = awaitQuestion(await(list));
		assertEquals(loadType, text(topic, R.id.tv_test_topic_loadtype));
		assertEquals("1/2", text(topic, R.id.tv_test_topic_no));
		assertEquals(Arrays.asList(modeAndQuestions), modeAndQuestions(lastExam()));
	}

	// ---------- rules, branches and error paths ----------

	@Test
	public void paperModeNeedsAPaperAndRandomModeRunsWithoutLimit() throws Exception {
		loggedInUser(true);
		Activity testMain = openTestMain();
		// Opening paper mode with no paper chosen must only show a toast and add no exam on the
		// server.
		int exams = server.state().getJSONArray("exams").length();
		click(testMain, R.id.btn_test_main_testselect_right);
		click(testMain, R.id.btn_test_main_opentest);
		assertEquals("请选择您要进行测验的试卷", toast());
		assertEquals(exams, server.state().getJSONArray("exams").length());
		click(testMain, R.id.btn_test_main_testselect_left);
		click(testMain, R.id.btn_test_main_opentest);
		awaitQuestion(await(testMain));
		JSONObject e = lastExam();
		assertEquals("Rand", e.getString("Mode"));
		// A random exam is given a year, 365 × 24 × 3600 × 1000 = 31,536,000,000 ms, as its span.
		assertEquals(365L * 24 * 3600 * 1000, e.getLong("End") - e.getLong("Begin"));
	}

	@Test
	public void timeRunningOutOpensReportWithoutHandInAndStandInClosesExam() throws Exception {
		loggedInUser(true);
		final Activity testMain = openTestMain();
		click(testMain, R.id.btn_test_main_testtime_right);
		click(testMain, R.id.btn_test_main_opentest);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return shadowOf(testMain).peekNextStartedActivity() != null;
			}
		}));
		// The exam's id is read from the still pending intent, so its time can be changed on the
		// server before the exam screen loads it.
		server.setExamTime(shadowOf(testMain).peekNextStartedActivity().getStringExtra("testID"), 1000);
		Activity topic = await(testMain);
		// When the time is up the exam screen opens the report on its own, and the hand-in time
		// recorded equals End.
		Activity report = await(topic);
		assertEquals("考试时间已到!", toast());
		assertTrue(report instanceof TestReportActivity);
		assertTrue(topic.isFinishing());
		awaitText(report, R.id.tv_test_report_testsumscore, "0.0分");
		JSONObject e = lastExam();
		assertEquals(e.getLong("End"), e.getLong("HandIn"));
		// The back-reference requires the unanswered count to equal the question count, since
		// nothing was answered.
		assertTrue(text(report, R.id.tv_test_report_questioninfo).matches("共(\\d+)道题,答对0题,答错0题,未答\\1题!"));
	}

	@Test
	public void writtenAnswerMustHaveOneTo1000Characters() throws Exception {
		loggedInUser(true);
		Activity topic = paperExam();
		pickType(topic, "英译汉");
		awaitNo(topic, "8/8");
		TextView box = (TextView) topic.findViewById(R.id.et_test_topic_answer_content);
		click(topic, R.id.btn_test_topic_other_submit);
		assertEquals("请输入内容！", toast());
		// A 1001-character string of 'a' is one over the limit; neither it nor the empty box is
		// saved, and no screen opens.
		box.setText(new String(new char[1001]).replace('\0', 'a'));
		click(topic, R.id.btn_test_topic_other_submit);
		assertEquals("输入的内容不能超过1000字！", toast());
		assertEquals("", lastExam().getJSONArray("Items").getJSONObject(7).getString("ExamAnswer"));
		assertEquals(null, started());
	}

	@Test
	public void emptySwipeKeepsSavedAnswerAndSheetMarksAnswered() throws Exception {
		loggedInUser(true);
		Activity topic = paperExam();
		choose(topic, "C");
		awaitNo(topic, "2/8");
		// A positive dx goes back to question 1, where C must still be selected.
		swipe(topic, 200);
		awaitNo(topic, "1/8");
		awaitQuestion(topic);
		assertEquals(white(topic), choice(topic, "C").getCurrentTextColor());
		// Swiping forward from question 1 without tapping an option must not clear the saved C.
		swipe(topic, -200);
		awaitNo(topic, "2/8");
		assertEquals("C", lastExam().getJSONArray("Items").getJSONObject(0).getString("ExamAnswer"));
		click(topic, R.id.btn_test_topic_answersheet);
		Activity sheet = await(topic);
		// On the sheet an answered question is blue and an unanswered one bg_circle_while.
		assertEquals(R.drawable.bg_circle_blue_selector, bg(cell(sheet, 0, 0)));
		assertEquals(R.drawable.bg_circle_while, bg(cell(sheet, 0, 1)));
		assertTrue(text(sheet, R.id.tv_test_answersheet_testtime).startsWith("已用时：00:00:"));
	}

	@Test
	public void handInAlreadyDoneOrOutOfTimeStillOpensReport() throws Exception {
		loggedInUser(true);
		Activity topic = paperExam();
		String id = topic.getIntent().getStringExtra("testID");
		click(topic, R.id.btn_test_topic_answersheet);
		Activity sheet = await(topic);
		// The exam is handed in directly through the Biz layer while the sheet is open; the
		// sheet's own hand-in must still open the report and keep the first HandIn time.
		assertTrue(TestInfoBiz.submitTest(id, new MessageModel()));
		long handIn = lastExam().getLong("HandIn");
		click(sheet, R.id.ll_test_answersheet_openreport);
		assertTrue(await(sheet) instanceof TestReportActivity);
		assertEquals(handIn, lastExam().getLong("HandIn"));
		topic = paperExam();
		// With the exam time changed to 0 the hand-in is after the end, and the recorded HandIn
		// equals End.
		server.setExamTime(topic.getIntent().getStringExtra("testID"), 0);
		click(topic, R.id.btn_test_topic_answersheet);
		sheet = await(topic);
		click(sheet, R.id.ll_test_answersheet_openreport);
		assertTrue(await(sheet) instanceof TestReportActivity);
		assertTrue(topic.isFinishing());
		JSONObject e = lastExam();
		assertEquals(e.getLong("End"), e.getLong("HandIn"));
	}

	@Test
	public void handInWithReplacedTokenLogsInAgainAndRetries() throws Exception {
		String mobile = loggedInUser(true).getLoginName();
		Activity topic = paperExam();
		click(topic, R.id.btn_test_topic_answersheet);
		Activity sheet = await(topic);
		// With a token that no longer matches, the hand-in ends on the login screen with the toast
		// shown and userInfo cleared.
		SysConfig.userInfo.setUserToken("T-replaced");
		click(sheet, R.id.ll_test_answersheet_openreport);
		final Activity login = await(sheet);
		assertEquals("您的账号已经在另外一台机器登录!", toast());
		assertEquals(null, SysConfig.userInfo);
		((TextView) login.findViewById(R.id.et_login_phone)).setText(mobile);
		((TextView) login.findViewById(R.id.et_login_psd)).setText(PASSWORD);
		click(login, R.id.btn_login_submit);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return login.isFinishing();
			}
		}));
		// Once the login screen's result reaches the sheet, the hand-in is tried again and the
		// report opens.
		returnResult(sheet, login);
		assertTrue(await(sheet) instanceof TestReportActivity);
		assertTrue(lastExam().getLong("HandIn") > 0);
	}

	@Test
	public void selfGradeMustBeANumberWithinFullMarks() throws Exception {
		loggedInUser(true);
		Activity report = report("", "", "", "", "", "", "", "知识就是力量。");
		click(report, R.id.tv_test_report_opensubjectivescore);
		Activity browse = awaitText(await(report), R.id.tv_common_test_scoretitle, "满分10.0分");
		TextView box = (TextView) browse.findViewById(R.id.et_common_test_score);
		click(browse, R.id.btn_common_test_submit);
		assertEquals("请输入您的评分!", toast());
		// 10.5 is above the full 10.0 marks and 七 is not a number; both are refused and Subjective
		// stays 0.
		for (String bad : new String[] { "10.5", "七" }) {
			box.setText(bad);
			click(browse, R.id.btn_common_test_submit);
			assertEquals("请输入有效分数!", toast());
		}
		assertFalse(browse.isFinishing());
		assertEquals(0.0, lastExam().getDouble("Subjective"), 0);
	}

	@Test
	public void examWithNothingWrongOrToGradeSaysSo() throws Exception {
		loggedInUser(true);
		// Seven right answers and question 8 left empty: nothing is wrong and there is no written
		// answer to grade, so both entries only show a toast.
		Activity report = report("C", "A", "B", "A", "A", "B", "C");
		assertEquals("16.0分", text(report, R.id.tv_test_report_testsumscore));
		assertEquals("共8道题,答对7题,答错0题,未答1题!", text(report, R.id.tv_test_report_questioninfo));
		click(report, R.id.tv_test_report_openerrortopic);
		awaitToast("该次考试没有错题!");
		click(report, R.id.tv_test_report_opensubjectivescore);
		awaitToast("该次考试没有可以打分的主观题!");
		assertEquals(null, started());
	}

	// ---------- helpers ----------

	private SystemConfigModel settings;

	@Before
	public void freshSettings() throws Exception {
		// The question cache's DAO is static and would keep an earlier test's database (without this test's selections).
		Field dao = QuestionInfoBiz.class.getDeclaredField("oDao");
		dao.setAccessible(true);
		dao.set(null, new QuestionInfoDao());
		// The shared config is kept here so restoreSettings can put it back after this test's
		// changes.
		settings = SysConfig.configModel;
		SysConfig.configModel = new SystemConfigModel();
		// NoAnswer is set to 1 as the default; testsTheErrorBook sets it to 0 itself.
		SysConfig.configModel.setNoAnswer(1);
	}

	@After
	public void restoreSettings() {
		SysConfig.configModel = settings;
	}

	/** Paper 1 answered through the app's Biz layer ("" leaves an item unanswered), handed in on the answer sheet: the report. */
	private static Activity report(String... answers) throws Exception {
		Activity topic = paperExam();
		answer(topic.getIntent().getStringExtra("testID"), answers);
		click(topic, R.id.btn_test_topic_answersheet);
		Activity sheet = await(topic);
		click(sheet, R.id.ll_test_answersheet_openreport);
		// The report fills in the background, so the helper waits until the question summary has
		// text.
		final Activity report = await(sheet);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return text(report, R.id.tv_test_report_questioninfo).length() > 0;
			}
		}));
		return report;
	}

	/** Paper 1 begun, answered and handed in through the app's Biz layer: its exam id. */
	private static String handedIn(String... answers) {
		String id = TestInfoBiz.beginTest(1, "1", 0, new MessageModel());
		answer(id, answers);
		assertTrue(TestInfoBiz.submitTest(id, new MessageModel()));
		return id;
	}

	private static void answer(String examId, String... answers) {
		// k counts questions across all types in paper order; it only advances while answers
		// remain, and answers[k - 1] is the current one because k++ already ran. Questions past
		// the given answers stay unanswered.
		int k = 0;
		for (TestQuestionTypeModel t : TestInfoBiz.getTestInfoByTestID(examId).getQuestionTypes()) {
			for (TestQuestionInfoModel q : t.getQuestionInfos()) {
				if (k < answers.length && !answers[k++].isEmpty()) {
					assertTrue(TestInfoBiz.submitQuestionAnswer(q.getExamQuestionId(), answers[k - 1], 5, new MessageModel()));
				}
			}
		}
	}

	private static Activity scoreList() {
		Activity main = start(MainActivity.class, null);
		click(main, R.id.btn_index_topscore);
		Activity top = next(main);
		// The list must show exactly two rows, so callers hand in exactly two exams first.
		awaitRows(top, 2);
		return top;
	}

	private static List<String> scores(Activity top) {
		ListView lv = (ListView) top.findViewById(R.id.lv_topscrore_scorelist);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			r.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_topscore_item_score)).getText().toString());
		}
		return r;
	}

	/** Waits until the screen's list has the given number of rows. */
	private static void awaitRows(final Activity a, final int n) {
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				// The list id depends on the screen: the score list on TopScoreAcvtivity,
				// otherwise the error book or favourites list.
				ListView lv = (ListView) a.findViewById(a instanceof TopScoreAcvtivity ? R.id.lv_topscrore_scorelist : R.id.lv_myerrortopic_list);
				return lv.getAdapter().getCount() == n;
			}
		}));
	}

	private static List<String> modeAndQuestions(JSONObject exam) throws Exception {
		// Builds the mode followed by each item's QuestionId, for example Error, Q102, Q201, to
		// compare with the expected arguments in one assertion.
		List<String> r = new ArrayList<String>();
		r.add(exam.getString("Mode"));
		JSONArray items = exam.getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			r.add(items.getJSONObject(i).getString("QuestionId"));
		}
		return r;
	}

	private static Activity openTestMain() {
		Activity main = start(MainActivity.class, null);
		click(main, R.id.btn_index_test);
		Activity a = next(main);
		assertTrue(a instanceof TestMainActivity);
		return a;
	}

	/** Paper 1 without a time limit, started from the home screen; its first question shown. */
	private static Activity paperExam() {
		Activity testMain = openTestMain();
		click(testMain, R.id.btn_test_main_testselect_right);
		click(testMain, R.id.tv_test_main_testname);
		final Activity list = await(testMain);
		final AdapterView<?> papers = (AdapterView<?>) list.findViewById(R.id.lv_test_main_testlist);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				// Paper list row 0 is paper 1, the paper every helper here uses.
				return papers.getAdapter().getCount() > 0;
			}
		}));
		papers.performItemClick(papers.getAdapter().getView(0, null, papers), 0, 0);
		returnResult(testMain, list);
		click(testMain, R.id.btn_test_main_opentest);
		return awaitQuestion(await(testMain));
	}


	/** A horizontal swipe on the question: dx < 0 goes forward, dx > 0 back. */
	private static void swipe(Activity topic, int dx) {
		View v = topic.findViewById(R.id.ll_browse_topic_detail_title);
		// Down at x 400, a move to 400 + dx and up there, 10 ms apart, form one horizontal drag on
		// the question title.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400 + dx, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
	}

	private static void awaitNo(final Activity topic, final String no) {
		assertTrue(no, waitFor(new Check() {
			public boolean ok() {
				return no.equals(text(topic, R.id.tv_test_topic_no));
			}
		}));
	}

	/** The grid of one question type on the answer sheet or the report. */
	private static AdapterView<?> grid(Activity a, int type) {
		// The answer sheet and the report use different type containers, so the helper checks
		// which one this screen has.
		int id = a.findViewById(R.id.ll_test_answersheet_type) != null ? R.id.ll_test_answersheet_type : R.id.ll_test_report_type;
		return (AdapterView<?>) ((LinearLayout) a.findViewById(id)).getChildAt(type).findViewById(R.id.gv_test_answersheet);
	}


	/** The next screen the given one opens (the question guide passed over), once its background work has started it. */
	private static Activity await(final Activity from) {
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return started() != null;
			}
		}));
		// next(from) then takes the intent that started() found and left in the queue.
		return next(from);
	}

	/** The next started screen that is not the question guide, or null. */
	private static Intent started() {
		Intent i;
		// Guide screens at the head of the queue are removed with getNextStartedActivity; the
		// first other intent is only peeked, so it stays for next.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && i.getComponent().getClassName().endsWith("UserGuideActivity")) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return i;
	}

	/** Waits until the exam screen shows a question. */
	private static Activity awaitQuestion(final Activity topic) {
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				TextView info = (TextView) topic.findViewById(R.id.tv_browse_topic_detail_info);
				return info != null && info.getText().length() > 0;
			}
		}));
		return topic;
	}

	private static void returnResult(Activity parent, Activity child) {
		// The parent gets the child's own intent, result code and result intent, as if the child
		// had returned normally.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static JSONObject lastExam() throws Exception {
		JSONArray a = server.state().getJSONArray("exams");
		// Exams are appended on the server, so the newest one is the last in the array.
		return a.getJSONObject(a.length() - 1);
	}

	private static void pickType(Activity topic, String name) {
		click(topic, R.id.ll_test_topic_select_type);
		LinearLayout types = (LinearLayout) topic.findViewById(R.id.ll_test_topic_type_list);
		for (int i = 0; i < types.getChildCount(); i++) {
			// Only TextView children are compared with the type name; a matching child is clicked.
			if (types.getChildAt(i) instanceof TextView && name.equals(((TextView) types.getChildAt(i)).getText().toString())) {
				types.getChildAt(i).performClick();
			}
		}
	}

	private static TextView choice(Activity a, String title) {
		LinearLayout choices = (LinearLayout) a.findViewById(R.id.ll_browse_topic_detail_choice_answer);
		for (int i = 0; i < choices.getChildCount(); i++) {
			TextView t = (TextView) choices.getChildAt(i).findViewById(R.id.tv_browse_topic_detail_item_choice_selectiontitle);
			if (title.equals(t.getText().toString())) {
				return t;
			}
		}
		// A missing option fails the test at once instead of returning null.
		throw new AssertionError("no choice " + title);
	}

	private static void choose(Activity topic, String title) {
		choice(topic, title).performClick();
	}

	private static boolean waitForChoices(final Activity a) {
		return waitFor(new Check() {
			public boolean ok() {
				return ((LinearLayout) a.findViewById(R.id.ll_browse_topic_detail_choice_answer)).getChildCount() > 0;
			}
		});
	}

	private static int white(Activity a) {
		return a.getResources().getColor(R.color.public_while);
	}

	private static int bg(View v) {
		// Gives the resource id the view's background drawable was created from, so tests compare
		// drawables by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static TextView cell(Activity a, int type, int pos) {
		AdapterView<?> g = grid(a, type);
		return (TextView) g.getAdapter().getView(pos, null, g).findViewById(R.id.tv_test_answersheet_item_answer);
	}

	private static Activity awaitText(final Activity a, final int id, final String value) {
		assertTrue(value, waitFor(new Check() {
			public boolean ok() {
				// The view may not be inflated yet while the screen loads, hence the null check
				// before reading its text.
				return a.findViewById(id) != null && value.equals(text(a, id));
			}
		}));
		return a;
	}

	private static void awaitToast(final String message) {
		assertTrue(message, waitFor(new Check() {
			public boolean ok() {
				return message.equals(toast());
			}
		}));
	}
}
