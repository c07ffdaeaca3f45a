package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.evvirio.vchat.api.VideoSdkTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StepSixSevenTest extends AppTest {

    @Before
    public void cameras() {
        VideoSdkTest.cameras();
    }

    @Test
    public void passwordsAndABankDesignationAreCheckedSignedAndSaved() throws Exception {
        KhlcActivity khlc = Journey.toStepFive("13800000701");
        Journey.chooseAccounts(khlc, "0123456789");
        Journey.next(khlc);
        waitForStep(khlc, 6);

        Journey.setPasswords(khlc, "135792", "135793");
        assertEquals("交易密码两次输入不一致", StepTwoTest.alertAfterNext(khlc).replace("\n", ""));
        Journey.setPasswords(khlc, "123456", "123456");
        assertEquals("交易密码过于简单,请重新设置", StepTwoTest.alertAfterNext(khlc));
        Journey.setPasswords(khlc, "135792", "135792");
        Journey.next(khlc);
        waitForStep(khlc, 7);
        JsonObject mmsz = backend.stepData("13800000701").getAsJsonObject("mmsz");
        assertEquals("49,51,53,55,57,50", mmsz.get("JYMM").getAsString());
        assertEquals("1", mmsz.get("SFTB").getAsString());

        Journey.chooseBank(khlc, "62220212345");
        assertEquals("请输入正确的银行卡号", StepTwoTest.alertAfterNext(khlc));
        Journey.setText(khlc, R.id.et_yhzh, "6222021234567890123");
        Journey.next(khlc);
        waitForStep(khlc, 8);
        JsonObject cgzd = backend.stepData("13800000701").getAsJsonObject("cgzd");
        JsonObject bank = cgzd.getAsJsonArray("CGYHSTR").get(0).getAsJsonObject();
        assertEquals("GSYH", bank.get("YHDM").getAsString());
        assertEquals("6222021234567890123", bank.get("YHZH").getAsString());
        assertEquals("301", cgzd.getAsJsonArray("CGXYSTR").get(0).getAsJsonObject().get("HTXY").getAsString());
    }
}
