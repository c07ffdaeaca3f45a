/*
 * Checks form text against rules picked from SimpleValidationType and reports the outcome in a
 * ValidationResult whose success flag and newline-joined note messages are filled in by the
 * checks. The widget overloads read text from an EditText, DictEditText or PhoneView and pass it
 * to the string overloads, which run each rule in turn. When isSetError is true and a check fails,
 * they put the note on the widget as an error; otherwise they clear its error. Each rule helper
 * only ever sets success to false and appends a line to note, so several rules can report into one
 * result.
 */
package cn.com.selmelin.android.tools.validation;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;
import cn.com.selmelin.android.util.CheckIdCard;
import cn.com.selmelin.android.util.StringUtil;
import cn.com.selmelin.android.view.DictEditText;
import cn.com.selmelin.android.view.PhoneView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleValidation {
	/**
	 * Shared formatter whose output for the current date is compared as text in gtNowDate, so
	 * dates checked there must use the same digit layout.
	 */
	private static SimpleDateFormat fmt = new SimpleDateFormat("yyyMMdd");
	
	/**
	 * @Title: validation
	 * @Description: 验证控件内容，不加提示
	 * @param textView 控件
	 * @param tipName 标题
	 * @param validationTypes 验证类型
	 * @return ValidationResult
	 */
	public static ValidationResult validation(EditText textView,String tipName,
			SimpleValidationType... validationTypes) {
		// Delegates with isSetError false, so any earlier error on the field is cleared and no new
		// one is shown.
		return validation(textView,false, tipName, validationTypes);
	}
	public static ValidationResult validation(DictEditText textView,String tipName,
			SimpleValidationType... validationTypes) {
		return validation(textView,false, tipName, validationTypes);
	}
	public static ValidationResult validation(PhoneView textView,String tipName,
			SimpleValidationType... validationTypes) {
		return validation(textView,false, tipName, validationTypes);
	}
	public static ValidationResult validation(EditText textView1,EditText textView2,String tipName,
			SimpleValidationType... validationTypes) {
		return validation(textView1,textView2,false, tipName, validationTypes);
	}
	
	/**
	 * @Title: validation
	 * @Description: 数据字典类型验证加提示
	 * @param dictEditText 自定义选择界面
	 * @param textView 隐藏名称控件
	 * @param isSetError 为true的话，控件自动加提示
	 * @param tipName 
	 * @param validationTypes
	 * @return ValidationResult
	 */
	public static ValidationResult validation(DictEditText dictEditText,EditText textView, 
			Boolean isSetError, String tipName, SimpleValidationType... validationTypes){
		// The dictionary code is validated as text1 and the visible text as text2, so IDCARD can
		// route by the code while the error is shown on textView.
		ValidationResult v = validation(dictEditText.getCode(), textView.getText().toString(), tipName, validationTypes);
		if(isSetError && !v.success){
			ErrorTipUtil.setError(textView,v.note);
			// Focus moves only to a visible field, so a failure on a hidden field does not pull
			// focus onto it.
			if(textView.getVisibility() == View.VISIBLE){
				textView.requestFocus();
			}
		}else{
			textView.setError(null);
		}
		return v;
	}
	/**
	 * @Title: validation
	 * @Description: 验证加提示
	 * @param textView 
	 * @param isSetError 为true的话，控件自动加提示
	 * @param tipName 标题
	 * @param validationTypes
	 * @return ValidationResult
	 */
	public static ValidationResult validation(EditText textView, Boolean isSetError, String tipName, SimpleValidationType... validationTypes){
		ValidationResult v = validation(textView.getText().toString(), tipName, validationTypes);
		if(isSetError && !v.success){
			ErrorTipUtil.setError(textView,v.note);
			if(textView.getVisibility() == View.VISIBLE){
				textView.requestFocus();
			}
		}else{
			textView.setError(null);
		}
		return v;
	}
	public static ValidationResult validation(DictEditText textView, Boolean isSetError, String tipName, SimpleValidationType... validationTypes){
		ValidationResult v = validation(textView.getCode(), tipName, validationTypes);
		if(isSetError && !v.success){
			ErrorTipUtil.setError(textView,v.note);
			if(textView.getVisibility() == View.VISIBLE){
				textView.requestFocus();
			}
		}else{
			textView.setError(null);
		}
		return v;
	}
	/**
	 * @Title: validation
	 * @Description: 电话加提示
	 * @param textView 
	 * @param isSetError 为true的话，控件自动加提示
	 * @param tipName  标题
	 * @param validationTypes
	 * @return ValidationResult
	 */
	public static ValidationResult validation(PhoneView textView, Boolean isSetError, String tipName, SimpleValidationType... validationTypes){
		// Unlike the EditText variants, a failure here never requests focus.
		ValidationResult v = validation(textView.getText(), tipName, validationTypes);
		if(isSetError && !v.success){
			ErrorTipUtil.setError(textView,v.note);
		}else{
			textView.setError(null);
		}
		return v;
	}
	/**
	 * @Title: validation
	 * @Description: 两个控件对比验证加提示
	 * @param textView1 
	 * @param textView2
	 * @param isSetError 为true的话，控件自动加提示
	 * @param tipName 标题
	 * @param validationTypes
	 * @return ValidationResult
	 */
	public static ValidationResult validation(EditText textView1,EditText textView2, Boolean isSetError, String tipName, SimpleValidationType... validationTypes){
		ValidationResult v = validation(textView1.getText().toString(),textView2.getText().toString(), tipName, validationTypes);
		if(isSetError && !v.success){
			// Errors for a pair check always go on the first field, which also takes focus whether
			// or not it is visible.
			ErrorTipUtil.setError(textView1,v.note);
			textView1.requestFocus();
		}else{
			textView1.setError(null);
		}
		return v;
	}
	
	/*各种验证*/
	public static ValidationResult validation(EditText textView1,EditText textView2, int compareType, String tipName){
		
		// Reads both fields and compares them as numbers; no error is shown on either field.
		return validation(textView1.getText().toString(), textView2.getText().toString(), compareType, tipName);
	}

	/**
	 * @Title: validation
	 * @Description: 数值比较，compareTo 的结果等于 compareType 时成功
	 * @param text1
	 * @param text2
	 * @param compareType
	 * @param tipName
	 * @return ValidationResult
	 */
	private static ValidationResult validation(String text1, String text2, int compareType, String tipName) {
		ValidationResult v = new ValidationResult();
		// BigDecimal.compareTo returns only -1, 0 or 1 and ignores scale, so compareType must be
		// one of those and "1.0" equals "1". Empty or non-numeric text fails the comparison.
		int type;
		try {
			type = new BigDecimal(text1).compareTo(new BigDecimal(text2));
		} catch (NumberFormatException e) {
			v.success = false;
			v.note = tipName;
			return v;
		}
		// Note is set to tipName whether or not the comparison succeeds, so callers must check
		// success before showing it.
		v.success =compareType==type;
		v.note = tipName;
		return v;
	}
	/**
	 *  常用验证
	 */	
	public static ValidationResult validation(String text,
			String tipName, SimpleValidationType... validationTypes) {
		ValidationResult v = new ValidationResult();
		// Starting from an empty note lets each failing check decide whether to prefix a newline.
		v.note = "";

		// Null entries are skipped and all rules run, so every failure is reported rather than
		// only the first; EQUALS and IDCARD need two texts and have no case here.
		for (int i = 0; i < validationTypes.length; i++) {
			if (validationTypes[i] == null)
				continue;
			switch (validationTypes[i]) {
			case REQUIRED:
				isEmpty(text, tipName, v);
				break;
			case ADDRESS:
				isArea(text, tipName, v);
				break;
			case GTNOWDATE: // 大于当前日期
				gtNowDate(text,tipName,v);
				break;
			case PHONE: //固定电话
				isPhone(text, tipName, v);
				break;
			case MOBILE:
				isMobile(text, tipName, v);
				break;
			case EMAIL:
				isEmail(text, tipName, v);
				break;
			case SFZH:
				isSfzh(text, tipName, v);
				break;				
			case AREA:
				verifyArea(text, tipName, v);
				break;
			case CONTACTADDRESS:
				validContactAddress(text, tipName, v);
				break;
			}
		}
		return v;
	}
	public static ValidationResult validation(
			String text1, String text2, String tipName,
			SimpleValidationType... validationTypes) {
		ValidationResult v = new ValidationResult();
		
		for (int i = 0; i < validationTypes.length; i++) {
			if (validationTypes[i] == null)
				continue;
			// EQUALS and IDCARD use both texts; any other type checks text1 alone through the
			// single-text overload, and that result is merged into v.
			switch (validationTypes[i]) {
			case EQUALS:// 判断两个值是否一样
				isEquals(text1, text2, tipName, v);
				break;
			case IDCARD:// 证件号码是否合法
				VerifyIDCard(text1, text2, tipName, v);
				break;
			default:
				v.merge(validation(text1, tipName, validationTypes));
			}
		}
		return v;
	}

	private static void isSfzh(String text, String tipName, ValidationResult v) {
		if (!TextUtils.isEmpty(text)) {
			// CheckIdCard returns an empty string when the number passes, otherwise the message
			// that becomes the note line on its own, without tipName.
			String result = CheckIdCard.chekIdCard(text);
			if(!result.equals("")){
				v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+result;
				} else {
					v.note = result;
				}
			}
		}
	}

	private static void isEmail(String text, String tipName, ValidationResult v) {
		if (!TextUtils.isEmpty(text)) {
			// Accepts a local part of letters, digits, underscore, dot or hyphen, then one domain
			// label and one or two further labels of at least two characters each.
			Pattern p = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,2})$");   
	        Matcher m = p.matcher(text);
	        if(!m.matches()){
	            v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"不合法";
				} else {
					v.note = tipName+"不合法";
				}
	        }
		}
	}

	private static void isMobile(String text, String tipName, ValidationResult v) {
		if (!TextUtils.isEmpty(text)) {
			Pattern p = Pattern
		    		.compile("(^[1][358][0-9]{9}$)|(^[1][4][7][0-9]{8}$)|(^[1][7][7][0-9]{8}$)");   
	        Matcher m = p.matcher(text);
	        if(!m.matches()){
	            v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"不合法";
				} else {
					v.note = tipName+"不合法";
				}
	        }
		}
	}

	private static void isPhone(String text, String tipName, ValidationResult v) {
		if (!TextUtils.isEmpty(text)) {
			Pattern p = Pattern
		    		.compile("^(\\d{3,4}-)?\\d{7,8}(-\\d{3,4})?$");   
	        Matcher m = p.matcher(text);
	        if(!m.matches()){
	            v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"不合法";
				} else {
					v.note = tipName+"不合法";
				}
	        }
		}
	}

	private static void gtNowDate(String text, String tipName, ValidationResult v) {
		if (!TextUtils.isEmpty(text)) {
			// Text that sorts before today's string fails; text equal to today passes.
			if(text.compareTo(fmt.format(new Date())) < 0 ){
				v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"已过期";
				} else {
					v.note = tipName+"已过期";
				}
			}
		}
	}
	
	public static ValidationResult validation(EditText textView,SimpleValidationMethod method) {
		return validation(textView,false, method);
	}
	public static ValidationResult validation(EditText textView, boolean isSetError,
			SimpleValidationMethod method) {
		return validation(textView, isSetError, new ValidationResult(), method);
	}
	/**
	 * The passed result is filled in and returned as the same object, so a caller can run several
	 * methods into one accumulated result.
	 */
	public static ValidationResult validation(EditText textView, boolean isSetError,
			ValidationResult mergerResult, SimpleValidationMethod method) {
		ValidationResult v = mergerResult;
		// The callback receives both the widget and its text and reports by changing v.
		method.validation(textView, textView.getText().toString(), v);
		if(isSetError && !v.success){
			ErrorTipUtil.setError(textView, v.note);
		}else{
			textView.setError(null);
		}
		return v;
	}
	
	private static void isEmpty(String text, String tipName, ValidationResult v) {
		if (TextUtils.isEmpty(text)) {
			v.success = false;
			if (!TextUtils.isEmpty(v.note)) {
				// The failure line is tipName followed by the app string resource txt_bt.
				v.note += "\n"+tipName+InjectApplication.getApplication().getResources().getString(R.string.txt_bt);
			} else {
				v.note = tipName+InjectApplication.getApplication().getResources().getString(R.string.txt_bt);
			}
		}
	}

	private static void isArea(String text, String tipName, ValidationResult v) {
		if (!TextUtils.isEmpty(text)) {
			// A text fails if it has none of the four characters 省, 区, 市 and 县.
			if (text.indexOf("省") == -1 && text.indexOf("区") == -1
					&& text.indexOf("市") == -1 && text.indexOf("县") == -1) {
				v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"不少于8个汉字，并且包含省市区县4个字之一";
				} else {
					v.note = tipName+"不少于8个汉字，并且包含省市区县4个字之一";
				}
			} else if (text.replaceAll("[^\\x00-\\xff]", "%%").length() < 16) {
				v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"不少于8个汉字，并且包含省市区县4个字之一";
				} else {
					v.note = tipName+"不少于8个汉字，并且包含省市区县4个字之一";
				}
			}
		}
	}

	/**
	 * @Title: isEquals
	 * @Description: 判断两个值是否一样
	 * @param text1
	 * @param text2
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	private static void isEquals(String text1, String text2, String tipName,
			ValidationResult v) {
		// An empty first text skips the check, so an empty pair counts as equal.
		if (!TextUtils.isEmpty(text1)) {
			if (!text1.equals(text2)) {
				v.success = false;
				if (!TextUtils.isEmpty(v.note)) {
					v.note += "\n"+tipName+"两次输入不一致";
				} else {
					v.note = tipName+"两次输入不一致";
				}
			}
		}
	}
	/**
	 * @Title: VerifyIDCard
	 * @Description: 按证件类型验证证件号码
	 * @param code
	 * @param cardNum
	 * @param tipName
	 * @param v 
	 */
	public static void VerifyIDCard(String code, String cardNum, String tipName,
			ValidationResult v) {
		// Nothing is checked unless both the type code and the number are present; codes other
		// than the four below pass without a check.
		if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(cardNum)) {
			if(verifySpace(cardNum)){
				if ("0".equals(code)) {// 身份证号码验证
					chekIdCard(cardNum, tipName, v);
				} else if ("19".equals(code)) {// 港澳通行证号码验证
					checkHKAMCard(cardNum, tipName, v);
				} else if ("20".equals(code)) {// 台湾通行证号码验证
					checkTWCard(cardNum, tipName, v);
				} else if ("3".equals(code)) {// 组织机构验证
					verifyOrganizing(cardNum, tipName, v);
				}
			}else{
        		v.success = false; 
        		if (!TextUtils.isEmpty(v.note)) {
        			v.note += "\n"+tipName +"证件号码不能出现空格";
        		} else {
        			v.note = tipName +"证件号码不能出现空格";
        		}
        	}
		}
	}
	/**
	 * @Title: chekIdCard
	 * @Description: 身份证验证
	 * @param cardNum
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	public static void chekIdCard(String cardNum, String tipName,
			ValidationResult v) {
		String note = "";

		// Length is tested first so the later substring calls on 0–17 and 17–18 cannot go out of
		// range.
		if (cardNum.length() == 18) {
			boolean startResult = cardNum.substring(0, 17).matches(
					"[0-9]{17}");
			boolean endResult = cardNum.substring(17, 18).matches("[0-9X]");

			if (startResult) {

				if (!endResult) {
					note = "身份证号码最后一位必须是数字或者大写X";
				}
			} else {
				note = "身份证号码前17位必须是数字";
			}

		} else {
			note = "身份证号码必须是18位";
		}

		getResult(note, tipName, v);
	}

	/**
	 * @Title: checkHKAMCard
	 * @Description: 港澳通行证验证
	 * @param cardNum
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	public static void checkHKAMCard(String cardNum, String tipName,
			ValidationResult v) {
		String note = "";

		if (cardNum.length() != 9) {
			note = "港澳通行证号码位数必须是9位";
		}

		getResult(note, tipName, v);
	}

	/**
	 * @Title: checkTWCard
	 * @Description: 台湾通行证验证
	 * @param cardNum
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	public static void checkTWCard(String cardNum, String tipName,
			ValidationResult v) {
		String note = "";

		if (cardNum.length() != 8) {
			note = "台湾通行证号码位数必须是8位";
		}

		getResult(note, tipName, v);
	}
	/**
	 * @Title: verifyOrganizing
	 * @Description: 组织机构验证
	 * @param cardNum
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	public static void verifyOrganizing(String cardNum, String tipName,
			ValidationResult v) {
		String note = "";
		if (cardNum.length() == 10) {
			// Eight letters or digits, a hyphen, then one letter or digit, ten characters in all.
			String regEx = "[A-Za-z0-9]{8}-[A-Za-z0-9]{1}";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(cardNum);
			int counts = cardNum.length();
			// The byte length from the platform default charset must equal the character count, so
			// every character has to encode as a single byte.
			int ibtyes = cardNum.getBytes().length;
			if (matcher.matches() && (ibtyes == counts)) {
				note = "";
			} else {
				note = "组织机构代码长度必须为10位，且第9位必须为半角英文字符“-”";
			}
		} else {
			note = "组织机构代码长度必须为10位，且第9位必须为半角英文字符“-”";
		}

		getResult(note, tipName, v);
	}
	public static boolean verifySpace(String cardNum){
        // Splitting on single spaces gives more than one part when a space sits inside or before
        // the text; for example, "A 1 2" gives three parts and fails.
        String[] ant = cardNum.split(" ");  
        if(ant.length>1){
        	return false;
        }
        return true;
	}
	
	/**
	 * @Title: verifyArea
	 * @Description: 地址验证
	 * @param value
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	public static void verifyArea(String value, String tipName,
			ValidationResult v) {
		String note = ""; 
		// The length from StringUtil.getEnLen drives both bounds; a length of 0 skips the minimum
		// so empty text passes here.
		int stringLenth = StringUtil.getEnLen(value);
		if(stringLenth > 0 && stringLenth < 16){
			note = "不能少于8个汉字";
		}else if(stringLenth > 80){
			note = "不能超过80个字符";
		}
		
		getResult(note, tipName, v);
	}
	
	/**
	 * @Title: validContactAddress
	 * @Description: 通讯地址验证
	 * @param value
	 * @param tipName
	 * @param v 
	 * @return void
	 */
	public static void validContactAddress(String value, String tipName,
			ValidationResult v){
		String note = ""; 
		// Only the text after the first 市 is measured, and it must reach 10 by getEnLen; there is
		// no empty-text guard, so empty input fails with the missing 市 message.
		if(value.indexOf("市")!= -1){
			String text2 = value.substring((value.indexOf("市") + 1), value.length());
			if(StringUtil.getEnLen(text2) < 10){
				note = "需包含省或者市,并且市后面不少于5个汉字";
			}
		}else{
			note = "需包含省或者市";
		}
		
		getResult(note, tipName, v);
	}
	/**
	 * An empty note means the check passed and leaves v unchanged; otherwise tipName plus note is
	 * appended on a new line, or becomes the whole note if it was empty.
	 */
	public static void getResult(String note, String tipName,ValidationResult v) {
		if (!TextUtils.isEmpty(note)) {
			v.success = false;
			if (!TextUtils.isEmpty(v.note)) {
				v.note += "\n" + tipName + note;
			} else {
				v.note = tipName + note;
			}
		}
	}
}
