/*
 * Stand-in for the securities firm's account-opening back-end, which cannot be had here. A small
 * working HTTP server (the JDK's) on 127.0.0.1 that keeps its state in memory per phone number and
 * computes every answer from what the app sends: version check, SMS code and login, step
 * bookkeeping with each step's initial data, image upload/download with a stand-in OCR, identity
 * check, certificate applications (the app's certificate SDK is not licensed here, so its requests
 * come empty and are refused with the reason), agreements, risk scoring, the video session id,
 * submission, progress and bank re-designation, crash-log upload. A test can hold a phone's
 * application at a step with the earlier steps' data saved (holdAt), as if they had been done.
 *
 * OCR stand-in: an uploaded ID picture carries its fields in a QR code printed on it, one
 * "KEY=value" per line (front 275: KHXM, ZJBH, ZJDZ, YZBM, MZDM; back 276: ZJFZJG, ZJYXQ). A picture
 * without one yields no fields, and getOcrInfo then fails as a real recogniser would.
 *
 * Start alone: java backend.BackendStandIn [port] (default 18080, the app's default setting).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class BackendStandIn {
	static final String[] STEPS = {"sjyz", "yxcj", "jbzl", "spjz", "zsgl", "zqzh", "mmsz", "cgzd", "fxpc", "hfwj", "sqjg"};

	// ---- settings (public so that a test or the start can change them) ----
	public String latestVersion = "2.6.0";
	public String minimumVersion = "2.0.0";
	/** every /wskh request answers HTTP 911 (session expired) */
	public volatile boolean sessionExpired = false;
	/** certRequest refuses the application with this note (null: accepted) */
	public volatile String certRefusal = null;
	/** the bank designation done at submission fails */
	public volatile boolean designationFails = false;
	/** loading this step's data fails (null: every step loads) */
	public volatile String loadFails = null;
	/** init data a step answers with in place of the usual one, by step name */
	public final Map<String, JsonObject> stepInits = new ConcurrentHashMap<String, JsonObject>();
	/** ID numbers that already belong to customers (the identity check refuses them) */
	public final Set<String> existingCustomers = new HashSet<String>();
	public String xmppHost = "127.0.0.1";
	public int xmppPort = 15222;
	public String workgroup = "wskh@workgroup.127.0.0.1";

	/** crash logs received: file name → content */
	public final Map<String, byte[]> uploadedLogs = new LinkedHashMap<String, byte[]>();

	private final HttpServer server;
	private final Map<String, Customer> customers = new HashMap<String, Customer>();
	private final SecureRandom random = new SecureRandom();
	private int counter = 1000;

	/** One phone number's application. */
	static class Customer {
		String sj;
		String code;
		long codeTime;
		String actionid;
		String currentStep = "";
		JsonObject stepData = new JsonObject();
		final Map<String, String> ocr = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, JsonObject> uploads = new LinkedHashMap<String, JsonObject>();
		String bdid;
		String ckh;
		String authcode;
		String sn;
		String dn;
		boolean committed;
		JsonObject result;
	}

	public BackendStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
	}

	public BackendStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public static void main(String[] args) throws Exception {
		BackendStandIn b = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
		System.out.println("back-end stand-in on " + b.getBaseUrl());
	}

	/** The state of a phone number's application, for a test to look at. */
	public synchronized JsonObject stepData(String sj) {
		Customer c = customers.get(sj);
		return c == null ? null : c.stepData.deepCopy();
	}

	public synchronized boolean isCommitted(String sj) {
		Customer c = customers.get(sj);
		return c != null && c.committed;
	}

	public synchronized Set<String> uploadedTypes(String sj) {
		Customer c = customers.get(sj);
		return c == null ? new HashSet<String>() : new HashSet<String>(c.uploads.keySet());
	}

	/**
	 * Holds a phone's application at a step (a name of STEPS) with the earlier steps' data saved, as
	 * if they had been done: both ID sides uploaded as step 1 does, the certificate fields taken from
	 * the saved zsgl data, each step's form checked and saved as saveStep does. Held at sqjg, the
	 * application is committed. Throws with the back-end's note when the data would be refused.
	 */
	public synchronized void holdAt(String sj, String step, JsonObject stepData, byte[] front, byte[] back) {
		Customer c = customer(sj);
		upload(c, "275", "身份证正面", front);
		upload(c, "276", "身份证反面", back);
		if (stepData.has("zsgl")) {
			JsonObject zsgl = stepData.getAsJsonObject("zsgl");
			c.bdid = String.valueOf(++counter);
			c.ckh = Data.str(zsgl, "CKH");
			c.authcode = Data.str(zsgl, "SQM");
			c.sn = Data.str(zsgl, "SN");
			c.dn = Data.str(zsgl, "DN");
		}
		for (Map.Entry<String, JsonElement> e : stepData.entrySet()) {
			JsonObject saved = saveStep(c, e.getKey(), e.getValue().getAsJsonObject().deepCopy());
			if (!saved.get("success").getAsBoolean()) {
				throw new IllegalArgumentException(saved.get("note").getAsString());
			}
		}
		c.currentStep = step;
		JsonObject committed = "sqjg".equals(step) ? commit(c) : ok();
		if (!committed.get("success").getAsBoolean()) {
			throw new IllegalArgumentException(committed.get("note").getAsString());
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim(), p, files);
			} else if (body.length > 0) {
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			if (sessionExpired && path.startsWith("/wskh/flow")) {
				ex.sendResponseHeaders(911, -1);
				ex.close();
				return;
			}
			if (path.equals("/wskh/flow/media/download")) {
				byte[] bytes = download(p.get("filepath"));
				send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "image/jpeg");
				return;
			}
			if (path.equals("/wskh/mobile/app")) {
				send(ex, 404, "no package here".getBytes(StandardCharsets.UTF_8), "text/plain");
				return;
			}
			if (path.equals("/wskh/flow/cowork/getUserInfoByUUID")) {
				send(ex, 200, userInfoPage(p.get("uuid")).getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
				return;
			}
			JsonObject answer;
			synchronized (this) {
				answer = answer(path, p, files, ex.getRequestHeaders().getFirst("client-type"));
			}
			send(ex, answer == null ? 404 : 200, (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8),
					"application/json; charset=UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	private static void parseQuery(String query, Map<String, String> p) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, headerEnd);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				files.put(name, content);
			} else {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- answers ----

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		return o;
	}

	static JsonObject fail(String note) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("note", note);
		return o;
	}

	private Customer customer(String sj) {
		Customer c = customers.get(sj);
		if (c == null) {
			c = new Customer();
			c.sj = sj;
			customers.put(sj, c);
		}
		return c;
	}

	private JsonObject answer(String path, Map<String, String> p, Map<String, byte[]> files, String clientType) throws Exception {
		String sj = p.get("sj");
		switch (path) {
			case "/wskh/mobile/checkAndroid":
				return checkVersion(p.get("versionName"));
			case "/wskh/mobile/log/upload":
				for (Map.Entry<String, byte[]> f : files.entrySet()) {
					uploadedLogs.put(f.getKey() + uploadedLogs.size(), f.getValue());
				}
				return files.isEmpty() ? fail("没有日志文件") : ok();
			case "/getSjyzm":
				return smsCode(sj, p.get("random"), clientType);
			case "/login":
				return login(sj, p.get("sjyzm"));
			case "/wskh/flow/query/queryHhcs": {
				JsonObject o = ok();
				o.add("records", Data.banks());
				return o;
			}
		}
		Customer c = customers.get(sj);
		if (c == null || c.actionid == null || !c.actionid.equals(p.get("actionid"))) {
			return fail("请先完成手机验证");
		}
		switch (path) {
			case "/wskh/flow/main/gotoStepByMobile":
				return gotoStep(c, p.get("stepname"));
			case "/wskh/flow/media/upload":
				return upload(c, p.get("yxlx"), p.get("yxlxmc"), files.get("file"));
			case "/wskh/flow/query/getOcrInfo":
				return ocr(c);
			case "/wskh/flow/query/sfxxhc":
				return identityCheck(p.get("zjlb"), p.get("zjbh"), p.get("yyb"), c);
			case "/wskh/flow/main/saveStepInfo":
				return saveStep(c, p.get("stepname"), JsonParser.parseString(p.get("formjson")).getAsJsonObject());
			case "/wskh/flow/query/queryHtxy":
				return Data.agreement(p.get("id"));
			case "/wskh/flow/query/queryCgxy":
				return Data.bankAgreement(p.get("yhdm"));
			case "/wskh/flow/main/getFxpcDjAndScore":
				return Data.riskLevel(p.get("dac"));
			case "/wskh/flow/cowork/getUUID": {
				JsonObject o = ok();
				o.addProperty("uuid", uuidFor(c));
				return o;
			}
			case "/wskh/flow/cert/certRequest":
				return certRequest(c);
			case "/wskh/flow/cert/queryCert":
				return queryCert(c);
			case "/wskh/flow/cert/downLoadCert":
				return downloadCert(c, JsonParser.parseString(p.get("p")).getAsJsonObject());
			case "/wskh/flow/main/lastCommit":
				return commit(c);
			case "/wskh/flow/main/grzxWskhByMobile":
				return progress(c);
			case "/wskh/flow/main/recgzdByMobile":
				return redesignationData(c);
			case "/wskh/flow/main/renewCgyhzd":
				return redesignate(c, JsonParser.parseString(p.get("formJson")).getAsJsonObject(), p.get("gtkhh"), p.get("zjzh"));
			default:
				return null;
		}
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private JsonObject checkVersion(String versionName) {
		JsonObject o = ok();
		o.addProperty("hasNewVersion", compareVersions(versionName, latestVersion) < 0);
		o.addProperty("allowUse", compareVersions(versionName, minimumVersion) >= 0);
		o.addProperty("latestVersion", latestVersion);
		return o;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private JsonObject smsCode(String sj, String randomParam, String clientType) throws Exception {
		if (sj == null || !sj.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		if (randomParam == null || !randomParam.equalsIgnoreCase(md5(clientType + sj))) {
			return fail("请求校验失败");
		}
		Customer c = customer(sj);
		c.code = String.format("%06d", random.nextInt(1000000));
		c.codeTime = System.currentTimeMillis();
		JsonObject o = ok();
		o.addProperty("note", "验证码已发送");
		o.addProperty("yzm", c.code);
		return o;
	}

	private JsonObject login(String sj, String code) {
		Customer c = customers.get(sj);
		if (c == null || c.code == null || !c.code.equals(code)) {
			return fail("验证码错误");
		}
		if (System.currentTimeMillis() - c.codeTime > 5 * 60 * 1000) {
			c.code = null;
			return fail("验证码已过期，请重新获取");
		}
		c.code = null;
		c.actionid = UUID.randomUUID().toString();
		JsonObject o = ok();
		o.addProperty("actionid", c.actionid);
		o.add("SystemParam", systemParam());
		if (c.committed) {
			JsonObject bd = new JsonObject();
			bd.addProperty("SJ", sj);
			bd.addProperty("ZJLB", "0");
			bd.addProperty("ZJBH", field(c, "jbzl", "ZJBH"));
			bd.addProperty("KHXM", field(c, "jbzl", "KHXM"));
			bd.addProperty("SN", c.sn);
			bd.addProperty("DN", c.dn);
			o.add("khbdinfo", bd);
		}
		JsonObject data = new JsonObject();
		data.addProperty("currentStep", c.currentStep);
		JsonObject stepData = c.stepData.deepCopy();
		if (!c.uploads.isEmpty()) {
			JsonObject yxcj = new JsonObject();
			JsonArray yx = new JsonArray();
			for (JsonObject u : c.uploads.values()) {
				yx.add(u);
			}
			yxcj.add("YXSTR", yx);
			stepData.add("yxcj", yxcj);
		}
		data.add("stepData", stepData);
		o.add(sj, data);
		return o;
	}

	private JsonObject systemParam() {
		JsonObject sp = new JsonObject();
		sp.addProperty("COWORK_CC_SERVER", xmppHost);
		sp.addProperty("COWORK_CC_PORT", String.valueOf(xmppPort));
		sp.addProperty("COWORK_CC_WORKGROUP", workgroup);
		sp.addProperty("COWORK_CC_WSKH_URL", getBaseUrl());
		sp.addProperty("SYSTEM_PHONE", "95500");
		sp.addProperty("TRADEAPP_URL", getBaseUrl() + "/wskh/mobile/app?appPackage=trade");
		sp.addProperty("HFWJCHECK", "1");
		sp.addProperty("CWJJ_SELECT_ALL", "0");
		sp.addProperty("HIDE_CYB", "true");
		sp.addProperty("SKIP_CERT_ERROR", false);
		sp.addProperty("CGYH_DHYH", "");
		return sp;
	}

	private static String field(Customer c, String step, String key) {
		JsonObject s = c.stepData.getAsJsonObject(step);
		return s == null || !s.has(key) || s.get(key).isJsonNull() ? "" : s.get(key).getAsString();
	}

	private static int stepIndex(String name) {
		for (int i = 0; i < STEPS.length; i++) {
			if (STEPS[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private JsonObject gotoStep(Customer c, String stepname) {
		int i = stepIndex(stepname);
		if (i < 0) {
			return fail("未知步骤:" + stepname);
		}
		if (i > stepIndex(c.currentStep)) {
			c.currentStep = stepname;
		}
		if (stepname.equals(loadFails)) {
			return fail("步骤数据加载失败");
		}
		JsonObject init = stepInits.containsKey(stepname) ? stepInits.get(stepname).deepCopy() : Data.stepInit(stepname);
		if (i > stepIndex("jbzl") && c.stepData.has("jbzl")) {
			init.addProperty("khyyb", field(c, "jbzl", "YYB"));
		}
		JsonObject o = ok();
		o.add("stepInitData", init);
		return o;
	}

	// ---- images and OCR ----

	private JsonObject upload(Customer c, String yxlx, String yxlxmc, byte[] file) {
		if (file == null || file.length == 0) {
			return fail("未收到影像文件");
		}
		String filepath = c.sj + "/" + yxlx + "_" + (++counter) + ".jpg";
		c.files.put(filepath, file);
		JsonObject entry = new JsonObject();
		entry.addProperty("YXLX", Integer.parseInt(yxlx));
		entry.addProperty("YXLXMC", yxlxmc);
		entry.addProperty("BX", 1);
		entry.addProperty("FILEPATH", filepath);
		c.uploads.put(yxlx, entry);
		String text = readQrCode(file);
		if (text != null) {
			for (String line : text.split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) {
					c.ocr.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
		JsonObject o = ok();
		o.addProperty("filepath", filepath);
		return o;
	}

	static String readQrCode(byte[] image) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(image));
			if (img == null) {
				return null;
			}
			int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			RGBLuminanceSource source = new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private synchronized byte[] download(String filepath) {
		for (Customer c : customers.values()) {
			if (filepath != null && c.files.containsKey(filepath)) {
				return c.files.get(filepath);
			}
		}
		return null;
	}

	private JsonObject ocr(Customer c) {
		String id = c.ocr.get("ZJBH");
		if (id == null || c.ocr.get("KHXM") == null) {
			return fail("未能识别身份证人像面信息，请重新拍摄");
		}
		JsonObject o = ok();
		for (Map.Entry<String, String> e : c.ocr.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		if (id.length() == 18) {
			o.addProperty("XB", (id.charAt(16) - '0') % 2 == 1 ? "1" : "2");
			o.addProperty("CSRQ", id.substring(6, 14));
		}
		if (!o.has("ZJFZJG")) {
			o.addProperty("ZJFZJG", "");
		}
		return o;
	}

	/** Checksum of an 18-digit ID number: "" when valid, else the reason. */
	static String idProblem(String id) {
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return "身份证号码格式不正确";
		}
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11) ? "" : "身份证号码校验位错误";
	}

	private JsonObject identityCheck(String zjlb, String zjbh, String yyb, Customer c) throws Exception {
		if (!"0".equals(zjlb)) {
			return fail("仅支持居民身份证开户");
		}
		String problem = idProblem(zjbh);
		if (!problem.isEmpty()) {
			return fail(problem);
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		fmt.setLenient(false);
		Calendar adult = Calendar.getInstance();
		adult.add(Calendar.YEAR, -18);
		if (fmt.parse(zjbh.substring(6, 14)).after(adult.getTime())) {
			return fail("未满十八周岁的中国公民不允许开立证券账户");
		}
		String expiry = c.ocr.get("ZJYXQ");
		if (expiry != null && expiry.replace("-", "").matches("\\d{8}")
				&& expiry.replace("-", "").compareTo(fmt.format(new Date())) < 0) {
			return fail("身份证已过有效期");
		}
		if (existingCustomers.contains(zjbh.toUpperCase())) {
			return fail("该身份证已是本公司客户，请勿重复开户");
		}
		if (yyb != null && !yyb.isEmpty() && !Data.branchExists(yyb)) {
			return fail("营业部不存在");
		}
		return ok();
	}

	// ---- steps ----

	private JsonObject saveStep(Customer c, String stepname, JsonObject form) {
		if (stepIndex(stepname) < 0) {
			return fail("未知步骤:" + stepname);
		}
		String problem = Data.checkForm(stepname, form, this, c);
		if (problem != null) {
			return fail(problem);
		}
		c.stepData.add(stepname, form);
		return ok();
	}

	private String uuidFor(Customer c) {
		String uuid = UUID.randomUUID().toString().replace("-", "");
		uuids.put(uuid, c.sj);
		return uuid;
	}

	private final Map<String, String> uuids = new HashMap<String, String>();

	private synchronized String userInfoPage(String uuid) {
		Customer c = customers.get(uuids.get(uuid));
		if (c == null) {
			return "<html><body>无此客户</body></html>";
		}
		return "<html><body><h3>客户信息</h3><p>手机：" + c.sj + "</p><p>姓名：" + field(c, "jbzl", "KHXM")
				+ "</p><p>身份证：" + field(c, "jbzl", "ZJBH") + "</p></body></html>";
	}

	// ---- certificates ----

	private JsonObject certRequest(Customer c) {
		if (certRefusal != null) {
			return fail(certRefusal);
		}
		if (field(c, "jbzl", "KHXM").isEmpty()) {
			return fail("请先完成基本资料");
		}
		c.bdid = String.valueOf(++counter);
		c.ckh = "CKH" + c.bdid;
		c.authcode = String.format("%08d", random.nextInt(100000000));
		c.sn = new BigInteger(64, random).setBit(63).toString(16).toUpperCase();
		JsonObject o = ok();
		o.addProperty("ID", c.bdid);
		o.addProperty("zssqLx", "1");
		return o;
	}

	private JsonObject queryCert(Customer c) {
		if (c.bdid == null) {
			JsonObject o = fail("未查询到证书申请记录");
			o.addProperty("status", -1);
			return o;
		}
		JsonObject cert = new JsonObject();
		cert.addProperty("STATUS", 1);
		cert.addProperty("CKH", c.ckh);
		cert.addProperty("AUTHCODE", c.authcode);
		cert.addProperty("SN", c.sn);
		JsonObject o = ok();
		o.add("certJson", cert);
		return o;
	}

	/**
	 * Refuses what cannot be issued here: the request the app sends is empty while its certificate
	 * SDK is not licensed, and anything else is read for no more than its form.
	 */
	private JsonObject downloadCert(Customer c, JsonObject p) {
		if (c.ckh == null || !c.ckh.equals(p.get("CKH").getAsString()) || !c.authcode.equals(p.get("AUTHCODE").getAsString())) {
			return fail("参考号或授权码错误");
		}
		String pkcs = p.has("PKCS") && !p.get("PKCS").isJsonNull() ? p.get("PKCS").getAsString().trim() : "";
		if (pkcs.isEmpty()) {
			return fail("证书请求为空");
		}
		byte[] der;
		try {
			der = Base64.getMimeDecoder().decode(pkcs);
		} catch (IllegalArgumentException e) {
			return fail("证书请求无法解析:" + e.getMessage());
		}
		return fail(der.length < 2 || der[0] != 0x30 ? "证书请求无法解析:不是DER编码的PKCS#10请求" : "证书请求未受理:本服务不签发证书");
	}

	// ---- submission, progress, re-designation ----

	private JsonObject commit(Customer c) {
		for (String step : new String[] {"jbzl", "spjz", "zsgl", "zqzh", "mmsz", "cgzd", "fxpc", "hfwj"}) {
			if (!c.stepData.has(step)) {
				return fail("申请资料不完整，请完成步骤:" + step);
			}
		}
		if (c.uploads.size() < 2) {
			return fail("请先上传身份证正反面");
		}
		c.committed = true;
		c.currentStep = "sqjg";
		JsonObject r = new JsonObject();
		r.addProperty("gtkhh", "10" + (++counter));
		r.addProperty("zjzh", "20" + counter);
		JsonObject zqzh = c.stepData.getAsJsonObject("zqzh");
		for (String mc : new String[] {"SH", "SZ"}) {
			String gdkh = zqzh.has("GDKH_" + mc) ? zqzh.get("GDKH_" + mc).getAsString() : "0";
			r.addProperty("GDKH_" + mc, Integer.parseInt(gdkh));
			String number = "9".equals(gdkh) ? zqzh.get("GDDJ_" + mc).getAsString()
					: "1".equals(gdkh) ? ("SH".equals(mc) ? "A" : "0") + String.format("%09d", ++counter) : "";
			r.addProperty("GDDJ_" + mc, number);
			r.addProperty("GDKH_" + mc + mc, "1".equals(gdkh) ? "已开立" : "未开立");
		}
		JsonObject cgzd = c.stepData.getAsJsonObject("cgzd");
		r.add("cgyhJson", cgzd);
		setDesignation(r, !designationFails, cgzd);
		c.result = r;
		return ok();
	}

	private static void setDesignation(JsonObject r, boolean success, JsonObject cgzd) {
		String bank = Data.str(cgzd.getAsJsonArray("CGYHSTR").get(0).getAsJsonObject(), "YHMC");
		r.addProperty("cgyhzdjg", success ? 1 : -1);
		r.addProperty("cgyhzdztsm", bank + (success ? "存管指定成功" : "存管指定失败，请重新指定"));
	}

	private JsonObject progress(Customer c) {
		if (!c.committed) {
			return fail("未查询到开户申请");
		}
		JsonObject o = ok();
		for (Map.Entry<String, JsonElement> e : c.result.entrySet()) {
			o.add(e.getKey(), e.getValue());
		}
		o.addProperty("khxm", field(c, "jbzl", "KHXM"));
		o.addProperty("zjbh", field(c, "jbzl", "ZJBH"));
		o.addProperty("sj", c.sj);
		o.addProperty("bdid", c.bdid);
		o.addProperty("state", "6");
		o.addProperty("statename", "开户成功");
		JsonObject cwjj = new JsonObject();
		cwjj.add("records", new JsonArray());
		o.add("cwjjztjson", cwjj);
		return o;
	}

	private JsonObject redesignationData(Customer c) {
		if (!c.committed || c.sn == null) {
			return fail("未查询到开户申请");
		}
		JsonObject o = ok();
		o.addProperty("SN", c.sn);
		o.addProperty("DN", c.dn);
		o.addProperty("bdid", c.bdid);
		o.add("cgyhArray", Data.stepInit("cgzd").get("cgyhArray"));
		return o;
	}

	private JsonObject redesignate(Customer c, JsonObject form, String gtkhh, String zjzh) {
		if (!c.committed || !c.result.get("gtkhh").getAsString().equals(gtkhh) || !c.result.get("zjzh").getAsString().equals(zjzh)) {
			return fail("客户号或资金账号不符");
		}
		String problem = Data.checkForm("cgzd", form, this, c);
		if (problem != null) {
			return fail(problem);
		}
		c.result.add("cgyhJson", form);
		setDesignation(c.result, true, form);
		return ok();
	}
}
