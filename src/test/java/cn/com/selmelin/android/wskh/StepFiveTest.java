package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.evvirio.vchat.api.VideoSdkTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StepFiveTest extends AppTest {

    @Before
    public void cameras() {
        VideoSdkTest.cameras();
    }

    @Test
    public void accountsChosenAndAgreementsSignedReachStepSix() throws Exception {
        KhlcActivity khlc = Journey.toStepFive("13800000601");
        Journey.chooseAccounts(khlc, "123");
        assertEquals("深圳A股账户必须以0开头，后面9位数字结束", StepTwoTest.alertAfterNext(khlc));
        Journey.setText(khlc, R.id.sagdh, "0123456789");
        Journey.next(khlc);
        waitForStep(khlc, 6);
        JsonObject zqzh = backend.stepData("13800000601").getAsJsonObject("zqzh");
        assertEquals("1", zqzh.get("GDKH_SH").getAsString());
        assertEquals("9", zqzh.get("GDKH_SZ").getAsString());
        assertEquals("0123456789", zqzh.get("GDDJ_SZ").getAsString());
        JsonArray agreements = zqzh.getAsJsonArray("XYSTR");
        assertEquals(2, agreements.size());
        for (int i = 0; i < agreements.size(); i++) {
            assertTrue(agreements.get(i).getAsJsonObject().get("QMLSH").getAsString().startsWith("QM"));
        }
    }
}
