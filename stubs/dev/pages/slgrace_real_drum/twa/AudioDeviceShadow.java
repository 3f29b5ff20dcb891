/*
 * Stand-in for the phone's audio device, used only under Robolectric, the Android host of the
 * tests and the start command. Robolectric's own AudioTrack takes no samples, so KitEngine's render
 * loop would stall after its first block; this one takes every sample and blocks for as long as a
 * device would need to play them, which paces the engine and feeds its tap as on a phone.
 */
package dev.pages.slgrace_real_drum.twa;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class AudioDeviceShadow extends ShadowAudioTrack {

    @RealObject AudioTrack real;

    @Implementation
    protected int write(short[] data, int off, int n) {
        long micros = n * 1_000_000L / ((long) real.getSampleRate() * real.getChannelCount());
        try { Thread.sleep(micros / 1000, (int) (micros % 1000) * 1000); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        return n;
    }
}
