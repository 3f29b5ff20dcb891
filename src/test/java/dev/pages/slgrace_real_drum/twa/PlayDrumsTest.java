/*
 * Drives Play Drums, Live and Play-Along with the Screens helpers against the one shared
 * KitEngine. Sound is judged by the synth's active voice count or, in the metronome test, by the
 * loudest sample taped from the engine; pad flashes are judged by pixel colour. quiet() runs
 * before strikes so that voices left by earlier work are not counted. Voices end in real time, so
 * waits on sound use Thread.sleep or waitFor, while timed UI work moves on only when idle or
 * idleFor advances the main looper.
 */
package dev.pages.slgrace_real_drum.twa;

import static dev.pages.slgrace_real_drum.twa.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Play Drums, Live and Play-Along, on the beginner kit that a new user gets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class PlayDrumsTest {

    /**
     * Pad centres as fractions of the kit view, which Screens scales by the view's width and
     * height; they fit the beginner layout at this screen size.
     */
    private static final float KICK_X = 0.52f, KICK_Y = 0.70f, CRASH_X = 0.15f, CRASH_Y = 0.16f;

    @Test public void strikeSoundsAndFlashes_andStillFlashesAfterLive() throws Exception {
        ActivityController<PlayActivity> ctl = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity play = ctl.get();
        quiet();
        KitView kit = kit(play);
        // Read before any hit, just above the kick centre, this is the pad's unlit colour.
        int dark = pixel(kit, KICK_X, KICK_Y - 0.08f);
        tap(kit, KICK_X, KICK_Y);
        assertTrue(engine().isStarted());
        assertTrue(engine().synth.activeVoices() > 0);
        assertNotEquals(dark, pixel(kit, KICK_X, KICK_Y - 0.08f));

        // Live: the kit alone, and its pads play through the engine.
        click(play, "Live");
        ActivityController<LiveActivity> live = next(play, LiveActivity.class);
        quiet();
        tap(kit(live.get()), CRASH_X, CRASH_Y);
        assertTrue(engine().synth.activeVoices() > 0);
        // Live is torn down before Play is checked again, so Play's flashes must survive another
        // screen using the engine.
        live.pause().stop().destroy();

        // Back on Play Drums, the engine still flashes its pads.
        idleFor(500);
        // Half a second of looper time lets the earlier flash fade back to the exact unlit colour.
        assertEquals(dark, pixel(kit, KICK_X, KICK_Y - 0.08f));
        tap(kit, KICK_X, KICK_Y);
        assertNotEquals(dark, pixel(kit, KICK_X, KICK_Y - 0.08f));
    }

    @Test public void heldCymbalChokes_kickButtonsAndChokeAll() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        KitView kit = kit(play);
        quiet();
        // Only down, so the finger stays on the crash.
        down(kit, CRASH_X, CRASH_Y);
        idle();
        assertEquals(1, engine().synth.activeVoices());
        idleFor(400); // held past the choke time
        // After the looper reaches the choke, the voice ends on the audio side in real time, hence
        // the 1.5 s poll.
        assertTrue("a held crash rings on", waitFor(() -> engine().synth.activeVoices() == 0, 1500));
        up(kit, CRASH_X, CRASH_Y);

        List<Integer> hits = new ArrayList<>();
        captureHits(hits);
        click(play, "Kick L");
        click(play, "Kick R");
        click(play, "Hat Pedal");
        // Both kick buttons strike element 0 and the hat pedal strikes element 4, in click order.
        assertEquals(List.of(0, 0, 4), hits);

        quiet();
        tap(kit, CRASH_X, CRASH_Y); // struck and let go: no choke
        idleFor(400);
        // After 400 ms of looper time plus 500 ms of real time, the released crash still has its
        // one voice.
        Thread.sleep(500);
        assertEquals(1, engine().synth.activeVoices());
        click(play, "Choke All");
        assertTrue(waitFor(() -> engine().synth.activeVoices() == 0, 1500));
    }

    @Test public void metronomeClicksAtTheTempoShown() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        click(play, "+");
        // The prefix "104" finds the tempo label, and the assertion then checks its whole text.
        assertEquals("104 BPM", text(play, "104"));
        for (int i = 0; i < 60; i++) click(play, "-");
        assertEquals("40 BPM", text(play, "40 BPM"));
        for (int i = 0; i < 20; i++) click(play, "+");

        click(play, "Metronome");
        assertEquals("Stop Click", text(play, "Stop Click"));
        quiet();
        // A click must go above 2000 within 900 ms of output.
        assertTrue("no click was heard", loudest(900) > 2000);
        click(play, "Stop Click");
        text(play, "Metronome");
        // One second lets the last click die out before the quiet window is measured.
        Thread.sleep(1000);
        assertTrue("it clicks on after stop", loudest(900) < 1000);
    }

    /** The loudest sample that the engine plays in the next ms milliseconds. */
    private static int loudest(long ms) throws Exception {
        // Each call tapes to its own temp file.
        File f = File.createTempFile("tap", ".wav");
        engine().startTap(f);
        Thread.sleep(ms);
        engine().stopTap();
        int max = 0;
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            // Skips the 44-byte header and reads the rest as 16-bit little-endian samples.
            byte[] b = new byte[(int) r.length() - 44];
            r.seek(44); r.readFully(b);
            // The low byte is masked, and the high byte keeps its sign when shifted. For example,
            // bytes 0x18 and 0xFC give 0xFC18, which is -1000, so 1000 counts.
            for (int i = 0; i + 1 < b.length; i += 2) max = Math.max(max, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
        }
        return max;
    }

    @Test public void practiceTimeAddsVisitsLongerThanFiveSeconds() throws Exception {
        ActivityController<PlayActivity> ctl = Robolectric.buildActivity(PlayActivity.class).setup();
        Prefs prefs = new Prefs(ctl.get());
        ctl.pause();
        // The setup visit lasted well under five seconds and adds nothing.
        assertEquals(0, prefs.practiceSeconds());
        ctl.resume();
        Thread.sleep(6100);
        ctl.pause();
        // A 6.1 s visit adds 6 whole seconds.
        assertEquals(6, prefs.practiceSeconds());
    }

    @Test public void playAlongPlaysAPickedSongUnderTheKit() throws Exception {
        PlayAlongActivity a = Robolectric.buildActivity(PlayAlongActivity.class).setup().get();
        click(a, "Play");
        // Play with no song shows a toast and does not start playback.
        assertEquals("Pick a song first.", ShadowToast.getTextOfLatestToast());

        Uri song = Uri.parse("content://media/external/audio/song.mp3");
        // Robolectric's media player needs media info registered for a source before it can
        // prepare it; here the track is 60 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(a, "Pick a song");
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker must be the document opener. Its result is handed back by hand with the
        // song's URI.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        idle();
        // The status shows the last path segment of the URI.
        view(a, "Ready: song.mp3");
        click(a, "Play");
        click(a, "Pause");
        view(a, "Play");

        // A loop start set in one song is gone when another is picked.
        click(a, "Loop A-B");
        Uri other = Uri.parse("content://media/external/audio/other.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, other), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The same picker request is answered again, now with a second song.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(other));
        idle();
        click(a, "Loop A-B");
        // The first Loop A-B press on the new song sets a start, so the start set on the old song
        // was cleared.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Loop start set."));

        quiet();
        tap(kit(a), KICK_X, KICK_Y);
        // The kit under the player still plays through the engine.
        assertTrue(engine().synth.activeVoices() > 0);
    }
}
