/*
 * Checks that step 4, certificate installation, stops on a refusal. The dialog wraps the backend's
 * reason in the app's fixed message, the install button stays visible, Next stays hidden and no
 * zsgl data is stored. With no refusal set, the unlicensed SDK's empty request yields the reason
 * "证书请求为空".
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StepFourTest extends AppTest {

    /** Step 4 shows the app's message with the back-end's reason, keeps its install button and stays. */
    static void refusedWith(KhlcActivity khlc, String phone, String reason) throws Exception {
        waitFor(() -> ("证书安装失败,请联系客服人员\n[原因:" + reason + "]").equals(dialogText()));
        assertEquals(4, khlc.stepManager.index);
        assertEquals(View.VISIBLE, Journey.page(khlc).findViewById(R.id.zsaz).getVisibility());
        assertEquals(View.GONE, Journey.page(khlc).findViewById(R.id.next_btn).getVisibility());
        assertFalse(backend.stepData(phone).has("zsgl"));
    }

    @Test
    public void theUnlicensedSdkSendsAnEmptyRequestWhichTheBackEndRefuses() throws Exception {
        refusedWith(Journey.heldAt("13800000501", 4), "13800000501", "证书请求为空");
    }

    @Test
    public void aRefusedApplicationShowsTheNoteAndTheInstallButton() throws Exception {
        // certRefusal replaces the default reason. It is reset in finally so later tests see the
        // default again.
        backend.certRefusal = "证书申请未通过审核";
        try {
            refusedWith(Journey.heldAt("13800000502", 4), "13800000502", "证书申请未通过审核");
        } finally {
            backend.certRefusal = null;
        }
    }
}
