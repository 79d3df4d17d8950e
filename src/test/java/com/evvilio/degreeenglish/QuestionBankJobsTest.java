package com.evvilio.degreeenglish;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvilio.degreeenglish.app.CommonTopicBrowseActivity;
import com.evvilio.degreeenglish.app.CommonTopicTypeShowActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.QuestionUserGuideActivity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.biz.TestInfoBiz;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.common.UtilityCommon;
import com.evvilio.degreeenglish.dao.QuestionInfoDao;
import com.evvilio.degreeenglish.model.MessageModel;
import com.evvilio.degreeenglish.model.SystemConfigModel;
import com.evvilio.degreeenglish.model.TestQuestionInfoModel;
import com.evvilio.degreeenglish.model.TestQuestionTypeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question bank, question tools, favourites, notes, the error book and the favourites list. */
public class QuestionBankJobsTest extends AppTestBase {
	private static SystemConfigModel saved = new SystemConfigModel();

	@Before
	public void keepSettings() throws Exception {
		keep();
	}

	@After
	public void resetSettings() {
		restore();
	}

	/** Keeps the settings the tests change, and gives the question cache this test's database. */
	static void keep() throws Exception {
		saved.setErrNum(SysConfig.configModel.getErrNum());
		saved.setNoAnswer(SysConfig.configModel.getNoAnswer());
		saved.setTransLatePostion(SysConfig.configModel.getTransLatePostion());
		freshQuestionCache();
	}

	static void restore() {
		SysConfig.configModel.setErrNum(saved.getErrNum());
		SysConfig.configModel.setNoAnswer(saved.getNoAnswer());
		SysConfig.configModel.setTransLatePostion(saved.getTransLatePostion());
	}

	/**
	 * QuestionInfoBiz keeps its DAO, and so the database of the first test, for the whole JVM, while
	 * the selections DAO is made per call on this test's database: point the cache at this test's too.
	 */
	static void freshQuestionCache() throws Exception {
		Field dao = QuestionInfoBiz.class.getDeclaredField("oDao");
		dao.setAccessible(true);
		dao.set(null, new QuestionInfoDao());
	}

	/** Home screen of the logged-in user, the given tile tapped: the screen it opens. */
	static Activity tile(int id) {
		Activity main = start(MainActivity.class, null);
		main.findViewById(id).performClick();
		return next(main);
	}

	/** An active user's question bank, its first question shown. */
	static Activity bank() {
		loggedInUser(true);
		Activity b = tile(R.id.btn_index_topics);
		see(b, "第1题");
		return b;
	}

	static void see(final Activity a, final String text) {
		assertTrue(text + " not in " + texts(a.getWindow().getDecorView()), waitFor(new Check() {
			public boolean ok() {
				return shows(a, text);
			}
		}));
	}

	static boolean shows(Activity a, String text) {
		return TextUtils.join("|", texts(a.getWindow().getDecorView())).contains(text);
	}

	/** Taps the left (forward) or right (back) edge of the question. */
	static void tap(Activity a, boolean forward) {
		View v = a.findViewById(R.id.ll_browse_topic_detail_title);
		float x = forward ? 1 : a.getResources().getDisplayMetrics().widthPixels - 1;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
		settle();
	}

	/**
	 * Waits until the background tasks have ended: they run one after another, so a marker task ends
	 * after those started before it; three rounds cover tasks that start further tasks when they end.
	 */
	static void settle() {
		for (int i = 0; i < 3; i++) {
			marker();
		}
	}

