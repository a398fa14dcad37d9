package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.gjmpulsa.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest extends SiteTest {
    @Test
    public void launcherOpensLoginWithoutSession() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = started(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginStoresTokenAndOpensLauncher() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("budi");
        ((EditText) activity.findViewById(R.id.password)).setText("rahasia1");
        activity.findViewById(R.id.button).performClick();
        await(() -> !session().getToken().isEmpty());
        Intent next = started(activity);
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
