/*
 * Robolectric tests that drive Play Drums and Recordings through their on-screen buttons, then
 * check what the Recorder kept: the take list, the event times and elements, the WAV header and
 * samples, exported files and MIDI note-ons. A shared Recorder built on the test application reads
 * the takes the activities write, so its list() and audioFile() see their results. After each
 * click that opens a name or confirm dialog, answer() closes that dialog before anything is
 * checked. Helpers such as click, tap, view, idle and waitFor come from the static Screens import.
 */
package dev.pages.slgrace_real_drum.twa;

import static dev.pages.slgrace_real_drum.twa.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Recording takes on Play Drums, and what Recordings does with them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class TakesTest {

    /**
     * Built fresh for each test on the test application, so it lists and seeds the same takes the
     * activities save.
     */
    private Recorder recorder;

    @Before public void setUp() throws Exception {
        recorder = new Recorder(RuntimeEnvironment.getApplication());
        // FileProvider keeps the folders of an earlier test's app; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection must open it before it can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Answers the take's name dialog. */
    private static void answer(String name, int button) {
        // Only the latest dialog is answered, so call this right after the click that opened it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A null name leaves the text field untouched, for confirm dialogs and for cancelling.
        if (name != null) find(d.getWindow().getDecorView(), EditText.class).setText(name);
        d.getButton(button).performClick();
        // Lets the click's work run before the caller checks toasts or files.
        idle();
    }

    private static ByteBuffer bytes(File f) throws Exception {
        // WAV fields are little-endian; the MIDI check switches the buffer back to big-endian.
        return ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test public void recordKeepsTheStrikesAndTheLiveSound() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        click(play, "Record");
        tap(kit(play), 0.52f, 0.70f);
        // The pause gives the second strike a real offset, which is checked as tMs >= 150.
        Thread.sleep(150);
        tap(kit(play), 0.28f, 0.62f);
        Thread.sleep(300);
        click(play, "Stop");
        answer("Sunday take", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Saved to Recordings.", ShadowToast.getTextOfLatestToast());

        List<Recorder.Take> takes = recorder.list();
        assertEquals(1, takes.size());
        Recorder.Take t = takes.get(0);
        assertEquals("Sunday take", t.name);
        // Elements 0 and 1 are what the two tapped points hit, in tap order.
        assertEquals(0, t.events.get(0).elem);
        assertEquals(1, t.events.get(1).elem);
        assertTrue(t.events.get(1).tMs >= 150);
        assertTrue(t.hasAudio);
        ByteBuffer wav = bytes(recorder.audioFile(t.id));
        // In a 44-byte header, offset 40 holds the data size and offset 4 the RIFF size; a
        // 1000-byte file gives 956 and 992.
        assertEquals(wav.limit() - 44, wav.getInt(40));
        assertEquals(wav.limit() - 8, wav.getInt(4));
        boolean sound = false;
        // Checks every 16-bit sample after the header; any sample above 1000 in magnitude counts
        // as sound.
        for (int i = 44; i + 1 < wav.limit(); i += 2) sound |= Math.abs(wav.getShort(i)) > 1000;
        assertTrue("the live audio is silent", sound);

        Activity recs = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        view(recs, "Sunday take");
        view(recs, "Hear recording");
    }

    @Test public void stopWithoutStrikesOffersTheSoundAlone_blankNameIsUntitled() throws Exception {
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        click(play, "Record");
        Thread.sleep(200);
        click(play, "Stop");
        // Declining the offer to keep the sound alone must leave no take and no "current" audio
        // file.
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, recorder.list().size());
        assertFalse(recorder.audioFile("current").exists());

        click(play, "Record");
        tap(kit(play), 0.52f, 0.70f);
        click(play, "Stop");
        // A name of only spaces falls back to "Untitled take".
        answer("   ", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Untitled take", recorder.list().get(0).name);
    }

    @Test public void leavingWhileRecordingKeepsTheTake_aTakeThatCannotBeWrittenIsNotCalledSaved() throws Exception {
        ActivityController<PlayActivity> ctl = Robolectric.buildActivity(PlayActivity.class).setup();
        click(ctl.get(), "Record");
        tap(kit(ctl.get()), 0.52f, 0.70f);
        click(ctl.get(), "Home");
        // Destroying the activity mid-recording must still save the take, under a generated "Take
        // " name, with its audio.
        ctl.pause().stop().destroy();
        List<Recorder.Take> takes = recorder.list();
        assertEquals(1, takes.size());
        assertTrue(takes.get(0).name.startsWith("Take "));
        assertTrue(takes.get(0).hasAudio);

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        click(play, "Record");
        tap(kit(play), 0.52f, 0.70f);
        click(play, "Stop");
        File dir = recorder.takesDir();
        for (File f : dir.listFiles()) f.delete();
        // A plain file now has the folder's name, so the save fails, and the toast must report
        // that rather than claim success.
        assertTrue(dir.delete() && dir.createNewFile()); // the folder is gone, the disk unwritable there
        answer("Lost take", DialogInterface.BUTTON_POSITIVE);
        assertEquals("The take could not be saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void aTakeWithLiveAudio_playsExportsSharesRenamesAndDeletes() throws Exception {
        // Writes the live audio that save(..., true) keeps with the take; it is later read back
        // through audioFile(t.id).
        WavFile.write(recorder.audioFile("current"), new short[]{1, -1, 300, -300}, 44100, 2);
        List<Recorder.Event> evs = List.of(new Recorder.Event(0, 0, 0.9f),
                new Recorder.Event(120, 1, 0.8f), new Recorder.Event(240, 9, 0.7f));
        Recorder.Take t = recorder.save("Sunday take", new ArrayList<>(evs), 0, true);
        Activity recs = Robolectric.buildActivity(RecordingsActivity.class).setup().get();

        List<Integer> hits = new ArrayList<>();
        captureHits(hits);
        click(recs, "Play on kit");
        // Playback is over when the button reads "Play on kit" again; the test waits up to 3 s for
        // that.
        assertTrue(waitFor(() -> { idle(); return byText(root(recs), "Play on kit") != null; }, 3000));
        // Hits must arrive in event order, with elements 0, 1 and 9.
        assertEquals(List.of(0, 1, 9), hits);

        // Robolectric's media player needs info registered for the file's path before it will play
        // it; here the file lasts 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.audioFile(t.id).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(recs, "Hear recording");
        click(recs, "Stop sound");
        view(recs, "Hear recording");

        click(recs, "Export WAV");
        // The space in the take's name becomes an underscore in the export file name.
        File exported = new File(recs.getExternalFilesDir(null), "exports/Sunday_take.wav");
        // With live audio present, the export must be a byte-for-byte copy of the take's file.
        assertArrayEquals(Files.readAllBytes(recorder.audioFile(t.id).toPath()), Files.readAllBytes(exported.toPath()));

        click(recs, "Share WAV");
        Intent chooser = org.robolectric.Shadows.shadowOf(recs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The shared stream goes through FileProvider under the package's ".fileprovider"
        // authority.
        assertEquals(recs.getPackageName() + ".fileprovider", uri.getAuthority());

        click(recs, "Rename");
        // A blank rename must keep the old name.
        answer("  ", DialogInterface.BUTTON_POSITIVE);
        view(recs, "Sunday take");
        click(recs, "Rename");
        answer("Easter take", DialogInterface.BUTTON_POSITIVE);
        view(recs, "Easter take");
        assertEquals("Easter take", recorder.list().get(0).name);

        click(recs, "Delete");
        answer(null, DialogInterface.BUTTON_POSITIVE);
        view(recs, "No takes yet");
        assertFalse(recorder.audioFile(t.id).exists());
    }

    @Test public void aTakeOfStrikesAlone_rendersWavWritesMidiAndShares() throws Exception {
        List<Recorder.Event> evs = List.of(new Recorder.Event(0, 0, 1f),
                new Recorder.Event(250, 1, 0.5f), new Recorder.Event(500, 9, 0.25f));
        // Saved with false, so the take has no audio and "Hear recording" must not be shown.
        recorder.save("Practice", new ArrayList<>(evs), 3, false);
        Activity recs = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        assertNull(byText(root(recs), "Hear recording"));

        click(recs, "Export WAV");
        assertTrue(waitFor(() -> { idle(); return "WAV saved: Practice.wav".equals(ShadowToast.getTextOfLatestToast()); }, 10000));
        ByteBuffer wav = bytes(new File(recs.getExternalFilesDir(null), "exports/Practice.wav"));
        // The last strike is at 500 ms and the tail adds 1.5 s, so 2 s; 44100 frames × 2 s × 2
        // channels × 2 bytes = 352800 bytes.
        assertEquals(44100 * 2 * 2 * 2, wav.getInt(40)); // 0.5 s and the 1.5 s tail, stereo 16-bit
        assertEquals(wav.limit() - 44, wav.getInt(40));

        click(recs, "Export MIDI");
        ByteBuffer mid = bytes(new File(recs.getExternalFilesDir(null), "exports/Practice.mid")).order(ByteOrder.BIG_ENDIAN);
        assertEquals(0x4D546864, mid.getInt(0)); // MThd
        // Offset 12 of the MThd header holds ticks per quarter note.
        assertEquals(480, mid.getShort(12));
        // Note-ons on channel 10: {tick, note, velocity} at 100 BPM.
        List<List<Integer>> ons = new ArrayList<>();
        int tick = 0;
        // 22 skips the 14-byte MThd chunk and the 8-byte track chunk header, so the loop starts at
        // the first event.
        mid.position(22);
        while (mid.hasRemaining()) {
            int delta = 0, b;
            // Each delta byte adds 7 bits, and a set high bit means another byte follows.
            do { b = mid.get() & 0xff; delta = (delta << 7) | (b & 0x7f); } while ((b & 0x80) != 0);
            tick += delta;
            int status = mid.get() & 0xff;
            // A meta event is skipped by its type byte, a one-byte length and that many data
            // bytes.
            if (status == 0xFF) { mid.get(); int len = mid.get(); mid.position(mid.position() + len); continue; }
            // Every other event is read with two data bytes.
            int note = mid.get(), vel = mid.get();
            // 0x99 is a note-on on channel 10, which is stored as channel index 9.
            if (status == 0x99) ons.add(List.of(tick, note, vel));
        }
        // At 100 BPM with 480 ticks per quarter, 1 ms is 0.8 ticks, so 250 ms gives 200 and 500 ms
        // gives 400. Velocities 1, 0.5 and 0.25 become 127, 64 and 32, and elements 0, 1 and 9
        // become notes 36, 38 and 49.
        assertEquals(List.of(List.of(0, 36, 127), List.of(200, 38, 64), List.of(400, 49, 32)), ons);

        click(recs, "Share WAV");
        Intent chooser = org.robolectric.Shadows.shadowOf(recs).getNextStartedActivity();
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // With no live audio, sharing uses the rendered export, named after the take.
        assertTrue(uri.toString().endsWith("/Practice.wav"));
    }
}
