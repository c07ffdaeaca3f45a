/*
 * Covers step 5, where accounts are chosen and agreements are listed before a signature. The
 * certificate SDK runs unlicensed in tests, so a valid Next ends in the app's certificate failure
 * dialog instead of step 6. signatureFails asserts that outcome and is shared with step 7. Tests
 * change the backend's step init or the saved step data to control which OTC institutions and
 * agreements the page builds.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StepFiveTest extends AppTest {

    /** Next on a step that signs: the unlicensed certificate SDK ends it in the app's failure message. */
    static void signatureFails(KhlcActivity khlc, int step) throws Exception {
        Journey.next(khlc);
        waitFor(() -> "证书安装失败".equals(dialogText()));
        // The step index is unchanged after the dialog, so the failed signature did not advance
        // the flow.
        assertEquals(step, khlc.stepManager.index);
    }

    @Test
    public void accountsChosenAndAgreementsTickedEndInTheSignatureFailure() throws Exception {
        KhlcActivity khlc = Journey.heldAt("13800000601", 5);
        // "123" breaks the Shenzhen A-share rule of a leading 0 followed by nine digits.
        // "0123456789" satisfies it.
        Journey.chooseAccounts(khlc, "123");
        assertEquals("深圳A股账户必须以0开头，后面9位数字结束", StepTwoTest.alertAfterNext(khlc));
        Journey.setText(khlc, R.id.sagdh, "0123456789");
        signatureFails(khlc, 5);
        // No zqzh data is stored because the signature failed before any save.
        assertFalse(backend.stepData("13800000601").has("zqzh"));
    }

    @Test
    public void anInitWithoutFundAgreementOrOtcListStillReachesTheSignature() throws Exception {
        // This init has two agreements and a fund company list, but no fund agreement and no OTC
        // institution list. The OTC container is therefore empty, yet the signature is still
        // reached.
        backend.stepInits.put("zqzh", JsonParser.parseString("{'KhxyArr':[{'ID':201,'XYBT':'证券交易委托代理协议','XYBB':'1.0','XYLX':1},"
                + "{'ID':202,'XYBT':'风险揭示书','XYBB':'1.0','XYLX':1}],'JjgsArr':[{'ID':'J01','JJGSJC':'示例基金'}]}").getAsJsonObject());
        try {
            KhlcActivity khlc = Journey.heldAt("13800000603", 5);
            assertEquals(0, ((LinearLayout) Journey.page(khlc).findViewById(R.id.ll_oct)).getChildCount());
            Journey.chooseAccounts(khlc, "0123456789");
            signatureFails(khlc, 5);
        } finally {
            // Clearing the init in finally gives later tests the backend's default step data
            // again.
            backend.stepInits.clear();
        }
    }

    @Test
    public void otcInstitutionsAndTheFundAgreementShowAndASavedInstitutionIsTickedOnReturn() throws Exception {
        JsonObject saved = Journey.savedSteps();
        // The saved zqzh record names institution T02 in LCKHSTR. After Back from step 6, that
        // institution's row is ticked and the other row is not.
        saved.getAsJsonObject("zqzh").add("LCKHSTR", JsonParser.parseString("[{\"FXJG\":\"T02\",\"TMDAC\":\"\"}]"));
        KhlcActivity khlc = Journey.heldAt("13800000602", 6, saved);
        Journey.page(khlc).findViewById(R.id.pre_btn).performClick();
        waitForStep(khlc, 5);
        LinearLayout otc = (LinearLayout) Journey.page(khlc).findViewById(R.id.ll_oct);
        assertEquals(2, otc.getChildCount());
        CheckBox first = (CheckBox) otc.getChildAt(0).findViewById(R.id.cb_otc);
        CheckBox second = (CheckBox) otc.getChildAt(1).findViewById(R.id.cb_otc);
        assertEquals("示例资产管理有限公司", first.getText().toString());
        assertEquals("稳健理财有限公司", second.getText().toString());
        assertFalse(first.isChecked());
        assertTrue(second.isChecked());
        LinearLayout agreements = (LinearLayout) Journey.page(khlc).findViewById(R.id.ll_xy);
        // Four agreement rows are shown, with the fund company OTC agreement last, at index 3.
        assertEquals(4, agreements.getChildCount());
        assertEquals("《基金公司场外基金业务协议》",
                ((TextView) agreements.getChildAt(3).findViewById(R.id.tv_xy)).getText().toString());
    }
}
