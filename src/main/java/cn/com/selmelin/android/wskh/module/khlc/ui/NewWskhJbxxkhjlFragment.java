/*
 * Drives one step of a form: it fills its fields from scanned document data or from saved step
 * data, checks them, asks the user to confirm, and then submits them. On a new scan, `showed`
 * fetches the document data and copies it into the fields. `loadStepData` refills the views from a
 * saved JSON step. `validation` cleans and checks the input and keeps its result in `vr`, which
 * `dataSave` later passes to `DataTool.getEntity`. `dataSave` runs on a worker thread and blocks
 * until the confirm dialog on the UI thread sets `canGoNext`. It then runs the identity check,
 * saves the step and stores the saved JSON back on the activity.
 */
package cn.com.selmelin.android.wskh.module.khlc.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.app.util.InjectView;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.tools.dataprocess.DataTool;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.thread.IHandler;
import cn.com.selmelin.android.tools.thread.InterruptThread;
import cn.com.selmelin.android.tools.thread.OnEditViewListener;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.view.DateEditText;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.Tree;
import cn.com.selmelin.android.wskh.common.TreeNode;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dict.DataAdapter3;
import cn.com.selmelin.android.wskh.common.dict.DictEditText3;
import cn.com.selmelin.android.wskh.common.dict.YybDialog;
import cn.com.selmelin.android.wskh.module.khlc.WskhBaseFragment;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhJbxxData;
import cn.com.selmelin.android.wskh.module.khlc.data.WskhStepData;
import cn.com.selmelin.android.wskh.module.khlc.om.Jbxx;
import cn.com.selmelin.android.wskh.module.khlc.process.WskhJbxxThread;

