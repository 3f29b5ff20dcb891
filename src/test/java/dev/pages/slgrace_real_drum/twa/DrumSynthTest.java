/*
 * Plain JUnit tests of DrumSynth, driven through render. They cover silence before a hit, chokes,
 * a closed hat unaffected by what its voice played before, reverb changes during rendering, and
 * kits bringing their room. The play helper renders a span and returns its peak.
 */
package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrumSynthTest {

    /** The loudest sample of the next ms milliseconds. */
    private static float play(DrumSynth s, int ms) {
        // Sized for two interleaved channels at 44100 per second, with integer division: 5 ms
        // gives 220 frames, or 440 floats.
        float[] out = new float[44100 * ms / 1000 * 2];
        s.render(out, out.length / 2);
        float max = 0;
        for (float v : out) max = Math.max(max, Math.abs(v));
        return max;
    }

    @Test public void silentUntilHit() {
        DrumSynth s = new DrumSynth();
        // A delta of 0 demands exact silence.
        assertEquals(0f, play(s, 100), 0);
        s.hit(DrumSynth.KICK, 0.9f);
        assertTrue(play(s, 100) > 0.1f);
    }

    @Test public void chokesEndTheCymbalsAlone() {
        DrumSynth s = new DrumSynth();
        s.hit(DrumSynth.CRASH, 1f);
        play(s, 50);
        s.choke(DrumSynth.CRASH);
        play(s, 300);
        assertEquals(0, s.activeVoices());

        s.hit(DrumSynth.HAT_OPEN, 1f);
        s.hit(DrumSynth.HAT_CLOSED, 1f); // a closed hat chokes the open one
        play(s, 250);
        assertEquals(0, s.activeVoices());

        s.hit(DrumSynth.RIDE, 1f);
        s.hit(DrumSynth.CHINA, 1f);
        s.hit(DrumSynth.KICK, 1f);
        // Ride and china are choked together while the kick is left alone.
        s.chokeAllCymbals();
        play(s, 300);
        assertEquals(1, s.activeVoices()); // the kick rings on
    }

    /** Closed-hat samples from a voice that last played first, with no room on the bus. */
    private static float[] hatAfter(int first, float vel) {
        DrumSynth s = new DrumSynth();
        // With no room, the first hit's reverb tail cannot leak into the compared hat samples.
        s.reverbWet = 0f;
        s.hit(first, vel);
        play(s, 600);
        s.hit(DrumSynth.HAT_CLOSED, 1f);
        float[] out = new float[2048];
        s.render(out, 1024);
        return out;
    }

    @Test public void hatsStartClean_afterASnareAndAtALowRate() {
        // The same hit number gives the same noise, so only what the voice kept can differ.
        assertArrayEquals(hatAfter(DrumSynth.KICK, 1f), hatAfter(DrumSynth.SNARE, 0.12f), 1e-4f);

        DrumSynth low = new DrumSynth();
        low.setSampleRate(16000);
        low.hit(DrumSynth.HAT_OPEN, 1f);
        // This half asserts nothing: it passes if an open hat renders at 16000 per second without
        // throwing.
        play(low, 500);
    }

    @Test public void theRoomCanChangeWhileTheSynthRenders() throws Exception {
        DrumSynth s = new DrumSynth();
        // A one-slot array lets the audio thread hand any failure back, since a lambda cannot
        // assign a local.
        Throwable[] failed = new Throwable[1];
        Thread audio = new Thread(() -> {
            long end = System.currentTimeMillis() + 1000;
            try { while (System.currentTimeMillis() < end) play(s, 5); } catch (Throwable t) { failed[0] = t; }
        });
        audio.start();
        // Flips the room size between 0 and 1 and rebuilds the reverb as fast as possible until
        // the audio thread's second ends.
        for (int i = 0; audio.isAlive(); i++) { s.reverbSize = i % 2; s.refreshReverb(); }
        assertNull(failed[0]);
    }

    @Test public void aKitBringsItsRoom() {
        DrumSynth s = new DrumSynth();
        s.setKit(DrumSynth.KIT_LIVE);
        assertEquals(DrumSynth.KITS[DrumSynth.KIT_LIVE].roomWet, s.reverbWet, 0);
        // KIT_COUNT is one past the last kit, and the check expects the out-of-range kit to be
        // ignored.
        s.setKit(DrumSynth.KIT_COUNT);
        assertEquals(DrumSynth.KIT_LIVE, s.getKit());
    }
}
