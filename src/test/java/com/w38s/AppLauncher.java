/*
 * Finds the first screen through the package manager's launch intent. For 5 seconds it then idles
 * the main looper and starts whatever activity the current one launched, so splash or login
 * redirects are followed. Each hop builds the named class by reflection and runs setup. The last
 * activity's decor view is drawn into an ARGB bitmap at the configured 360x640 dp xhdpi screen and
 * saved as PNG. Native graphics mode makes that drawing produce real pixels.
 */
package com.w38s;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the host's part (README: start the app): launches the manifest's launcher activity, follows
 * the screens it opens for a few seconds, and writes the one left showing to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = start(intent);
        // Uses a fixed wall-clock window; the 50 ms sleep gives background threads time to post
        // their results before the next idle.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are skipped, since start needs a class name.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; at xhdpi, 360x640 dp is at most 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist under the working directory, or FileOutputStream
        // throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getName() + " written to target/screen.png");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
