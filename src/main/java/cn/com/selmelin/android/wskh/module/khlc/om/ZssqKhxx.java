/*
 * Holds one record whose fields are annotated for form handling. @FieldProperty pairs a field with
 * a view id and can add a required flag, a validation class, a value construct class or a regular
 * expression with its message. @TipProperty names a string resource. ZJLB and GJ start with fixed
 * defaults, and the fields with no annotation carry no view id.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.tools.dataprocess.annotation.TipProperty;
import cn.com.selmelin.android.tools.dataprocess.util.DictValueUtil;
import cn.com.selmelin.android.wskh.util.SfzValidationUtil;
import cn.com.selmelin.android.wskh.util.ZjyxqValidationUtil;

public class ZssqKhxx {
	@FieldProperty(mapToViewId = R.id.et_khxm,required = true)
	@TipProperty(fieldCNId = R.string.txt_xm)
	public String KHXM;
	
	/**
	 * Starts as "0" rather than null, and no view is paired with it.
	 */
	public String ZJLB = "0";
	
	/**
	 * Both ZYDM and XL name DictValueUtil as valueConstructClass, and both are required.
	 */
	@FieldProperty(mapToViewId = R.id.et_zy,required = true,valueConstructClass = DictValueUtil.class)
	@TipProperty(fieldCNId = R.string.txt_zy_tip)
	public String ZYDM;
	
	public String CSRQ;
	
	public String XB;
	
	@FieldProperty(mapToViewId = R.id.et_xl,required = true,valueConstructClass = DictValueUtil.class)
	@TipProperty(fieldCNId = R.string.txt_xl_tip)
	public String XL;
	
	/**
	 * ZJBH and ZJYXQ each name their own validation class in addition to the required flag.
	 */
	@FieldProperty(mapToViewId = R.id.et_zjbh,required = true,validationClass = SfzValidationUtil.class)
	@TipProperty(fieldCNId = R.string.txt_zjbh)
	public String ZJBH;
	
	@FieldProperty(mapToViewId = R.id.et_zjdz,required = true)
	@TipProperty(fieldCNId = R.string.txt_zjdz)
	public String ZJDZ;
	
	@FieldProperty(mapToViewId = R.id.et_zjyxq,required = true,validationClass = ZjyxqValidationUtil.class)
	@TipProperty(fieldCNId = R.string.txt_zjyxq)
	public String ZJYXQ;
	
	
	/**
	 * The pattern accepts exactly six digits. For example, "100080" passes, while "10008" and
	 * "1000800" fail and give the dataExpressionTip message.
	 */
	@FieldProperty(mapToViewId = R.id.et_yzbm,required = true,dataExpression = "^\\d{6}$",dataExpressionTip = "邮政编码不合法")
	@TipProperty(fieldCNId = R.string.txt_yzbm)
	public String YZBM;
	public String ZJFZJG;
	
	public String GJ="156";

	@FieldProperty(mapToViewId = R.id.et_yyb,required = false)
	@TipProperty(fieldCNId = R.string.txt_yyb)
	public String YYBMC;
	
	@FieldProperty(mapToViewId = R.id.et_yyb, required = false)
	public String YYB;
	
	@FieldProperty(mapToViewId = R.id.et_txdz,required = true)
	@TipProperty(fieldCNId = R.string.txt_txdz)
	public String DZ;
	
	@FieldProperty(mapToViewId = R.id.et_lxrxxsj,required = false)
	@TipProperty(fieldCNId = R.string.txt_lxrxxsj)
	public String YXRY;
	public String MZDM;
	
}