	private static void marker() {
		final boolean[] done = {false};
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return done[0];
			}
		}));
	}

	/** Taps the control and gives the toast it leads to. */
	static String tapForToast(Activity a, int id) {
		final int before = ShadowToast.shownToastCount();
		a.findViewById(id).performClick();
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return ShadowToast.shownToastCount() > before;
			}
		}));
		return toast();
	}

	/** Opens row `row` of the error book or favourites list, once it has loaded. */
	static Activity openRow(final Activity list, int row) {
		final ListView lv = (ListView) list.findViewById(R.id.lv_myerrortopic_list);
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return lv.getCount() > 0;
			}
		}));
		lv.performItemClick(null, row, row);
		return next(list);
	}

	/** Writes a note through the edit button and hands the result back as the note screen does. */
	static void note(Activity b, String text) {
		b.findViewById(R.id.btn_common_edit).performClick();
		Intent request = shadowOf(b).peekNextStartedActivity();
		final Activity n = next(b);
		((EditText) n.findViewById(R.id.et_browse_topic_note)).setText(text);
		n.findViewById(R.id.btn_browse_topic_note_submit).performClick();
		assertTrue(waitFor(new Check() {
			public boolean ok() {
				return n.isFinishing();
			}
		}));
		assertEquals("添加成功", toast());
		shadowOf(b).receiveResult(request, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
	}

	/** Takes paper 1, answers the given question ids with the given choices, and hands it in. */
	static String handIn(String... answers) {
		MessageModel m = new MessageModel();
		String id = TestInfoBiz.beginTest(1, "1", 0, m);
		for (TestQuestionTypeModel t : TestInfoBiz.getTestInfoByTestID(id).getQuestionTypes()) {
			for (TestQuestionInfoModel q : t.getQuestionInfos()) {
				int i = Arrays.asList(answers).indexOf(q.getQuestionId());
				if (i >= 0) {
					assertTrue(TestInfoBiz.submitQuestionAnswer(q.getExamQuestionId(), answers[i + 1], 5, m));
				}
			}
		}
		assertTrue(TestInfoBiz.submitTest(id, m));
		return id;
	}

	/** The logged-in user's favourites or notes in the stand-in's store. */
	static String mine(String store) throws Exception {
		JSONObject s = server.state();
		JSONArray users = s.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("Mobile").equals(SysConfig.userInfo.getLoginName())) {
				return String.valueOf(s.getJSONObject(store).opt(users.getJSONObject(i).getString("Id")));
			}
		}
		return null;
	}

	@Test
	public void browseTheBankByType() throws Exception {
		Activity b = bank();
		assertEquals("词汇与语法", text(b, R.id.tv_browse_topic_typename));
		see(b, "She ______ to Beijing last year.|A|go|B|goes|C|went|D|gone|解析|last year 表示过去");
		TextView reading = (TextView) ((ViewGroup) b.findViewById(R.id.ll_browse_topic_type_list)).getChildAt(2);
		assertEquals("阅读理解", reading.getText().toString());
		reading.performClick();
		see(b, "第1大题的第1小题");
		see(b, "Tom works in a small bookshop near the station.");
		see(b, "Where does Tom work?|A|In a school.|B|In a bookshop.");
		assertEquals("阅读理解", text(b, R.id.tv_browse_topic_typename));
		assertTrue(server.state().getJSONObject("cursors").length() >= 2);
	}

	@Test
	public void questionTools() throws Exception {
		Activity b = bank();
		SysConfig.configModel.setTransLatePostion(1);
		b.findViewById(R.id.btn_browse_topic_translate).performClick();
		assertEquals("原题", text(b, R.id.btn_browse_topic_translate));
		see(b, "She ______ to Beijing last year.|A|go");
		see(b, "她去年去了北京。");

		b.findViewById(R.id.btn_common_top_more).performClick();
		b.findViewById(R.id.ll_browse_topic_more_require).performClick();
		Activity require = next(b);
		assertTrue(require instanceof CommonTopicTypeShowActivity);
		see(require, "考试要求-词汇与语法");
		see(require, "从每题的A、B、C、D四个选项中选出一个最佳答案。");

		b.findViewById(R.id.ll_browse_topic_more_share).performClick();
		Intent share = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("学习英语"));

		b.findViewById(R.id.ll_browse_topic_more_guide).performClick();
		Activity guide = next(b);
		assertTrue(guide instanceof QuestionUserGuideActivity);
		assertEquals(3, tapLastPage(guide));
		assertTrue(guide.isFinishing());
		assertEquals(1, guide.getSharedPreferences("userSystem", 0).getInt("isloadguide" + UtilityCommon.getVersionCode(guide), 0));
	}

	@Test
	public void favouriteAQuestion() throws Exception {
		Activity b = bank();
		assertEquals("收藏成功", tapForToast(b, R.id.btn_common_fov));
		assertEquals("[\"Q101\"]", mine("favorites"));
	}

	@Test
	public void writeANoteAndSeeItAgain() throws Exception {
		Activity b = bank();
		note(b, "过去式 went");
		assertEquals("{\"Q101\":\"过去式 went\"}", mine("notes"));
		see(b, "过去式 went");
		Activity again = tile(R.id.btn_index_topics);
		see(again, "第1题");
		see(again, "过去式 went");
		QuestionInfoBiz.addQuestionNote("Q101", "", new MessageModel());
	}

	@Test
	public void errorBookFromHandedInExams() throws Exception {
		loggedInUser(false);
		handIn("Q101", "A", "Q102", "A");
		SysConfig.configModel.setErrNum(1);
		SysConfig.configModel.setNoAnswer(0);
		Activity book = tile(R.id.btn_index_errortopic);
		Activity browse = openRow(book, 0);
		see(book, "我的错题|词汇与语法|1道");
		assertTrue(browse instanceof CommonTopicBrowseActivity);
		see(browse, "错题浏览");
		see(browse, "She ______ to Beijing last year.");
		assertEquals(View.VISIBLE, book.findViewById(R.id.btn_myerrortopic_test).getVisibility());
	}

	@Test
	public void favouritesListOpensEachType() throws Exception {
		loggedInUser(false);
		QuestionInfoBiz.favQuestion("Q102", false, new MessageModel());
		QuestionInfoBiz.favQuestion("Q301", false, new MessageModel());
		Activity list = tile(R.id.btn_index_myfov);
		Activity cloze = openRow(list, 1);
		see(list, "我的收藏|词汇与语法|1道|完形填空|1道|收藏题测试");
		see(cloze, "收藏浏览");
		see(cloze, "完形填空");
		see(cloze, "第1大题,第1小题");
		Activity words = openRow(list, 0);
		see(words, "I am interested ______ English.");
	}
}
