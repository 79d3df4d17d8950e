// Stand-in for the app's backend server (outside service that no registry serves): a small working
// replacement on the JDK's com.sun.net.httpserver that serves every endpoint of server-protocol.md
// from backend-data.json (class path) and its own in-memory state. It never activates anyone
// (doActivtion refuses, doPayment answers unpaid); only tests may call setActive. It does not check sign.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer implements HttpHandler {

	/** 失败回复：Status 与 Message */
	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String message) { super(message); this.status = status; }
	}

	private static final String UTF8 = "UTF-8";
	private HttpServer server;
	private ExecutorService pool;
	private JSONObject data;
	private final Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> questions = new LinkedHashMap<String, JSONObject>();
	/** 状态：users, outbox, exams, orders, feedback, ratings (数组); favorites, notes, cursors (按用户) */
	private final JSONObject db = new JSONObject();
	private final Random rnd = new SecureRandom();
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Map<String, String> q;
	private int seq;

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		try {
			b.load();
		} catch (JSONException e) {
			throw new IOException(e);
		}
		b.server.createContext("/", b);
		b.server.setExecutor(b.pool = Executors.newCachedThreadPool());
		b.server.start();
		return b;
	}

	public int getPort() { return server.getAddress().getPort(); }

	public String url() { return "http://localhost:" + getPort() + "/"; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** 发件箱里该号码最新的验证码，没有则为 null */
	public synchronized String lastSmsCode(String mobile) {
		JSONArray a = db.optJSONArray("outbox");
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject m = a.optJSONObject(i);
			if (m.optString("Mobile").equals(mobile) && m.has("Code")) return m.optString("Code");
		}
		return null;
	}

	/** 仅供测试：设置用户的 IsActive（激活/计费关口） */
	public synchronized void setActive(String mobile, boolean active) {
		JSONObject u = find(db.optJSONArray("users"), "Mobile", mobile);
		if (u == null) throw new IllegalArgumentException("no user " + mobile);
		try {
			u.put("IsActive", active ? 1 : 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 仅供测试：设置用户的卡价（doLogin 的 CardPrice，下单须按此价） */
	public synchronized void setCardPrice(String mobile, int price) throws JSONException {
		JSONObject u = find(db.optJSONArray("users"), "Mobile", mobile);
		if (u == null) throw new IllegalArgumentException("no user " + mobile);
		u.put("CardPrice", price);
	}

	/** 仅供测试：getVersion.do 所给的版本信息，可直接改写(如 Version、ForceUpdate) */
	public synchronized JSONObject version() {
		return data.optJSONObject("version");
	}

	/** 仅供测试：把考试的结束时间设为开始后 ms 毫秒 */
	public synchronized void setExamTime(String examId, long ms) {
		JSONObject e = find(db.optJSONArray("exams"), "ExamId", examId);
		try {
			e.put("End", e.getLong("Begin") + ms);
		} catch (JSONException x) {
			throw new IllegalStateException(x);
		}
	}

	/** 供测试读取：全部状态的一份拷贝（users, outbox, exams, orders, feedback, ratings, favorites, notes, cursors） */
	public synchronized JSONObject state() {
		try {
			return new JSONObject(db.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Backend stand-in serving at " + b.url());
	}

	private void load() throws IOException, JSONException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
		if (in == null) throw new IOException("backend-data.json is not on the class path");
		data = new JSONObject(new String(read(in), UTF8).replace("{base}", url()));
		JSONArray a = data.getJSONArray("types");
		for (int i = 0; i < a.length(); i++) types.put(a.getJSONObject(i).getString("QuestionTypeId"), a.getJSONObject(i));
		a = data.getJSONArray("questions");
		Map<String, Integer> sub = new HashMap<String, Integer>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			questions.put(x.getString("Id"), x);
			if (x.has("Parent")) { // 在短文中的位置（第几个小题，从0起）
				Integer k = sub.get(x.getString("Parent"));
				x.put("Idx", k == null ? 0 : k);
				sub.put(x.getString("Parent"), k == null ? 1 : k + 1);
			}
		}
		for (String s : "users outbox exams orders feedback ratings".split(" ")) db.put(s, new JSONArray());
		for (String s : "favorites notes cursors".split(" ")) db.put(s, new JSONObject());
	}

	public void handle(HttpExchange ex) throws IOException {
		// 原样取请求目标："//web/x.html" 会被 URI 当成主机名，所以自己切分路径和查询串
		String target = ex.getRequestURI().toString(), query = null;
		if (target.indexOf('?') >= 0) {
			query = target.substring(target.indexOf('?') + 1);
			target = target.substring(0, target.indexOf('?'));
		}
		String path = target.replaceAll("/+", "/");
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] body;
		try {
			if (path.contains("/web/")) { // 静态页面与广告图片
				InputStream in = name.matches("[\\w-]+\\.(html|png)") ? BackendServer.class.getResourceAsStream("/web/" + name) : null;
				if (in == null) {
					code = 404;
					type = "text/plain; charset=utf-8";
					body = "Not found".getBytes(UTF8);
				} else {
					type = name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
					body = read(in);
				}
			} else {
				Map<String, String> p = new HashMap<String, String>();
				parse(query, p); // 查询串优先，重复的键取第一个
				parse(new String(read(ex.getRequestBody()), UTF8), p);
				JSONObject r;
				synchronized (this) {
					q = p;
					r = call(name);
				}
				if (r == null) {
					code = 404;
					r = reply(-1, "接口不存在", null);
				}
				body = r.toString().getBytes(UTF8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			type = "application/json; charset=utf-8";
			body = "{\"Status\":-1,\"Message\":\"服务器错误\"}".getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private JSONObject call(String n) throws Exception {
		try {
			switch (n) {
			case "doSendSecurity.do": return sendSecurity();
			case "doRegister.do": return register();
			case "doLogin.do": return login();
			case "doForgot.do": return forgot();
			case "doMyInfo.do": return myInfo();
			case "doActivtion.do":
				need("Token");
				throw new Fail(-1, "激活码无效!");
			case "getVersion.do": return reply(0, "", data.getJSONObject("version"));
			case "getAds.do": return reply(0, "", data.getJSONArray("ads"));
			case "getInforms.do": return informs();
			case "getCompany.do": return reply(0, "", data.getJSONArray("schools"));
			case "getQuestionTypes.do": return questionTypes();
			case "getNextQuestion.do": return nextQuestion();
			case "getQuestion.do": return question();
			case "doFavorite.do": return favorite();
			case "doNote.do": return note();
			case "getMyQuestions.do": return myQuestions();
			case "doFeedback.do": return feedback();
			case "doSatifaction.do": return satisfaction();
			case "getPapers.do": return papers();
			case "doExam.do": return newExam();
			case "getExam.do": return exam();
			case "doAnswer.do": return answer();
			case "doHandIn.do": return handIn();
			case "getMyUnHandInExams.do": return unHandIn();
			case "getExamReport.do": return report();
			case "getExamSpecialQuestions.do": return special();
			case "doExamSubjectiveQuestionScore.do": return selfScore();
			case "getMyScores.do": return scores();
			case "doOrder.do": return order(false);
			case "doWeixinOrder.do": return order(true);
			case "doPayment.do": return payment();
			default: return null;
			}
		} catch (Fail f) {
			return reply(f.status, f.getMessage(), null);
		}
	}

	// ---------- 账号 ----------

	private JSONObject sendSecurity() throws Exception {
		String m = mobile("mobile");
		String c = String.format("%06d", rnd.nextInt(1000000));
		// The code is only appended to the in-memory outbox, where tests read it back through
		// lastSmsCode. No text message is sent, unlike the real service, whose client asks the
		// user to type in the code that arrives by SMS.
		list("outbox").put(o("Mobile", m, "Code", c, "Text", "您的验证码是" + c + "，10分钟内有效。", "Time", now()));
		return reply(0, "验证码已发送", null);
	}

	private JSONObject register() throws Exception {
		String m = mobile("mobile"), pw = g("password");
		if (find(list("users"), "Mobile", m) != null) throw new Fail(-1, "该手机号已注册!");
		if (pw.length() < 4 || pw.length() > 15) throw new Fail(-1, "密码应为4-15位!");
		JSONObject school = find(data.getJSONArray("schools"), "CompanyCode", g("recommendcode"));
		if (school == null) throw new Fail(-1, "请选择学校!");
		checkCode(m, g("security"));
		JSONObject u = o("Id", id("U"), "Mobile", m, "Pwd", md5(pw + "mt111"), "UserName", "学员" + m.substring(7),
				"Email", "", "School", g("recommendcode"), "Sponsor", school.getString("CompanyName"),
				"RecommendCode", id("R"), "IsActive", 0, "CardPrice", data.getInt("cardPrice"), "Sim", "", "Device", "", "Token", token());
		list("users").put(u); // 注册时的 activation 码不被接受：IsActive 保持 0
		return reply(0, "", userData(u));
	}

	private JSONObject login() throws Exception {
		JSONObject u = find(list("users"), "Mobile", g("loginname"));
		if (u == null || !u.getString("Pwd").equalsIgnoreCase(g("password"))) throw new Fail(-1, "用户名或密码错误!");
		String sim = g("sim"), dev = g("device");
		// 空 sim/device（自动登录、刷新）或同一设备：沿用当前令牌
		if (!(sim + dev).isEmpty() && !(sim.equals(u.getString("Sim")) && dev.equals(u.getString("Device")))) {
			if (!(u.getString("Sim") + u.getString("Device")).isEmpty()) { // 换了设备：要短信验证码，发新令牌
				if (!codeOk(u.getString("Mobile"), g("security"))) throw new Fail(-2, "请输入短信验证码!");
				u.put("Token", token());
			}
			u.put("Sim", sim).put("Device", dev);
		}
		return reply(0, "", userData(u));
	}

	private JSONObject forgot() throws Exception {
		JSONObject u = find(list("users"), "Mobile", g("loginname"));
		if (u == null) throw new Fail(-1, "该手机号尚未注册!");
		checkCode(u.getString("Mobile"), g("security"));
		String pw = String.format("%06d", rnd.nextInt(1000000));
		u.put("Pwd", md5(pw + "mt111"));
		// The new password is only recorded in the in-memory outbox, with no Code field, so codeOk
		// skips this entry. It is never texted to the phone, unlike the real service.
		list("outbox").put(o("Mobile", u.getString("Mobile"), "Text", "您的新密码是" + pw, "Time", now()));
		return reply(0, "重置成功", null);
	}

	private JSONObject myInfo() throws Exception {
		JSONObject u = need("Token");
		String mode = g("Mode");
		if ("changename".equals(mode)) {
			String v = g("name");
			if (v.isEmpty() || v.length() > 11) throw new Fail(-1, "昵称应为1-11个字!");
			u.put("UserName", v);
		} else if ("changeemail".equals(mode)) {
			String v = g("email");
			if (v.length() > 50 || !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(-1, "邮箱格式不正确!");
			u.put("Email", v);
		} else if ("changepass".equals(mode) || "changemobile".equals(mode)) {
			if (!u.getString("Pwd").equalsIgnoreCase(md5(g("opassword") + "mt111"))) throw new Fail(-1, "原密码错误!");
			if ("changepass".equals(mode)) {
				String np = g("npassword");
				if (np.length() < 4 || np.length() > 15) throw new Fail(-1, "新密码应为4-15位!");
				checkCode(u.getString("Mobile"), g("security"));
				u.put("Pwd", md5(np + "mt111")); // 令牌不变，客户端继续使用
			} else {
				String m = mobile("mobile");
				if (find(list("users"), "Mobile", m) != null) throw new Fail(-1, "该手机号已被使用!");
				checkCode(m, g("security"));
				u.put("Mobile", m);
			}
		} else {
			throw new Fail(-1, "参数错误!");
		}
		return reply(0, "修改成功", null);
	}

	private JSONObject userData(JSONObject u) throws Exception {
		return o("Token", u.getString("Token"), "UserName", u.getString("UserName"), "Email", u.getString("Email"),
				"RecommendCode", u.getString("RecommendCode"), "Sponsor", u.getString("Sponsor"),
				"IsActive", u.getInt("IsActive"), "CardPrice", u.getInt("CardPrice"));
	}

	private String mobile(String key) {
		String m = g(key);
		if (!m.matches("1\\d{10}")) throw new Fail(-1, "请输入正确的手机号码!");
		return m;
	}

	private void checkCode(String mobile, String code) throws Exception {
		if (!codeOk(mobile, code)) throw new Fail(-1, "验证码错误或已过期!");
	}

	/** 只认该号码最新的一条验证码：10分钟内有效，用过作废 */
	private boolean codeOk(String mobile, String code) throws Exception {
		JSONArray a = list("outbox");
		for (int i = a.length() - 1; i >= 0; i--) {
			JSONObject m = a.getJSONObject(i);
			if (!m.getString("Mobile").equals(mobile) || !m.has("Code")) continue;
			if (m.has("Used") || !m.getString("Code").equals(code) || now() - m.getLong("Time") > 600000) return false;
			m.put("Used", 1);
			return true;
		}
		return false;
	}

	/** 按令牌找用户；无效、过期或被顶替的令牌一律 -800 */
	private JSONObject need(String key) {
		JSONObject u = find(list("users"), "Token", g(key));
		if (u == null) throw new Fail(-800, "您的账号已经在另外一台机器登录或登录已失效,请重新登录!");
		return u;
	}

	// ---------- 内容 ----------

	private JSONObject informs() throws Exception {
		long t = parseLong(g("Time")) * 1000;
		JSONArray a = data.getJSONArray("informs"), r = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			if (fmt.parse(a.getJSONObject(i).getString("Date")).getTime() > t) r.put(a.get(i));
		return reply(0, "", r);
	}

	private JSONObject questionTypes() throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject t : types.values()) {
			JSONObject c = new JSONObject(t.toString());
			c.remove("Value");
			r.put(c);
		}
		return reply(0, "", r);
	}

	private JSONObject nextQuestion() throws Exception {
		String tid = g("QuestionTypeId");
		if (!types.containsKey(tid)) throw new Fail(-1, "题型不存在!");
		List<String> ids = new ArrayList<String>();
		for (JSONObject x : questions.values()) if (x.getString("Type").equals(tid)) ids.add(x.getString("Id"));
		if (ids.isEmpty()) throw new Fail(-1, "该题型暂无试题!");
		JSONObject u = find(list("users"), "Token", g("Token"));
		String key = (u == null ? "-" : u.getString("Id")) + "|" + tid;
		JSONObject cur = db.getJSONObject("cursors");
		int c = cur.optInt(key), n = Math.min(10, ids.size());
		JSONArray r = new JSONArray();
		for (int i = 0; i < n; i++) r.put(o("QuestionId", ids.get((c + i) % ids.size())));
		cur.put(key, (c + n) % ids.size());
		return reply(0, "", r);
	}

	private JSONObject question() throws Exception {
		JSONObject x = questions.get(g("QuestionId"));
		if (x == null) throw new Fail(-1, "试题不存在!");
		JSONObject pa = data.getJSONObject("passages").optJSONObject(x.optString("Parent"));
		JSONObject u = find(list("users"), "Token", g("Token"));
		JSONObject d = o("QuestionId", x.getString("Id"), "QuestionTypeId", x.getString("Type"), "QuestionTypeType", kind(x),
				"QuestionSerial", x.getString("Serial"), "QuestionParentId", x.optString("Parent"),
				"QuestionParentSerial", pa == null ? "0" : pa.getString("Serial"), "QuestionContent", x.getString("Content"),
				"QuestionParentContent", pa == null ? "" : pa.getString("Content"), "QuestionRemark", x.getString("Remark"),
				"QuestionParentRemark", pa == null ? "" : pa.getString("Remark"), "Answer", x.getString("Answer"),
				"QuestionAnalyse", x.getString("Analyse"), "Note", u == null ? "" : map("notes", u).optString(x.getString("Id")));
		if (choice(x)) {
			JSONArray sel = x.getJSONArray("Sel"), s = new JSONArray();
			for (int i = 0; i < sel.length(); i++)
				s.put(o("SelectionTitle", String.valueOf((char) ('A' + i)), "SelectionContent", sel.getString(i), "SortNumber", i + 1));
			d.put("Selections", s);
		}
		return reply(0, "", d);
	}

	private JSONObject favorite() throws Exception {
		JSONObject u = need("Token");
		String qid = g("QuestionId");
		if (!questions.containsKey(qid)) throw new Fail(-1, "试题不存在!");
		JSONArray f = arr("favorites", u);
		int i = indexOf(f, qid);
		if ("1".equals(g("delete"))) {
			if (i >= 0) f.remove(i);
			return reply(0, "已取消收藏", null);
		}
		if (i < 0) f.put(qid);
		return reply(0, "收藏成功", null);
	}

	private JSONObject note() throws Exception {
		JSONObject u = need("token");
		String qid = g("questionid"), text = g("note");
		if (!questions.containsKey(qid)) throw new Fail(-1, "试题不存在!");
		if (text.isEmpty()) map("notes", u).remove(qid);
		else map("notes", u).put(qid, text);
		return reply(0, "添加成功", null);
	}

	private JSONObject myQuestions() throws Exception {
		JSONObject u = need("token");
		Map<String, String> set;
		if ("error".equals(g("Mode"))) set = errors(u, parseInt(g("Times"), 1), "1".equals(g("noansweraserror")));
		else if ("favorite".equals(g("Mode"))) set = favorites(u);
		else throw new Fail(-1, "参数错误!");
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Map.Entry<String, String> e : set.entrySet()) items.add(o("QuestionId", e.getKey(), "ExamAnswer", e.getValue()));
		return reply(0, "", groups(items, 2));
	}

	/** 错题集：在已交卷的考试中答错（noAnswer 时未答也算）不少于 times 次的题，带最近一次的错误答案 */
	private Map<String, String> errors(JSONObject u, int times, boolean noAnswer) throws Exception {
		Map<String, Integer> count = new HashMap<String, Integer>();
		Map<String, String> last = new HashMap<String, String>();
		for (JSONObject e : exams(u)) {
			if (open(e)) continue;
			JSONArray a = e.getJSONArray("Items");
			for (int i = 0; i < a.length(); i++) {
				JSONObject it = a.getJSONObject(i);
				int r = it.getInt("Result");
				if (r != 0 && !(noAnswer && r == -1)) continue;
				String qid = it.getString("QuestionId");
				count.put(qid, count.containsKey(qid) ? count.get(qid) + 1 : 1);
				if (r == 0) last.put(qid, it.getString("ExamAnswer"));
			}
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String qid : questions.keySet())
			if (count.containsKey(qid) && count.get(qid) >= Math.max(1, times)) r.put(qid, last.containsKey(qid) ? last.get(qid) : "");
		return r;
	}

	private Map<String, String> favorites(JSONObject u) throws Exception {
		JSONArray f = arr("favorites", u);
		Map<String, String> r = new LinkedHashMap<String, String>();
		for (String qid : questions.keySet()) if (indexOf(f, qid) >= 0) r.put(qid, "");
		return r;
	}

	/** 按题型分组（题型顺序）；style 0=考试 Layouts，1=getExamSpecialQuestions，2=getMyQuestions */
	private JSONArray groups(List<JSONObject> items, int style) throws Exception {
		JSONArray r = new JSONArray();
		for (JSONObject t : types.values()) {
			JSONArray a = new JSONArray();
			for (JSONObject it : items)
				if (questions.get(it.getString("QuestionId")).getString("Type").equals(t.getString("QuestionTypeId"))) a.put(it);
			if (a.length() == 0) continue;
			String name = t.getString("QuestionTypeName"), req = t.getString("QuestionTypeRequire");
			int type = t.getInt("QuestionTypeType");
			JSONObject g = style == 0
					? o("ExamLayoutID", "EL" + (r.length() + 1), "QuestionTypeID", t.getString("QuestionTypeId"), "QuestionTypeName", name,
							"QuestionTypeType", type, "ExamRequire", req, "QuestionAmount", a.length(), "EveryQuestionSubQuestion", 1,
							"EveryQuestionValue", t.getDouble("Value"))
					: o("QuestionTypeName", name, style == 1 ? "QuestionType" : "QuestionTypeType", type,
							"QuestionTypeRequire", req, "QuestionCount", a.length());
			r.put(g.put("Questions", a));
		}
		return r;
	}

	private JSONObject feedback() throws Exception {
		JSONObject u = need("Token");
		if (g("Title").isEmpty()) throw new Fail(-1, "请输入标题!");
		list("feedback").put(o("User", u.getString("Id"), "Title", g("Title"), "Content", g("Content"), "Version", g("Version"), "Date", date(now())));
		return reply(0, "提交成功", null);
	}

	private JSONObject satisfaction() throws Exception {
		JSONObject u = need("Token");
		int s = parseInt(g("Score"), 0);
		if (s < 1 || s > 5) throw new Fail(-1, "请选择1-5星评分!");
		list("ratings").put(o("User", u.getString("Id"), "Score", s, "Reason", g("Reason"), "Version", g("Version"), "Date", date(now())));
		return reply(0, "提交成功", null);
	}

	// ---------- 考试 ----------

	private JSONObject papers() throws Exception {
		need("token");
		JSONArray a = data.getJSONArray("papers"), r = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			double pts = 0;
			for (int k = 0; k < p.getJSONArray("Questions").length(); k++) pts += value(questions.get(p.getJSONArray("Questions").getString(k)));
			r.put(o("PaperId", p.getString("PaperId"), "PaperName", p.getString("PaperName"), "ExamUsedTime", p.getInt("ExamUsedTime"),
					"PaperPoint", (int) pts, "Difficulty", p.getDouble("Difficulty")));
		}
		return reply(0, "", r);
	}

	private JSONObject newExam() throws Exception {
		JSONObject u = need("Token");
		String mode = g("Mode"), name;
		Set<String> ids = new HashSet<String>();
		int paperId = 0, minutes = 120;
		if ("Paper".equals(mode)) {
			JSONObject p = find(data.getJSONArray("papers"), "PaperId", g("PaperId"));
			if (p == null) throw new Fail(-1, "请选择试卷!");
			for (int i = 0; i < p.getJSONArray("Questions").length(); i++) ids.add(p.getJSONArray("Questions").getString(i));
			name = p.getString("PaperName");
			paperId = Integer.parseInt(p.getString("PaperId"));
			minutes = p.getInt("ExamUsedTime");
		} else if ("Rand".equals(mode)) { // 每个题型随机取两道题或两篇短文
			for (String tid : types.keySet()) {
				List<String> units = new ArrayList<String>();
				for (JSONObject x : questions.values())
					if (x.getString("Type").equals(tid) && !units.contains(unit(x))) units.add(unit(x));
				Collections.shuffle(units, rnd);
				units = units.subList(0, Math.min(2, units.size()));
				for (JSONObject x : questions.values()) if (units.contains(unit(x))) ids.add(x.getString("Id"));
			}
			name = "随机测试";
		} else if ("Favorite".equals(mode)) {
			ids = favorites(u).keySet();
			if (ids.isEmpty()) throw new Fail(-1, "暂无收藏题,无法测试!");
			name = "收藏题测试";
		} else if ("Error".equals(mode)) {
			ids = errors(u, parseInt(g("times"), 1), "1".equals(g("noansweraserror"))).keySet();
			if (ids.isEmpty()) throw new Fail(-1, "暂无错题,无法测试!");
			name = "错题测试";
		} else {
			throw new Fail(-1, "参数错误!");
		}
		JSONArray items = new JSONArray();
		int serial = 0;
		for (String tid : types.keySet())
			for (JSONObject x : questions.values()) {
				if (!x.getString("Type").equals(tid) || !ids.contains(x.getString("Id"))) continue;
				serial++;
				JSONObject pa = data.getJSONObject("passages").optJSONObject(x.optString("Parent"));
				// 短文第一个空的题号：本题第 Idx 个空显示本题题号
				int ps = pa != null && pa.getString("Content").contains("<u>") ? serial - x.getInt("Idx") : 0;
				items.put(o("ExamQuestionId", id("EQ"), "QuestionId", x.getString("Id"), "QuestionSerial", serial, "QuestionParentSerial", ps,
						"QuestionValue", value(x), "ExamAnswer", "", "Answer", x.getString("Answer"), "AnswerTime", 0, "Result", -1, "Score", 0));
			}
		long begin = now();
		long end = begin + ("1".equals(g("Time")) ? minutes * 60000L : 365L * 24 * 3600 * 1000);
		JSONObject e = o("ExamId", id("E"), "User", u.getString("Id"), "Mode", mode, "Name", name, "PaperId", paperId,
				"Begin", begin, "End", end, "HandIn", 0, "Objective", 0, "Subjective", 0, "Items", items);
		list("exams").put(e);
		return reply(0, "", o("ExamId", e.getString("ExamId")));
	}

	private JSONObject exam() throws Exception {
		JSONObject e = exam(need("Token"), g("ExamId"));
		return reply(0, "", o("ExamId", e.getString("ExamId"), "BeginTime", date(e.getLong("Begin")), "CurrentTime", date(now()),
				"EndTime", date(e.getLong("End")), "ExamineeKnowed", "", "PaperId", e.getInt("PaperId"), "ExamType", e.getString("Name"),
				"Layouts", groups(items(e), 0)));
	}

	private JSONObject answer() throws Exception {
		JSONObject u = need("token");
		String eqid = g("examquestionid");
		for (JSONObject e : exams(u))
			for (JSONObject it : items(e)) {
				if (!it.getString("ExamQuestionId").equals(eqid)) continue;
				if (!open(e)) throw new Fail(-1, "考试已结束,不能再答题!");
				it.put("AnswerTime", it.getInt("AnswerTime") + Math.max(0, parseInt(g("time"), 0)));
				if (!g("content").isEmpty()) it.put("ExamAnswer", g("content")); // 空答案（翻页）不覆盖已存答案
				return reply(0, "", null);
			}
		throw new Fail(-1, "试题不存在!");
	}

	private JSONObject handIn() throws Exception {
		JSONObject u = need("Token"), e = find(list("exams"), "ExamId", g("ExamId"));
		if (e == null || !e.getString("User").equals(u.getString("Id"))) throw new Fail(-1, "考试不存在!");
		if (e.getLong("HandIn") != 0) throw new Fail(-3, "该考试已经交卷!");
		if (now() >= e.getLong("End")) {
			close(e, e.getLong("End"));
			throw new Fail(-4, "考试时间已到,已自动交卷!");
		}
		close(e, now());
		return reply(0, "交卷成功", null);
	}

	private JSONObject unHandIn() throws Exception {
		List<JSONObject> l = exams(need("token"));
		Collections.reverse(l);
		JSONArray r = new JSONArray();
		for (JSONObject e : l)
			if (open(e)) r.put(o("ExamId", e.getString("ExamId"), "ExamName", e.getString("Name"), "BeginTime", date(e.getLong("Begin")),
					"EndTime", date(e.getLong("End")), "CurrentTime", date(now())));
		return reply(0, "", r);
	}

	private JSONObject report() throws Exception {
		JSONObject e = exam(need("token"), g("examId")); // 时间已到的考试在此关闭
		if (open(e)) close(e = new JSONObject(e.toString()), now()); // 仍在时间内的考试保持未交卷：报告按现有答案判分，不保存
		List<JSONObject> items = items(e);
		int right = 0;
		double pts = 0;
		for (JSONObject it : items) {
			if (it.getInt("Result") == 1) right++;
			pts += it.getDouble("QuestionValue");
		}
		double mine = total(e), sum = 0;
		int n = 0, below = 0;
		for (int i = 0; i < list("exams").length(); i++) { // 同一试卷（或同一方式）所有已交卷考试的成绩
			JSONObject x = list("exams").getJSONObject(i);
			if (x.getString("ExamId").equals(e.getString("ExamId"))) x = e;
			touch(x);
			if (open(x) || x.getInt("PaperId") != e.getInt("PaperId") || !x.getString("Mode").equals(e.getString("Mode"))) continue;
			n++;
			sum += total(x);
			if (total(x) < mine) below++;
		}
		JSONObject p = find(data.getJSONArray("papers"), "PaperId", String.valueOf(e.getInt("PaperId")));
		long used = (e.getLong("HandIn") - e.getLong("Begin")) / 1000;
		return reply(0, "", o("Name", e.getString("Name"), "UsedTime", String.format("%02d:%02d:%02d", used / 3600, used / 60 % 60, used % 60),
				"EscapeTime", "", "AccuracyRate", Math.round(100.0 * right / items.size()) + "%", "AverageScore", num(sum / n),
				"DefeatRate", Math.round(100.0 * below / n) + "%", "Difficulty", p == null ? "-" : String.valueOf(p.getDouble("Difficulty")),
				"PaperPoint", pts, "ObjectiveQuestionScore", e.getDouble("Objective"), "SubjectiveQuestionScore", e.getDouble("Subjective"),
				"Layouts", groups(items, 0)));
	}

	private JSONObject special() throws Exception {
		JSONObject e = exam(need("token"), g("ExamId"));
		boolean error = "Error".equals(g("Mode"));
		if (!error && !"Subjective".equals(g("Mode"))) throw new Fail(-1, "参数错误!");
		List<JSONObject> items = items(e), r = new ArrayList<JSONObject>();
		for (JSONObject it : items) {
			int res = it.getInt("Result");
			if (error ? res != 0 : choice(questions.get(it.getString("QuestionId"))) || res == -1) continue;
			r.add(o("QuestionId", it.getString("QuestionId"), "ExamQuestionId", it.getString("ExamQuestionId"),
					"ExamAnswer", it.getString("ExamAnswer"), "QuestionValue", it.getDouble("QuestionValue"), "Score", it.getDouble("Score"),
					"QuestionSerial", it.getInt("QuestionSerial"), "QuestionParentSerial", it.getInt("QuestionParentSerial"),
					"LastQuestionSerial", items.size()));
		}
		return reply(0, "", groups(r, 1));
	}

	private JSONObject selfScore() throws Exception {
		JSONObject u = need("Token");
		for (JSONObject e : exams(u))
			for (JSONObject it : items(e)) {
				if (!it.getString("ExamQuestionId").equals(g("ExamQuestionId"))) continue;
				if (choice(questions.get(it.getString("QuestionId")))) throw new Fail(-1, "该题不是主观题!");
				if (open(e)) throw new Fail(-1, "请先交卷!");
				if (it.getString("ExamAnswer").isEmpty()) throw new Fail(-1, "该题未作答!");
				double s = Double.NaN, max = it.getDouble("QuestionValue");
				try {
					s = Double.parseDouble(g("Score"));
				} catch (NumberFormatException ignored) {
				}
				if (!(s >= 0 && s <= max)) throw new Fail(-1, "分数应在0到" + num(max) + "分之间!");
				it.put("Score", s).put("Result", s > 0 ? 1 : 0);
				double sub = 0;
				for (JSONObject x : items(e)) if (!choice(questions.get(x.getString("QuestionId")))) sub += x.getDouble("Score");
				e.put("Subjective", sub);
				return reply(0, "", null);
			}
		throw new Fail(-1, "试题不存在!");
	}

	private JSONObject scores() throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject e : exams(need("token"))) if (!open(e)) l.add(e);
		final boolean byDate = "0".equals(g("dir"));
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				// Default order: the objective score, the number the list shows, highest first; dir=0: by date.
				int c = byDate ? 0 : Double.compare(b.optDouble("Objective"), a.optDouble("Objective"));
				return c != 0 ? c : Long.compare(b.optLong("Begin"), a.optLong("Begin"));
			}
		});
		JSONArray r = new JSONArray();
		for (JSONObject e : l)
			r.put(o("ExamId", e.getString("ExamId"), "CreateDate", date(e.getLong("Begin")),
					"ObjectiveQuestionScore", e.getDouble("Objective"), "SubjectiveQuestionScore", e.getDouble("Subjective")));
		return reply(0, "", r);
	}

	private JSONObject exam(JSONObject u, String id) throws Exception {
		JSONObject e = find(list("exams"), "ExamId", id);
		if (e == null || !e.getString("User").equals(u.getString("Id"))) throw new Fail(-1, "考试不存在!");
		touch(e);
		return e;
	}

	/** 用户的考试（创建顺序），顺便关闭已过时的 */
	private List<JSONObject> exams(JSONObject u) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = list("exams");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("User").equals(u.getString("Id"))) {
				touch(a.getJSONObject(i));
				l.add(a.getJSONObject(i));
			}
		return l;
	}

	private List<JSONObject> items(JSONObject e) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = e.getJSONArray("Items");
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	private boolean open(JSONObject e) { return e.optLong("HandIn") == 0; }

	private void touch(JSONObject e) throws Exception {
		if (open(e) && now() >= e.getLong("End")) close(e, e.getLong("End"));
	}

	/** 交卷并判分：选择题 1对 0错 -1未答；主观题 -1未答，2待自评 */
	private void close(JSONObject e, long t) throws Exception {
		double obj = 0;
		for (JSONObject it : items(e)) {
			JSONObject x = questions.get(it.getString("QuestionId"));
			String a = it.getString("ExamAnswer");
			int r = a.isEmpty() ? -1 : !choice(x) ? 2 : a.equals(x.getString("Answer")) ? 1 : 0;
			double s = r == 1 ? it.getDouble("QuestionValue") : 0;
			obj += s;
			it.put("Result", r).put("Score", s);
		}
		e.put("HandIn", t).put("Objective", obj).put("Subjective", 0);
	}

	private double total(JSONObject e) { return e.optDouble("Objective") + e.optDouble("Subjective"); }

	// ---------- 订单 ----------

	private JSONObject order(boolean weixin) throws Exception {
		JSONObject u = need("Token");
		int amount = Math.max(1, parseInt(g("amount"), 1)), price = parseInt(g("price"), 0);
		if (price <= 0 || price != u.getInt("CardPrice")) throw new Fail(-1, "商品价格有误!");
		String no = id("O"), title = "学位英语激活卡";
		int total = amount * price;
		list("orders").put(o("OrderNO", no, "User", u.getString("Id"), "Amount", amount, "Price", price, "OrderTotal", total,
				"PayType", weixin ? "weixin" : "alipay", "Paid", 0, "Date", date(now())));
		JSONObject info;
		if (weixin) {
			// Every field here is made up locally. The prepay id is "WX" plus the order number,
			// and the sign is an MD5 of that id, the nonce and the timestamp. Neither comes from
			// WeChat Pay, unlike the real service's prepay order, so a PayReq built from these
			// values refers to no payment that WeChat knows of.
			String nonce = Long.toHexString(rnd.nextLong()), ts = String.valueOf(now() / 1000);
			info = o("outTradeNo", no, "money", String.valueOf(total), "prepayid", "WX" + no, "noncestr", nonce, "timestamp", ts,
					"title", title, "sign", md5("WX" + no + nonce + ts));
		} else {
			info = o("Amount", amount, "OrderBody", title + " x" + amount, "OrderNO", no, "Price", price, "OrderTotal", total, "OrderSubject", title);
		}
		// Both the notify URL and the pay mode are sent as empty strings, where the real service
		// supplies Alipay settings. An Alipay payment started from this reply therefore has no
		// callback address.
		return reply(0, "", o("PayInfo", o("alipay_notify_url", "", "alipay_pay_mode", ""), "OrderInfo", info));
	}

	private JSONObject payment() throws Exception {
		JSONObject u = need("Token"), ord = find(list("orders"), "OrderNO", g("OrderNo"));
		if (ord == null || !ord.getString("User").equals(u.getString("Id"))) throw new Fail(-1, "订单不存在!");
		throw new Fail(-1, "订单未支付!");
	}

	// ---------- 工具 ----------

	private static JSONObject reply(int status, String message, Object data) throws JSONException {
		JSONObject r = o("Status", status, "Message", message);
		return data == null ? r : r.put("Data", data);
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private String g(String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private JSONArray list(String name) { return db.optJSONArray(name); }

	/** 按用户的收藏列表 */
	private JSONArray arr(String store, JSONObject u) throws JSONException {
		JSONObject s = db.getJSONObject(store);
		if (!s.has(u.getString("Id"))) s.put(u.getString("Id"), new JSONArray());
		return s.getJSONArray(u.getString("Id"));
	}

	/** 按用户的笔记 */
	private JSONObject map(String store, JSONObject u) throws JSONException {
		JSONObject s = db.getJSONObject(store);
		if (!s.has(u.getString("Id"))) s.put(u.getString("Id"), new JSONObject());
		return s.getJSONObject(u.getString("Id"));
	}

	private static JSONObject find(JSONArray a, String field, String v) {
		if (v == null || v.isEmpty()) return null;
		for (int i = 0; i < a.length(); i++) if (v.equals(a.optJSONObject(i).optString(field))) return a.optJSONObject(i);
		return null;
	}

	private static int indexOf(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) if (v.equals(a.optString(i))) return i;
		return -1;
	}

	private int kind(JSONObject x) throws JSONException { return types.get(x.getString("Type")).getInt("QuestionTypeType"); }

	private boolean choice(JSONObject x) throws JSONException { return kind(x) >= 0 && kind(x) <= 2; }

	private double value(JSONObject x) throws JSONException { return types.get(x.getString("Type")).getDouble("Value"); }

	private static String unit(JSONObject x) { return x.has("Parent") ? x.optString("Parent") : x.optString("Id"); }

	private String id(String prefix) { return prefix + (++seq); }

	private String token() { return "T" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(now()); }

	private static long now() { return System.currentTimeMillis(); }

	private String date(long t) { return fmt.format(new Date(t)); }

	private static String num(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.1f", d); }

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = dec(i < 0 ? kv : kv.substring(0, i));
			if (!p.containsKey(k)) p.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF8);
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}
}
