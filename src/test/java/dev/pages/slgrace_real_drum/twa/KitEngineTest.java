/*
 * Runs the KitEngine singleton under Robolectric after start(). The first test records the
 * engine's output to a WAV through the tap and checks the header against the file length. The
 * second reaches the engine's audio-focus listener and watches synth.masterGain as focus is lost
 * and regained.
 */
package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KitEngineTest {

    @Test public void theTapWritesAWavWhoseHeaderMatchesItsData_toTheFirstFileArmed() throws Exception {
        KitEngine e = KitEngine.get(RuntimeEnvironment.getApplication());
        assertTrue(e.start());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File first = new File(dir, "first.wav"), second = new File(dir, "second.wav");
        // The second startTap comes while the first is still armed and is ignored, so second.wav
        // is never created and all the audio goes to first.wav.
        e.startTap(first);
        e.startTap(second);
        e.hit(DrumSynth.SNARE, 1f);
        // A real-time wait, so the audio thread renders the snare into the tap.
        Thread.sleep(300);
        e.stopTap();
        assertFalse(e.isTapArmed());
        assertFalse(second.exists());
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(first.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // More than 4096 bytes of audio follow the 44-byte header.
        assertTrue(wav.limit() > 44 + 4096);
        // All fields are little-endian. The RIFF size at offset 4 is the file length minus 8, the
        // data size at offset 40 is the length minus 44, and offset 24 holds the sample rate.
        assertEquals(wav.limit() - 8, wav.getInt(4));
        assertEquals(wav.limit() - 44, wav.getInt(40));
        assertEquals(e.sampleRate(), wav.getInt(24));
    }

    @Test public void anotherAppsFocusTurnsTheKitDownUntilItComesBack() throws Exception {
        KitEngine e = KitEngine.get(RuntimeEnvironment.getApplication());
        assertTrue(e.start());
        // The focus request is private, so reflection pulls out its listener and the test can play
        // the other app's part.
        Field f = KitEngine.class.getDeclaredField("focusRequest");
        f.setAccessible(true);
        AudioManager.OnAudioFocusChangeListener focus = ((AudioFocusRequest) f.get(e)).getOnAudioFocusChangeListener();
        float full = e.synth.masterGain;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss ducks master gain below half. Regaining focus restores the exact
        // earlier value.
        assertTrue(e.synth.masterGain < full / 2);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(full, e.synth.masterGain, 0);

        // Focus lost for good comes back when the kit is played again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(e.synth.masterGain < full / 2);
        e.hit(DrumSynth.SNARE, 1f);
        assertEquals(full, e.synth.masterGain, 0);
    }
}
