/*
 * Compares the ids in aapt's generated R.java with the values in the committed R classes, which
 * are read by reflection. For each id in each non-styleable type, a field present in either
 * committed R must hold the same value. A name missing from the wskh R must not reuse any id that
 * R already holds. The test fails if nothing was parsed.
 */
package cn.com.selmelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every id that aapt gives a resource of src/main/res is the one the committed R classes hold.
 * Resources the committed R lacks (GuideActivity's) are read from aapt's own R and only need ids
 * that no committed resource uses.
 */
public class RIdsMatchTest {

    @Test
    public void aaptIdsMatchCommittedR() throws Exception {
        // Needs the build to have written this file first; if the file is absent, the read throws
        // and the test errors.
        String r = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), StandardCharsets.UTF_8);
        // The lazy match up to a newline and a four-space brace ends each block at its own closing
        // brace.
        Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
        int checked = 0;
        java.util.Set<Integer> committedIds = new java.util.HashSet<Integer>();
        for (Class<?> inner : cn.com.selmelin.android.wskh.R.class.getClasses()) {
            for (java.lang.reflect.Field f : inner.getFields()) {
                if (f.getType() == int.class) {
                    committedIds.add(f.getInt(null));
                }
            }
        }
        while (type.find()) {
            // Styleable holds arrays and attribute indices, not resource ids.
            if (type.group(1).equals("styleable")) {
                continue;
            }
            Matcher id = Pattern.compile("int (\\w+)=0x([0-9a-f]+);").matcher(type.group(2));
            while (id.find()) {
                // Parsed as a long and then narrowed so any eight-digit hex value fits, e.g.
                // 0x80000000 becomes -2147483648.
                int expected = (int) Long.parseLong(id.group(2), 16);
                for (Class<?> committed : new Class<?>[] {cn.com.selmelin.android.wskh.R.class, cn.com.selmelin.android.R.class}) {
                    // A type missing from a committed R throws ClassNotFoundException and errors
                    // the test.
                    Class<?> inner = Class.forName(committed.getName() + "$" + type.group(1));
                    Integer value;
                    try {
                        value = inner.getField(id.group(1)).getInt(null);
                    } catch (NoSuchFieldException e) {
                        value = null;
                    }
                    if (value != null) {
                        assertEquals(type.group(1) + "." + id.group(1), Integer.valueOf(expected), value);
                    } else if (committed == cn.com.selmelin.android.wskh.R.class) {
                        assertFalse(type.group(1) + "." + id.group(1) + " takes a committed id", committedIds.contains(expected));
                    }
                }
                checked++;
            }
        }
        assertTrue("no ids read", checked > 0);
    }
}
