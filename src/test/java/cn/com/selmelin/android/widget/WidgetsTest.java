/*
 * Exercises the validation, form-binding and widget classes inside a Robolectric FragmentActivity
 * and compares their results with exact texts, values and listener calls. Validation is checked
 * through SimpleValidation, through DataTool with the Jbxx entity and through the
 * ExpressionCollections patterns. The remaining tests cover CardEditText grouping, the dialog
 * classes, the DictEditText3 parent-child link and AsyImageView loading and caching. The helpers
 * field and jbxxForm build a LinearLayout of EditTexts carrying the R ids that DataTool looks up,
 * and inYears gives expiry dates relative to today so the tests do not go stale. JUnit creates a
 * new instance, and so a new activity, for each test.
 */
package cn.com.selmelin.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.tools.dataprocess.DataTool;
import cn.com.selmelin.android.tools.dataprocess.lang.ExpressionCollections;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.validation.SimpleValidation;
import cn.com.selmelin.android.tools.validation.SimpleValidationType;
import cn.com.selmelin.android.tools.cache.ImageLruCache;
import cn.com.selmelin.android.view.AsyImageView;
import cn.com.selmelin.android.widget.dialog.CustomDialog2;
import cn.com.selmelin.android.widget.dialog.CustomDialog3;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.wskh.R;
import cn.com.selmelin.android.wskh.common.dialog.AlertDialogv2;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv1;
import cn.com.selmelin.android.wskh.common.dialog.ProgressDailogv2;
import cn.com.selmelin.android.wskh.common.dict.DataAdapter3;
import cn.com.selmelin.android.wskh.common.dict.DictEditText3;
import cn.com.selmelin.android.wskh.common.widget.CardEditText;
import cn.com.selmelin.android.wskh.module.khlc.om.Jbxx;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WidgetsTest {
    /** A valid 18-digit ID number of someone born in 1990. */
    static final String ADULT_ID = "110101199003074514";

    /**
     * Built once per test instance; it is the Context of every view and dialog created here.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    @Test
    public void simpleValidationRulesTheAppUses() {
        assertFalse(SimpleValidation.validation("", "姓名", SimpleValidationType.REQUIRED).success);
        assertTrue(SimpleValidation.validation("张三", "姓名", SimpleValidationType.REQUIRED).success);
        assertTrue(SimpleValidation.validation(ADULT_ID, "身份证", SimpleValidationType.SFZH).success);
        // Differs from ADULT_ID only in the last digit, so the date part still parses and the test
        // expects the check-digit message.
        ValidationResult bad = SimpleValidation.validation("110101199003074515", "身份证", SimpleValidationType.SFZH);
        assertFalse(bad.success);
        assertEquals("身份证号码校验位错误", bad.note);
        assertTrue(SimpleValidation.validation("福建省福州市鼓楼区五四路", "地址", SimpleValidationType.ADDRESS).success);
        // A street name alone fails the ADDRESS rule, while the full address above passes.
        assertFalse(SimpleValidation.validation("五四路", "地址", SimpleValidationType.ADDRESS).success);
        assertTrue(SimpleValidation.validation("123456", "123456", "密码", SimpleValidationType.EQUALS).success);
        assertFalse(SimpleValidation.validation("123456", "654321", "密码", SimpleValidationType.EQUALS).success);
        assertTrue(SimpleValidation.validation("zhang.san@example.info", "邮箱", SimpleValidationType.EMAIL).success);
        // a comparison with an empty field fails instead of throwing
        EditText empty = new EditText(activity);
        EditText five = new EditText(activity);
        five.setText("5");
        assertFalse(SimpleValidation.validation(empty, five, 0, "金额").success);
        assertTrue(SimpleValidation.validation(five, five, 0, "金额").success);
    }

    /**
     * Adds an EditText with the given id and text to root, so findViewById on the form finds it.
     */
    private EditText field(LinearLayout root, int id, String text) {
        EditText et = new EditText(activity);
        et.setId(id);
        et.setText(text);
        root.addView(et);
        return et;
    }

    /**
     * Fills every field of the Jbxx form with values that pass, so each test varies only the id
     * and the expiry date.
     */
    private LinearLayout jbxxForm(String id, String expiry) {
        LinearLayout root = new LinearLayout(activity);
        field(root, R.id.et_khxm, "张三");
        field(root, R.id.et_zjbh, id);
        field(root, R.id.et_zjdz, "福建省福州市鼓楼区五四路1号");
        field(root, R.id.et_zjyxq, expiry);
        field(root, R.id.et_yzbm, "350001");
        field(root, R.id.et_txdz, "福建省福州市鼓楼区五四路1号");
        field(root, R.id.et_yjllrsj, "13900000000");
        field(root, R.id.et_yjllrmc, "李四");
        field(root, R.id.et_sjkzr, "张三");
        field(root, R.id.et_sjsyr, "张三");
        return root;
    }

    /**
     * Returns today shifted by the given number of years as yyyy-MM-dd: 5 gives a future expiry
     * date and -1 one that has already passed.
     */
    private static String inYears(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void dataToolValidatesJbxxWithItsFieldRules() throws Exception {
        assertTrue(DataTool.validation(Jbxx.class, jbxxForm(ADULT_ID, inYears(5)), false).success);

        ValidationResult expired = DataTool.validation(Jbxx.class, jbxxForm(ADULT_ID, inYears(-1)), false);
        assertFalse(expired.success);
        assertEquals("请使用在有效期内的本人身份证办理开户", expired.note);

        // Today's date as yyyyMMdd. With the 6-digit prefix and "0011" it makes an 18-character id
        // whose birth date is today, so the holder is under eighteen.
        String minorId = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        ValidationResult minor = DataTool.validation(Jbxx.class, jbxxForm("110101" + minorId + "0011", inYears(5)), false);
        assertEquals("未满十八周岁的中国公民不允许开立证券账户", minor.note);

        LinearLayout form = jbxxForm(ADULT_ID, inYears(5));
        ((EditText) form.findViewById(R.id.et_yzbm)).setText("35000");
        ((EditText) form.findViewById(R.id.et_khxm)).setText("");
        ((EditText) form.findViewById(R.id.et_sjkzr)).setText("张");
        // Three fields are broken. The expected note has one message per field, joined by
        // newlines, with the et_khxm message first even though et_yzbm was changed first.
        ValidationResult several = DataTool.validation(Jbxx.class, form, false);
        assertEquals("姓名为必填项\n邮政编码不合法\n实际控制人不能少于2个字符", several.note);
    }

    @Test
    public void dataToolEntityRoundTrip() throws Exception {
        // The fixed expiry here only has to come back unchanged; this test does not validate the
        // form.
        Jbxx jbxx = DataTool.getEntity(Jbxx.class, jbxxForm(ADULT_ID, "2030-01-01"), null);
        assertEquals(ADULT_ID, jbxx.ZJBH);
        assertEquals("350001", jbxx.YZBM);
        LinearLayout empty = jbxxForm("", "");
        // setView fills the blank form from the entity and getEntity reads it back, so equal
        // values show that both directions map the same ids to the same fields.
        DataTool.setView(jbxx, Jbxx.class, empty);
        Jbxx back = DataTool.getEntity(Jbxx.class, empty, null);
        assertEquals(ADULT_ID, back.ZJBH);
        assertEquals("2030-01-01", back.ZJYXQ);
        assertEquals("李四", back.LXRXX_MC);
    }

    @Test
    public void expressionCollectionsPatternsFollowTheirRules() {
        assertTrue("0591-87654321".matches(ExpressionCollections.PHONE));
        assertTrue("0591-87654321-802".matches(ExpressionCollections.PHONE));
        // Without a hyphen after the area code, the PHONE pattern does not match.
        assertFalse("059187654321".matches(ExpressionCollections.PHONE));
        assertTrue("350001".matches(ExpressionCollections.YZBM));
        assertFalse("35000".matches(ExpressionCollections.YZBM));
        assertTrue("13800000000".matches(ExpressionCollections.MOBILE));
        assertTrue("abc_1@example.com.cn".matches(ExpressionCollections.EMAIL));
        // "a@b" has no dot in its domain and must fail, while multi-part domains such as
        // example.com.cn pass.
        assertFalse("a@b".matches(ExpressionCollections.EMAIL));
        assertTrue("zhang.san@example.info".matches(ExpressionCollections.EMAIL));
    }

    @Test
    public void cardEditTextGroupsDigitsByFour() {
        CardEditText card = new CardEditText(activity);
        card.setText("6222021234567890123");
        // The 19 digits split into groups of four, 6222 0212 3456 7890, plus the remaining 123;
        // getTextValue returns the digits without the spaces.
        assertEquals("6222 0212 3456 7890 123", card.getText().toString());
        assertEquals("6222021234567890123", card.getTextValue());
    }

    @Test
    public void dialogButtonsCallTheirListeners() {
        final List<Integer> clicks = new ArrayList<Integer>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        android.app.AlertDialog alert = new AlertDialogv2.Builder(activity).setMessage("确认提交？")
                .setPositiveButton("确定", listener).setNegativeButton("取消", listener).create();
        alert.show();
        // The dialog layout's own buttons are clicked; the listener is expected to receive 1 for
        // btn_qr and 0 for btn_qx.
        alert.findViewById(R.id.btn_qr).performClick();
        alert.findViewById(R.id.btn_qx).performClick();
        assertEquals("[1, 0]", clicks.toString());

        CustomDialog2 custom = new CustomDialog2(activity, R.layout.wskh_yyb_item);
        custom.setCloseViewListener(new CustomDialog2.DialogCloseViewListener() {
            @Override
            public void onClick(LinearLayout contentView, View closeView) {
                clicks.add(9);
            }
        });
        custom.show();
        // The close button of CustomDialog2 calls the DialogCloseViewListener, which adds 9 after
        // the two earlier clicks.
        custom.findViewById(R.id.widget_customdialog_close_button).performClick();
        assertEquals("[1, 0, 9]", clicks.toString());
    }

    @Test
    public void customDialogsApplyTheirTitleSettingsAndTakeAnyContent() {
        CustomDialog2 two = new CustomDialog2(activity, new CustomDialog2.DialogCreateListener() {
            @Override
            public void onCreate(LinearLayout contentView) {
                contentView.addView(new TextView(activity));
            }
        });
        CustomDialog3 three = new CustomDialog3(activity, new CustomDialog3.DialogCreateListener() {
            @Override
            public void onCreate(LinearLayout contentView, View closeView) {
            }
        });
        ColorDrawable icon = new ColorDrawable(Color.GREEN);
        two.setTitleTextColor(Color.RED);
        two.setTitleIcon(icon);
        two.setTitleBgColor(Color.BLUE);
        // two gets its title settings before show() and three after it, so the loop checks that
        // both orders end with the same colors and icon.
        two.show();
        three.show();
        three.setTitleTextColor(Color.RED);
        three.setTitleIcon(icon);
        three.setTitleBgColor(Color.BLUE);
        for (android.app.Dialog d : new android.app.Dialog[]{two, three}) {
            assertEquals(Color.RED, ((TextView) d.findViewById(R.id.widget_customdialog_title_text)).getCurrentTextColor());
            // assertSame requires the very drawable that was passed in, not an equal copy.
            assertSame(icon, ((ImageView) d.findViewById(R.id.widget_customdialog_title_icon)).getDrawable());
            assertEquals(Color.BLUE, ((ColorDrawable) d.findViewById(R.id.widget_customdialog_title).getBackground()).getColor());
        }
    }

    @Test
    public void progressDialogsShowAMessageSetBeforeTheyOpen() {
        // The message is set before show(), so each dialog must carry it into its own
        // progress_text view when it opens.
        for (ProgressDialog progress : new ProgressDialog[]{new ProgressDailogv1(activity), new ProgressDailogv2(activity)}) {
            progress.setMessage("正在提交");
            progress.show();
            assertEquals("正在提交", ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        }
    }

    @Test
    public void aChildDictionaryKeepsItsChoiceWhileTheParentTextStaysTheSame() {
        DictEditText3 parent = new DictEditText3(activity);
        DictEditText3 child = new DictEditText3(activity);
        parent.setDataAdapter(new NoData());
        child.setDataAdapter(new NoData());
        parent.setChildDictView(child);
        // The child's code is set after this first parent text, so only the later parent changes
        // can affect it.
        parent.setText("福建省");
        child.setCodeWithoutTrance("350100");
        // Setting the same parent text again must keep the child's code, while a different text
        // clears it.
        parent.setText("福建省");
        assertEquals("350100", child.getCode());
        parent.setText("北京市");
        assertEquals("", child.getCode());
    }

    /**
     * An adapter whose setDataList accepts any list and adds nothing, so both dictionaries run
     * with no data to look up.
     */
    static class NoData extends DataAdapter3 {
        NoData() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public boolean setDataList(List<DictData> list, Map<String, Object> dataExtParams) {
            return true;
        }
    }

    @Test
    public void asyImageViewLoadsWithoutLayoutParamsAndKeepsItsCacheKeys() throws Exception {
        File picture = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40x30 PNG written to a temp file gives loadLocalImage a real image to decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        AsyImageView local = new AsyImageView(activity);
        local.loadLocalImage(picture.getAbsolutePath());
        // the view shows what it loaded once it is on the screen
        screen.addView(local);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(local.getDrawable());

        // shown from the cache: a long press opens nothing, and a local picture is not cached under the url
        Bitmap cached = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Putting the bitmap under the URL before loadRemoteImage lets the view be served with no
        // request made.
        ImageLruCache.getInstance().put("http://127.0.0.1/pic1", cached);
        AsyImageView remote = new AsyImageView(activity);
        screen.addView(remote);
        remote.loadRemoteImage("http://127.0.0.1/pic1");
        shadowOf(Looper.getMainLooper()).idle();
        // true means the view took the long press; the null started activity confirms that no
        // screen opened.
        assertTrue(remote.performLongClick());
        assertNull(shadowOf(activity).getNextStartedActivity());
        remote.loadLocalImage(picture);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame compares identity, so even an equal bitmap replacing the cache entry would
        // fail here.
        assertSame(cached, ImageLruCache.getInstance().get("http://127.0.0.1/pic1"));
        picture.delete();
    }

    public static class Host extends Fragment {
    }
}
