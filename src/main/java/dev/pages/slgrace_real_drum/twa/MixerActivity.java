package dev.pages.slgrace_real_drum.twa;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * The mixer: master, EQ, room and a level and pan for each element. Every change is saved and
 * pushed into the engine at once.
 */
public class MixerActivity extends BaseActivity {

    /** A seek bar listener for callers that only need onProgressChanged. */
    public static abstract class SimpleSeek implements SeekBar.OnSeekBarChangeListener {
        @Override public void onStartTrackingTouch(SeekBar s) {}
        @Override public void onStopTrackingTouch(SeekBar s) {}
    }

    private interface Change { void to(float value); }

    private SeekBar eqLow, eqMid, eqHigh, wet, size, comp;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        LinearLayout col = Ui.scrollPage(this, "Mixer", "Levels, pans, EQ and room");

        // Master and room run 0 to 1 (wet to 0.8, the most the synth uses), EQ 0 to 2, levels 0
        // to 1.5, pans -1 to 1: all in hundredths.
        LinearLayout main = Ui.card(this);
        main.addView(Ui.label(this, "Master and EQ"));
        bar(main, "Master", prefs.master(), 0f, 1f, prefs::setMaster);
        Change eq = v -> prefs.setEq(eqLow.getProgress() / 100f, eqMid.getProgress() / 100f,
                eqHigh.getProgress() / 100f);
        eqLow = bar(main, "EQ low", prefs.eqLow(), 0f, 2f, eq);
        eqMid = bar(main, "EQ mid", prefs.eqMid(), 0f, 2f, eq);
        eqHigh = bar(main, "EQ high", prefs.eqHigh(), 0f, 2f, eq);
        col.addView(main);

        LinearLayout room = Ui.card(this);
        room.addView(Ui.label(this, "Room"));
        Change rm = v -> prefs.setRoom(wet.getProgress() / 100f, size.getProgress() / 100f,
                comp.getProgress() / 100f);
        // An unset wet shows what the engine plays now, the kit's own room.
        wet = bar(room, "Room wet", prefs.reverbWet() >= 0 ? prefs.reverbWet() : engine.synth.reverbWet, 0f, 0.8f, rm);
        size = bar(room, "Room size", prefs.reverbSize(), 0f, 1f, rm);
        comp = bar(room, "Compression", prefs.comp(), 0f, 1f, rm);
        col.addView(room);

        for (int i = 0; i < DrumSynth.COUNT; i++) {
            int e = i;
            LinearLayout c = Ui.card(this);
            c.addView(Ui.label(this, DrumSynth.NAMES[e]));
            bar(c, DrumSynth.NAMES[e] + " level", prefs.elemGain(e), 0f, 1.5f, v -> prefs.setElemGain(e, v));
            bar(c, DrumSynth.NAMES[e] + " pan", prefs.elemPan(e), -1f, 1f, v -> prefs.setElemPan(e, v));
            col.addView(c);
        }
    }

    /**
     * A labelled bar from lo to hi in hundredths, starting at value; a change is saved through
     * save as its value and then pushed into the engine.
     */
    private SeekBar bar(LinearLayout parent, String name, float value, float lo, float hi, Change save) {
        parent.addView(Ui.body(this, name, 0xFFB9C4DE));
        SeekBar s = new SeekBar(this);
        s.setContentDescription(name);
        s.setMax(Math.round((hi - lo) * 100));
        s.setProgress(Math.round((value - lo) * 100));
        s.setOnSeekBarChangeListener(new SimpleSeek() {
            @Override public void onProgressChanged(SeekBar sb, int p, boolean user) {
                save.to(lo + p / 100f);
                prefs.applyTo(engine.synth);
            }
        });
        parent.addView(s);
        return s;
    }
}
