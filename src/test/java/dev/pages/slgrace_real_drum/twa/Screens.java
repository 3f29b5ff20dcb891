package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the screens as a user does: finds views by their text, clicks, touches pads. */
final class Screens {

    private Screens() {}

    static View root(Activity a) { return a.getWindow().getDecorView(); }

    /** The first view of the class under root, depth first. */
    static <T extends View> T find(View root, Class<T> c) {
        if (c.isInstance(root)) return c.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The first text view whose text is exactly this, else the first text view whose
     * text starts with it.
     */
    static View byText(View root, String prefix) {
        View v = search(root, prefix, true);
        return v != null ? v : search(root, prefix, false);
    }

    private static View search(View root, String s, boolean exact) {
        if (root instanceof TextView) {
            String t = ((TextView) root).getText().toString();
            if (exact ? t.equals(s) : t.startsWith(s)) return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = search(g.getChildAt(i), s, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    static View view(Activity a, String prefix) {
        View v = byText(root(a), prefix);
        assertNotNull("no view \"" + prefix + "\"", v);
        return v;
    }

    static String text(Activity a, String prefix) { return ((TextView) view(a, prefix)).getText().toString(); }

    static void click(Activity a, String prefix) { view(a, prefix).performClick(); idle(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Starts the screen that the activity last asked for, as Android would. */
    static <A extends Activity> ActivityController<A> next(Activity from, Class<A> c) {
        android.content.Intent in = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", in);
        assertEquals(c.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(c, in).setup();
    }

    static KitView kit(Activity a) { return find(root(a), KitView.class); }

    /** Puts a finger down on the pad at (cx, cy) of the kit, as KitData places it. */
    static void down(KitView v, float cx, float cy) { touch(v, MotionEvent.ACTION_DOWN, cx, cy); }

    static void up(KitView v, float cx, float cy) { touch(v, MotionEvent.ACTION_UP, cx, cy); }

    static void tap(KitView v, float cx, float cy) { down(v, cx, cy); up(v, cx, cy); idle(); }

    private static void touch(KitView v, int action, float cx, float cy) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, cx * v.getWidth(), cy * v.getHeight(), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The colour the kit shows at (cx, cy). */
    static int pixel(KitView v, float cx, float cy) {
        Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        return bm.getPixel((int) (cx * v.getWidth()), (int) (cy * v.getHeight()));
    }

    static KitEngine engine() { return KitEngine.get(RuntimeEnvironment.getApplication()); }

    /** Records the element of every hit that reaches the engine. */
    static void captureHits(List<Integer> into) {
        engine().setHitListener((pad, amp) -> { synchronized (into) { into.add(pad); } });
    }

    /** Waits, in real time, until the condition holds; false if it never does. */
    static boolean waitFor(BooleanSupplier ok, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
        return true;
    }

    /** Lets every voice that earlier strikes left in the running engine die away. */
    static void quiet() throws InterruptedException {
        KitEngine e = engine();
        if (!e.isStarted()) return;
        e.synth.chokeAllCymbals();
        assertTrue("the engine did not fall silent", waitFor(() -> e.synth.activeVoices() == 0, 3000));
    }
}