import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewWskhJbxxkhjlFragment extends WskhBaseFragment {

	@InjectView(R.id.et_khxm)private EditText etKhxm;
	@InjectView(R.id.et_zjbh)private EditText etZjbh;
	@InjectView(R.id.et_zjdz)private EditText etZjdz;
	@InjectView(R.id.et_yzbm)private EditText etYzbm;
	@InjectView(R.id.et_txdz)private EditText etTxdz;
	@InjectView(R.id.et_zjyxq)private DateEditText etZjyxq;
	@InjectView(R.id.btn_cq)private TextView etCq;
    @InjectView(R.id.et_yjllrmc)EditText et_yjllrmc;
    @InjectView(R.id.et_yjllrsj)EditText et_yjllrsj;
	@InjectView(R.id.et_sjsyr)EditText et_sjsyr;
	@InjectView(R.id.et_sjkzr)EditText et_sjkzr;
	@InjectView(R.id.et_cshy)DictEditText3 etCshy;
	@InjectView(R.id.hybc)View tr_hybc;
	@InjectView(R.id.et_hybc)EditText etHybc;
	@InjectView(R.id.et_xl)DictEditText3 etXl;
	@InjectView(R.id.et_zy)DictEditText3 etZy;
	@InjectView(R.id.zybc)View tr_zybc;
	@InjectView(R.id.et_zybc)EditText etZybc;
	@InjectView(R.id.et_blcxjl)DictEditText3 etBlcxjl;
	@InjectView(R.id.et_ssjmsf)DictEditText3 etSsjmsf;
	@InjectView(R.id.et_yyb)EditText et_yyb;
	@InjectView(R.id.cb_yxry)CheckBox cb_yxry;
	@InjectView(R.id.ll_yxry)LinearLayout ll_yxry;
	@InjectView(R.id.et_yxrybh)EditText et_yxrybh;
	@InjectView(R.id.et_yxrymc)EditText et_yxrymc;
	@InjectView(R.id.et_zw)EditText et_zw;

	/**
	 * Handshake between the UI-thread confirm dialog and the blocked `dataSave` thread: 0 means
	 * waiting, 1 means confirmed, 2 means dismissed without confirming. It is volatile so the
	 * polling thread sees writes made on the UI thread.
	 */
	private volatile int canGoNext=0;
	/**
	 * Result of the most recent `validation` call; `dataSave` hands it to `DataTool.getEntity`.
	 */
	ValidationResult vr;
	/**
	 * Branch tree rebuilt by `showed` from the initData arrays and passed to the branch picker
	 * when `et_yyb` is clicked.
	 */
	private Tree tree;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout params are not resolved
		// against `container`.
		return inflater.inflate(R.layout.wskh_xxqr, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        // Mirrors every edit of the customer name into `et_sjsyr` and `et_sjkzr`, so those two
        // fields follow the name unless they are edited afterwards.
        etKhxm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
				et_sjsyr.setText(editable.toString());
				et_sjkzr.setText(editable.toString());
            }
        });
        initFirstStep();
        // Hiding the section also clears both of its fields, so values typed before unchecking are
        // not picked up when the form is read back.
        cb_yxry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					ll_yxry.setVisibility(View.VISIBLE);
				}else{
					ll_yxry.setVisibility(View.GONE);
					et_yxrybh.setText("");
					et_yxrymc.setText("");
				}
			}
		});
        // Each adapter fills the picker list through `WskhStepData.getDict` from a dictionary key
        // and the matching array in initData. It returns false only when that call throws, and the
        // exception is only printed.
        etZy.setDataAdapter(new DataAdapter3(mActivity) {
			@Override
			public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
				boolean success = false;
				try {
					WskhStepData.getDict("GT_ZYDM", list, initData.optJSONArray("zydm"));
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			}
		});
		etZy.setDataChangeListener(new DictEditText3.OnDataChangeListener() {
			@Override
			public void onChange(boolean changed, String oldDetail, String newDetail, String newCode,
											 List<DictData> newDatas) {
				// The supplement row is shown only when the selected text is exactly "其他"; any
				// other choice hides it, and `dataSave` later blanks the hidden supplement.
				if ("其他".equals(newDetail)) {
					tr_zybc.setVisibility(View.VISIBLE);
				} else {
					tr_zybc.setVisibility(View.GONE);
				}
			}
		});
        etCshy.setDataAdapter(new DataAdapter3(mActivity) {
			@Override
			public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
				boolean success = false;
				try {
					WskhStepData.getDict("GT_CSHY", list, initData.optJSONArray("cshy"));
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			}
		});
		etCshy.setDataChangeListener(new DictEditText3.OnDataChangeListener() {
			@Override
			public void onChange(boolean changed, String oldDetail, String newDetail, String newCode,
											 List<DictData> newDatas) {
				if ("其他".equals(newDetail)) {
					tr_hybc.setVisibility(View.VISIBLE);
				} else {
					tr_hybc.setVisibility(View.GONE);
				}
			}
		});
        etXl.setDataAdapter(new DataAdapter3(mActivity) {
			@Override
			public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
				boolean success = false;
				try {
					WskhStepData.getDict("GT_XLDM", list, initData.optJSONArray("xldm"));
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			}
		});
		etCq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etZjyxq.setText(R.string.txt_cq);
			}
		});
		
		etBlcxjl.setDataAdapter(new DataAdapter3(mActivity) {
			@Override
			public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
				boolean success = false;
				try {
					WskhStepData.getDict("blcxjldm", list, initData.optJSONArray("blcxjldm"));
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			}
		});

		etSsjmsf.setDataAdapter(new DataAdapter3(mActivity) {
			@Override
			public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
				boolean success = false;
				try {
					WskhStepData.getDict("ssjmsfdm", list, initData.optJSONArray("ssjmsfdm"));
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return success;
			}
		});
		// The default entry is selected before the change listener is attached, so this first
		// selection does not run the next-button check below.
		etSsjmsf.setCodeByIndex(0);
		etSsjmsf.setDataChangeListener(new DictEditText3.OnDataChangeListener() {
			@Override
			public void onChange(boolean changed, String oldDetail, String newDetail, String newCode,
					List<DictData> newDatas) {
				// Only code "1" keeps the next button enabled; any other code shows the tip and
				// disables it until code "1" is chosen again.
				if (!newCode.equals("1")) {
					//-- 不能正常提交
					MsgBuilder.sendMsg(mActivity, 5, getString(R.string.ssjmsf_tip));
					//-- 禁用下一步
					nextBtn.setEnabled(false);
				} else {
					//-- 放开下一步
					nextBtn.setEnabled(true);
				}
			}

		});
		
		et_yyb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WskhJbxxThread t = new WskhJbxxThread(mActivity);
	        	t.setShowProgress(true);
	        	// The picker callback stores the display name as the text and the branch ID as the
	        	// view tag; `dataSave` reads the tag, not the text, into `YYB`.
	        	t.execute("queryYyb", new Object[]{tree , new YybDialog.YybDialogCallBack() {
		    			@Override
		    			public void setValue(TreeNode treeNode) {
		    				et_yyb.setText(treeNode.getName());
		    				et_yyb.setTag(treeNode.getYybID());
		    			}
		    		}
	    		});
			}
		});
	}
	
	@Override
	public void dataInitialize(JSONObject initData)
	{
		// Stores the `YX_YYB` value on the shared `Config` before `showed` runs, with an empty
		// string when the key is absent.
		Config.yx_yyb = initData.optString("YX_YYB", "");
		showed();
	}
	
	/**
	 * Reloads the scanned document data only while `mActivity.newYx` is set, then clears the flag
	 * so later calls skip the fetch. It rebuilds `tree` from the province, city and branch arrays
	 * on every call.
	 */
	@Override
	public void showed()
	{
		//-- getOcrInfo
		if(mActivity!=null && mActivity.newYx){
			// Non-cancelable with a progress indicator, so the user cannot leave the step before
			// the fields are filled.
			WskhJbxxThread t = new WskhJbxxThread(mActivity);
			t.setCancelable(false);
        	t.setShowProgress(true);
        	t.execute("getOcrData", new Object[]{mActivity , new OnEditViewListener<JSONObject>() {
	    		
	    			@Override
	    			public void editView(InterruptThread thread, JSONObject object) {
	    				etKhxm.setText(mActivity.khlcData.khxm);
						et_sjkzr.setText(mActivity.khlcData.khxm);
						et_sjsyr.setText(mActivity.khlcData.khxm);
	    				etZjbh.setText(mActivity.khlcData.zjbh);
	    				etZjdz.setText(mActivity.khlcData.zjdz);
	    				etTxdz.setText(mActivity.khlcData.zjdz);
	    				etZjyxq.setText(mActivity.khlcData.zjyxq);
	    				// The postcode "000000" is shown as an empty field; any other value is
	    				// shown unchanged.
	    				etYzbm.setText(mActivity.khlcData.yzbm.equals("000000")?"":mActivity.khlcData.yzbm);
						showTipInfo();
					}
	    		}
    		});
			// The flag is cleared right after `execute` is started, so it is false even before the
			// callback fills the fields.
			mActivity.newYx = false;
		}
		//-- getTree
		tree = WskhJbxxData.getTree(initData.optJSONArray("provinceArr"), initData.optJSONArray("cityArr"), initData.optJSONArray("yybArr"));
	}

	@Override
	public void loadStepData(JSONObject stepData) {
		// Saved data keeps multi-select codes separated by ";", while the view expects ",";
		// `dataSave` converts them back to ";" before saving.
		Jbxx obj = new GsonBuilder().create().fromJson(stepData.toString(), Jbxx.class);
		//多选异常处理
		obj.BLCXJL = obj.BLCXJL.replaceAll(";", ",");
		obj.BLCXJLNAME = obj.BLCXJLNAME.replaceAll(";", ",");
		DataTool.setView(obj, Jbxx.class, getView());

		showTipInfo();
		// Restores the branch ID as the tag because `dataSave` builds `YYB` from the tag.
		et_yyb.setTag(stepData.optString("YYB", ""));
		if(stepData.optBoolean("YXRY_CHECK",false)){
			cb_yxry.setChecked(true);
		}else{
			cb_yxry.setChecked(false);
		}
		
		// Rows are only made visible here, never hidden, so a non-empty saved supplement is shown
		// even if the picker value would not show it.
		if(!TextUtils.isEmpty(obj.ZYBC)){
			tr_zybc.setVisibility(View.VISIBLE);
		}
		if(!TextUtils.isEmpty(obj.HYBC)){
			tr_hybc.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean validation() {
		// Tabs and line breaks are stripped from both addresses and all whitespace from the ID
		// number and expiry, so the text checked and saved is the cleaned text.
		if(!TextUtils.isEmpty(etTxdz.getText())){
			etTxdz.setText(etTxdz.getText().toString().replaceAll("[\\t\\n\\r]*", ""));
		}
		if(!TextUtils.isEmpty(etZjdz.getText())){
			etZjdz.setText(etZjdz.getText().toString().replaceAll("[\\t\\n\\r]*", ""));
		}
		if(!TextUtils.isEmpty(etZjbh.getText())){
			etZjbh.setText( etZjbh.getText().toString().replaceAll("\\s*","") );
		}
		if(!TextUtils.isEmpty(etZjyxq.getText())){
			etZjyxq.setText( etZjyxq.getText().toString().replaceAll("\\s*","") );
			// After whitespace is stripped, an expiry must have at least 8 characters unless it is
			// exactly "长期". For example "2030" fails, while "20301231" passes.
			if(etZjyxq.getText().toString().length()<8 && !"长期".equals(etZjyxq.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "证件有效期格式错误");
				return false;
			}
		}

		// Later checks run only while `vr.success` holds. Each name check returns early with its
		// own message, while failures merged into `vr` are reported together through `vr.note` at
		// the end.
		vr = DataTool.validation(Jbxx.class, getView(), false);
		if (vr.success) {
			//客户姓名验证
			if(!validName(etKhxm.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "姓名中不能包含非汉字字符");
				return false;
			}
			//应急联络人
			if(!validName(et_yjllrmc.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "应急联络人名称中不能包含非汉字字符");
				return false;
			}
			//实际受益人
			if(!validName(et_sjsyr.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "实际受益人名称中不能包含非汉字字符");
				return false;
			}
		}
		if(vr.success){
			if(etKhxm.getText().toString().equals(et_yjllrmc.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "应急联络人姓名不能与客户姓名相同");
				return false;
			}
			// Compares against the phone number on the activity's shared flow data, so that value
			// must already be set when this step is validated.
			if(mActivity.khlcData.sjh.equals(et_yjllrsj.getText().toString())){
				MsgBuilder.sendMsg(mActivity, 5, "应急联络人手机号不能与开户手机号相同");
				return false;
			}
		}
		if(vr.success){
			vr.merge(SimpleValidation.validation(etZjbh, false,
					getString(R.string.txt_zjbh), SimpleValidationType.SFZH));
		}
		if(vr.success){
			vr.merge(SimpleValidation.validation(etZjdz, false, 
						getString(R.string.txt_zjdz), SimpleValidationType.ADDRESS));
		}
		if(vr.success){
			vr.merge(SimpleValidation.validation(etTxdz, false, 
						 getString(R.string.txt_txdz), SimpleValidationType.ADDRESS));
		}
		// These required checks merge into `vr` even when it has already failed, so its note can
		// collect several problems.
		if(tr_hybc.isShown()){
			vr.merge(SimpleValidation.validation(etHybc, false,
						getString(R.string.cshybc), SimpleValidationType.REQUIRED));
		}
		if(tr_zybc.isShown()){
			vr.merge(SimpleValidation.validation(etZybc, false,
						getString(R.string.zybc), SimpleValidationType.REQUIRED));
		}
		if(cb_yxry.isChecked()){
			vr.merge(SimpleValidation.validation(et_yxrymc, false,
					getString(R.string.yxrymc), SimpleValidationType.REQUIRED));
			vr.merge(SimpleValidation.validation(et_yxrybh, false,
					getString(R.string.yxrybh), SimpleValidationType.REQUIRED));
			if (vr.success) {
				if(!validName(et_yxrymc.getText().toString())){
					MsgBuilder.sendMsg(mActivity, 5, "营销人员名称中不能包含非汉字字符");
					return false;
				}
			}
		}
		// Only merged failures reach this message; the early returns above have already shown
		// their own.
		if (!vr.success) {
			MsgBuilder.sendMsg(mActivity, 5, vr.note);
		}
		return vr.success;
	}



	/**
	 * Each character must lie in the range U+4E00 to U+9FA5. Because the pattern is applied to one
	 * character at a time, its {1,16} bound never limits the length of the whole name. An empty
	 * name produces only empty elements and passes.
	 */
	private boolean validName(String oldName){
		boolean result = true;
		String rel ="^[\\u4e00-\\u9fa5]{1,16}$";
		// Splitting on the empty pattern gives one element per char, for example "张三" gives "张"
		// and "三".
		String[] names = oldName.split("");
		for (int i = 0; i<names.length; i++){
			String name = names[i];
			// split("") yields a leading empty element on some runtimes only
			if (name.isEmpty()) {
				continue;
			}
			if (!name.matches(rel)) {
				result = false;
				break;
			}
		}
		return result;
	}

	private void showTipInfo(){
		// Builds the message on a new thread and switches to the UI thread only to show the
		// dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cardNo ="";
				if(!TextUtils.isEmpty(etZjbh.getText())){
					cardNo = etZjbh.getText().toString();
				}
				ValidationResult result = SimpleValidation.validation(cardNo,"",SimpleValidationType.SFZH);
				String template = mActivity.getResources().getString(R.string.txt_zpsbxx);
				StringBuffer msg	= new StringBuffer(10);
				boolean backResult=true;

				if(!result.success
						||cardNo=="null"
						||"".equals(cardNo)){
					msg.append("正面");
				}

				// The back side is flagged when the issuing authority contains neither "公安局" nor
				// "公安分局". In that case `backResult` is false, which alone is enough to show the
				// dialog.
				if(mActivity.khlcData.zjfzjg.indexOf("公安局")==-1
						&&mActivity.khlcData.zjfzjg.indexOf("公安分局")==-1 ){
					msg.append("反面");
					backResult=false;
				}

				// The template receives "正面", "反面", both joined as "正面反面", or an empty string when
				// neither side was flagged.
				final String msgTemplate = String.format(template,msg.toString());

				if(!result.success
						||cardNo=="null"
						||"".equals(cardNo)
						||!backResult){
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
							builder.setMessage(msgTemplate)
										.setPositiveButton(R.string.txt_tip_s, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.dismiss();
												// Setting `newYx` before going back makes the next
												// `showed` call fetch the scanned data again.
												mActivity.newYx=true;

												mActivity.prevStep(null);

											}
										})
										.setNegativeButton(R.string.txt_tip_f, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												dialogInterface.dismiss();
											}
										})
										.create().show();
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public boolean dataSave(final IHandler uiHandler, InterruptThread thread) {
		boolean result = false;
		
		uiHandler.sendMessage(MsgBuilder.build(2));
		
		// Reset before the dialog is posted, so a value left by an earlier save cannot skip the
		// wait.
		canGoNext = 0;
		//-- box
		uiHandler.post(new Runnable(){
			@Override
			public void run() {
				// The dialog must be built on the UI thread, so it is posted through `uiHandler`
				// while this worker thread waits below.
				AlertDialogv2.Builder builder = new AlertDialogv2.Builder(mActivity);
				builder.setMessage(R.string.txt_qrxxzq).setPositiveButton(R.string.txt_zzkhsq_s,  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							canGoNext = 1;
						}
				}).setNegativeButton(R.string.txt_xg,  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The dismiss listener runs for every way the dialog closes; it sets 2
						// unless the confirm button has already set 1.
						if(canGoNext!=1)
							canGoNext=2;
					}
				}).create().show();
			}
		});
		// Polls every 500 ms until the dialog sets a value; an interrupt is printed and the loop
		// continues.
		while(canGoNext==0){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		uiHandler.sendMessage(MsgBuilder.build(8));
		
		// Only a confirmation (value 1) leads to the check and the save; otherwise the method
		// returns false.
		if(canGoNext!=2){
			try {
				// Uses the `vr` left by the last `validation` call, so `validation` must run
				// before this method.
				Jbxx obj = DataTool.getEntity(Jbxx.class, getView(), vr);
				// The 17th character of the ID number sets the sex: an odd digit gives "1" and
				// anything else gives "2". For example a "7" at index 16 gives "1". An ID shorter
				// than 17 characters throws and ends in the catch below.
				obj.XB = "13579".indexOf(obj.ZJBH.substring(16, 17))>-1?"1":"2";//根据身份证号解析性别
				mActivity.khlcData.xb = obj.XB;
				
				obj.ZJFZJG = mActivity.khlcData.zjfzjg;
				// Characters 7 to 14 of the ID number, eight in all, become the birth date and are
				// also copied to the shared flow data.
				obj.CSRQ = obj.ZJBH.substring(6, 14);//根据身份证号解析出生日期
				mActivity.khlcData.csrq = obj.CSRQ;
				obj.MZDM = mActivity.khlcData.mzdm;
				// Concatenation turns a missing tag into the text "null" rather than throwing.
				obj.YYB=""+et_yyb.getTag();
				// Converts the separators back to ";" for saving. The name is taken from the
				// picker's display text instead of the entity.
				obj.BLCXJL = obj.BLCXJL.replaceAll(",", ";");
				obj.BLCXJLNAME = etBlcxjl.getText().toString().replaceAll(",", ";");
				// Supplements in hidden rows are blanked so a stale value typed before the choice
				// changed is not saved.
				if(!tr_hybc.isShown()){
					obj.HYBC = "";
				}
				if(!tr_zybc.isShown()){
					obj.ZYBC = "";
				}

				JSONObject formJson = new JSONObject(new GsonBuilder().create().toJson(obj));
				// The checkbox state is saved as a boolean, which `loadStepData` reads back as
				// `YXRY_CHECK`.
				formJson.put("YXRY_CHECK",false);
				if(cb_yxry.isChecked()){
					formJson.put("YXRY_CHECK",true);
				}

				thread.updateProgress("身份核查中...");
				// The identity check must succeed before the step is saved; a failed check shows
				// its note and leaves `result` false.
				JSONObject sfhcResult = WskhJbxxData.checkSf(obj.ZJLB, obj.ZJBH, obj.YYB);
				
				if(!sfhcResult.optBoolean("success")){
					MsgBuilder.sendMsg(uiHandler, 5, sfhcResult.optString("note"));
				} else {
					thread.updateProgress(getString(R.string.txt_save_tip));
					JSONObject jo = WskhStepData.saveStepData(stepName, formJson, mActivity.khlcData.sjh);
					
					if (jo.optBoolean("success")) {
						JSONObject bzhcJson = new JSONObject();
						// The saved form is stored on the activity under this step's name, in the
						// same shape that `loadStepData` reads back.
						bzhcJson.put(stepName, formJson);
						mActivity.setStepData(bzhcJson);
						
						result = true;
					} else {
						MsgBuilder.sendMsg(uiHandler, 5, jo.optString("note"));
					}
				}
			} catch (Exception e) {
				// Any failure in parsing, the remote calls or JSON building is reported with its
				// message appended, and the method returns false.
				e.printStackTrace();
				MsgBuilder.sendMsg(uiHandler, 5, getString(R.string.txt_bcyc)+"["+e.getMessage()+"]");
			}
		}
		return result;
	}
	
}
