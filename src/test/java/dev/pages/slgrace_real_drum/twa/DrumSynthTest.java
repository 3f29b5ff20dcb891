package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DrumSynthTest {

    /** The loudest sample of the next ms milliseconds. */
    private static float play(DrumSynth s, int ms) {
        float[] out = new float[44100 * ms / 1000 * 2];
        s.render(out, out.length / 2);
        float max = 0;
        for (float v : out) max = Math.max(max, Math.abs(v));
        return max;
    }

    @Test public void silentUntilHit() {
        DrumSynth s = new DrumSynth();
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
        s.chokeAllCymbals();
        play(s, 300);
        assertEquals(1, s.activeVoices()); // the kick rings on
    }

    @Test public void aKitBringsItsRoom() {
        DrumSynth s = new DrumSynth();
        s.setKit(DrumSynth.KIT_LIVE);
        assertEquals(DrumSynth.KITS[DrumSynth.KIT_LIVE].roomWet, s.reverbWet, 0);
        s.setKit(DrumSynth.KIT_COUNT);
        assertEquals(DrumSynth.KIT_LIVE, s.getKit());
    }
}
