/*
 * Runs Robolectric checks on y from Picasso's package. sampleSize checks the inSampleSize that y.a
 * leaves in bounds-only options for given target and source sizes. options checks which
 * BitmapFactory.Options y.b gives for plain, resized, configured and purgeable requests.
 */
package com.squareup.picasso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YTest {
    private static Request.Builder req() {
        return new Request.Builder(Uri.parse("http://localhost/a.png"));
    }

    /**
     * Fakes a bounds-only decode of a w by h image; after y.a the test expects inJustDecodeBounds
     * cleared and returns the chosen inSampleSize.
     */
    private static int sample(int rw, int rh, int w, int h, Request r) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        o.outWidth = w;
        o.outHeight = h;
        y.a(rw, rh, o, r);
        assertFalse(o.inJustDecodeBounds);
        return o.inSampleSize;
    }

    @Test
    public void sampleSize() {
        Request plain = req().resize(100, 100).build();
        Request inside = req().resize(100, 100).centerInside().build();
        // Expected results: 90x100 into 100x100 gives 1; with one target side 0, only the other
        // side counts, so 400 wide into 100 gives 4; 400x200 into 100x100 gives 2 plain but 4 with
        // centerInside, matching the ratios 200/100 and 400/100.
        assertEquals(1, sample(100, 100, 90, 100, plain));
        assertEquals(4, sample(100, 0, 400, 1000, plain));
        assertEquals(4, sample(0, 100, 1000, 400, plain));
        assertEquals(2, sample(100, 100, 400, 200, plain));
        assertEquals(4, sample(100, 100, 400, 200, inside));
    }

    @Test
    public void options() {
        // A request with no resize, config or purgeable flag is expected to give null; a resize
        // should give options that y.a reports true for; RGB_565 should come through as
        // inPreferredConfig; purgeable should set inPurgeable and inInputShareable.
        assertNull(y.b(req().build()));
        var bounds = y.b(req().resize(10, 10).build());
        assertTrue(y.a(bounds));
        var config = y.b(req().config(Bitmap.Config.RGB_565).build());
        assertFalse(y.a(config));
        assertEquals(Bitmap.Config.RGB_565, config.inPreferredConfig);
        var purge = y.b(req().purgeable().build());
        assertFalse(purge.inJustDecodeBounds);
        assertTrue(purge.inPurgeable && purge.inInputShareable);
    }
}
