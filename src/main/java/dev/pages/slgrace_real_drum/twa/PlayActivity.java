/*
 * Builds the play screen in code: a top bar, a KitView filling the middle and a bottom row of foot
 * buttons, all sending strikes to the engine inherited from BaseActivity. Each hit is sounded by
 * the engine and also handed to the Recorder, which gathers events between toggleRecord and
 * stopRecord. The engine's hit listener sends pad flashes back to the KitView through a
 * main-thread Handler. onResume and onPause bracket a practice timer, and onPause also stops the
 * metronome and any recording, so neither keeps running behind another screen.
 */
package dev.pages.slgrace_real_drum.twa;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The play screen: the kit, a metronome and a Record button that keeps
 * every strike and, when the engine tap can be armed, the rendered sound
 * of the session.
 */
public class PlayActivity extends BaseActivity {

    private KitView kitView;
    private Metronome metronome;
    private Recorder recorder;
    /**
     * Main-looper Handler: engine hit callbacks and the recording clock are posted here so views
     * are only changed on the UI thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    private Button metroBtn, recBtn;
    private TextView tempoLabel, kitLabel;
    private TextView recLabel;
    /**
     * Wall-clock start of the current visible stretch, set in onResume and read in onPause to
     * credit practice time.
     */
    private long sessionStart;
    /**
     * True once a recording asked the engine for an audio tap and the request did not throw;
     * stopRecord needs it together with isTapArmed to decide whether sound was captured.
     */
    private boolean tapWanted;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Recorder and Metronome are created before the layout because the tempo label below reads
        // metronome.getBpm() while the bar is built.
        recorder = new Recorder(this);
        metronome = new Metronome(engine);

        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Ui.NAVY_DEEP);

        // Top bar: home, current kit, record, metronome, tempo
        LinearLayout bar = new LinearLayout(this); bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setPadding(Ui.dp(this, 8), Ui.dp(this, 4), Ui.dp(this, 8), Ui.dp(this, 4));
        Button home = Ui.navyButton(this, "Home");
        home.setOnClickListener(v -> finish());
        bar.addView(home);

        kitLabel = new TextView(this); kitLabel.setTextColor(Ui.GOLD_SOFT);
        kitLabel.setTextSize(15); kitLabel.setTypeface(Typeface.create("serif", Typeface.BOLD));
        kitLabel.setPadding(Ui.dp(this, 12), Ui.dp(this, 10), Ui.dp(this, 8), 0);
        // The kit is chosen in KitsActivity; refreshKit in onResume shows the new choice when this
        // screen comes back.
        kitLabel.setOnClickListener(v -> startActivity(new Intent(this, KitsActivity.class)));
        bar.addView(kitLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        recBtn = Ui.navyButton(this, "Record");
        recBtn.setOnClickListener(v -> toggleRecord());
        bar.addView(recBtn);

        recLabel = new TextView(this); recLabel.setTextColor(0xFFFF7B6B);
        recLabel.setPadding(Ui.dp(this, 6), Ui.dp(this, 12), Ui.dp(this, 6), 0);
        bar.addView(recLabel);

        metroBtn = Ui.navyButton(this, "Metronome");
        metroBtn.setOnClickListener(v -> toggleMetronome());
        bar.addView(metroBtn);

        Button tdown = Ui.navyButton(this, "-");
        // Each press moves the tempo by 4 BPM, and the label is rewritten from getBpm()
        // afterwards, so it shows whatever value the Metronome actually kept.
        tdown.setOnClickListener(v -> { metronome.setBpm(metronome.getBpm() - 4); tempoLabel.setText(metronome.getBpm() + " BPM"); });
        bar.addView(tdown);
        tempoLabel = new TextView(this); tempoLabel.setTextColor(Color.WHITE);
        tempoLabel.setPadding(Ui.dp(this, 4), Ui.dp(this, 12), Ui.dp(this, 4), 0);
        tempoLabel.setText(metronome.getBpm() + " BPM");
        bar.addView(tempoLabel);
        Button tup = Ui.navyButton(this, "+");
        tup.setOnClickListener(v -> { metronome.setBpm(metronome.getBpm() + 4); tempoLabel.setText(metronome.getBpm() + " BPM"); });
        bar.addView(tup);

        Button choke = Ui.navyButton(this, "Choke All");
        choke.setOnClickListener(v -> engine.synth.chokeAllCymbals());
        bar.addView(choke);
        root.addView(bar);

        kitView = new KitView(this);
        kitView.setSensitivity(prefs.sensitivity());
        kitView.setBigLabels(!prefs.proMode());
        // A negative force is the KitView's signal for a choke: the pad is silenced and, unlike a
        // hit, nothing is recorded.
        kitView.setStrikeListener((pad, force) -> {
            ensureEngine();
            if (force < 0f) { engine.choke(pad); return; }
            engine.hit(pad, force);
            recorder.onHit(pad, force);
        });
        root.addView(kitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // Beginner pedal/kick row, always reachable
        LinearLayout bottom = new LinearLayout(this); bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setPadding(Ui.dp(this, 8), Ui.dp(this, 4), Ui.dp(this, 8), Ui.dp(this, 6));
        Button hatFoot = Ui.navyButton(this, "Hat Pedal");
        // The pedal sounds the closed hat at a fixed force of 0.8, records it like a pad strike
        // and flashes the pad directly, since this press does not come through the KitView.
        hatFoot.setOnClickListener(v -> { ensureEngine(); engine.hit(DrumSynth.HAT_CLOSED, 0.8f);
            recorder.onHit(DrumSynth.HAT_CLOSED, 0.8f); kitView.flash(DrumSynth.HAT_CLOSED); });
        bottom.addView(hatFoot, Ui.rowParams(this, 1f));
        Button kickL = Ui.goldButton(this, "Kick L");
        // Both kick buttons call kickHit, so left and right give the same pad and force.
        kickL.setOnClickListener(v -> kickHit());
        bottom.addView(kickL, Ui.rowParams(this, 1.2f));
        Button kickR = Ui.goldButton(this, "Kick R");
        kickR.setOnClickListener(v -> kickHit());
        bottom.addView(kickR, Ui.rowParams(this, 1.2f));
        Button live = Ui.navyButton(this, "Live");
        live.setOnClickListener(v -> startActivity(new Intent(this, LiveActivity.class)));
        bottom.addView(live, Ui.rowParams(this, 1f));
        root.addView(bottom);

        setContentView(root);
        refreshKit();
        // Engine callbacks are posted to the main thread before touching the KitView; onDestroy
        // clears this listener so the engine stops referring to this screen.
        engine.setHitListener((pad, force) -> ui.post(() -> kitView.flash(pad)));
    }

    /**
     * Same pattern as the hat pedal, at a fixed force of 0.95: sound, record, then flash.
     */
    private void kickHit() { ensureEngine(); engine.hit(DrumSynth.KICK, 0.95f);
        recorder.onHit(DrumSynth.KICK, 0.95f); kitView.flash(DrumSynth.KICK); }

    private void refreshKit() {
        KitStore ks = new KitStore(this);
        // Outside pro mode the stored default layout is swapped for the beginner one: with pro
        // off, "Default Kit" becomes "Beginner Kit", while any other saved name is used unchanged.
        String layout = (!prefs.proMode() && prefs.layoutName().equals("Default Kit"))
                ? "Beginner Kit" : prefs.layoutName();
        kitView.setPads(ks.layoutFor(layout));
        // prefs.kit() is used as an index into KIT_NAMES for the kit's display name.
        kitLabel.setText(DrumSynth.KIT_NAMES[prefs.kit()] + "  \u00B7  "
                + layout + "  \u00B7  tap to change kit");
    }

    @Override protected void onResume() {
        super.onResume();
        sessionStart = System.currentTimeMillis();
        refreshKit();
        kitView.setSensitivity(prefs.sensitivity());
    }

    @Override protected void onPause() {
        super.onPause();
        long sec = (System.currentTimeMillis() - sessionStart) / 1000;
        // Stretches of 5 seconds or less are not counted; a pause 12 700 ms after onResume gives
        // sec = 12, the integer division dropping the fraction.
        if (sec > 5) prefs.addPracticeSeconds(sec);
        if (metronome.isOn()) { metronome.stop(); metroBtn.setText("Metronome"); }
        // Recording stops on pause; the name dialog waits for the screen's return, and a screen
        // that is closing saves the take under its default name.
        if (recorder.isRecording()) stopRecord();
    }

    @Override protected void onDestroy() { super.onDestroy(); engine.setHitListener(null); }

    private void toggleMetronome() {
        ensureEngine();
        if (metronome.isOn()) { metronome.stop(); metroBtn.setText("Metronome"); }
        else { metronome.start(); metroBtn.setText("Stop Click"); }
    }

    private void toggleRecord() {
        ensureEngine();
        if (recorder.isRecording()) { stopRecord(); return; }
        recorder.start(prefs.kit());
        tapWanted = true;
        // The audio tap writes to the Recorder's "current" file; if arming throws, strikes are
        // still recorded and tapWanted goes false, so no audio is claimed for the take.
        try { engine.startTap(recorder.audioFile("current")); } catch (Throwable t) { tapWanted = false; }
        recBtn.setText("Stop");
        tickRecLabel();
        Toast.makeText(this, "Recording. Every strike and the live sound are being kept.", Toast.LENGTH_SHORT).show();
    }

    private void tickRecLabel() {
        if (!recorder.isRecording()) { recLabel.setText(""); return; }
        long e = recorder.elapsedMs();
        // Elapsed milliseconds become minutes and zero-padded seconds: 125 000 ms gives 125000 /
        // 60000 = 2 and 125 % 60 = 5, shown as "REC 2:05".
        recLabel.setText(String.format("REC %d:%02d", e / 60000, (e / 1000) % 60));
        // Reschedules itself every 500 ms; the first run after recording stops clears the label
        // and ends the chain.
        ui.postDelayed(this::tickRecLabel, 500);
    }

    private void stopRecord() {
        List<Recorder.Event> events = recorder.stop();
        // Audio counts only if the tap was requested and the engine still reports it armed; this
        // is read before stopTap so it reflects the tap during the take.
        boolean audio = tapWanted && engine.isTapArmed();
        engine.stopTap();
        recBtn.setText("Record");
        recLabel.setText("");
        // A take with no strikes and no audio is dropped with a message, and no dialog is shown.
        if (events.isEmpty() && !audio) {
            Toast.makeText(this, "Nothing was played, so nothing was saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText name = new EditText(this);
        // The suggested name uses a US-locale month abbreviation, the day and 24-hour time of the
        // moment recording stopped.
        name.setText("Take " + new SimpleDateFormat("MMM d, HH:mm", Locale.US).format(new Date()));
        // A screen that is closing can show no dialog, so the take is kept under this name.
        if (isFinishing()) { recorder.save(name.getText().toString(), events, prefs.kit(), audio); return; }
        new AlertDialog.Builder(this).setTitle("Name this take").setView(name)
                .setPositiveButton("Save", (d, w) -> {
                    String n = name.getText().toString().trim();
                    // A blank or whitespace-only name is saved as "Untitled take".
                    if (n.isEmpty()) n = "Untitled take";
                    // A non-null result from save is taken as success, anything else as failure.
                    Toast.makeText(this, recorder.save(n, events, prefs.kit(), audio) != null
                            ? "Saved to Recordings." : "The take could not be saved.", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Discard", (d, w) -> recorder.audioFile("current").delete())
                .show();
    }
}
