/*
 * Plays a user-chosen audio file through a MediaPlayer while a KitView below sends strikes to the
 * shared engine, so the user can drum along. The file comes back from the system document picker
 * in onActivityResult, which builds a new player and prepares it asynchronously. togglePlay starts
 * the player and starts tick, a 400 ms main-thread loop that moves the seek bar, updates the time
 * label and enforces the A-B loop. The speed is held in a field and pushed into the player only
 * while it plays; the player is paused in onPause and released in onDestroy.
 */
package dev.pages.slgrace_real_drum.twa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Play-along. The user picks a song file from the device through the
 * system document picker, it plays, and the kit below plays along.
 * A loop mode repeats a section and the speed can be changed without
 * changing the pitch.
 */
public class PlayAlongActivity extends BaseActivity {

    /**
     * Request code tying the picker launch to onActivityResult; results with any other code are
     * ignored there.
     */
    private static final int PICK_AUDIO = 41;

    private MediaPlayer player;
    private Uri trackUri;
    private String trackName = "";
    private KitView kitView;
    private SeekBar seek;
    private Button playBtn;
    private TextView status, posLabel;
    private final Handler ui = new Handler(Looper.getMainLooper());
    /**
     * Set around a user-driven seekTo; tick leaves the seek bar alone while it is true.
     */
    private boolean seeking;

