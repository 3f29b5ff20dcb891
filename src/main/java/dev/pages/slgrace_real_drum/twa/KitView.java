package dev.pages.slgrace_real_drum.twa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The touch kit: each pad a circle placed by its normalised centre and radius. Every finger that
 * lands on a pad strikes it, harder towards the centre; a finger held on a cymbal chokes it.
 */
public class KitView extends View {

    /** A strike with force in (0, 1], or a choke with a negative force. */
    public interface StrikeListener { void onStrike(int pad, float force); }

    /** How long a finger must rest on a cymbal before it chokes. */
    private static final long HOLD_MS = 350;
    private static final long FLASH_MS = 140;
    private static final int DRUM = 0xFF8A4B2A, DRUM_LIT = 0xFFF0A070;
    private static final int CYMBAL = 0xFFB8902C, CYMBAL_LIT = 0xFFFFE9A6;
    private static final int RIM = 0xFFE8E2D0, TEXT = 0xFFFFFFFF;

    private List<KitData.Pad> pads = new ArrayList<>();
    private float sensitivity = 1f;
    private boolean bigLabels;
    private StrikeListener listener;
    private final long[] litUntil = new long[DrumSynth.COUNT];
    /** Pending chokes of held cymbals, by pointer id. */
    private final SparseArray<Runnable> holds = new SparseArray<>();
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KitView(Context c) {
        super(c);
        rim.setStyle(Paint.Style.STROKE);
        rim.setColor(RIM);
        rim.setStrokeWidth(Ui.dp(c, 2));
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
    }

    public void setPads(List<KitData.Pad> p) { pads = p; invalidate(); }
    public void setSensitivity(float s) { sensitivity = s; }
    public void setBigLabels(boolean big) { bigLabels = big; invalidate(); }
    public void setStrikeListener(StrikeListener l) { listener = l; }

    /** Lights every pad of this element for a moment. */
    public void flash(int elem) {
        litUntil[elem] = SystemClock.uptimeMillis() + FLASH_MS;
        invalidate();
        postInvalidateDelayed(FLASH_MS + 10);
    }

    private float scale() { return Math.min(getWidth(), getHeight()); }

    @Override protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        float s = scale();
        text.setTextSize(Ui.dp(getContext(), bigLabels ? 17 : 11));
        for (KitData.Pad p : pads) {
            float x = p.cx * getWidth(), y = p.cy * getHeight(), r = p.r * s;
            boolean lit = litUntil[p.elem] > now;
            boolean cym = KitData.isCymbal(p.elem);
            fill.setColor(cym ? (lit ? CYMBAL_LIT : CYMBAL) : (lit ? DRUM_LIT : DRUM));
            canvas.drawCircle(x, y, r, fill);
            canvas.drawCircle(x, y, r, rim);
            text.setColor(lit ? Ui.NAVY_DEEP : TEXT);
            canvas.drawText(DrumSynth.NAMES[p.elem], x, y + text.getTextSize() / 3, text);
        }
    }

    private float distance(KitData.Pad p, float x, float y) {
        return (float) Math.hypot(x - p.cx * getWidth(), y - p.cy * getHeight());
    }

    /** The pad under (x, y) whose centre is nearest, or null. */
    private KitData.Pad padAt(float x, float y) {
        KitData.Pad best = null;
        float bestD = Float.MAX_VALUE, s = scale();
        for (KitData.Pad p : pads) {
            float d = distance(p, x, y);
            if (d <= p.r * s && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int i = e.getActionIndex();
        int id = e.getPointerId(i);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            KitData.Pad p = padAt(e.getX(i), e.getY(i));
            if (p == null || listener == null) return true;
            // Full force at the centre, 0.55 at the rim, then scaled by the sensitivity.
            float d = distance(p, e.getX(i), e.getY(i));
            float force = (0.55f + 0.45f * (1f - d / (p.r * scale()))) * sensitivity;
            listener.onStrike(p.elem, Math.max(0.01f, Math.min(1f, force)));
            if (KitData.isCymbal(p.elem)) {
                int elem = p.elem;
                Runnable choke = () -> { holds.remove(id); if (listener != null) listener.onStrike(elem, -1f); };
                holds.put(id, choke);
                postDelayed(choke, HOLD_MS);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            release(id);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            for (int k = holds.size() - 1; k >= 0; k--) release(holds.keyAt(k));
        }
        return true;
    }

    private void release(int id) {
        Runnable r = holds.get(id);
        if (r != null) { removeCallbacks(r); holds.remove(id); }
    }
}
