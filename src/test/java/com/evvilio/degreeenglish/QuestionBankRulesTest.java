/*
 * Robolectric tests that open the app's question screens and check what they show and store:
 * question labels and text, choice drawables, view visibility, toasts, and the favourites and
 * notes strings returned by mine(). Most tests reach a screen through shared helpers such as
 * bank(), tile() and openRow(); the private helpers here read views (loaded, pickType, mark,
 * shown). hold and ranInBackground pace the AsyncTask queue, so firstQuestionFailingOffersReload
 * can make one chosen request fail while earlier ones succeed.
 */
package com.evvilio.degreeenglish;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evvilio.degreeenglish.app.CommonTopicBrowseActivity;
import com.evvilio.degreeenglish.app.MainActivity;
import com.evvilio.degreeenglish.app.MyFovTopicAcvitity;
import com.evvilio.degreeenglish.app.R;
import com.evvilio.degreeenglish.app.SettingMainActivity;
import com.evvilio.degreeenglish.app.TestReportActivity;
import com.evvilio.degreeenglish.biz.QuestionInfoBiz;
import com.evvilio.degreeenglish.common.SysConfig;
import com.evvilio.degreeenglish.model.MessageModel;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.evvilio.degreeenglish.QuestionBankJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and branches of the question bank, favourites, notes and error book. */
public class QuestionBankRulesTest extends AppTestBase {
	/**
	 * JUnit runs this before every test and resetSettings after it, even when the test fails, so
	 * keep() and restore() always run as a pair around each test.
	 */
	@Before
	public void keepSettings() throws Exception {
		keep();
	}

	@After
	public void resetSettings() {
		restore();
	}

	/**
	 * Runs settle() and hands back the same activity, so a new screen can be waited on inside an
	 * expression, as in see(loaded(tile(...)), ...).
	 */
	private static Activity loaded(Activity a) {
		settle();
		return a;
	}

	/**
	 * Type entries are read at every second child of the list: index 1 clicks child 2 and index 2
	 * clicks child 4. settle() runs before the caller reads the screen.
	 */
	private static void pickType(Activity a, int list, int index) {
		((ViewGroup) a.findViewById(list)).getChildAt(2 * index).performClick();
		settle();
	}

	/** The drawable behind choice i's letter. */
	private static int mark(Activity a, int i) {
		View item = ((ViewGroup) a.findViewById(R.id.ll_browse_topic_detail_choice_answer)).getChildAt(i);
		// Robolectric's shadow traces the letter's background back to the resource it was created
		// from, so tests can compare it with R.drawable ids such as bg_circle_green.
		return shadowOf(item.findViewById(R.id.tv_browse_topic_detail_item_choice_selectiontitle).getBackground()).getCreatedFromResId();
	}

	/**
	 * Returns VISIBLE, INVISIBLE or GONE; an id missing from the activity gives a
	 * NullPointerException.
	 */
	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void pagingPastABatchAndBackBeforeTheFirst() throws Exception {
		Activity b = bank();
		// A backward tap from the first question lands on 第3题, and favouriting it stores Q103.
		tap(b, false);
		assertEquals("第3题", text(b, R.id.size_tm));
		see(b, "This box is ______ than that one.");
		assertEquals("收藏成功", tapForToast(b, R.id.btn_common_fov));
		assertEquals("[\"Q103\"]", mine("favorites"));
		// Five forward taps from 第3题 show 第1, 2, 3, 1, 2, so the label restarts after 第3题. One
		// backward tap from that last 第2题 shows 第1题.
		for (String n : new String[] {"第1题", "第2题", "第3题", "第1题", "第2题"}) {
			tap(b, true);
			assertEquals(n, text(b, R.id.size_tm));
		}
		tap(b, false);
		assertEquals("第1题", text(b, R.id.size_tm));
		// The type at index 1 labels questions as 第N大题的第M小题 instead of 第N题.
		pickType(b, R.id.ll_browse_topic_type_list, 1);
		assertEquals("第1大题的第1小题", text(b, R.id.size_tm));
	}

