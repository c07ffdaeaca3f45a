/*
 * Tests step 0, phone verification and entry. A new phone logs in to step 1, and the phone is
 * stored in the activity data, Config and the "temp" preferences. A phone with saved progress
 * resumes at its saved step. The tests also cover a saved step that fails to load, an empty code,
 * the FAQ dialog, and the double-back exit from the home panel.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.common.Config;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSjyzFragment;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhYxcjFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StepZeroTest extends AppTest {

    @Test
    public void newPhoneGetsItsCodeLogsInAndReachesStepOne() throws Exception {
        KhlcActivity khlc = startFlow();
        login(khlc, "13800000001", 1);
        assertTrue(khlc.stepManager.currentFragment instanceof NewWskhYxcjFragment);
        assertEquals("13800000001", khlc.khlcData.sjh);
        assertEquals("13800000001", Config.mobileNo);
        assertEquals("13800000001", khlc.getSharedPreferences("temp", 0).getString("sj", null));
        // The system parameters fetched at login are kept in Config. In the test backend,
        // COWORK_CC_SERVER is 127.0.0.1.
        assertEquals("127.0.0.1", Config.systemParam.optString("COWORK_CC_SERVER"));
        assertEquals(View.VISIBLE, khlc.findViewById(R.id.headerRelative).getVisibility());
        assertEquals("影像采集", ((TextView) khlc.findViewById(R.id.topName)).getText().toString());
    }

    @Test
    public void aReturningPhoneLandsOnItsSavedStep() throws Exception {
        // Reaching step 3 saves the earlier steps. A new login with that phone resumes at step 3
        // with the saved name.
        Journey.toStepThree("13800000003");
        KhlcActivity again = startFlow();
        login(again, "13800000003", 3);
        assertEquals("张三", again.khlcData.khxm);
    }

    @Test
    public void aSavedStepThatFailsToLoadLeavesTheFlowOnStepZero() throws Exception {
        // Progress is saved at step 5 and loading its zqzh data is made to fail. The flow must
        // then stay on step 0 with its first fragment. loadFails is cleared in finally.
        Journey.holdAt("13800000004", 5, Journey.savedSteps());
        backend.loadFails = "zqzh";
        try {
            KhlcActivity khlc = startFlow();
            requestCode(khlc, "13800000004");
            khlc.findViewById(R.id.next_btn).performClick();
            waitFor(() -> dialogText().contains("步骤数据加载失败"));
            assertEquals(0, khlc.stepManager.index);
            assertTrue(khlc.stepManager.currentFragment instanceof NewWskhSjyzFragment);
        } finally {
            backend.loadFails = null;
        }
    }

    @Test
    public void emptyCodeKeepsTheUserOnStepZeroWithTheMessage() throws Exception {
        KhlcActivity khlc = startFlow();
        requestCode(khlc, "13800000002");
        ((TextView) khlc.findViewById(R.id.et_yzm)).setText("");
        khlc.findViewById(R.id.next_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("验证码不能为空", ((TextView) alert.findViewById(R.id.tip_text)).getText().toString());
        assertEquals(0, khlc.stepManager.index);
    }

    @Test
    public void faqDialogListsTheQuestionsOfTheAsset() throws Exception {
        KhlcActivity khlc = startFlow();
        khlc.findViewById(R.id.often_question).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cjwtList) != null);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.cjwtList);
        // The FAQ list has three entries, and the first row's question text is checked.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1、收不到短信验证码怎么办？", ((TextView) first.findViewById(R.id.problem)).getText().toString());
    }

    @Test
    public void secondBackWithinASecondOnTheHomePanelExits() throws Exception {
        KhlcActivity khlc = startFlow();
        khlc.findViewById(R.id.open_account).performClick();
        // With the sjjy panel open, the first Back returns to the index panel. Two quick Backs
        // there then finish the activity.
        khlc.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.VISIBLE, khlc.findViewById(R.id.index).getVisibility());
        assertEquals(View.GONE, khlc.findViewById(R.id.sjjy).getVisibility());
        khlc.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        khlc.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(khlc.isFinishing());
        // Idling the main looper runs work queued by finishing before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
