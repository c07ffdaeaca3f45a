/*
 * The back-end stand-in's fixed data (dictionaries, branches, agreements, banks, questionnaires)
 * and the rules it checks each saved step's form against.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Data {
	static final String[][] BANKS = {
			// YHDM, YHMC, CGZDFS (1: card number, direct designation), MMSR (1: bank password), XYID
			{"GSYH", "工商银行", "1", "1", "301"},
			{"JSYH", "建设银行", "1", "", "302"},
			{"ZSYH", "招商银行", "2", "", "303"},
	};
	static final String[] WEAK_PASSWORDS = {"123456", "654321", "111111", "000000", "888888", "112233"};

	static JsonObject parse(String json) {
		return JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject();
	}

	static JsonArray dict(String... codesAndNotes) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < codesAndNotes.length; i += 2) {
			JsonObject o = new JsonObject();
			o.addProperty("IBM", codesAndNotes[i]);
			o.addProperty("NOTE", codesAndNotes[i + 1]);
			a.add(o);
		}
		return a;
	}

	static JsonArray banks() {
		JsonArray a = new JsonArray();
		for (String[] b : BANKS) {
			a.add(parse("{'YHDM':'" + b[0].toLowerCase() + "','YHMC':'" + b[1] + "'}"));
		}
		return a;
	}

	static final String BRANCHES = "[{'ID':11,'ORGCODE':'0101','NAME':'福州五四路营业部','CITY':'350100'},"
			+ "{'ID':12,'ORGCODE':'0102','NAME':'福州东街营业部','CITY':'350100'},"
			+ "{'ID':21,'ORGCODE':'0201','NAME':'厦门湖滨南路营业部','CITY':'350200'},"
			+ "{'ID':31,'ORGCODE':'0301','NAME':'北京金融街营业部','CITY':'110100'}]";

	static boolean branchExists(String id) {
		for (JsonElement e : JsonParser.parseString(BRANCHES.replace('\'', '"')).getAsJsonArray()) {
			if (e.getAsJsonObject().get("ID").getAsString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	/** Agreements: ID, XYBT, XYLX (7: fund agreement). */
	static final String[][] AGREEMENTS = {
			{"101", "证件影像采集授权书", "0"},
			{"201", "证券交易委托代理协议", "1"},
			{"202", "风险揭示书", "1"},
			{"203", "开放式基金开户协议", "7"},
			{"204", "基金公司场外基金业务协议", "7"},
			{"301", "工商银行客户交易结算资金存管协议", "3"},
			{"302", "建设银行客户交易结算资金存管协议", "3"},
			{"303", "招商银行客户交易结算资金存管协议", "3"},
			{"401", "风险承受能力评估结果告知及适当性匹配意见", "4"},
	};

	static JsonObject agreement(String id) {
		for (String[] a : AGREEMENTS) {
			if (a[0].equals(id)) {
				JsonObject o = BackendStandIn.ok();
				o.addProperty("ID", a[0]);
				o.addProperty("XYBT", a[1]);
				o.addProperty("XYBB", "1.0");
				o.addProperty("XYNR", "<html><body><h3>" + a[1] + "</h3><p>本协议由客户与本公司签订，客户已阅读并理解全部条款。</p></body></html>");
				return o;
			}
		}
		return BackendStandIn.fail("协议不存在:" + id);
	}

	static JsonObject bankAgreement(String yhdm) {
		String[] b = bank(yhdm);
		return b == null ? BackendStandIn.fail("银行不存在:" + yhdm) : agreement(b[4]);
	}

	static String[] bank(String yhdm) {
		for (String[] b : BANKS) {
			if (b[0].equalsIgnoreCase(yhdm)) {
				return b;
			}
		}
		return null;
	}

	// ---- risk questionnaire: QTYPE 1 is rendered as multiple choice; JSFS 1 sums, 2 takes the max ----
	static final String FXPC_QUESTIONS = "["
			+ "{'WJID':'8','QID':1,'QTYPE':0,'JSFS':1,'QDESCRIBE':'您的年龄是','SANSWER':'A|18-30岁;B|31-50岁;C|51-60岁;D|60岁以上','SCORE':'10;20;10;0','ANSWER':'','MRANSWER':''},"
			+ "{'WJID':'8','QID':2,'QTYPE':0,'JSFS':1,'QDESCRIBE':'您的投资经验','SANSWER':'A|无;B|1-3年;C|3-5年;D|5年以上','SCORE':'0;10;20;30','ANSWER':'','MRANSWER':''},"
			+ "{'WJID':'8','QID':3,'QTYPE':1,'JSFS':2,'QDESCRIBE':'您投资过的品种','SANSWER':'A|储蓄;B|基金;C|股票;D|期货','SCORE':'0;10;20;30','ANSWER':'','MRANSWER':''},"
			+ "{'WJID':'8','QID':4,'QTYPE':0,'JSFS':1,'QDESCRIBE':'您能承受的最大亏损','SANSWER':'A|不能亏损;B|10%以内;C|30%以内;D|50%以上','SCORE':'0;5;10;20','ANSWER':'','MRANSWER':''}"
			+ "]";
	/** score ranges and levels; "11" may not continue */
	static final String FXPC_LEVELS = "[{'DJ':'11','DJMC':'风险承受能力最低类别','MIN':0,'MAX':14},"
			+ "{'DJ':'1','DJMC':'保守型','MIN':15,'MAX':39},{'DJ':'2','DJMC':'稳健型','MIN':40,'MAX':69},"
			+ "{'DJ':'3','DJMC':'积极型','MIN':70,'MAX':100}]";
	static final String HFWJ_QUESTIONS = "["
			+ "{'WJID':'9','QID':11,'QTYPE':0,'JSFS':1,'QDESCRIBE':'是否本人自愿开户','SANSWER':'A|是;B|否','SCORE':'0;0','ANSWER':'A','MRANSWER':'A'},"
			+ "{'WJID':'9','QID':12,'QTYPE':0,'JSFS':1,'QDESCRIBE':'是否已知晓证券投资风险','SANSWER':'A|是;B|否','SCORE':'0;0','ANSWER':'A','MRANSWER':'A'}"
			+ "]";

	static JsonArray array(String json) {
		return JsonParser.parseString(json.replace('\'', '"')).getAsJsonArray();
	}

	/** Total score of the answers "QID|A;QID|B,C" to the risk questionnaire, or -1 when incomplete. */
	static int score(String dac) {
		if (dac == null) {
			return -1;
		}
		int total = 0;
		for (JsonElement e : array(FXPC_QUESTIONS)) {
			JsonObject q = e.getAsJsonObject();
			List<String> codes = new ArrayList<String>();
			for (String opt : q.get("SANSWER").getAsString().split(";")) {
				codes.add(opt.split("\\|")[0]);
			}
			String[] scores = q.get("SCORE").getAsString().split(";");
			String chosen = null;
			for (String part : dac.split(";")) {
				String[] kv = part.split("\\|");
				if (kv.length == 2 && kv[0].equals(q.get("QID").getAsString())) {
					chosen = kv[1];
				}
			}
			if (chosen == null || chosen.isEmpty()) {
				return -1;
			}
			int qScore = 0;
			for (String code : chosen.split(",")) {
				int i = codes.indexOf(code);
				if (i < 0) {
					return -1;
				}
				int s = Integer.parseInt(scores[i]);
				qScore = q.get("JSFS").getAsInt() == 2 ? Math.max(qScore, s) : qScore + s;
			}
			total += qScore;
		}
		return total;
	}

	static JsonObject level(int score) {
		for (JsonElement e : array(FXPC_LEVELS)) {
			JsonObject l = e.getAsJsonObject();
			if (score >= l.get("MIN").getAsInt() && score <= l.get("MAX").getAsInt()) {
				return l;
			}
		}
		return null;
	}

	static JsonObject riskLevel(String dac) {
		int score = score(dac);
		if (score < 0) {
			return BackendStandIn.fail("请完成全部题目");
		}
		JsonObject l = level(score);
		JsonObject o = BackendStandIn.ok();
		o.addProperty("cpdf", score);
		o.addProperty("cpdj", l.get("DJ").getAsString());
		o.addProperty("cpdjsm", l.get("DJMC").getAsString());
		JsonObject fxxy = agreement("401");
		fxxy.remove("success");
		fxxy.addProperty("XYNR", "<html><body><h3>风险承受能力评估结果告知</h3><p>您的风险承受能力为：" + l.get("DJMC").getAsString()
				+ "（" + score + "分）。</p></body></html>");
		o.add("fxxy", fxxy);
		return o;
	}

	/** The step-5 entries of agreements: ID, XYBT, XYBB, XYLX. */
	static JsonArray agreementEntries(String... ids) {
		JsonArray xy = new JsonArray();
		for (String id : ids) {
			JsonObject a = agreement(id);
			a.remove("success");
			a.remove("XYNR");
			a.addProperty("ID", Integer.parseInt(id));
			for (String[] ag : AGREEMENTS) {
				if (ag[0].equals(id)) {
					a.addProperty("XYLX", Integer.parseInt(ag[2]));
				}
			}
			xy.add(a);
		}
		return xy;
	}

	static JsonObject stepInit(String step) {
		JsonObject o = new JsonObject();
		switch (step) {
			case "yxcj":
				o.add("szzrsJson", agreement("101"));
				o.add("yxArr", array("[{'YXLX':275,'YXLXMC':'身份证正面','BX':1},{'YXLX':276,'YXLXMC':'身份证反面','BX':1}]"));
				break;
			case "jbzl":
				o.addProperty("YX_YYB", "");
				o.add("zydm", dict("1", "企业职工", "2", "公务员", "3", "自由职业", "99", "其他"));
				o.add("cshy", dict("1", "金融业", "2", "制造业", "3", "信息技术", "99", "其他"));
				o.add("xldm", dict("1", "博士", "2", "硕士", "3", "本科", "4", "大专", "5", "中专", "6", "高中", "7", "初中及以下"));
				o.add("blcxjldm", dict("0", "无", "1", "有不良诚信记录"));
				o.add("ssjmsfdm", dict("1", "仅为中国税收居民", "2", "仅为非居民", "3", "既是中国税收居民又是其他国家（地区）税收居民"));
				o.add("provinceArr", array("[{'PROVINCE':'350000','PROVINCEMC':'福建省'},{'PROVINCE':'110000','PROVINCEMC':'北京市'}]"));
				o.add("cityArr", array("[{'CITY':'350100','CITYMC':'福州市'},{'CITY':'350200','CITYMC':'厦门市'},{'CITY':'110100','CITYMC':'北京市'}]"));
				o.add("yybArr", array(BRANCHES));
				break;
			case "zqzh": {
				o.add("KhxyArr", agreementEntries("201", "202", "203"));
				o.add("JjgsArr", array("[{'ID':'J01','JJGSJC':'示例基金'},{'ID':'J02','JJGSJC':'稳健基金'}]"));
				o.add("cwjjxyArr", agreementEntries("204"));
				o.addProperty("HIDE_OTC", false);
				o.add("cpfxjgArr", array("[{'tadm':'T01','jgmc':'示例资产管理有限公司'},{'tadm':'T02','jgmc':'稳健理财有限公司'}]"));
				break;
			}
			case "mmsz": {
				JsonArray weak = new JsonArray();
				for (String w : WEAK_PASSWORDS) {
					weak.add(parse("{'MM':'" + w + "'}"));
				}
				o.add("rmmArray", weak);
				break;
			}
			case "cgzd": {
				JsonArray a = new JsonArray();
				for (String[] b : BANKS) {
					JsonObject bank = new JsonObject();
					bank.addProperty("YHDM", b[0]);
					bank.addProperty("YHMC", b[1]);
					bank.addProperty("CGZDFS", b[2]);
					bank.addProperty("MMSR", b[3]);
					bank.addProperty("XYID", b[4]);
					bank.addProperty("XYBB", "1.0");
					bank.addProperty("XYBT", b[1] + "客户交易结算资金存管协议");
					bank.addProperty("XYBT_PRE", "我已阅读并同意");
					bank.addProperty("KHTS", "请输入本人" + b[1] + "借记卡卡号");
					bank.addProperty("KHFS", "5");
					bank.addProperty("CGBZ", 1);
					bank.addProperty("BZ", 0);
					a.add(bank);
				}
				o.add("cgyhArray", a);
				o.addProperty("dhyhParams", "");
				break;
			}
			case "fxpc": {
				JsonObject fx = new JsonObject();
				fx.add("bzRecords", array(FXPC_LEVELS));
				fx.add("tmRecords", array(FXPC_QUESTIONS));
				o.add("fxpcJson", fx);
				break;
			}
			case "hfwj": {
				JsonObject hf = new JsonObject();
				hf.add("tmRecords", array(HFWJ_QUESTIONS));
				o.add("hfwjJson", hf);
				break;
			}
			default:
				break;
		}
		return o;
	}

	/** Inverse of the app's password encoding (each character's code, comma separated). */
	static String decodePassword(String encoded) {
		StringBuilder sb = new StringBuilder();
		if (encoded != null && !encoded.isEmpty()) {
			for (String code : encoded.split(",")) {
				sb.append((char) Integer.parseInt(code.trim()));
			}
		}
		return sb.toString();
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** null when the step's form is acceptable, else the reason. */
	static String checkForm(String step, JsonObject f, BackendStandIn b, BackendStandIn.Customer c) {
		switch (step) {
			case "jbzl": {
				if (str(f, "KHXM").isEmpty()) {
					return "姓名不能为空";
				}
				String p = BackendStandIn.idProblem(str(f, "ZJBH"));
				if (!p.isEmpty()) {
					return p;
				}
				return str(f, "YYB").isEmpty() || !branchExists(str(f, "YYB")) ? "请选择营业部" : null;
			}
			case "spjz":
				return str(f, "KHSP").isEmpty() || str(f, "JZR").isEmpty() ? "视频见证未完成" : null;
			case "zsgl":
				return c.sn == null || !c.sn.equals(str(f, "SN")) || !str(f, "DN").equals(c.dn) ? "证书信息不符" : null;
			case "zqzh": {
				for (String mc : new String[] {"SH", "SZ"}) {
					String kh = str(f, "GDKH_" + mc);
					if (!Arrays.asList("0", "1", "9").contains(kh)) {
						return "证券账户开户类型错误";
					}
					String pattern = "SH".equals(mc) ? "A\\d{9}" : "0\\d{9}";
					if ("9".equals(kh) && !str(f, "GDDJ_" + mc).matches(pattern)) {
						return ("SH".equals(mc) ? "沪A" : "深A") + "账户号码格式不正确";
					}
				}
				if ("0".equals(str(f, "GDKH_SH")) && "0".equals(str(f, "GDKH_SZ"))) {
					return "请至少选择一个证券账户";
				}
				JsonArray xy = f.has("XYSTR") ? f.getAsJsonArray("XYSTR") : new JsonArray();
				if (xy.size() == 0) {
					return "请签署开户协议";
				}
				for (JsonElement e : xy) {
					JsonObject x = e.getAsJsonObject();
					if (!agreement(str(x, "HTXY")).get("success").getAsBoolean() || str(x, "QMLSH").isEmpty()) {
						return "协议签署记录无效:" + str(x, "HTXY");
					}
				}
				return null;
			}
			case "mmsz": {
				String jymm = decodePassword(str(f, "JYMM"));
				String zjmm = decodePassword(str(f, "ZJMM"));
				for (String mm : new String[] {jymm, zjmm}) {
					if (!mm.matches("\\d{6}")) {
						return "密码须为6位数字";
					}
					if (Arrays.asList(WEAK_PASSWORDS).contains(mm)) {
						return "密码过于简单";
					}
				}
				return "1".equals(str(f, "SFTB")) && !jymm.equals(zjmm) ? "资金密码与交易密码不一致" : null;
			}
			case "cgzd": {
				JsonArray yh = f.has("CGYHSTR") ? f.getAsJsonArray("CGYHSTR") : new JsonArray();
				if (yh.size() == 0) {
					return "请选择存管银行";
				}
				JsonObject y = yh.get(0).getAsJsonObject();
				String[] bank = bank(str(y, "YHDM"));
				if (bank == null) {
					return "不支持的存管银行";
				}
				if (bank[2].contains("1") && (!str(y, "YHZH").matches("\\d{16,19}") || !"1".equals(str(y, "ZDFS")))) {
					return "请填写正确的银行卡号";
				}
				if (bank[3].contains("1") && !decodePassword(str(y, "YHMM")).matches("\\d{6}")) {
					return "银行密码须为6位数字";
				}
				JsonArray xy = f.has("CGXYSTR") ? f.getAsJsonArray("CGXYSTR") : new JsonArray();
				if (xy.size() == 0 || !bank[4].equals(str(xy.get(0).getAsJsonObject(), "HTXY"))
						|| str(xy.get(0).getAsJsonObject(), "QMLSH").isEmpty()) {
					return "请签署存管协议";
				}
				return null;
			}
			case "fxpc": {
				int score = score(str(f, "TMDAC"));
				if (score < 0) {
					return "请完成风险测评";
				}
				JsonObject l = level(score);
				if ("11".equals(l.get("DJ").getAsString())) {
					return "您的风险承受能力不符合开户要求";
				}
				f.addProperty("SCORE", score);
				f.addProperty("FXCSNL", l.get("DJ").getAsString());
				f.addProperty("FXCSNLMC", l.get("DJMC").getAsString());
				return null;
			}
			case "hfwj": {
				String dac = str(f, "HFTMDAC");
				for (JsonElement e : array(HFWJ_QUESTIONS)) {
					JsonObject q = e.getAsJsonObject();
					String expected = q.get("QID").getAsString() + "|" + q.get("ANSWER").getAsString();
					if (!Arrays.asList(dac.split(";")).contains(expected)) {
						return "回访问卷未通过:" + q.get("QDESCRIBE").getAsString();
					}
				}
				return null;
			}
			default:
				return null;
		}
	}
}
