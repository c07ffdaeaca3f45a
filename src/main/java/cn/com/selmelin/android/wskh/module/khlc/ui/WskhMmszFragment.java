/*
 * Collects a trading password and, unless the same-password box is checked, a separate fund
 * password, then validates both and saves them encoded. dataInitialize fills rmmList from the init
 * data before validation reads it. validation runs required, match, weak-list and six-character
 * checks through SimpleValidation, and the resultJymm and resultZjmm flags decide which field gets
 * focus. dataSave encodes the passwords with StringUtil.stringToAscii, and loadStepData decodes
 * them back into both the entry and confirm fields.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationMethod;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.util.StringUtil;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码设置数据填报
 */
public class WskhMmszFragment extends WskhBaseFragment{

	@InjectView(R.id.et_jymm) EditText etJymm;
	@InjectView(R.id.et_jymm_qr) EditText etJymmQr;
	@InjectView(R.id.cb_mmtb) CheckBox cbMmtb;
	@InjectView(R.id.et_zjmm) EditText etZjmm;
	@InjectView(R.id.et_zjmm_qr) EditText etZjmmQr;
	@InjectView(R.id.zjmm_area) View vZjmmArea;
	@InjectView(R.id.mmsz_ts) TextView mmTs;

	/**
	 * Weak passwords taken from the init data's MM fields; a value equal to any entry fails
	 * validation.
	 */
	List<String> rmmList = new ArrayList<String>();

	/**
	 * Becomes false once a weak-list or length check on the trading password fails during the
	 * current validation. Required and match failures only go into the ValidationResult and leave
	 * this true.
	 */
	private boolean resultJymm = true;

	/**
	 * The same for the fund password; it is reset to true at the start of each validation.
	 */
	private boolean resultZjmm = true;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wskh_khlc_mmsz_fragment_zt, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		cbMmtb.setOnCheckedChangeListener(mmtbChangeListener);
		mmTs.setText(Html.fromHtml(getResources().getString(R.string.mmsz_ts)));
	}

	private CompoundButton.OnCheckedChangeListener mmtbChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
			{
				// Checking the box hides and clears the fund password fields; dataSave then sends
				// the trading password as ZJMM.
				vZjmmArea.setVisibility(View.GONE);
				etZjmm.setText("");
				etZjmmQr.setText("");
			}
			else
			{
				vZjmmArea.setVisibility(View.VISIBLE);
			}
		}
	};


	@Override
	public boolean validation() {

		// Both flags are reset here because the anonymous checks only ever set them to false.
		resultJymm = true;
		resultZjmm = true;

		// Checks that the trading password is filled in and equals its confirmation; the later
		// checks merge into this same result.
		ValidationResult vr = SimpleValidation.validation(etJymm, etJymmQr, true, "交易密码", SimpleValidationType.REQUIRED, SimpleValidationType.EQUALS);


		//判断是否为常用弱密码
		SimpleValidation.validation(etJymm, true, vr, new SimpleValidationMethod() {

			@Override
			public void validation(EditText textView, String value, ValidationResult svd) {
				if (rmmList.contains(value)) {
					svd.merge(new ValidationResult(false,
							getString(R.string.txt_mmgyjd_tip)));
					resultJymm = false;
				}
			}
		});

		//密码6位限制
		SimpleValidation.validation(etJymm, true, vr, new SimpleValidationMethod() {

			@Override
			public void validation(EditText textView, String value, ValidationResult svd) {

				// Length is taken after trimming: "123456 " passes and "12345" fails.
				if (value.trim().length() != 6) {
					svd.merge(new ValidationResult(false,
							getString(R.string.txt_mmxw6w_tip)));
					resultJymm = false;
				}
			}
		});
		// 获取焦点
		if (!resultJymm) {
			// A weak or wrong-length trading password stops here, before the fund password is
			// checked, and moves focus to the trading field.
			etJymm.setFocusable(true);
			etJymm.setFocusableInTouchMode(true);
			etJymm.requestFocus();
			return false;
		} else if (cbMmtb.isChecked()){
			// With the box checked only the trading password result counts, including any required
			// or match failures held in vr.
			return vr.success;
		} else {

			// The fund password gets the same checks, collected in vr2 and merged into vr.
			ValidationResult vr2 = SimpleValidation.validation(etZjmm, etZjmmQr, true, "资金密码", SimpleValidationType.REQUIRED, SimpleValidationType.EQUALS);

			//判断是否为常用弱密码
			SimpleValidation.validation(etZjmm, true, vr2, new SimpleValidationMethod() {

				@Override
				public void validation(EditText textView, String value, ValidationResult svd) {
					if (rmmList.contains(value)) {
						svd.merge(new ValidationResult(false,
								getString(R.string.txt_mmgyjd_tip)));
						resultZjmm = false;
					}
				}
			});

			//密码6位限制
			SimpleValidation.validation(etZjmm, true, vr2, new SimpleValidationMethod() {

				@Override
				public void validation(EditText textView, String value, ValidationResult svd) {

					if (value.trim().length() != 6) {
						svd.merge(new ValidationResult(false,
								getString(R.string.txt_mmxw6w_tip)));
						resultZjmm = false;
					}
				}
			});

			vr.merge(vr2);

			// resultJymm is true here because the false case already returned, so this branch
			// turns on resultZjmm. A passing fund password returns the merged result, which still
			// fails if any required or match check failed.
			if (resultZjmm || !resultJymm) {
				return vr.success;
			} else {
				// 获取焦点
				etZjmm.setFocusable(true);
				etZjmm.setFocusableInTouchMode(true);
				etZjmm.requestFocus();
				return false;
			}
		}
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		boolean flag = false;
		try {
			JSONObject formJson = new JSONObject();
			formJson.put("JYMM", StringUtil.stringToAscii(etJymm.getText().toString()));
			// SFTB records the checkbox as 1 or 0; with 1 the trading password is also sent as
			// ZJMM.
			if(cbMmtb.isChecked())
			{
				formJson.put("ZJMM", StringUtil.stringToAscii(etJymm.getText().toString()));
				formJson.put("SFTB", "1");
			}
			else
			{
				formJson.put("ZJMM", StringUtil.stringToAscii(etZjmm.getText().toString()));
				formJson.put("SFTB", "0");
			}

			JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);

			if (jo.optBoolean("success")) {
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);
				flag = true;
			} else {
				MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc) + "["+e.getMessage() + "]");
		}
		return flag;
	}

	@Override
	public void dataInitialize(JSONObject initData) {
		// Entries are appended, not replaced; duplicates do not change the contains check.
		JSONArray rmmArr = initData.optJSONArray("rmmArray");
		try {
			// An init without the weak-password array rejects none.
			for(int i=0; rmmArr != null && i< rmmArr.length();i++)
				rmmList.add(rmmArr.getJSONObject(i).optString("MM"));
		}
		catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		// The confirm fields get the same value, so a restored step passes the equality checks.
		etJymm.setText(StringUtil.asciiToString(stepData.optString("JYMM")));
		etJymmQr.setText(StringUtil.asciiToString(stepData.optString("JYMM")));
		// SFTB 1 only checks the box; the fund password fields are left to the checkbox listener.
		if(stepData.optInt("SFTB") == 1){
			cbMmtb.setChecked(true);
		}else{
			cbMmtb.setChecked(false);
			etZjmm.setText(StringUtil.asciiToString(stepData.optString("ZJMM")));
			etZjmmQr.setText(StringUtil.asciiToString(stepData.optString("ZJMM")));
		}
	}
}