	@Test
	public void clozeBlanksAreNumbered() throws Exception {
		Activity b = bank();
		// The type at index 2 is a cloze passage; in the bank its blanks are numbered 1, 2, 3.
		pickType(b, R.id.ll_browse_topic_type_list, 2);
		assertEquals("第1大题的第1小题", text(b, R.id.size_tm));
		see(b, "Many people think that learning a language is 1. In fact, it takes a lot of 2. You must practise 3 day.|第1大题,第1小题");
		// handIn's return value becomes the testID extra, so the report opens that hand-in. Its
		// error-topic link opens the analysis screen, where the same blanks read 5, 6, 7 under
		// 第5题.
		Intent report = new Intent().putExtra("testID", handIn("Q301", "B"));
		Activity r = start(TestReportActivity.class, report);
		r.findViewById(R.id.tv_test_report_openerrortopic).performClick();
		settle();
		Activity errors = next(r);
		see(errors, "错题分析");
		see(errors, "language is 5. In fact, it takes a lot of 6. You must practise 7 day.|第5题");
	}

	@Test
	public void keyInGreenWrongPickInRed() throws Exception {
		loggedInUser(false);
		// Q101 is handed in with A and also favourited. An error threshold of 1 with noAnswer 0
		// puts it in the error book.
		handIn("Q101", "A");
		QuestionInfoBiz.favQuestion("Q101", false, new MessageModel());
		SysConfig.configModel.setErrNum(1);
		SysConfig.configModel.setNoAnswer(0);
		Activity errors = openRow(tile(R.id.btn_index_errortopic), 0);
		see(errors, "She ______ to Beijing last year.");
		// In the error book the picked A is red, B is plain and the key C is green.
		assertEquals(R.drawable.bg_circle_red, mark(errors, 0));
		assertEquals(R.drawable.bg_circle_while, mark(errors, 1));
		assertEquals(R.drawable.bg_circle_green, mark(errors, 2));
		Activity favs = openRow(tile(R.id.btn_index_myfov), 0);
		see(favs, "She ______ to Beijing last year.");
		// Opened from favourites, the same question marks no pick: A stays plain and the key C is
		// still green.
		assertEquals(R.drawable.bg_circle_while, mark(favs, 0));
		assertEquals(R.drawable.bg_circle_green, mark(favs, 2));
	}

	@Test
	public void translationAtTopOrBottomAsSet() throws Exception {
		Activity b = bank();
		Activity settings = start(SettingMainActivity.class, null);
		// The left setting, pressed in another activity, takes effect on the already open bank's
		// next toggle. The translation shows at the top, and the info line and the bottom block
		// are hidden.
		settings.findViewById(R.id.btn_setting_main_translate_left).performClick();
		b.findViewById(R.id.btn_browse_topic_translate).performClick();
		assertEquals(View.VISIBLE, shown(b, R.id.tv_browse_topic_detail_top_translate));
		assertEquals(View.GONE, shown(b, R.id.tv_browse_topic_detail_info));
		assertEquals(View.GONE, shown(b, R.id.ll_browse_topic_detail_bottom_translate));
		see(b, "她去年去了北京。");
		// A second press hides the translation and the label returns to 翻译.
		b.findViewById(R.id.btn_browse_topic_translate).performClick();
		assertEquals("翻译", text(b, R.id.btn_browse_topic_translate));
		assertFalse(shows(b, "她去年去了北京。"));
		settings.findViewById(R.id.btn_setting_main_translate_right).performClick();
		// The right choice is stored as translatepostion 1. The next toggle shows the translation
		// in the bottom block, with the info line back.
		assertEquals(1, settings.getSharedPreferences("userSystem", 0).getInt("translatepostion", -1));
		b.findViewById(R.id.btn_browse_topic_translate).performClick();
		assertEquals(View.VISIBLE, shown(b, R.id.ll_browse_topic_detail_bottom_translate));
		assertEquals(View.GONE, shown(b, R.id.tv_browse_topic_detail_top_translate));
		assertEquals(View.VISIBLE, shown(b, R.id.tv_browse_topic_detail_info));
		see(b, "她去年去了北京。");
	}

