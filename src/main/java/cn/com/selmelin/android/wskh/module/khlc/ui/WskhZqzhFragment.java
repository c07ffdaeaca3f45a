/*
 * Runs the A-share and fund account step of the account-opening flow, where the user also has to
 * read and accept a list of agreements. dataInitialize builds one clickable view per agreement and
 * a matching htxyArr of submission entries. loadStepData restores the checkboxes and read marks
 * from a saved step. validation requires the agreement box and at least one account. dataSave
 * encodes the choices, signs the agreement titles with the certificate, stamps the signature
 * record onto the entries and saves the step. dataInitialize must run first, because loadStepData
 * and dataSave read the arrays it creates.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.RandomUtils;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhCertData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhZssqData;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhZqzhThread;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhZqzhFragment extends WskhBaseFragment {

	String textTip;
	
	@InjectView(R.id.htxy)
	CheckBox cbHtxy;
	@InjectView(R.id.shagzh)
	CheckBox cbShagzh;
	@InjectView(R.id.szagzh)
	CheckBox cbSzagzh;
	@InjectView(R.id.shjjzh)
	CheckBox cbShjjzh;
	@InjectView(R.id.szjjzh)
	CheckBox cbSzjjzh;
	@InjectView(R.id.htxy_area)
	LinearLayout llHtxy;
	
	/**
	 * One view per agreement, in khxyArr order; dataInitialize fills it and loadStepData marks
	 * each view read or unread.
	 */
	TextView[] tvHtxys;
	String smlsh = "";
	/**
	 * Agreements from the init data with the fund agreements appended; their titles, IDs and
	 * versions make up the signed text in dataSave.
	 */
	JSONArray khxyArr = null;
	AndroidSecurity cfa;
	/**
	 * Turned off while loadStepData sets the A-share boxes, so restoring a saved step does not
	 * show the cancel warnings.
	 */
	boolean enableCheckTip = true;
	boolean hasJjxy = false;

	/**
	 * Submission entries holding HTXY, XYBH and QMLSH, one per agreement at the same index as
	 * tvHtxys.
	 */
	JSONArray htxyArr;
	/**
	 * Views of the agreements with XYLX 7 and 15, each tagged with its Integer ID; they are shown
	 * only while a fund box is checked.
	 */
	TextView jjxyTv = null;
	TextView jjxyTv2 = null;

	private CompoundButton.OnCheckedChangeListener checkedChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Warns only when an A-share box is unchecked and tips are enabled; the fund boxes use
			// hhzhCheckChanged instead.
			if (!isChecked && enableCheckTip) {
				if (buttonView.getId() == R.id.shagzh) {
					MsgBuilder.sendMsg(mActivity, 5, "取消“上海A股”后，将无法参与上交所股票、基金等交易，请您慎重选择");
				} else if (buttonView.getId() == R.id.szagzh) {
					MsgBuilder.sendMsg(mActivity, 5, "取消“深圳A股”后，将无法参与深交所股票、基金等交易，请您慎重选择");
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener hhzhCheckChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores its arguments and reads both fund boxes, which is why dataInitialize can
			// call it with a null button.
			if(cbShjjzh.isChecked() || cbSzjjzh.isChecked()) {
				if(jjxyTv != null) {
					hasJjxy = true;
					jjxyTv.setVisibility(View.VISIBLE);
					if(jjxyTv2 != null) jjxyTv2.setVisibility(View.VISIBLE);
				}
			}else{
				if(jjxyTv != null) {
					hasJjxy = false;
					jjxyTv.setVisibility(View.GONE);
					if(jjxyTv2 != null) jjxyTv2.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wskh_khlc_zqzh_fragment, null, false);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initFirstStep();
		
		cfa = AndroidSecurity.getInstance(mActivity);

		cbShagzh.setOnCheckedChangeListener(checkedChanged);
		cbSzagzh.setOnCheckedChangeListener(checkedChanged);
		cbShjjzh.setOnCheckedChangeListener(hhzhCheckChanged);
		cbSzjjzh.setOnCheckedChangeListener(hhzhCheckChanged);
	}

	@Override
	public boolean validation() {
		if(!cbHtxy.isChecked()) {
			MsgBuilder.sendMsg(mActivity, 5, getString(R.string.txt_ydfxjss_tip));
			return false;
		}
		// Any one of the four accounts is enough; for example, checking only the Shenzhen fund box
		// passes.
		if(!cbShagzh.isChecked() && !cbShjjzh.isChecked() && !cbSzagzh.isChecked() && !cbSzjjzh.isChecked()) {
			MsgBuilder.sendMsg(mActivity, 5, getString(R.string.txt_zqzhzsxzye_tip));
			return false;
		}
		return true;
	}

	@Override
	public boolean dataSave(IHandler uiHandler, InterruptThread thread) {
		try {
			JSONObject formJson = new JSONObject();

			// IBY1 encodes the A-share choice as 0 for none, 1 for Shanghai only, 2 for Shenzhen
			// only and 3 for both; loadStepData decodes the same values.
			String iby1 = "0";
			String SQJJZH = "";
			if (cbShagzh.isChecked() && cbSzagzh.isChecked()) {
				iby1 = "3";
			} else if (cbShagzh.isChecked()) {
				iby1 = "1";
			} else if (cbSzagzh.isChecked()) {
				iby1 = "2";
			}

			// SQJJZH lists 499 for the Shanghai fund box and 498 for the Shenzhen one, each
			// followed by a semicolon; with both checked, "499;498;" becomes "499;498" once the
			// last semicolon is cut.
			if (cbShjjzh.isChecked()) {
				SQJJZH += "499;";
			}
			if (cbSzjjzh.isChecked()) {
				SQJJZH += "498;";
			}
			
			if (SQJJZH.length() > 0) {
				SQJJZH = SQJJZH.substring(0, SQJJZH.length() - 1);
			}

			JSONArray htxyTempArray = new JSONArray();
			
			// If either fund box is checked, every entry is kept. Otherwise, entries whose HTXY
			// matches the ID tag of a fund-agreement view are left out. optInt converts the string
			// HTXY for the comparison.
			for (int i=0; i<htxyArr.length(); i++) {
				JSONObject khxyJo = htxyArr.getJSONObject(i);
				if (cbShjjzh.isChecked() || cbSzjjzh.isChecked()) {
					if((jjxyTv == null || ((Integer)jjxyTv.getTag()).intValue() != khxyJo.optInt("HTXY")) && (jjxyTv2 == null || ((Integer)jjxyTv2.getTag()).intValue() != khxyJo.optInt("HTXY"))) {
						htxyTempArray.put(khxyJo);
					}else{
						htxyTempArray.put(khxyJo);
					}
				}else{
					if((jjxyTv == null || ((Integer)jjxyTv.getTag()).intValue() != khxyJo.optInt("HTXY")) && (jjxyTv2 == null || ((Integer)jjxyTv2.getTag()).intValue() != khxyJo.optInt("HTXY")))
					htxyTempArray.put(khxyJo);
				}
			}
			
			String tip = "";
			
			// Signing happens only when at least one entry will be submitted. The signed text
			// covers every agreement in khxyArr as title(ID=..,版本号=..); entries joined together.
			if (htxyTempArray.length() > 0) {
				for (int i=0; i<khxyArr.length(); i++) {
					try {
						JSONObject khxyJo = khxyArr.getJSONObject(i);
						tip += khxyJo.optString("XYBT") + "(ID=" + khxyJo.optString("ID") + ",版本号=" + khxyJo.optString("XYBB") + ");";
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}
				LogUtils.d("签名原文:" + tip);
				String sign = null;
				try {
					// The text is cut to its first 70 characters, and that same cut text goes to
					// detachedSign along with the signature.
					if(tip.length() > 70) {
						tip = tip.substring(0, 70);
					}
					sign = WskhCertData.signMessage(cfa, mActivity.khlcData.SN,
							tip);
				} catch (WskhCertData.CertFailException e) {
					e.printStackTrace();
					return false;
				}
				
				JSONObject result = WskhZssqData.detachedSign(mActivity.khlcData.SN, mActivity.khlcData.DN, tip, sign);
				
				if(!result.optBoolean("success")) {
					MsgBuilder.sendMsg(uiHandler, 5, result.optString("note"));
					return false;
				}
				String qmlsh = result.optString("recordid");
				LogUtils.d("证书签名流水" + qmlsh);
				
				// The signature record ID replaces the empty QMLSH that dataInitialize gave each
				// submitted entry.
				for (int i=0; i<htxyTempArray.length(); i++) {
					JSONObject jo = htxyTempArray.getJSONObject(i);
					jo.put("QMLSH", qmlsh);
				}
			}
			
			formJson.put("SQJJZH", SQJJZH);
			formJson.put("IBY1", iby1);
			formJson.put("XYSTR", htxyTempArray);

			JSONObject jo = WskhStepData.saveStepData(stepName, formJson,
					mActivity.khlcData.sjh);
			// Only a successful server save updates the activity's step cache, keyed by stepName.
			if (jo.optBoolean("success")) {
				JSONObject bzhcJson = new JSONObject();
				bzhcJson.put(stepName, formJson);
				mActivity.setStepData(bzhcJson);
			} else {
				MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc) + "["
					+ e.getMessage() + "]");
			return false;
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void dataInitialize(JSONObject initData) {
		// The fund agreements from cwjjxyArr are appended to khxyArr in place, so they follow the
		// account agreements in every list built below. Nothing is built if KhxyArr is missing.
		khxyArr = initData.optJSONArray("KhxyArr");
		JSONArray cwjjxyArr = initData.optJSONArray("cwjjxyArr");
		if (khxyArr != null) {
			if(cwjjxyArr != null) {
				try {
					for(int i=0; i<cwjjxyArr.length(); i++) {
						khxyArr.put(cwjjxyArr.get(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MsgBuilder.sendMsg(mActivity, 5, "解析基金协议错误");
					return;
				}
			}
			
			htxyArr = new JSONArray();
			tvHtxys = new TextView[khxyArr.length()];
			for (int i=0; i<khxyArr.length(); i++) {
				try {
					final JSONObject khxyJo = khxyArr.getJSONObject(i);
					
					JSONObject jo = new JSONObject();
					jo.put("HTXY", khxyJo.optString("ID"));
					// XYBH is today's date as yyyyMMdd followed by a number from
					// RandomUtils.getRandom(10000).
					jo.put("XYBH", new SimpleDateFormat("yyyyMMdd").format(new Date())
							+ RandomUtils.getRandom(10000));
					jo.put("QMLSH", "");
					
					final TextView tvHtxy = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.htxy_item, null);
					tvHtxy.setText(Html.fromHtml(khxyJo.optString("XYBT")));
					llHtxy.addView(tvHtxy, llHtxy.getChildCount());
					
					// If several agreements share XYLX 7 (or 15), the last one keeps the jjxyTv
					// (or jjxyTv2) slot.
					if(khxyJo.optInt("XYLX", 0) == 7) {
						jjxyTv = tvHtxy;
						jjxyTv.setTag(khxyJo.getInt("ID"));
					}
					if(khxyJo.optInt("XYLX", 0) == 15) {
						jjxyTv2 = tvHtxy;
						jjxyTv2.setTag(khxyJo.getInt("ID"));
					}
					
					// A click opens the agreement through WskhZqzhThread, passing its ID and
					// title, all agreement views, cbHtxy and this view.
					tvHtxy.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WskhZqzhThread t = new WskhZqzhThread(mActivity);
							t.execute("showHtxy", new Object[]{khxyJo.optString("ID"), tvHtxys, khxyJo.optString("XYBT"), cbHtxy, tvHtxy});
						}
					});
					
					htxyArr.put(jo);
					
					tvHtxys[i] = tvHtxy;
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			
			// Brings fund-agreement visibility in line with the fund boxes before any step data is
			// loaded.
			hhzhCheckChanged.onCheckedChanged(null, false);
		}
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		int iby1 = stepData.optInt("IBY1");
		// Any other IBY1 value, including 0, leaves both A-share boxes unchanged.
		enableCheckTip = false;
		if (iby1 == 3) {
			cbShagzh.setChecked(true);
			cbSzagzh.setChecked(true);
		} else if (iby1 == 2) {
			cbSzagzh.setChecked(true);
			cbShagzh.setChecked(false);
		} else if (iby1 == 1) {
			cbShagzh.setChecked(true);
			cbSzagzh.setChecked(false);
		}
		enableCheckTip = true;
		String SQJJZH = stepData.optString("SQJJZH");
		// The fund boxes are set by substring search on the saved codes.
		if (SQJJZH.indexOf("499") >= 0) {
			cbShjjzh.setChecked(true);
		} else {
			cbShjjzh.setChecked(false);
		}
		if (SQJJZH.indexOf("498") >= 0) {
			cbSzjjzh.setChecked(true);
		} else {
			cbSzjjzh.setChecked(false);
		}
		// A saved XYSTR array, even an empty one, counts as having read every agreement: it checks
		// cbHtxy and sets readKey on every view.
		boolean xyIsRead = false;
		if(stepData.optJSONArray("XYSTR") != null) {
			xyIsRead = true;
		}
		cbHtxy.setChecked(xyIsRead);
		final int len = tvHtxys.length;
		if(xyIsRead) {
			for (int i=0; i<len; i++) {
				tvHtxys[i].setTag(R.id.readKey, true);
			}
		} else {
			for (int i=0; i<len; i++) {
				tvHtxys[i].setTag(R.id.readKey, false);
			}
		}
	}
}
