/*
 * Checks under Robolectric that ThemeAttrs.attrs holds eleven ids, each an attr resource found in
 * the app's own R.attr class.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.gamepoint.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAttrsTest {
    @Test
    public void idsAreTheAppsDeclaredAttrs() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals(11, ThemeAttrs.attrs.length);
        for (int id : ThemeAttrs.attrs) {
            assertEquals("attr", res.getResourceTypeName(id));
            // Reflection fetches the R.attr field named by the resource entry and compares its
            // static value with the id.
            assertEquals(id, R.attr.class.getField(res.getResourceEntryName(id)).getInt(null));
        }
    }
}
