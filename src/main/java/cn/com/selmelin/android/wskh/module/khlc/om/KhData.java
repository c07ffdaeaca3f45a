/*
 * Holds one record as public String fields. Fourteen of them carry a view id through
 * @FieldProperty(mapToViewId), and no field here sets any other annotation option.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import cn.com.selmelin.android.chwskh.R;
import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;

public class KhData {
    @FieldProperty(mapToViewId = R.id.et_xm)
    public String KHXM;
    @FieldProperty(mapToViewId = R.id.et_zjdz)
    public String ZJDZ;
    @FieldProperty(mapToViewId = R.id.et_zjyxq)
    public String ZJYXQ;
    @FieldProperty(mapToViewId = R.id.et_yzbm)
    public String YZBM;
    @FieldProperty(mapToViewId = R.id.et_khyyb)
    public String YYBMC;
    @FieldProperty(mapToViewId = R.id.et_zy)
    public String ZYDMMC;
    @FieldProperty(mapToViewId = R.id.et_xl)
    public String XLMC;
    @FieldProperty(mapToViewId = R.id.et_mz)
    public String MZDMMC;
    @FieldProperty(mapToViewId = R.id.et_txdz)
    public String DZ;
    @FieldProperty(mapToViewId = R.id.et_zjbh)
    public String ZJBH;
    @FieldProperty(mapToViewId = R.id.et_sjh)
    public String SJ;
    @FieldProperty(mapToViewId = R.id.et_yjllr_xm)
    public String YJLLR_XM;
    @FieldProperty(mapToViewId = R.id.et_yjllr_gxsm)
    public String YJLLR_GXSM;
    @FieldProperty(mapToViewId = R.id.et_yjllr_sjh)
    public String YJLLR_SJ;

    public String ZYDM;

    public String MZDM;

    public String XL;

    public String YYB;

}
