/*
 * Builds the change-kit screen as cards of buttons and a slider, all drawn from the saved prefs.
 * Each button tap that changes a setting saves it and then calls build again, which clears the
 * column and redraws every card, so checkmarks and labels always show the saved state. Kit and
 * variant taps go through applySound, which first pushes the saved sound settings into the
 * engine's synth. Layout, pro mode and sensitivity are only saved.
 */
package dev.pages.slgrace_real_drum.twa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Change kit: the sound kit, the pad layout, pro mode, sensitivity and the snare, kick and hi-hat
 * variants. Sound changes are pushed into the running engine at once.
 */
public class KitsActivity extends BaseActivity {

    /** The kits open to all: Standard, Studio, Gospel, Worship and Rock. */
    private static final int[] FREE_KITS = {DrumSynth.KIT_STANDARD, DrumSynth.KIT_STUDIO,
            DrumSynth.KIT_GOSPEL, DrumSynth.KIT_WORSHIP, DrumSynth.KIT_ROCK};

    private LinearLayout col;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        col = Ui.scrollPage(this, "Change kit", "Sound, layout and feel");
        build();
    }

    /** Rebuilds every card from prefs, so the marks follow each change. */
    private void build() {
        // Clearing first keeps a rebuild from stacking a second copy of every card under the
        // first.
        col.removeAllViews();
        LinearLayout kits = Ui.card(this);
        kits.addView(Ui.label(this, "Sound kits"));
        for (int i = 0; i < DrumSynth.KIT_COUNT; i++) {
            int k = i;
            // Locked is fixed when the card is built, so a kit that needs premium stays locked
            // until the next rebuild reads the flag again.
            boolean locked = !isFree(k) && !prefs.premium();
            Button kb = choice(DrumSynth.KIT_NAMES[k] + (locked ? "  (premium)" : ""), prefs.kit() == k);
            kb.setOnClickListener(v -> {
                // A locked kit saves nothing and opens the premium screen instead.
                if (locked) { startActivity(new Intent(this, PremiumActivity.class)); return; }
                prefs.setKit(k);
                applySound();
            });
            kits.addView(kb);
            kits.addView(Ui.body(this, DrumSynth.KIT_BLURBS[k], 0xFFB9C4DE));
        }
        col.addView(kits);

        LinearLayout layouts = Ui.card(this);
        layouts.addView(Ui.label(this, "Layouts"));
        List<String> names = new ArrayList<>();
        names.add("Default Kit"); names.add("Beginner Kit");
        for (String n : KitData.PRESET_NAMES) names.add(n);
        // The names run in this order: the two built-ins, the presets, then saved kits. A saved
        // kit that shares a name gets its own button, and both are marked when that name is
        // current.
        for (KitStore.SavedKit k : new KitStore(this).kits()) names.add(k.name);
        for (String n : names) {
            Button lb = choice(n, n.equals(prefs.layoutName()));
            lb.setOnClickListener(v -> { prefs.setLayoutName(n); build(); });
            layouts.addView(lb);
        }
        col.addView(layouts);

        LinearLayout feel = Ui.card(this);
        feel.addView(Ui.label(this, "Feel"));
        Button pro = Ui.navyButton(this, prefs.proMode() ? "Pro mode: on" : "Pro mode: off");
        pro.setOnClickListener(v -> { prefs.setProMode(!prefs.proMode()); build(); });
        feel.addView(pro);
        feel.addView(Ui.body(this, "Pro mode off gives the beginner kit and big labels.", 0xFFB9C4DE));
        TextView sens = Ui.body(this, sensitivityText(prefs.sensitivity()), -1);
        feel.addView(sens);
        // Progress 0 to 150 maps to sensitivity 0.5 to 2.0.
        SeekBar sb = new SeekBar(this);
        sb.setContentDescription("Sensitivity");
        sb.setMax(150);
        // A saved 1.25 gives progress 75. The listener is attached after this line, so setting the
        // start position saves nothing.
        sb.setProgress(Math.round((prefs.sensitivity() - 0.5f) * 100));
        sb.setOnSeekBarChangeListener(new MixerActivity.SimpleSeek() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean user) {
                // Progress 75 saves 1.25 and shows "Sensitivity 125%". Only the text is updated,
                // not the whole card.
                prefs.setSensitivity(0.5f + p / 100f);
                sens.setText(sensitivityText(prefs.sensitivity()));
            }
        });
        feel.addView(sb);
        col.addView(feel);

        LinearLayout vars = Ui.card(this);
        vars.addView(Ui.label(this, "Variants"));
        // Snare has three variants, kick and hi-hat two each.
        vars.addView(variant("Snare", prefs.snareVariant(), 3, prefs::setSnareVariant));
        vars.addView(variant("Kick", prefs.kickVariant(), 2, prefs::setKickVariant));
        vars.addView(variant("Hi-hat", prefs.hatVariant(), 2, prefs::setHatVariant));
        col.addView(vars);
    }

    /** A button that steps a variant through its count, saving and pushing each step. */
    private Button variant(String name, int current, int count, IntConsumer save) {
        Button b = Ui.navyButton(this, name + " variant " + (current + 1) + " of " + count);
        // The next index wraps at count: snare 2 with count 3 gives (2 + 1) % 3 = 0, shown as
        // variant 1 of 3. Current is captured at build time, so the rebuild in applySound is what
        // lets the following tap step on from the new value.
        b.setOnClickListener(v -> { save.accept((current + 1) % count); applySound(); });
        return b;
    }

    private Button choice(String text, boolean current) {
        return current ? Ui.goldButton(this, "\u2713 " + text) : Ui.navyButton(this, text);
    }

    private void applySound() { prefs.applyTo(engine.synth); build(); }

    /**
     * Shows hundredths as a percent: 0.5 reads 50% and 2.0 reads 200%.
     */
    private static String sensitivityText(float s) { return "Sensitivity " + Math.round(s * 100) + "%"; }

    private static boolean isFree(int kit) {
        for (int k : FREE_KITS) if (k == kit) return true;
        return false;
    }
}
