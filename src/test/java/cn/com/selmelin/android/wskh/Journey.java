package cn.com.selmelin.android.wskh;

import static cn.com.selmelin.android.wskh.AppTest.waitFor;
import static cn.com.selmelin.android.wskh.AppTest.waitForStep;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.selmelin.android.wskh.common.dict.DictEditText3;
import cn.com.selmelin.android.wskh.common.dict.YybDialog;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

/** The steps of the account flow done as a user does them, for the tests of later steps. */
public class Journey {

    public static View page(KhlcActivity khlc) {
        return khlc.stepManager.currentFragment.getView();
    }

    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Opens a dictionary field's dialog and picks the row. */
    public static void pickDict(KhlcActivity khlc, int fieldId, int row) throws Exception {
        DictEditText3 field = (DictEditText3) page(khlc).findViewById(fieldId);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, Math.max(field.getWidth() - 1, 0), 1, 0));
        waitFor(() -> true);
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dict_list), row);
    }

    /** Steps 0 and 1: a new phone logs in and uploads both ID sides; the flow shows step 2. */
    public static KhlcActivity toStepTwo(String phone) throws Exception {
        return toStepTwo(phone, AppTest.FRONT, AppTest.BACK);
    }

    public static KhlcActivity toStepTwo(String phone, String front, String back) throws Exception {
        KhlcActivity khlc = AppTest.startFlow();
        AppTest.login(khlc, phone, 1);
        StepOneTest.uploadBothSides(khlc, front, back);
        ((CheckBox) khlc.findViewById(R.id.cb_cgxy)).setChecked(true);
        page(khlc).findViewById(R.id.next_btn).performClick();
        waitForStep(khlc, 2);
        return khlc;
    }

    /** Step 2: the dictionary fields, the branch and the emergency contact, as OCR left the rest. */
    public static void fillBasicInfo(KhlcActivity khlc) throws Exception {
        pickDict(khlc, R.id.et_zy, 0);
        pickDict(khlc, R.id.et_cshy, 0);
        pickDict(khlc, R.id.et_xl, 2);
        page(khlc).findViewById(R.id.et_yyb).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof YybDialog);
        YybDialog yyb = (YybDialog) ShadowDialog.getLatestDialog();
        clickRow((ListView) yyb.findViewById(R.id.widget_dict_list), 0);
        clickRow((ListView) yyb.findViewById(R.id.widget_dict_list1), 0);
        clickRow((ListView) yyb.findViewById(R.id.widget_dict_list2), 0);
        ((EditText) page(khlc).findViewById(R.id.et_yjllrmc)).setText("李四");
        ((EditText) page(khlc).findViewById(R.id.et_yjllrsj)).setText("13900000000");
    }

    /** Next on step 2, confirming the information in the dialog it asks with. */
    public static void nextAndConfirm(KhlcActivity khlc) throws Exception {
        ShadowDialog.reset();
        page(khlc).findViewById(R.id.next_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qx) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr).performClick();
    }

    public static void next(KhlcActivity khlc) {
        page(khlc).findViewById(R.id.next_btn).performClick();
    }

    public static void setText(KhlcActivity khlc, int id, String text) {
        ((EditText) page(khlc).findViewById(id)).setText(text);
    }

    /** Step 5: a new Shanghai account, an existing Shenzhen one, every agreement read and ticked. */
    public static void chooseAccounts(KhlcActivity khlc, String shenzhenAccount) throws Exception {
        page(khlc).findViewById(R.id.haxk).performClick();
        page(khlc).findViewById(R.id.sazr).performClick();
        setText(khlc, R.id.sagdh, shenzhenAccount);
        LinearLayout agreements = (LinearLayout) page(khlc).findViewById(R.id.ll_xy);
        for (int i = 0; i < agreements.getChildCount(); i++) {
            final CheckBox read = (CheckBox) agreements.getChildAt(i).findViewById(R.id.cb);
            agreements.getChildAt(i).findViewById(R.id.tv_xy).performClick();
            waitFor(() -> read.isChecked());
            ShadowDialog.getLatestDialog().dismiss();
        }
        ((CheckBox) page(khlc).findViewById(R.id.cb_ydxy)).setChecked(true);
    }

    /** Step 6: the trade password, the fund password the same. */
    public static void setPasswords(KhlcActivity khlc, String password, String again) {
        setText(khlc, R.id.et_jymm, password);
        setText(khlc, R.id.et_jymm_qr, again);
    }

    /** Step 7: picks the first bank, its card number and password, and ticks its agreement. */
    public static void chooseBank(KhlcActivity khlc, String card) throws Exception {
        ShadowDialog.reset();
        page(khlc).findViewById(R.id.ll_cgyh).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.zccgyhList) != null
                && ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.zccgyhList)).getChildCount() > 0);
        LinearLayout banks = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.zccgyhList);
        ((LinearLayout) banks.getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> true);
        setText(khlc, R.id.et_yhzh, card);
        setText(khlc, R.id.et_yhmm, "135790");
        ((CheckBox) page(khlc).findViewById(R.id.cb_cgxy)).setChecked(true);
    }

    /** Step 8: answers question i with the options given (indexes), then asks for the score. */
    public static void answerRisk(KhlcActivity khlc, int[][] answers) throws Exception {
        LinearLayout questions = (LinearLayout) page(khlc).findViewById(R.id.fxpc_wj);
        for (int i = 0; i < answers.length; i++) {
            android.widget.RadioGroup options = (android.widget.RadioGroup) questions.getChildAt(i).findViewById(R.id.da);
            for (int option : answers[i]) {
                ((android.widget.CompoundButton) options.getChildAt(option)).setChecked(true);
            }
        }
        page(khlc).findViewById(R.id.fxpc_btn).performClick();
    }

    static final int[][] MODERATE = {{1}, {1}, {1}, {1}};

    /** Step 9: answers every return-visit question with the option given. */
    public static void answerReturnVisit(KhlcActivity khlc, int option) {
        LinearLayout questions = (LinearLayout) page(khlc).findViewById(R.id.hfwj_wj);
        for (int i = 0; i < questions.getChildCount(); i++) {
            android.widget.RadioGroup options = (android.widget.RadioGroup) questions.getChildAt(i).findViewById(R.id.da);
            ((android.widget.CompoundButton) options.getChildAt(option)).setChecked(true);
        }
    }

    static final String[] STEPS = {"sjyz", "yxcj", "jbzl", "spjz", "zsgl", "zqzh", "mmsz", "cgzd", "fxpc", "hfwj", "sqjg"};

    /** Steps 2 to 9 as the app saves them when a user has done them (passwords 135792, bank 135790). */
    static JsonObject savedSteps() {
        return JsonParser.parseString(("{'jbzl':{'KHXM':'张三','ZJLB':'0','ZJBH':'110101199003074514','XB':'1',"
                + "'CSRQ':'19900307','ZJDZ':'福建省福州市鼓楼区五四路1号','YZBM':'350001','ZJYXQ':'20350101','YYB':'11',"
                + "'YYBMC':'福州五四路营业部','XL':'3'},"
                + "'spjz':{'KHSP':'room-1','JZR':'agent'},"
                + "'zsgl':{'SN':'8F3A0000000000A1','DN':'CN=张三','CKH':'CKH9001','SQM':'20171208'},"
                + "'zqzh':{'GDKH_SH':'1','GDKH_SZ':'9','GDDJ_SZ':'0123456789','XYSTR':[{'HTXY':'201','QMLSH':'QM9002'}]},"
                + "'mmsz':{'JYMM':'49,51,53,55,57,50','ZJMM':'49,51,53,55,57,50','SFTB':'1'},"
                + "'cgzd':{'CGYHSTR':[{'YHDM':'GSYH','YHMC':'工商银行','YHZH':'6222021234567890123','ZDFS':'1',"
                + "'YHMM':'49,51,53,55,57,48'}],'CGXYSTR':[{'HTXY':'301','QMLSH':'QM9003'}]},"
                + "'fxpc':{'TMDAC':'1|B;2|B;3|B;4|B'},"
                + "'hfwj':{'HFTMDAC':'11|A;12|A'}}").replace('\'', '"')).getAsJsonObject();
    }

    /**
     * The back-end holds the phone's application at the step of that index with the earlier
     * steps' data saved (the certificate SDK's licence is refused here, so no run gets past step 4
     * by itself); the phone then logs in as a user does and the flow shows that step.
     */
    public static KhlcActivity heldAt(String phone, int index) throws Exception {
        return heldAt(phone, index, savedSteps());
    }

    static KhlcActivity heldAt(String phone, int index, JsonObject saved) throws Exception {
        holdAt(phone, index, saved);
        KhlcActivity khlc = AppTest.startFlow();
        AppTest.login(khlc, phone, index);
        return khlc;
    }

    static void holdAt(String phone, int index, JsonObject saved) throws Exception {
        JsonObject earlier = new JsonObject();
        for (int i = 2; i < index; i++) {
            earlier.add(STEPS[i], saved.get(STEPS[i]));
        }
        AppTest.backend.holdAt(phone, STEPS[index], earlier, AppTest.idPicture(AppTest.FRONT), AppTest.idPicture(AppTest.BACK));
    }

    public static KhlcActivity toStepThree(String phone) throws Exception {
        KhlcActivity khlc = toStepTwo(phone);
        fillBasicInfo(khlc);
        nextAndConfirm(khlc);
        waitForStep(khlc, 3);
        return khlc;
    }
}
