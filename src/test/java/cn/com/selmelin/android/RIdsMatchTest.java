package cn.com.selmelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every id that aapt gives a resource of src/main/res is the one the committed R classes hold.
 */
public class RIdsMatchTest {

    @Test
    public void aaptIdsMatchCommittedR() throws Exception {
        String r = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), StandardCharsets.UTF_8);
        Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
        int checked = 0;
        while (type.find()) {
            if (type.group(1).equals("styleable")) {
                continue;
            }
            Matcher id = Pattern.compile("int (\\w+)=0x([0-9a-f]+);").matcher(type.group(2));
            while (id.find()) {
                int expected = (int) Long.parseLong(id.group(2), 16);
                for (Class<?> committed : new Class<?>[] {cn.com.selmelin.android.wskh.R.class, cn.com.selmelin.android.R.class}) {
                    Class<?> inner = Class.forName(committed.getName() + "$" + type.group(1));
                    Integer value;
                    try {
                        value = inner.getField(id.group(1)).getInt(null);
                    } catch (NoSuchFieldException e) {
                        value = null;
                    }
                    if (committed == cn.com.selmelin.android.wskh.R.class || value != null) {
                        assertEquals(type.group(1) + "." + id.group(1), Integer.valueOf(expected), value);
                    }
                }
                checked++;
            }
        }
        assertTrue("no ids read", checked > 0);
    }
}
