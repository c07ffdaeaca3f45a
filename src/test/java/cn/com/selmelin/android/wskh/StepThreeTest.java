/*
 * Tests step 3, video witness, using a video SDK fake whose cameras are set before each test and
 * an xmpp fake whose agent state tests may change. The @After hook restores logged-in, no fail
 * reason and not busy, so every test starts from the same agent. A pass stores spjz and moves to
 * step 4. A fail reason, an absent agent or a busy agent keeps the flow on step 3 with its own
 * message or queue tip.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import com.evvirio.vchat.api.VideoSdkTest;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StepThreeTest extends AppTest {

    @Before
    public void cameras() {
        VideoSdkTest.cameras();
    }

    @After
    public void agent() {
        xmpp.agentLoggedIn = true;
        xmpp.failReason = null;
        xmpp.agentBusy = false;
    }

    static void startVideo(KhlcActivity khlc) {
        Journey.page(khlc).findViewById(R.id.videostart_btn).performClick();
    }

    @Test
    public void aPassSavesTheWitnessAndReachesStepFourWhereTheRefusedLicenceStops() throws Exception {
        final KhlcActivity khlc = Journey.toStepThree("13800000301");
        startVideo(khlc);
        // The wait needs both index 4 and a built step-4 view, because the back-button and refusal
        // checks read that page.
        waitFor(() -> khlc.stepManager.index == 4 && khlc.getStepFragment(4).getView() != null);
        JsonObject spjz = backend.stepData("13800000301").getAsJsonObject("spjz");
        // spjz stores the activity's khsp value and the fake agent's name as JZR.
        assertEquals(khlc.khlcData.khsp, spjz.get("KHSP").getAsString());
        assertEquals(xmpp.agentName, spjz.get("JZR").getAsString());
        assertEquals(View.INVISIBLE, khlc.findViewById(R.id.btn_wskh_back).getVisibility());
        // the certificate SDK's licence is refused here: a run from the start stops at step 4
        StepFourTest.refusedWith(khlc, "13800000301", "证书请求为空");
    }

    @Test
    public void aFailShowsTheReasonAndStaysOnStepThree() throws Exception {
        xmpp.failReason = "证件不清晰";
        KhlcActivity khlc = Journey.toStepThree("13800000302");
        startVideo(khlc);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1);
        assertEquals("视频见证未通过[原因:证件不清晰]",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
        assertEquals(3, khlc.stepManager.index);
        // A failed witness leaves sptg false and the start button visible for another try.
        assertFalse(khlc.khlcData.sptg);
        assertEquals(View.VISIBLE, Journey.page(khlc).findViewById(R.id.videostart_btn).getVisibility());
    }

    @Test
    public void noAgentShowsItsMessage() throws Exception {
        xmpp.agentLoggedIn = false;
        KhlcActivity khlc = Journey.toStepThree("13800000303");
        startVideo(khlc);
        TextView error = (TextView) Journey.page(khlc).findViewById(R.id.sperror);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // With no agent logged in, the message appears in the page's sperror view rather than in a
        // dialog.
        assertEquals("无见证人员等待视频,请稍后发起视频", error.getText().toString());
        assertEquals(3, khlc.stepManager.index);
    }

    @Test
    public void stoppingWhileQueuedEndsTheQueueTip() throws Exception {
        xmpp.agentBusy = true;
        KhlcActivity khlc = Journey.toStepThree("13800000304");
        startVideo(khlc);
        TextView progress = (TextView) Journey.page(khlc).findViewById(R.id.spjd);
        // A busy agent puts the user in a queue whose tip contains "前面还有".
        waitFor(() -> progress.getText().toString().contains("前面还有"));
        Journey.page(khlc).findViewById(R.id.videostop_btn).performClick();
        // The tip text read right after Stop is the baseline that must still match after the wait
        // below.
        String stopped = progress.getText().toString();
        // the tip loop redraws each second while it runs
        Thread.sleep(2500);
        // Runs main-thread work queued during the sleep, so any redraw would appear before the
        // comparison.
        waitFor(() -> true);
        assertEquals(stopped, progress.getText().toString());
    }
}