	@Test
	public void favouritesBrowseRemovesThenAddsBack() throws Exception {
		loggedInUser(false);
		// Q401 is favourited before the list opens, so the list's first row is Q401.
		QuestionInfoBiz.favQuestion("Q401", false, new MessageModel());
		Activity list = tile(R.id.btn_index_myfov);
		Activity browse = openRow(list, 0);
		see(browse, "Knowledge is power.");
		// The button toggles: the first press leaves an empty stored list, the second adds Q401
		// back.
		assertEquals("已取消收藏!", tapForToast(browse, R.id.btn_common_fov));
		assertEquals("[]", mine("favorites"));
		assertEquals("收藏成功", tapForToast(browse, R.id.btn_common_fov));
		assertEquals("[\"Q401\"]", mine("favorites"));
	}

	@Test
	public void emptyNoteClearsTheNote() throws Exception {
		Activity b = bank();
		note(b, "注意时态");
		see(b, "注意时态");
		// An empty note leaves an empty stored map and hides the note block. A fresh bank then
		// shows 第1题 without a note.
		note(b, "");
		assertEquals("{}", mine("notes"));
		assertEquals(View.GONE, shown(b, R.id.ll_browse_topic_detail_note));
		Activity again = tile(R.id.btn_index_topics);
		see(again, "第1题");
		assertEquals(View.GONE, shown(again, R.id.ll_browse_topic_detail_note));
	}

	@Test
	public void emptyErrorBookAndEmptyFavourites() throws Exception {
		loggedInUser(false);
		// With nothing handed in, the error book shows 暂无错题 and hides its test button.
		Activity book = tile(R.id.btn_index_errortopic);
		settle();
		assertEquals("暂无错题", toast());
		assertEquals(View.GONE, shown(book, R.id.btn_myerrortopic_test));
		// Built through a controller so the test can pause and resume this screen later.
		ActivityController<MyFovTopicAcvitity> favs = Robolectric.buildActivity(MyFovTopicAcvitity.class).setup();
		settle();
		assertEquals("暂无收藏", toast());
		assertEquals(View.GONE, shown(favs.get(), R.id.btn_myerrortopic_test));
		// After favQuestion returns true, one pause/resume cycle is enough for the test button to
		// appear.
		assertTrue(QuestionInfoBiz.favQuestion("Q101", false, new MessageModel()));
		favs.pause().resume();
		settle();
		assertEquals(View.VISIBLE, shown(favs.get(), R.id.btn_myerrortopic_test));
	}

	@Test
	public void errorBookFollowsErrorCountAndUnansweredSettings() throws Exception {
		loggedInUser(false);
		// Q101 and Q301 are each handed in twice, once with A and once with B.
		handIn("Q101", "A", "Q301", "A");
		handIn("Q101", "B", "Q301", "B");
		SysConfig.configModel.setNoAnswer(0);
		// A threshold of 3 leaves the book empty. A threshold of 2 lists one question under 词汇与语法.
		// Adding noAnswer 1 lists two questions each under three types and one under 英译汉.
		SysConfig.configModel.setErrNum(3);
		loaded(tile(R.id.btn_index_errortopic));
		assertEquals("暂无错题", toast());
		SysConfig.configModel.setErrNum(2);
		see(loaded(tile(R.id.btn_index_errortopic)), "词汇与语法|1道");
		SysConfig.configModel.setNoAnswer(1);
		see(loaded(tile(R.id.btn_index_errortopic)), "词汇与语法|2道|阅读理解|2道|完形填空|2道|英译汉|1道");
	}

	/** Waits, without delivering results, until the background tasks started so far have run. */
	private static void ranInBackground() throws InterruptedException {
		// hold(null) queues a task that never blocks. AsyncTask.execute runs tasks one at a time
		// in start order, so once this task starts, every task queued before it has run. Their
		// results wait on the main looper until it is idled.
		hold(null).await();
	}

