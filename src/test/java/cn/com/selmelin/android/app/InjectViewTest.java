/*
 * Checks that @InjectView fills the annotated fields of an activity and of a fragment, including
 * private fields declared in a superclass, with the views of those ids. Each test builds a host
 * through Robolectric and compares the injected fields by identity with the views found by id. A
 * field whose id is absent from the layout stays null.
 */
package cn.com.selmelin.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.selmelin.android.AppTestRunner;
import cn.com.selmelin.android.app.util.InjectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class InjectViewTest {

    public static class BaseScreen extends BaseV4Activity {
        @InjectView(android.R.id.text1)
        private TextView inherited;
        /**
         * simple_list_item_1 has no text2 view, so this field must stay null.
         */
        @InjectView(android.R.id.text2)
        TextView absent;
    }

    /**
     * The own and inherited fields target the same id, so both should end up holding one and the
     * same view.
     */
    public static class Screen extends BaseScreen {
        @InjectView(android.R.id.text1)
        TextView own;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
        }
    }

    public static class BasePart extends InjectV4Fragment {
        @InjectView(android.R.id.text1)
        private TextView inherited;
    }

    public static class Part extends BasePart {
        /**
         * Uses the named value form, so it is covered as well as the positional one.
         */
        @InjectView(value = android.R.id.text1)
        TextView own;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(android.R.layout.simple_list_item_1, null, false);
        }
    }

    /**
     * Reads a field by reflection, since the inherited fields are private to their base classes.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void activityFieldsAreInjectedIncludingSuperclassAndPrivate() throws Exception {
        Screen screen = Robolectric.setupActivity(Screen.class);
        View text1 = screen.findViewById(android.R.id.text1);
        assertNotNull(text1);
        assertSame(text1, screen.own);
        assertSame(text1, field(screen, BaseScreen.class, "inherited"));
        assertNull(screen.absent);
    }

    @Test
    public void fragmentFieldsAreInjectedFromItsView() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(host);
        // Any id works as long as the add call below uses the same one.
        container.setId(4711);
        host.setContentView(container);
        Part part = new Part();
        host.getSupportFragmentManager().beginTransaction().add(4711, part).commitAllowingStateLoss();
        // Runs the commit now, so the fragment's view exists before the asserts.
        host.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(part.own);
        assertSame(part.getView().findViewById(android.R.id.text1), part.own);
        assertSame(part.own, field(part, BasePart.class, "inherited"));
    }
}
