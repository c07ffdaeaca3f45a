package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.common.AndroidSecurity;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.evvirio.vchat.api.VideoSdkTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StepFourTest extends AppTest {

    @Before
    public void cameras() {
        VideoSdkTest.cameras();
    }

    @Test
    public void aFreshPhoneGetsACertificateFoundByItsSerialAndReachesStepFive() throws Exception {
        KhlcActivity khlc = Journey.toStepThree("13800000501");
        StepThreeTest.startVideo(khlc);
        waitForStep(khlc, 5);
        JsonObject zsgl = backend.stepData("13800000501").getAsJsonObject("zsgl");
        assertEquals(khlc.khlcData.SN, zsgl.get("SN").getAsString());
        assertNotNull(AndroidSecurity.getInstance(khlc).getCertId(zsgl.get("SN").getAsString()));
        assertEquals(khlc.khlcData.DN, zsgl.get("DN").getAsString());
        assertEquals(khlc.khlcData.CKH, zsgl.get("CKH").getAsString());
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(khlc).getString("BDID", null));
    }

    @Test
    public void aRefusedApplicationShowsTheNoteAndTheInstallButton() throws Exception {
        backend.certRefusal = "证书申请未通过审核";
        try {
            KhlcActivity khlc = Journey.toStepThree("13800000502");
            StepThreeTest.startVideo(khlc);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1 && khlc.stepManager.index == 4);
            assertEquals("证书安装失败,请联系客服人员\n[原因:证书申请未通过审核]",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
            assertEquals(View.VISIBLE, Journey.page(khlc).findViewById(R.id.zsaz).getVisibility());
            assertEquals(View.GONE, Journey.page(khlc).findViewById(R.id.next_btn).getVisibility());
        } finally {
            backend.certRefusal = null;
        }
    }
}
