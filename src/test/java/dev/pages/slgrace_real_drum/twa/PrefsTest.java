/*
 * Saves a sound through the Prefs setters, then checks that applyTo copies it into a new
 * DrumSynth. Set values arrive exactly, an element with no saved pan keeps DEFAULT_PAN, and the
 * room is left to the kit until setRoom is called.
 */
package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test public void applyToPushesTheSavedSoundIntoTheSynth() {
        Prefs p = new Prefs(RuntimeEnvironment.getApplication());
        p.setKit(DrumSynth.KIT_LIVE);
        p.setElemGain(18, 0.3f);
        p.setElemPan(7, -0.6f);
        p.setEq(0.5f, 1.5f, 0.8f);
        p.setMaster(0.7f);
        DrumSynth s = new DrumSynth();
        p.applyTo(s);
        assertEquals(0.3f, s.elemGain[18], 0);
        assertEquals(-0.6f, s.elemPan[7], 0);
        // Element 8 has no saved pan, so it keeps its default.
        assertEquals(DrumSynth.DEFAULT_PAN[8], s.elemPan[8], 0);
        assertEquals(0.5f, s.eqLow, 0);
        assertEquals(1.5f, s.eqMid, 0);
        assertEquals(0.8f, s.eqHigh, 0);
        assertEquals(0.7f, s.masterGain, 0);
        // No room saved: the kit's own stays.
        assertEquals(DrumSynth.KITS[DrumSynth.KIT_LIVE].roomWet, s.reverbWet, 0);
        p.setRoom(0.1f, 0.5f, 0.35f);
        p.applyTo(s);
        // setRoom's first value becomes reverbWet.
        assertEquals(0.1f, s.reverbWet, 0);
    }
}
