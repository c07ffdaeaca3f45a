/*
 * Tests step 2, basic information. OCR of the step-1 pictures fills the name, ID number, expiry
 * and postcode; a branch is chosen; and Next with confirmation saves jbzl and reaches step 3. The
 * alert helpers reset the dialog shadow, click a button, wait for an AlertDialogv1 and return its
 * tip text, and other step tests reuse them. Further tests cover the branch dialog's second level,
 * unreadable pictures, the expiry and contact-phone rules, and the backend's existing-customer
 * refusal.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.common.Tree;
import cn.com.selmelin.android.wskh.common.TreeNode;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.common.dict.YybDialog;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSpjzFragment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StepTwoTest extends AppTest {
    /**
     * The ID number the default OCR result fills in. The refusal test also adds it to the
     * backend's existing customers.
     */
    static final String ID = "110101199003074514";

    static String text(KhlcActivity khlc, int id) {
        return ((TextView) Journey.page(khlc).findViewById(id)).getText().toString();
    }

    static String alertAfterNext(KhlcActivity khlc) throws Exception {
        return alertAfter(khlc, R.id.next_btn);
    }

    static String alertAfter(KhlcActivity khlc, int button) throws Exception {
        // Resetting first means the wait below only sees a dialog opened by this click, not one
        // left from an earlier step.
        ShadowDialog.reset();
        Journey.page(khlc).findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString();
    }

    static void alertAfterSubmit(KhlcActivity khlc, String expected) throws Exception {
        assertEquals(expected, alertAfter(khlc, R.id.submit_btn));
    }

    @Test
    public void ocrFillsTheFormABranchIsPickedAndTheSavedFormReachesStepThree() throws Exception {
        KhlcActivity khlc = Journey.toStepTwo("13800000201");
        assertEquals("张三", text(khlc, R.id.et_khxm));
        assertEquals(ID, text(khlc, R.id.et_zjbh));
        assertEquals("20350101", text(khlc, R.id.et_zjyxq));
        assertEquals("350001", text(khlc, R.id.et_yzbm));
        Journey.fillBasicInfo(khlc);
        // The branch is shown by name, while the saved jbzl record stores its code "11" as YYB.
        assertEquals("福州五四路营业部", text(khlc, R.id.et_yyb));
        Journey.nextAndConfirm(khlc);
        waitForStep(khlc, 3);
        assertTrue(khlc.stepManager.currentFragment instanceof NewWskhSpjzFragment);
        assertEquals("张三", khlc.khlcData.khxm);
        assertEquals(ID, khlc.khlcData.zjbh);
        assertEquals("11", backend.stepData("13800000201").getAsJsonObject("jbzl").get("YYB").getAsString());
    }

    @Test
    public void aCityWithoutBranchesIsPickedFromTheSecondLevelOfTheBranchDialog() throws Exception {
        // A two-level tree built in code: one province with one city that has no branches. Picking
        // row 0 in each list returns the city node itself and closes the dialog.
        TreeNode city = new TreeNode();
        city.setName("莆田市");
        TreeNode province = new TreeNode();
        province.setName("福建省");
        province.setChildNodes(Collections.singletonList(city));
        // A one-element array holds the picked node because the lambda can only capture
        // effectively final locals.
        final TreeNode[] picked = new TreeNode[1];
        YybDialog dialog = new YybDialog(Robolectric.setupActivity(Activity.class), R.style.Dialog_Fullscreen,
                new Tree(Collections.singletonList(province), null, null), node -> picked[0] = node);
        dialog.show();
        Journey.clickRow((ListView) dialog.findViewById(R.id.widget_dict_list), 0);
        Journey.clickRow((ListView) dialog.findViewById(R.id.widget_dict_list1), 0);
        assertSame(city, picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBackSideWithoutAPoliceAuthorityAsksForARetake() throws Exception {
        // With this back-side OCR text the app asks for a retake, and confirming returns the flow
        // to step 1.
        KhlcActivity khlc = Journey.toStepTwo("13800000204", FRONT, "ZJFZJG=福州市民政局\nZJYXQ=20350101");
        // Waiting for a dialog that contains btn_qx singles out the two-button question from any
        // other dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qx) != null);
        assertEquals("身份证反面照片识别信息有误，是否重新拍摄？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr).performClick();
        waitForStep(khlc, 1);
    }

    @Test
    public void picturesWithoutRecognisableFieldsShowTheOcrFailure() throws Exception {
        // With null front and back, no fields are recognised and the name field stays empty.
        KhlcActivity khlc = Journey.toStepTwo("13800000205", null, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1);
        assertEquals("未能识别身份证人像面信息，请重新拍摄",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
        assertEquals("", text(khlc, R.id.et_khxm));
    }

    @Test
    public void anExpiredIdOrTheUsersOwnPhoneAsContactStopsNext() throws Exception {
        KhlcActivity khlc = Journey.toStepTwo("13800000202");
        Journey.fillBasicInfo(khlc);
        EditText expiry = (EditText) Journey.page(khlc).findViewById(R.id.et_zjyxq);
        // The 2020 date is past and is refused. The 2035 date is restored so only the
        // contact-phone rule fails next.
        expiry.setText("20200101");
        assertEquals("请使用在有效期内的本人身份证办理开户", alertAfterNext(khlc));
        expiry.setText("20350101");
        ((EditText) Journey.page(khlc).findViewById(R.id.et_yjllrsj)).setText("13800000202");
        assertEquals("应急联络人手机号不能与开户手机号相同", alertAfterNext(khlc));
        assertEquals(2, khlc.stepManager.index);
    }

    @Test
    public void theIdentityCheckRefusalShowsItsNote() throws Exception {
        KhlcActivity khlc = Journey.toStepTwo("13800000203");
        Journey.fillBasicInfo(khlc);
        // The customer is added after the form is filled, so only the identity check run on Next
        // sees it. It is removed in finally.
        backend.existingCustomers.add(ID);
        try {
            Journey.nextAndConfirm(khlc);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1);
            assertEquals("该身份证已是本公司客户，请勿重复开户",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
            // The test waits for step work to end before checking the index, so a late move to
            // step 3 would be caught.
            waitFor(() -> !stepWorkRunning(khlc));
            assertEquals(2, khlc.stepManager.index);
        } finally {
            backend.existingCustomers.remove(ID);
        }
    }
}
