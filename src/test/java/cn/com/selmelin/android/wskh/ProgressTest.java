package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewCgzdActivity;
import cn.com.selmelin.android.wskh.module.khjd.ui.NewKhjdActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ProgressTest extends AppTest {

    @Before
    public void designationFails() {
        backend.designationFails = true;
    }

    @After
    public void designation() {
        backend.designationFails = false;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aCommittedPhoneSeesItsProgressAndItsReDesignationStopsAtTheSignature() throws Exception {
        // held committed, as if steps 2 to 9 were done and submitted; logging in reaches the progress screen
        Journey.holdAt("13800000901", 10, Journey.savedSteps());
        final KhlcActivity khlc = startFlow();
        requestCode(khlc, "13800000901");
        // login() is not used because it waits for a step index, and a committed application never
        // shows one; the flow starts NewKhjdActivity instead.
        khlc.findViewById(R.id.next_btn).performClick();
        // A one-element array lets the lambda keep the intent it found, since
        // getNextStartedActivity removes the intent it returns and a second call would not see it.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(khlc).getNextStartedActivity()) != null);
        assertEquals(NewKhjdActivity.class.getName(), started[0].getComponent().getClassName());

        // The controller is kept so the progress screen can be paused and stopped before the
        // re-designation screen is built, as leaving it would do.
        ActivityController<NewKhjdActivity> progress = Robolectric.buildActivity(NewKhjdActivity.class, started[0]).setup();
        final NewKhjdActivity khjd = progress.get();
        // The fields are empty until the progress data arrives, so the test waits for a name
        // first.
        waitFor(() -> text(khjd, R.id.et_khxm).length() > 0);
        assertEquals("张三", text(khjd, R.id.et_khxm));
        assertEquals("开户成功", text(khjd, R.id.et_khzt));
        // The Shanghai account and the client number are checked only by pattern (an A then nine
        // digits, a "10" prefix), as the saved step data does not contain them.
        assertTrue(text(khjd, R.id.tv_shag).matches("A\\d{9}"));
        assertEquals("0123456789", text(khjd, R.id.tv_szag));
        assertTrue(text(khjd, R.id.et_khh).startsWith("10"));
        // The bank named in the failure message is the one saved in the cgzd step data.
        assertEquals("工商银行存管指定失败，请重新指定", text(khjd, R.id.cgsb));
        assertEquals(View.VISIBLE, khjd.findViewById(R.id.cgzd).getVisibility());

        // re-designation to another bank
        khjd.findViewById(R.id.cgzd).performClick();
        waitFor(() -> (started[0] = shadowOf(khjd).getNextStartedActivity()) != null);
        progress.pause().stop();
        final NewCgzdActivity cgzd = Robolectric.buildActivity(NewCgzdActivity.class, started[0]).setup().get();
        ShadowDialog.reset();
        cgzd.findViewById(R.id.ll_cgyh).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.zccgyhList) != null
                && ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.zccgyhList)).getChildCount() > 0);
        LinearLayout banks = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.zccgyhList);
        ((LinearLayout) banks.getChildAt(0)).getChildAt(1).performClick();
        // The condition is always true, so this only idles the main looper once and lets the
        // pick's posted work run before the card number is set.
        waitFor(() -> true);
        ((EditText) cgzd.findViewById(R.id.et_yhzh)).setText("6217001234567890123");
        ((CheckBox) cgzd.findViewById(R.id.cb_cgxy)).setChecked(true);
        // Re-designation asks for confirmation first; the wait also checks that the dialog is
        // showing, because the last dialog is otherwise the closed bank list.
        cgzd.findViewById(R.id.cxzd_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr).performClick();
        // the certificate SDK's licence is refused: the app's failure message, and the screen stays
        waitFor(() -> "证书安装失败".equals(dialogText()));
        assertFalse(cgzd.isFinishing());
    }
}
