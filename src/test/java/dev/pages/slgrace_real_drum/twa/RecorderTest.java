/*
 * Tests Recorder on the app's files. It covers event timing across pause and resume, saving takes
 * with or without the audio file named current, and listing takes past a broken one. It also
 * covers rendering a take to WAV and replaying a take through the engine with Player. Event times
 * follow real elapsed time, so these tests use real sleeps.
 */
package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private final Recorder rec = new Recorder(RuntimeEnvironment.getApplication());

    @Test public void eventTimesLeaveOutPausedTimeAndStopHandsBackACopy() throws Exception {
        rec.start(0);
        Thread.sleep(100);
        rec.pause();
        rec.onHit(1, 1f); // not kept while paused
        Thread.sleep(400);
        rec.resume();
        rec.onHit(0, 0.5f);
        List<Recorder.Event> events = rec.stop();
        assertEquals(1, events.size());
        // The hit comes about 500 ms after start, but only about 100 ms of that was recorded, so
        // tMs falls between 100 and 400.
        assertTrue(events.get(0).tMs >= 100 && events.get(0).tMs < 400);
        rec.start(0);
        // Restarting leaves the list from stop() unchanged, so stop hands back its own list, and
        // the new recording starts empty.
        assertEquals(1, events.size());
        assertTrue(rec.stop().isEmpty());
    }

    @Test public void saveTakesTheCurrentAudioOrSaysThereIsNone() throws Exception {
        // An empty file is enough to count as current audio.
        new FileOutputStream(rec.audioFile("current")).close();
        Recorder.Take withAudio = rec.save("A", List.of(new Recorder.Event(40, 0, 1f)), 0, true);
        assertTrue(withAudio.hasAudio);
        assertTrue(rec.audioFile(withAudio.id).exists());
        // Saving moves the audio: it now sits under the take's id, and current is gone.
        assertFalse(rec.audioFile("current").exists());

        // Keeps the two saves apart in time; the list below returns the later save, B, first.
        Thread.sleep(5);
        Recorder.Take without = rec.save("B", List.of(), 0, true);
        assertFalse(without.hasAudio);

        try (FileOutputStream out = new FileOutputStream(new File(rec.takesDir(), "broken.json"))) {
            out.write("{\"id\":".getBytes());
        }
        // broken.json holds cut-off JSON and is left out, so only the two saved takes are listed.
        List<Recorder.Take> takes = rec.list();
        assertEquals(2, takes.size());
        assertEquals("B", takes.get(0).name);
        assertFalse(takes.get(0).hasAudio);
        // A's duration is 40, the time of its only event.
        assertEquals(40, takes.get(1).durationMs);
    }

    @Test public void aRenderedTakeKeepsEachStrikeOnItsTime() throws Exception {
        Recorder.Take t = new Recorder.Take();
        t.events.add(new Recorder.Event(100, DrumSynth.KICK, 1f));
        t.durationMs = 100;
        File out = new File(rec.takesDir(), "render.wav");
        assertTrue(Recorder.renderWav(t, null, out));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int first = 44;
        while (Math.abs(wav.getShort(first)) < 100) first += 4;
        // At 44100 frames a second, 100 ms into the take is 4410 frames, and the kick must start
        // within 5 frames of it.
        assertEquals(4410, (first - 44) / 4, 5);
    }

    @Test public void playingATakeAgainRestartsIt() throws Exception {
        Recorder.Take t = new Recorder.Take();
        t.events.add(new Recorder.Event(0, DrumSynth.KICK, 1f));
        t.events.add(new Recorder.Event(600, DrumSynth.SNARE, 1f));
        Recorder.Player p = new Recorder.Player(KitEngine.get(RuntimeEnvironment.getApplication()), t);
        p.play();
        Thread.sleep(100);
        // A second play() 100 ms in, while the take is playing, must leave it playing rather than
        // stop it.
        p.play();
        Thread.sleep(200);
        assertTrue(p.isPlaying());
    }
}
