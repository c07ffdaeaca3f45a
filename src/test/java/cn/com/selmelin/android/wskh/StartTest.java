package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.wskh.module.WelcomeActivity;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;
import cn.com.selmelin.android.wskh.module.khlc.ui.NewWskhSjyzFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StartTest extends AppTest {

    @After
    public void resetVersions() {
        backend.latestVersion = "2.6.0";
        backend.minimumVersion = "2.0.0";
    }

    /**
     * Starts the welcome screen from the package's launcher intent, which also checks that the
     * manifest makes it the launcher. It then waits for either outcome of the version check: the
     * screen finishing or a dialog appearing.
     */
    private WelcomeActivity launch() throws Exception {
        InjectApplication app = InjectApplication.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        waitFor(() -> welcome.isFinishing() || ShadowDialog.getLatestDialog() != null);
        return welcome;
    }

    @Test
    public void startPassesTheVersionCheckAndShowsStepZero() throws Exception {
        WelcomeActivity welcome = launch();
        assertTrue(welcome.isFinishing());
        // Robolectric only records this intent, so KhlcActivity is built from it by hand.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(KhlcActivity.class.getName(), next.getComponent().getClassName());
        KhlcActivity khlc = Robolectric.buildActivity(KhlcActivity.class, next).setup().get();
        waitFor(() -> khlc.stepManager.currentFragment.getView() != null);
        assertTrue(khlc.stepManager.currentFragment instanceof NewWskhSjyzFragment);
        // Step 0 opens with the header hidden and the open-account button shown, the state
        // requestCode relies on when it clicks open_account.
        assertEquals(View.GONE, khlc.findViewById(R.id.headerRelative).getVisibility());
        assertEquals(View.VISIBLE, khlc.findViewById(R.id.open_account).getVisibility());
    }

    /**
     * A newer version is offered so that a prompt would appear if the check ran on. Finishing
     * during the wait must then suppress both the next screen and the prompt.
     */
    @Test
    public void leavingDuringTheWaitOpensNoNextPageAndNoPrompt() throws Exception {
        backend.latestVersion = "2.7.0";
        ShadowDialog.reset();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.finish();
        // the one-second wait and the version check run on the task's thread
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Latest 2.7.0 with minimum 2.0.0 is an optional update, so the negative button shows and
     * skipping goes on to the flow. With the minimum raised to 2.7.0 the update is mandatory, so
     * that button is gone and the positive one opens the download page.
     */
    @Test
    public void newerVersionPromptsAndLetsGoOnOnlyWhileTheOldOneIsAllowed() throws Exception {
        backend.latestVersion = "2.7.0";
        WelcomeActivity welcome = launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(welcome.isFinishing());
        assertEquals(View.VISIBLE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KhlcActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        backend.minimumVersion = "2.7.0";
        // Without the reset, launch() would return at once on the first prompt, which is still
        // recorded as the latest dialog.
        ShadowDialog.reset();
        welcome = launch();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(backend.getBaseUrl() + "/wskh/mobile/app?appPackage=cn.com.selmelin.android.chwskh", download.getDataString());
    }
}
