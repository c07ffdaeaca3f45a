/*
 * Cgyh is one selectable dictionary entry. getCode returns YHDM and getDetail returns YHMC to the
 * DictData base class, and the @Expose fields hold the settings read from JSON through _type. The
 * other public fields hold the views and the dialog tied to this entry at runtime, so each
 * instance also carries that entry's screen state.
 */
package cn.com.selmelin.android.wskh.module.khlc.om;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.widget.dialog.CustomDialog;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.wskh.common.widget.CardEditText;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 存管银行实体
 * <br>应用于客户流程中加载可拥行与客户交易账户
 */
public class Cgyh extends DictData {

    private static final long serialVersionUID = -2802749054256019620L;

    /**
     * Gson needs this List<Cgyh> type, built from an anonymous TypeToken subclass, to turn a JSON
     * array into Cgyh items; with List.class the element type would be lost.
     */
    public static final Type _type = new TypeToken<List<Cgyh>>() {}.getType();

    @Expose
    public String YHDM;

    @Override
    public String getSpell() {
        // Returns null: this entry supplies no spelling value.
        return null;
    }

    @Override
    public String getCode() {
        return YHDM;
    }

    @Expose
    public String YHMC;

    @Override
    public String getDetail() {
        return YHMC;
    }
    @Expose
    public Integer BZ;
    @Expose
    public Integer CGBZ;//1-存管，0-非存管
    @Expose
    public String KHTS;//开户提示
    @Expose
    public String MMSR;//密码输入长度
    @Expose
    public String KHFS;//开户方式
    @Expose
    public String XYID;//存管协议ID
    //委托关系
    @Expose
    public String CGZDFS;//存管指定方式
    @Expose
    public String YYBFW;//营业部范围
    //存管协议
    @Expose
    public String XYBB;
    public String XYBT;
    public EditText etYhmm;//输入的密码框
    public CardEditText etYhzh;//输入的银行账号
    public TextView tvCgyhMore;//选择银行
    public TextView tvKhts;//开户提醒
    public LinearLayout llCgyhArea;//选择银行所有区域
    public CheckBox tvCgxy;//客户协议的checkBox
    public TextView tvCgxyTxt;
    public boolean DHYH = false;//是否电话银行，默认：否。银行端使用

    public CustomDialog cgxyDialog;//客户协议的dialog

}
