package com.w38s.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.w38s.spinner.spoke.Spoke;
import com.w38s.spinner.view.SpinnerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static List<Integer> show(LoadingDialog d, int n) throws Exception {
        d.show();
        var v = (SpinnerView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        Field offset = field(SpinnerView.class, "offset");
        List<Integer> steps = new CopyOnWriteArrayList<>();
        field(SpinnerView.class, "handler").set(v, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message m, long t) {
                try {
                    steps.add(offset.getInt(v));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return true;
            }
        });
        for (int i = 0; i < 300 && steps.size() < n; i++) {
            Thread.sleep(10);
        }
        assertTrue(steps.size() >= n);
        return steps;
    }

    @Test
    public void spinnerSizedStepsAndRestarts() throws Exception {
        var c = RuntimeEnvironment.getApplication();
        var d = new LoadingDialog.Builder(c).setLabel("Memproses").build();
        assertEquals(Arrays.asList(0, 1, 2), show(d, 3).subList(0, 3));
        var v = (SpinnerView) field(LoadingDialog.class, "spinnerView").get(d);
        var m = c.getResources().getDisplayMetrics();
        int size = Math.min(m.widthPixels, m.heightPixels) / 4;
        Paint p = new Paint();
        p.setTextSize(40);
        Rect r = new Rect();
        p.getTextBounds("Memproses", 0, 9, r);
        v.measure(0, 0);
        int side = size + r.height() + 40;
        assertEquals(side + "x" + side, v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
        assertEquals("Memproses", field(SpinnerView.class, "label").get(v));
        for (Spoke s : (List<Spoke>) field(SpinnerView.class, "spokes").get(v)) {
            assertEquals(size * 0.55 / 2, Math.hypot(s.getEndX() - side / 2f, s.getEndY() - size / 2f), 1);
        }
        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field(LoadingDialog.class, "timer").get(d));
        assertEquals(0, (int) show(d, 1).get(0));
        d.dismiss();
    }

    @Test
    public void labelDrawnOnlyWhenItsFlagIsOn() {
        List<String> drawn = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        for (boolean shown : new boolean[] {true, false}) {
            new SpinnerView(RuntimeEnvironment.getApplication(), 200, Color.BLACK, 0.5f, 20f, 9, 12, 0.5f, 0.55f,
                    0.27f, Color.WHITE, Color.DKGRAY, "Memproses", 40, Color.WHITE, 0.5f, 40, shown).draw(canvas);
        }
        assertEquals(1, drawn.size());
    }
}
