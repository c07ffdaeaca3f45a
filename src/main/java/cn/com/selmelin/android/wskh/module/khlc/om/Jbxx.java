/*
 * Jbxx holds the basic-information form as one public String per value. @FieldProperty ties a
 * field to a view id and declares its checks: required, a minimum length, a regex with its own
 * failure tip, or a validationClass. Its valueConstructClass names DictValueUtil as the class that
 * builds the value. @TipProperty attaches a string resource id to each mapped field. Fields with
 * neither annotation, such as ZJLB, MZDM, XB, CSRQ, ZJFZJG, GJ, BLCXJLNAME and YYB, are not mapped
 * to any view here.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.tools.dataprocess.annotation.TipProperty;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.util.DictValueUtil;
import cn.com.selmelin.android.wskh.util.SfzValidationUtil;
import cn.com.selmelin.android.wskh.util.ZjyxqValidationUtil;

/**
 * 基本信息
 */
public class Jbxx {

    /**
     * 开户姓名
     */
    @FieldProperty(mapToViewId = R.id.et_khxm, required = true)
    @TipProperty(fieldCNId = R.string.txt_xm)
    public String KHXM;

    /**
     * ZJBH is required and must also pass SfzValidationUtil.
     */
    @FieldProperty(mapToViewId = R.id.et_zjbh, required = true, validationClass = SfzValidationUtil.class)
    @TipProperty(fieldCNId = R.string.txt_zjbh)
    public String ZJBH;

    /**
     * ZJLB starts as "0" and has no view mapping, so it keeps that value unless code assigns it.
     */
    public String ZJLB = "0";
    /**
     * 民族代码
     */
    public String MZDM;
    /**
     * 身份证住址
     */
    @FieldProperty(mapToViewId = R.id.et_zjdz, required = true)
    @TipProperty(fieldCNId = R.string.txt_zjdz)
    public String ZJDZ;
    /**
     * 证件签发期限
     */
    @FieldProperty(mapToViewId = R.id.et_zjyxq, required = true, validationClass = ZjyxqValidationUtil.class)
    @TipProperty(fieldCNId = R.string.txt_zjyxq)
    public String ZJYXQ;
    /**
     * 性别
     */
    public String XB;

    /**
     * The pattern ^\d{6}$ matches exactly six digits: "100080" matches, while "10008" or "10008a"
     * does not.
     */
    @FieldProperty(mapToViewId = R.id.et_yzbm, required = true, dataExpression = "^\\d{6}$",
            dataExpressionTip = "邮政编码不合法")
    @TipProperty(fieldCNId = R.string.txt_yzbm)
    public String YZBM;

    public String CSRQ;

    /**
     * 住址地址+邮政编码
     */
    @FieldProperty(mapToViewId = R.id.et_txdz, required = true)
    @TipProperty(fieldCNId = R.string.txt_txdz)
    public String DZ;

    /**
     * 证件发证机构
     */
    public String ZJFZJG;
    /**
     * 国籍
     */
    public String GJ = "156";
    
    /**
     * ^\d{11}$ needs exactly eleven digits: "12345678901" matches, but a leading "+" or any space
     * makes it fail.
     */
    @FieldProperty(dataExpression = "^\\d{11}$", mapToViewId = R.id.et_yjllrsj, required = true,
            dataExpressionTip = "手机格式不合法")
    @TipProperty(fieldCNId = R.string.yjlxrsj)
    public String LXRXX_SJ;
    
    @FieldProperty(mapToViewId = R.id.et_yjllrmc, required = true)
    @TipProperty(fieldCNId = R.string.yjlxrmc)
    public String LXRXX_MC;

	/**
	 * CSHY is required and its value is built through DictValueUtil; the HYBC field below is
	 * marked not required.
	 */
	@FieldProperty(mapToViewId = R.id.et_cshy, required = true, valueConstructClass = DictValueUtil.class)
	@TipProperty(fieldCNId = R.string.cshy)
	public String CSHY;

	@FieldProperty(mapToViewId = R.id.et_hybc, required = false)
	@TipProperty(fieldCNId = R.string.cshybc)
	public String HYBC;
	/**
	 * 从业人员编码
	 */
	@FieldProperty(mapToViewId = R.id.et_yxrybh)
	@TipProperty(fieldCNId = R.string.yxrybh)
	public String YXRY_BM;
	/**
	 * 从业人员名称
	 */
	@FieldProperty(mapToViewId = R.id.et_yxrymc)
	@TipProperty(fieldCNId = R.string.yxrymc)
	public String YXRY_MC;

    @FieldProperty(mapToViewId = R.id.et_zy, required = true, valueConstructClass = DictValueUtil.class)
    @TipProperty(fieldCNId = R.string.zy)
    public String ZYDM;

    @FieldProperty(mapToViewId = R.id.et_zw, required = false)
    @TipProperty(fieldCNId = R.string.zw)
    public String ZW;

    @FieldProperty(mapToViewId = R.id.et_zybc, required = false)
    @TipProperty(fieldCNId = R.string.zybc)
    public String ZYBC;

    @FieldProperty(mapToViewId = R.id.et_xl, required = true, valueConstructClass = DictValueUtil.class)
    @TipProperty(fieldCNId = R.string.xl)
    public String XL;

    @FieldProperty(mapToViewId = R.id.et_yyb, required = true)
    @TipProperty(fieldCNId = R.string.yyb)
    public String YYBMC;

    /**
     * BLCXJL is optional but still built through DictValueUtil; the BLCXJLNAME field beside it has
     * no mapping here.
     */
    @FieldProperty(mapToViewId = R.id.et_blcxjl, required = false
            , valueConstructClass = DictValueUtil.class)
    @TipProperty(fieldCNId = R.string.blcxjl)
    public String BLCXJL;
    public String BLCXJLNAME;
    /**
     * 单选的营业部
     */
    public String YYB;


    /**
     * With minLength = 2 on both SJKZR and SJSYR, a one-character entry is too short even though
     * the field is filled.
     */
    @FieldProperty(mapToViewId = R.id.et_sjkzr, required = true, minLength = 2)
    @TipProperty(fieldCNId = R.string.sjkzr)
    public String SJKZR;
    @FieldProperty(mapToViewId = R.id.et_sjsyr, required = true, minLength = 2)
    @TipProperty(fieldCNId = R.string.sjsyr)
    public String SJSYR;

}
