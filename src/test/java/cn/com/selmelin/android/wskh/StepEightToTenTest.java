/*
 * Drives the last three steps of the flow in Robolectric: the risk questionnaire, the return-visit
 * questions with the final submission, and the result page that opens the progress screen. Each
 * test starts from an activity that Journey.heldAt holds at step 8 for its own phone number. The
 * checks then read the page's views and the test backend's stored step data and commit flag.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewKhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSqjgFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StepEightToTenTest extends AppTest {

    @Test
    public void riskLevelReturnVisitSubmissionAndResult() throws Exception {
        // With only two answers the page reports question 3 by toast, and the result panel stays
        // hidden.
        final KhlcActivity khlc = Journey.heldAt("13800000801", 8);
        Journey.answerRisk(khlc, new int[][] {{1}, {1}});
        waitFor(() -> "请完成第3题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, Journey.page(khlc).findViewById(R.id.ll_pcjg).getVisibility());

        Journey.answerRisk(khlc, Journey.MODERATE);
        waitFor(() -> Journey.page(khlc).findViewById(R.id.ll_pcjg).getVisibility() == View.VISIBLE);
        // The moderate answer set shows score and level together as "45分-稳健型". After Next, the
        // stored fxpc record holds the same 45 points with level "2".
        assertEquals("45分-稳健型", ((TextView) Journey.page(khlc).findViewById(R.id.tv_pcjg)).getText().toString());
        ((CheckBox) Journey.page(khlc).findViewById(R.id.cb_wjgzs)).setChecked(true);
        Journey.next(khlc);
        waitForStep(khlc, 9);
        JsonObject fxpc = backend.stepData("13800000801").getAsJsonObject("fxpc");
        assertEquals("2", fxpc.get("FXCSNL").getAsString());
        assertEquals(45, fxpc.get("SCORE").getAsInt());

        // Option 1 on the first return-visit question is refused by an alert on submit, and the
        // backend must still show no commit. Option 0 then submits and reaches step 10.
        Journey.answerReturnVisit(khlc, 1);
        StepTwoTest.alertAfterSubmit(khlc, "为了您开户顺利完成,请您在第1题上选择\"是\"");
        assertFalse(backend.isCommitted("13800000801"));
        Journey.answerReturnVisit(khlc, 0);
        Journey.page(khlc).findViewById(R.id.submit_btn).performClick();
        waitForStep(khlc, 10);
        assertTrue(khlc.stepManager.currentFragment instanceof NewWskhSqjgFragment);
        assertTrue(backend.isCommitted("13800000801"));

        // The progress button starts NewKhjdActivity with the phone under the "sj" extra and
        // finishes the flow activity.
        Journey.page(khlc).findViewById(R.id.ckjd).performClick();
        Intent progress = shadowOf(khlc).getNextStartedActivity();
        assertEquals(NewKhjdActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("13800000801", progress.getStringExtra("sj"));
        assertTrue(khlc.isFinishing());
    }

    @Test
    public void theLowestLevelKeepsNextDisabled() throws Exception {
        final KhlcActivity khlc = Journey.heldAt("13800000802", 8);
        // These four answers score 0, the lowest category. Next stays disabled and the tip view
        // shows in its place.
        Journey.answerRisk(khlc, new int[][] {{3}, {0}, {0}, {0}});
        waitFor(() -> Journey.page(khlc).findViewById(R.id.ll_pcjg).getVisibility() == View.VISIBLE);
        assertEquals("0分-风险承受能力最低类别", ((TextView) Journey.page(khlc).findViewById(R.id.tv_pcjg)).getText().toString());
        assertFalse(Journey.page(khlc).findViewById(R.id.next_btn).isEnabled());
        assertEquals(View.VISIBLE, Journey.page(khlc).findViewById(R.id.tv_fxpc_tip).getVisibility());
    }
}
