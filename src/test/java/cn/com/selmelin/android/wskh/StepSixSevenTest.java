/*
 * One journey through step 6 (trade password) and step 7 (bank designation) for a single phone.
 * Mismatched and too-simple passwords are refused by alerts before a good pair saves mmsz and
 * reaches step 7. A short card number is refused, and a valid one ends in the signature failure
 * shared with step 5, with no cgzd data saved.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StepSixSevenTest extends AppTest {

    @Test
    public void passwordsAreCheckedAndSavedThenTheBankDesignationEndsInTheSignatureFailure() throws Exception {
        KhlcActivity khlc = Journey.heldAt("13800000701", 6);
        Journey.setPasswords(khlc, "135792", "135793");
        // Line breaks are removed from the alert text before it is compared.
        assertEquals("交易密码两次输入不一致", StepTwoTest.alertAfterNext(khlc).replace("\n", ""));
        Journey.setPasswords(khlc, "123456", "123456");
        assertEquals("交易密码过于简单,请重新设置", StepTwoTest.alertAfterNext(khlc));
        Journey.setPasswords(khlc, "135792", "135792");
        Journey.next(khlc);
        waitForStep(khlc, 7);
        JsonObject mmsz = backend.stepData("13800000701").getAsJsonObject("mmsz");
        // The password is stored as comma-joined character codes: "135792" becomes
        // 49,51,53,55,57,50.
        assertEquals("49,51,53,55,57,50", mmsz.get("JYMM").getAsString());
        assertEquals("1", mmsz.get("SFTB").getAsString());

        Journey.chooseBank(khlc, "62220212345");
        assertEquals("请输入正确的银行卡号", StepTwoTest.alertAfterNext(khlc));
        Journey.setText(khlc, R.id.et_yhzh, "6222021234567890123");
        StepFiveTest.signatureFails(khlc, 7);
        assertFalse(backend.stepData("13800000701").has("cgzd"));
    }
}
