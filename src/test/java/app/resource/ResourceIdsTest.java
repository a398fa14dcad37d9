/*
 * Uses reflection to check that every public field of DrawableIds, LayoutIds and StringIds holds
 * the id of a packaged resource. That resource's entry name must equal the field name and its type
 * must match the class.
 */
package app.resource;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    @Test
    public void constantsNamePackagedResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The two arrays are paired by index, so a new id class needs its resource type added at
        // the same position.
        Class<?>[] classes = {DrawableIds.class, LayoutIds.class, StringIds.class};
        String[] types = {"drawable", "layout", "string"};
        for (int i = 0; i < classes.length; i++) {
            for (Field f : classes[i].getFields()) {
                // getInt(null) needs static int fields; an id unknown to the resources makes
                // getResourceEntryName throw Resources.NotFoundException.
                int id = f.getInt(null);
                assertEquals(f.getName(), f.getName(), res.getResourceEntryName(id));
                assertEquals(f.getName(), types[i], res.getResourceTypeName(id));
            }
        }
    }
}