	/** Holds back the background tasks started after it until the latch opens; returns once it runs. */
	private static CountDownLatch hold(final CountDownLatch open) throws InterruptedException {
		// Counted down first thing in doInBackground. Awaiting it tells the caller that this task
		// occupies the queue and that later tasks will wait behind it.
		final CountDownLatch running = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				running.countDown();
				try {
					// A null latch returns at once, which is how ranInBackground uses this task as
					// a marker.
					if (open != null) {
						open.await();
					}
				} catch (InterruptedException e) {
					// doInBackground cannot throw the checked exception, so an interrupt while
					// held surfaces as an unchecked one.
					throw new IllegalStateException(e);
				}
				return null;
			}
		}.execute();
		return running;
	}

	@Test
	public void firstQuestionFailingOffersReload() throws Exception {
		loggedInUser(true);
		Activity main = start(MainActivity.class, null);
		CountDownLatch types = new CountDownLatch(1), ids = new CountDownLatch(1);
		// hold(types) occupies the queue before the click, so the bank's first background load
		// waits behind it.
		hold(types);
		main.findViewById(R.id.btn_index_topics).performClick();
		Activity b = next(main);
		// hold(ids) queues behind that first load, so once it reports running the first load is
		// done. Idling the main looper then delivers the type name.
		CountDownLatch typesFetched = hold(ids);
		types.countDown();
		typesFetched.await();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("词汇与语法", text(b, R.id.tv_browse_topic_typename));
		// The load started by that delivery sits behind hold(ids). Opening ids lets it run, and
		// ranInBackground waits for it without delivering its result.
		ids.countDown();
		ranInBackground();
		// Port 1 on localhost makes the following request fail, and settle() then shows the reload
		// icon.
		SysConfig.serverUrl = "http://localhost:1/";
		settle();
		assertEquals(View.VISIBLE, shown(b, R.id.iv_common_err_reload));
		// With the server address restored, reload shows the first question and hides the error
		// block.
		SysConfig.serverUrl = server.url();
		b.findViewById(R.id.iv_common_err_reload).performClick();
		see(b, "She ______ to Beijing last year.");
		assertEquals(View.GONE, shown(b, R.id.ll_common_err_reload));
	}

	@Test
	public void failedLoadAfterAGoodOneOffersReload() throws Exception {
		Activity b = bank();
		assertEquals(View.GONE, shown(b, R.id.ll_common_err_reload));
		SysConfig.serverUrl = "http://localhost:1/";
		// After a good first load, a failed load from a backward tap shows the error block and its
		// icon.
		tap(b, false);
		assertEquals(View.VISIBLE, shown(b, R.id.ll_common_err_reload));
		assertEquals(View.VISIBLE, shown(b, R.id.iv_common_err_reload));
	}

	/** A question screen whose list is gone closes; a question whose view is rebuilt is shown again. */
	@Test
	public void missingListClosesAndRebuiltViewShowsTheQuestion() throws Exception {
		// A browse screen started with testID E404 is already finishing after start.
		assertTrue(start(CommonTopicBrowseActivity.class, new Intent().putExtra("testID", "E404")).isFinishing());
		Activity b = bank();
		// After the fragment's view is rebuilt, the question shows again, both in the bank and in
		// a favourite's browse screen.
		rebuildFragmentView(b);
		see(b, "She ______ to Beijing last year.");
		assertEquals("收藏成功", tapForToast(b, R.id.btn_common_fov));
		Activity browse = openRow(tile(R.id.btn_index_myfov), 0);
		see(browse, "She ______ to Beijing last year.");
		rebuildFragmentView(browse);
		see(browse, "She ______ to Beijing last year.");
	}

	@Test
	public void cachedQuestionIsNotFetchedAgain() throws Exception {
		Activity b = bank();
		assertEquals("收藏成功", tapForToast(b, R.id.btn_common_fov));
		Activity list = tile(R.id.btn_index_myfov);
		see(list, "词汇与语法");
		// With the server address broken, opening the favourite still shows the text and all four
		// choices.
		SysConfig.serverUrl = "http://localhost:1/";
		Activity browse = openRow(list, 0);
		see(browse, "She ______ to Beijing last year.|A|go|B|goes|C|went|D|gone");
	}
}
