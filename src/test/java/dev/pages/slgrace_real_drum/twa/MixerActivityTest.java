/*
 * Opens MixerActivity and moves its seek bars. Each change must land at once both in Prefs and in
 * the running engine's synth. A second mixer is then opened to see the saved positions again. bar
 * finds a slider by the text of the label just before it in the same row.
 */
package dev.pages.slgrace_real_drum.twa;

import static dev.pages.slgrace_real_drum.twa.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MixerActivityTest {

    /** The bar under its label. */
    private static SeekBar bar(Activity a, String name) {
        View label = view(a, name);
        ViewGroup row = (ViewGroup) label.getParent();
        // Relies on each label being followed directly by its bar in one parent; if the layout is
        // reordered, this cast fails.
        return (SeekBar) row.getChildAt(row.indexOfChild(label) + 1);
    }

    @Test public void changesAreSavedHeardAndShownAgain() {
        Activity mixer = Robolectric.buildActivity(MixerActivity.class).setup().get();
        DrumSynth synth = engine().synth;
        // No room saved yet: the bar shows the engine's own.
        assertEquals(Math.round(synth.reverbWet * 100), bar(mixer, "Room wet").getProgress());
        // Level 50 and master 40 read back as 0.5 and 0.4. Pan 150 also reads as 0.5, so the pan
        // bar uses a different scale from the level bars.
        bar(mixer, "Snare level").setProgress(50);
        bar(mixer, "Snare pan").setProgress(150);
        bar(mixer, "Master").setProgress(40);

        Prefs prefs = new Prefs(mixer);
        assertEquals(0.5f, prefs.elemGain(DrumSynth.SNARE), 1e-6);
        assertEquals(0.5f, prefs.elemPan(DrumSynth.SNARE), 1e-6);
        assertEquals(0.4f, prefs.master(), 1e-6);
        assertEquals(0.5f, synth.elemGain[DrumSynth.SNARE], 1e-6);
        assertEquals(0.5f, synth.elemPan[DrumSynth.SNARE], 1e-6);
        assertEquals(0.4f, synth.masterGain, 1e-6);

        // A fresh activity sets its bars from Prefs, not from the first screen.
        Activity again = Robolectric.buildActivity(MixerActivity.class).setup().get();
        assertEquals(50, bar(again, "Snare level").getProgress());
        assertEquals(150, bar(again, "Snare pan").getProgress());
        assertEquals(40, bar(again, "Master").getProgress());
    }
}
