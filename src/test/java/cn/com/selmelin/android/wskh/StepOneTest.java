/*
 * Tests step 1, ID image capture. Each row of the yxlb list holds a picture view; tapping it opens
 * a source menu whose item 0 starts the camera and item 1 the gallery. The helpers return a
 * picture through the activity result, either as a file written at the camera's EXTRA_OUTPUT path
 * or as a content URI registered with the shadow resolver. They then wait until the row's
 * JSONObject tag gains a FILEPATH, which marks the row as uploaded. The tests check the backend's
 * stored image types, the agreement check on Next, recreation during the camera round trip, and
 * reloading saved images.
 */
package cn.com.selmelin.android.wskh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv1;
import cn.com.selmelin.android.wskh.module.khlc.KhlcActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class StepOneTest extends AppTest {

    static AsyImageView picture(KhlcActivity khlc, int row) {
        LinearLayout rows = (LinearLayout) khlc.stepManager.currentFragment.getView().findViewById(R.id.yxlb);
        return (AsyImageView) rows.getChildAt(row).findViewById(R.id.pic);
    }

    /** Taps a row's picture, chooses camera (0) or gallery (1) and returns the started intent. */
    static Intent choose(KhlcActivity khlc, int row, int source) throws Exception {
        picture(khlc, row).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = menu.getListView();
        // Selects the menu item by clicking the adapter's own view at the source position.
        // waitFor(() -> true) then runs queued main-thread work before the started intent is read.
        list.performItemClick(list.getAdapter().getView(source, null, list), source, source);
        waitFor(() -> true);
        return shadowOf(khlc).getNextStartedActivityForResult().intent;
    }

    /** Uploads the ID front by the in-app camera and the back from the gallery. */
    static void uploadBothSides(final KhlcActivity khlc, String front, String back) throws Exception {
        Intent camera = choose(khlc, 0, 0);
        // The app reads the file at the camera intent's EXTRA_OUTPUT path. The test therefore
        // writes the front picture there first, then delivers RESULT_OK with no data.
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(out.toPath(), idPicture(front));
        shadowOf(khlc).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !((JSONObject) picture(khlc, 0).getTag()).isNull("FILEPATH") || uploaded(khlc, 0));

        Intent gallery = choose(khlc, 1, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery result carries only the content URI as data. The shadow resolver serves the
        // back picture's bytes for that URI.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(khlc.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(idPicture(back)));
        shadowOf(khlc).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> uploaded(khlc, 1));
    }

    static boolean uploaded(KhlcActivity khlc, int row) {
        // isNull is true both for a missing key and a JSON null, so only a set path counts as
        // uploaded.
        return !((JSONObject) picture(khlc, row).getTag()).isNull("FILEPATH");
    }

    @Test
    public void bothSidesUploadedReachStepTwoWithTheFilesAtTheBackend() throws Exception {
        KhlcActivity khlc = startFlow();
        login(khlc, "13800000101", 1);
        uploadBothSides(khlc, FRONT, BACK);
        // Each side is stored under its own type: 275 for the front row and 276 for the back row.
        assertEquals(new HashSet<String>(Arrays.asList("275", "276")), backend.uploadedTypes("13800000101"));
        ((CheckBox) khlc.findViewById(R.id.cb_cgxy)).setChecked(true);
        khlc.stepManager.currentFragment.getView().findViewById(R.id.next_btn).performClick();
        waitForStep(khlc, 2);
    }

    @Test
    public void theStepSurvivesTheActivityRecreatedDuringTheCameraRoundTrip() throws Exception {
        // The controller is kept so the same activity can be recreated partway through the camera
        // round trip.
        ActivityController<KhlcActivity> controller = Robolectric.buildActivity(KhlcActivity.class).setup();
        KhlcActivity first = controller.get();
        waitFor(() -> first.stepManager.currentFragment.getView() != null);
        login(first, "13800000104", 1);
        picture(first, 0).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(first).getNextStartedActivityForResult();
        Files.write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), idPicture(FRONT));

        // Recreating between the camera start and its result: the new instance must still be on
        // step 1. It must also accept the pending result by request code, which uploads only the
        // front (type 275).
        controller.recreate();
        final KhlcActivity again = controller.get();
        waitFor(() -> true);
        assertEquals(1, again.stepManager.index);
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> uploaded(again, 0));
        assertEquals(new HashSet<String>(Arrays.asList("275")), backend.uploadedTypes("13800000104"));
    }

    @Test
    public void nextWithTheAgreementUncheckedStaysWithTheMessage() throws Exception {
        KhlcActivity khlc = startFlow();
        login(khlc, "13800000102", 1);
        khlc.stepManager.currentFragment.getView().findViewById(R.id.next_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogv1);
        assertEquals("请阅读并同意证件影像采集授权书",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_text)).getText().toString());
        // The missing agreement tick keeps the flow on step 1 behind the alert.
        assertEquals(1, khlc.stepManager.index);
    }

    @Test
    public void aSavedPhonesImagesLoadBackFromTheBackend() throws Exception {
        KhlcActivity first = startFlow();
        login(first, "13800000103", 1);
        uploadBothSides(first, FRONT, BACK);

        // A second activity logged in with the same phone gets both pictures back from the
        // backend. The wait ends only when both picture files are set.
        final KhlcActivity again = startFlow();
        login(again, "13800000103", 1);
        waitFor(() -> picture(again, 0).getPictureFile() != null && picture(again, 1).getPictureFile() != null);
        assertTrue(uploaded(again, 0));
        assertNotNull(picture(again, 1).getPictureFile());
        assertEquals(View.VISIBLE, picture(again, 1).getVisibility());
    }
}
