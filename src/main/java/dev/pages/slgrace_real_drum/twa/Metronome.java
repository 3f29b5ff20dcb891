package dev.pages.slgrace_real_drum.twa;

/**
 * A click through the engine on its own thread, accenting the first of every four beats. A tempo
 * change takes effect from the next beat.
 */
public final class Metronome {

    private static final int MIN_BPM = 40, MAX_BPM = 240;

    private final KitEngine engine;
    private volatile int bpm = 100;
    private volatile boolean on;
    private Thread thread;

    public Metronome(KitEngine engine) { this.engine = engine; }

    public int getBpm() { return bpm; }
    public void setBpm(int b) { bpm = Math.max(MIN_BPM, Math.min(MAX_BPM, b)); }
    public boolean isOn() { return on; }

    public synchronized void start() {
        if (on) return;
        on = true;
        thread = new Thread(() -> {
            long next = System.nanoTime();
            for (int beat = 0; on; beat++) {
                engine.playClick(beat % 4 == 0);
                // Each beat is timed from the last one's due time, so sleeps do not drift.
                next += 60_000_000_000L / bpm;
                long wait = next - System.nanoTime();
                if (wait > 0) {
                    try { Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000)); }
                    catch (InterruptedException e) { return; }
                }
            }
        }, "metronome");
        thread.start();
    }

    public synchronized void stop() {
        on = false;
        if (thread != null) { thread.interrupt(); thread = null; }
    }
}
