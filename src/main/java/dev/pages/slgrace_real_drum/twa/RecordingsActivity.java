/*
 * Shows every saved take from Recorder as a card, with buttons to replay it on the kit, play its
 * live audio, share it, export WAV or MIDI, rename it and delete it. build() rebuilds the whole
 * column from disk, so rename and delete call it again instead of patching views. Both kinds of
 * playback go through stopAll(), which ends the active Player or MediaPlayer before another starts
 * and again in onPause. WAV export and sharing use the captured audio file when it exists;
 * otherwise they render the events on a background thread and post the result to the main-thread
 * handler.
 */
package dev.pages.slgrace_real_drum.twa;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The personal archive: every saved performance, with play (rebuilt from its
 * events through the app's own engine), replay of the live-audio recording,
 * rename, delete, share, and export to WAV and MIDI.
 */
public class RecordingsActivity extends BaseActivity {

    private LinearLayout col;
    private Recorder recorder;
    /**
     * playTake and playAudio both call stopAll first, so only the most recently started playback
     * keeps running.
     */
    private Recorder.Player player;
    private MediaPlayer mediaPlayer;
    /**
     * Background render threads and the player's done callback post through this handler, because
     * toasts and button text must change on the main thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        recorder = new Recorder(this);
        col = Ui.scrollPage(this, "Recordings", "Your takes, kept on this phone");
        build();
    }

    private void build() {
        // Clears the column before reloading from disk, so repeated calls never duplicate cards
        // and always reflect renames and deletions.
        col.removeAllViews();
        List<Recorder.Take> takes = recorder.list();
        if (takes.isEmpty()) {
            col.addView(Ui.body(this, "No takes yet. Open Play Drums, press Record, and play "
                + "- every strike and the live sound are kept here.", 0xFFB9C4DE));
            return;
        }
        // Locale.US keeps month names in English whatever the device language is.
        SimpleDateFormat df = new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US);
        for (Recorder.Take t : takes) {
            LinearLayout c = Ui.card(this);
            TextView nm = new TextView(this);
            nm.setText(t.name); nm.setTextColor(Color.WHITE); nm.setTextSize(16.5f);
            nm.setTypeface(Typeface.create("serif", Typeface.BOLD));
            c.addView(nm);
            // Whole seconds from the last event's time; for example, 125,400 ms gives 125, shown
            // as 2:05.
            long secs = t.durationMs / 1000;
            c.addView(Ui.body(this, df.format(new Date(t.createdAt)) + "  ·  "
                + (secs / 60) + ":" + String.format(Locale.US, "%02d", secs % 60)
                + "  ·  " + t.events.size() + " strikes  ·  " + DrumSynth.KIT_NAMES[t.kit]
                + (t.hasAudio ? "  ·  live audio kept" : ""), 0xFFB9C4DE));

            LinearLayout r1 = new LinearLayout(this);
            r1.setOrientation(LinearLayout.HORIZONTAL);
            Button play = Ui.goldButton(this, "Play on kit");
            play.setOnClickListener(v -> playTake(t, play));
            r1.addView(play, Ui.rowParams(this, 1f));
            // The live-audio button appears only when save found a captured WAV for this take.
            if (t.hasAudio) {
                Button heard = Ui.navyButton(this, "Hear recording");
                heard.setOnClickListener(v -> playAudio(t, heard));
                r1.addView(heard, Ui.rowParams(this, 1f));
            }
            Button share = Ui.navyButton(this, "Share WAV");
            share.setOnClickListener(v -> shareTake(t));
            r1.addView(share, Ui.rowParams(this, 1f));
            c.addView(r1);

            LinearLayout r2 = new LinearLayout(this);
            r2.setOrientation(LinearLayout.HORIZONTAL);
            Button wav = Ui.navyButton(this, "Export WAV");
            wav.setOnClickListener(v -> exportWav(t));
            r2.addView(wav, Ui.rowParams(this, 1f));
            Button mid = Ui.navyButton(this, "Export MIDI");
            mid.setOnClickListener(v -> exportMidi(t));
            r2.addView(mid, Ui.rowParams(this, 1f));
            Button rn = Ui.navyButton(this, "Rename");
            rn.setOnClickListener(v -> renameDialog(t));
            r2.addView(rn, Ui.rowParams(this, 1f));
            Button del = Ui.navyButton(this, "Delete");
            del.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle("Delete this take?")
                .setMessage(t.name + " will be removed from this phone.")
                .setPositiveButton("Delete", (d, w) -> { recorder.delete(t); build(); })
                .setNegativeButton("Keep", null).show());
            r2.addView(del, Ui.rowParams(this, 1f));
            c.addView(r2);
            col.addView(c);
        }
        col.addView(Ui.body(this, "About MP3: this phone carries no licence-clean MP3 maker, "
            + "so the app exports WAV (full quality, opens everywhere) and MIDI (opens in "
            + "every studio app) instead of pretending.", 0xFF8FA0C4));
    }

    // ---- playback -----------------------------------------------------------

    private void playTake(Recorder.Take t, Button btn) {
        stopAll();
        ensureEngine();
        // Stores the take's kit in prefs and applies prefs to the engine's synth, so the take
        // replays on its recorded kit; this also changes the kit saved for later use.
        prefs.setKit(t.kit); prefs.applyTo(engine.synth);
        player = new Recorder.Player(engine, t);
        btn.setText("Playing...");
        // onDone runs on the player thread, so the label reset is posted to the main looper.
        player.setDone(() -> ui.post(() -> btn.setText("Play on kit")));
        player.play();
    }

    private void playAudio(Recorder.Take t, Button btn) {
        stopAll();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(recorder.audioFile(t.id).getAbsolutePath());
            // Resets only the label; the stop listener set below stays on the button until build()
            // creates the card again.
            mediaPlayer.setOnCompletionListener(mp -> btn.setText("Hear recording"));
            mediaPlayer.prepare(); mediaPlayer.start();
            btn.setText("Stop sound");
            // The same button now stops playback; build() then recreates every card, which
            // restores the original "Hear recording" action.
            btn.setOnClickListener(v -> { stopAll(); btn.setText("Hear recording"); build(); });
        } catch (Throwable ex) {
            Toast.makeText(this, "That recording could not be played.", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopAll() {
        if (player != null) { player.stop(); player = null; }
        // Errors from stop and release are ignored so that the field is always cleared;
        // MediaPlayer.stop throws when the player never reached a prepared state, and the player
        // is released all the same.
        if (mediaPlayer != null) { try { mediaPlayer.stop(); } catch (Throwable e) { }
            try { mediaPlayer.release(); } catch (Throwable e) { } mediaPlayer = null; }
    }

    // ---- export -------------------------------------------------------------

    private File exportDir() {
        // App-specific external storage, so writing exports needs no storage permission.
        File d = new File(getExternalFilesDir(null), "exports");
        d.mkdirs();
        return d;
    }

    private void exportWav(Recorder.Take t) {
        File src = recorder.audioFile(t.id);
        // Copies the captured WAV when it exists; if the copy throws, control falls through to
        // rendering from the events.
        if (t.hasAudio && src.exists()) {
            File dst = new File(exportDir(), safe(t.name) + ".wav");
            try {
                // REPLACE_EXISTING lets a repeated export overwrite the earlier file of the same
                // name.
                Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Toast.makeText(this, "WAV saved: " + dst.getName(), Toast.LENGTH_LONG).show();
                return;
            } catch (Throwable ignored) { }
        }
        // No usable captured audio - synthesise from the event list.
        Toast.makeText(this, "Rendering the take to WAV...", Toast.LENGTH_SHORT).show();
        // Rendering synthesises every sample, so it runs off the main thread, and the result toast
        // is posted back through ui.
        new Thread(() -> {
            File dst = new File(exportDir(), safe(t.name) + ".wav");
            boolean ok = Recorder.renderWav(t, prefs, dst);
            ui.post(() -> Toast.makeText(this, ok ? "WAV saved: " + dst.getName()
                : "WAV render could not be written.", Toast.LENGTH_LONG).show());
        }, "take-wav").start();
    }

    private void exportMidi(Recorder.Take t) {
        File dst = new File(exportDir(), safe(t.name) + ".mid");
        // Unlike WAV, the MIDI file is written from the event list on the main thread, without a
        // background thread.
        boolean ok = MidiFile.write(dst, t.events, 100);
        Toast.makeText(this, ok ? "MIDI saved: " + dst.getName()
            : "MIDI export could not be written.", Toast.LENGTH_LONG).show();
    }

    private void shareTake(Recorder.Take t) {
        File src = recorder.audioFile(t.id);
        // Chooses the captured WAV when present; otherwise it chooses the export file named after
        // the take, so a WAV exported earlier is reused.
        File file = (t.hasAudio && src.exists()) ? src : new File(exportDir(), safe(t.name) + ".wav");
        // A reference comparison: file is src only when the captured WAV was chosen, so rendering
        // happens only for a missing export file.
        if (file != src && !file.exists()) {
            Toast.makeText(this, "Rendering the take to share...", Toast.LENGTH_SHORT).show();
            new Thread(() -> {
                boolean ok = Recorder.renderWav(t, prefs, file);
                ui.post(() -> {
                    if (ok) shareFile(file, t.name);
                    else Toast.makeText(this, "Could not prepare the file to share.", Toast.LENGTH_LONG).show();
                });
            }, "take-share").start();
            return;
        }
        shareFile(file, t.name);
    }

    private void shareFile(File file, String subject) {
        try {
            // The authority must match a FileProvider declared for packageName + ".fileprovider";
            // a file outside its configured paths makes getUriForFile throw, which leads to the
            // toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("audio/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Grants the receiving app temporary read access to the content URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, "Share " + subject));
        } catch (Throwable e) {
            Toast.makeText(this, "Sharing is not available for this file.", Toast.LENGTH_LONG).show();
        }
    }

    private void renameDialog(Recorder.Take t) {
        EditText input = new EditText(this);
        input.setText(t.name);
        new AlertDialog.Builder(this).setTitle("Rename take").setView(input)
            .setPositiveButton("Save", (d, w) -> {
                String n = input.getText().toString().trim();
                // A name that is blank after trimming is ignored, and the take stays unchanged.
                if (!n.isEmpty()) {
                    if (!recorder.rename(t, n)) Toast.makeText(this, "The new name could not be saved.", Toast.LENGTH_SHORT).show();
                    build();
                }
            })
            .setNegativeButton("Cancel", null).show();
    }

    /**
     * Replaces each run of non-alphanumeric characters with one underscore; for example, "Sunday
     * take #2" becomes "Sunday_take_2".
     */
    private static String safe(String s) { return s.replaceAll("[^A-Za-z0-9]+", "_"); }

    /**
     * Stops any playback when the screen leaves the foreground, so sound does not continue behind
     * other apps.
     */
    @Override protected void onPause() { super.onPause(); stopAll(); }
}