    // Loop section
    private int loopA = -1, loopB = -1;
    /**
     * Loop points are millisecond positions with -1 meaning unset; looping is true only while both
     * are set and loopB comes after loopA.
     */
    private boolean looping;
    /**
     * Playback rate, 0.5 to 1.25, as set by the speed bar.
     */
    private float speed = 1f;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Ui.NAVY_DEEP);
        root.addView(Ui.header(this, "Play-Along", "Your music, your drums, together"));

        // Song picker row
        LinearLayout row = new LinearLayout(this); row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(Ui.dp(this, 8), Ui.dp(this, 6), Ui.dp(this, 8), Ui.dp(this, 2));
        Button pick = Ui.goldButton(this, "Pick a song");
        pick.setOnClickListener(v -> {
            // Opens the system picker limited to openable audio documents; the chosen URI arrives
            // in onActivityResult under PICK_AUDIO.
            Intent in = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            in.setType("audio/*");
            in.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(in, PICK_AUDIO);
        });
        row.addView(pick, Ui.rowParams(this, 1f));
        playBtn = Ui.navyButton(this, "Play");
        playBtn.setOnClickListener(v -> togglePlay());
        row.addView(playBtn, Ui.rowParams(this, 0.7f));
        Button loopBtn = Ui.navyButton(this, "Loop A-B");
        loopBtn.setOnClickListener(v -> setLoopPoint());
        row.addView(loopBtn, Ui.rowParams(this, 0.8f));
        root.addView(row);

        LinearLayout info = new LinearLayout(this); info.setOrientation(LinearLayout.HORIZONTAL);
        info.setPadding(Ui.dp(this, 8), 0, Ui.dp(this, 8), 0);
        status = Ui.body(this, "No song picked yet. Your music never leaves this phone.", Ui.GOLD_SOFT);
        info.addView(status, Ui.rowParams(this, 1.4f));
        posLabel = Ui.body(this, "", Color.WHITE);
        info.addView(posLabel, Ui.rowParams(this, 0.6f));
        root.addView(info);

        seek = new SeekBar(this);
        seek.setOnSeekBarChangeListener(new MixerActivity.SimpleSeek() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean user) {
                // Only moves made by the user seek the song; progress set by tick arrives with
                // user false and is skipped, so the bar never seeks on its own.
                if (user && player != null) { seeking = true; player.seekTo(p); seeking = false; }
            }
        });
        root.addView(seek);

        // Music level + speed
        LinearLayout levels = new LinearLayout(this); levels.setOrientation(LinearLayout.HORIZONTAL);
        levels.setPadding(Ui.dp(this, 8), 0, Ui.dp(this, 8), 0);
        levels.addView(Ui.body(this, "Song", 0xFFB9C4DE));
        SeekBar volSeek = new SeekBar(this); volSeek.setMax(100); volSeek.setProgress(80);
        volSeek.setOnSeekBarChangeListener(new MixerActivity.SimpleSeek() {
            @Override public void onProgressChanged(SeekBar s, int v, boolean u) {
                // The bar's 0 to 100 maps to a 0.0 to 1.0 volume for both channels: 80 gives 0.8,
                // matching the volume set when the player is prepared.
                if (player != null) player.setVolume(v / 100f, v / 100f);
            }
        });
        levels.addView(volSeek, Ui.rowParams(this, 1f));
        levels.addView(Ui.body(this, "Speed", 0xFFB9C4DE));
        // With max 75 and start 50, speed = 0.5 + v/100 spans 0.5x at 0 to 1.25x at 75 and starts
        // at 1.0x.
        SeekBar spd = new SeekBar(this); spd.setMax(75); spd.setProgress(50);
        spd.setOnSeekBarChangeListener(new MixerActivity.SimpleSeek() {
            @Override public void onProgressChanged(SeekBar s, int v, boolean u) {
                speed = 0.5f + v / 100f; applySpeed();
            }
        });
        levels.addView(spd, Ui.rowParams(this, 1f));
        root.addView(levels);

        kitView = new KitView(this);
        kitView.setSensitivity(prefs.sensitivity());
        kitView.setBigLabels(!prefs.proMode());
        // Pro mode uses the saved layout; otherwise the beginner layout is always shown here.
        kitView.setPads(new KitStore(this).layoutFor(prefs.proMode() ? prefs.layoutName() : "Beginner Kit"));
        kitView.setStrikeListener((pad, force) -> {
            ensureEngine();
            // Strikes on this screen are only sounded, with a negative force meaning a choke;
            // nothing is recorded.
            if (force < 0f) engine.choke(pad); else engine.hit(pad, force);
        });
        root.addView(kitView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView tip = Ui.body(this, "For the tightest timing, play with wired headphones or the phone speaker. "
                + "Bluetooth headphones add a delay of their own - that delay is in the headphones, "
                + "not in your hands.", 0xFF8FA0C4);
        tip.setPadding(Ui.dp(this, 12), Ui.dp(this, 4), Ui.dp(this, 12), Ui.dp(this, 8));
        root.addView(tip);

        setContentView(root);
        // Flashes from the engine are posted to the main thread; the listener is cleared in
        // onDestroy.
        engine.setHitListener((pad, force) -> ui.post(() -> kitView.flash(pad)));
    }

    @Override protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Cancelled picks, empty results and other requests leave the current song in place.
        if (req != PICK_AUDIO || res != Activity.RESULT_OK || data == null) return;
        trackUri = data.getData();
        if (trackUri == null) return;
        // A failure to keep long-term read access is ignored; the file is still opened with the
        // access the picker result grants.
        try { getContentResolver().takePersistableUriPermission(trackUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION); } catch (Throwable ignored) { }
        // The status line names the song by the URI's last path segment.
        trackName = trackUri.getLastPathSegment();
        try {
            // Any earlier song's player is released before it is replaced, and its loop with it.
            if (player != null) player.release();
            loopA = -1; loopB = -1; looping = false;
            player = new MediaPlayer();
            player.setDataSource(this, trackUri);
            player.setOnPreparedListener(mp -> {
                // The bar's maximum is the duration in milliseconds, so bar progress and player
                // positions share units.
                seek.setMax(mp.getDuration());
                mp.setVolume(0.8f, 0.8f);
                // The player is prepared but not yet playing, so applySpeed returns without change
                // here; the stored speed is applied when togglePlay starts it.
                applySpeed();
                status.setText("Ready: " + trackName);
                playBtn.setText("Play");
            });
            // At the end of the song the button goes back to Play, and tick stops at its next run
            // because the player no longer plays.
            player.setOnCompletionListener(mp -> playBtn.setText("Play"));
            player.prepareAsync();
            status.setText("Loading " + trackName + "...");
            // The last picked name is stored in a separate "playalong" preferences file.
            getSharedPreferences("playalong", MODE_PRIVATE).edit().putString("last_name", trackName).apply();
        } catch (Throwable e) {
            Toast.makeText(this, "That file could not be opened as audio.", Toast.LENGTH_LONG).show();
        }
    }

    private void applySpeed() {
        if (player == null) return;
        try {
            // A speed set on a prepared or paused player starts it, so the speed is set only while
            // playing, and again by togglePlay at each start.
            if (!player.isPlaying()) return;
            // Pitch stays at 1 so only the tempo changes.
            PlaybackParams pp = new PlaybackParams();
            pp.setSpeed(speed); pp.setPitch(1f); // keep the original pitch
            player.setPlaybackParams(pp);
        } catch (Throwable ignored) { }
    }

    private void setLoopPoint() {
        if (player == null) { Toast.makeText(this, "Pick and play a song first.", Toast.LENGTH_SHORT).show(); return; }
        // The loop point is the player's current position in milliseconds.
        int pos = player.getCurrentPosition();
        // Presses cycle through three states: set A, then set B, then clear. With A = 30 000 and B
        // = 45 000 the section loops; a B at or before A resets both to -1.
        if (loopA < 0) { loopA = pos; Toast.makeText(this, "Loop start set. Press Loop A-B again at the end of the section.", Toast.LENGTH_SHORT).show(); }
        else if (loopB < 0) { loopB = pos; looping = loopB > loopA;
            Toast.makeText(this, looping ? "Looping the section. Press again to clear." : "The end must come after the start.",
                    Toast.LENGTH_SHORT).show(); if (!looping) { loopA = -1; loopB = -1; } }
        else { loopA = -1; loopB = -1; looping = false; Toast.makeText(this, "Loop cleared.", Toast.LENGTH_SHORT).show(); }
    }

    private void togglePlay() {
        if (player == null) { Toast.makeText(this, "Pick a song first.", Toast.LENGTH_SHORT).show(); return; }
        // start comes before applySpeed because applySpeed acts only on a playing player; tick
        // then begins the refresh loop.
        if (player.isPlaying()) { player.pause(); playBtn.setText("Play"); }
        else { player.start(); applySpeed(); playBtn.setText("Pause"); tick(); }
    }

    private void tick() {
        if (player == null) return;
        try {
            if (!player.isPlaying()) return;
            // The loop end is checked once per tick, so playback can run up to about 400 ms past
            // loopB before jumping back to loopA.
            if (looping && player.getCurrentPosition() >= loopB) player.seekTo(loopA);
            if (!seeking) seek.setProgress(player.getCurrentPosition());
            int secs = player.getCurrentPosition() / 1000;
            // Position shown as minutes and seconds: 125 000 ms gives secs = 125, shown as "2:05".
            posLabel.setText(String.format("%d:%02d", secs / 60, secs % 60));
            // Reschedules every 400 ms; the chain ends once the player is null or not playing, or
            // a call throws.
            ui.postDelayed(this::tick, 400);
        } catch (Throwable ignored) { }
    }

    @Override protected void onPause() { super.onPause();
        // Leaving the screen pauses the song; the tick chain ends on its next run.
        if (player != null && player.isPlaying()) { player.pause(); playBtn.setText("Play"); } }
    @Override protected void onDestroy() { super.onDestroy();
        // The player is released and nulled so any later tick or applySpeed call returns early.
        engine.setHitListener(null); if (player != null) { player.release(); player = null; } }
}
