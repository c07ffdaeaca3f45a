package cn.com.selmelin.android.wskh;

import static cn.com.selmelin.android.wskh.AppTest.waitFor;
import static cn.com.selmelin.android.wskh.AppTest.waitForStep;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.selmelin.android.wskh.common.dict.DictEditText3;
import cn.com.selmelin.android.wskh.common.dict.YybDialog;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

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
        KhlcActivity khlc = AppTest.startFlow();
        AppTest.login(khlc, phone, 1);
        StepOneTest.uploadBothSides(khlc, AppTest.FRONT, AppTest.BACK);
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
        page(khlc).findViewById(R.id.next_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qx) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr).performClick();
    }

    public static KhlcActivity toStepThree(String phone) throws Exception {
        KhlcActivity khlc = toStepTwo(phone);
        fillBasicInfo(khlc);
        nextAndConfirm(khlc);
        waitForStep(khlc, 3);
        return khlc;
    }
}
