package dev.pages.slgrace_real_drum.twa;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Standard MIDI files: one track on the drum channel (10), General MIDI drum notes. */
public final class MidiFile {

    private MidiFile() {}

    /** The General MIDI drum note of each DrumSynth element, in element order. */
    private static final int[] GM_NOTE = {36, 38, 40, 37, 42, 46, 50, 47, 43, 49, 51, 53, 55, 52,
            56, 54, 39, 70, 76};
    private static final int PPQ = 480;
    /** Each note lasts a sixteenth. */
    private static final int NOTE_TICKS = PPQ / 4;

    /** Writes the events at the given tempo; false when the file cannot be written. */
    public static boolean write(File out, List<Recorder.Event> events, int bpm) {
        try {
            // {tick, status, note, velocity}; offs sort before ons at the same tick.
            List<int[]> msgs = new ArrayList<>();
            for (Recorder.Event e : events) {
                int tick = (int) (e.tMs * PPQ * bpm / 60000L);
                int vel = Math.max(1, Math.min(127, Math.round(e.vel * 127)));
                msgs.add(new int[]{tick, 0x99, GM_NOTE[e.elem], vel});
                msgs.add(new int[]{tick + NOTE_TICKS, 0x89, GM_NOTE[e.elem], 0});
            }
            msgs.sort((a, b) -> a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(a[1], b[1]));
            ByteArrayOutputStream trk = new ByteArrayOutputStream();
            int tempo = 60_000_000 / bpm;
            trk.write(new byte[]{0, (byte) 0xFF, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo});
            int last = 0;
            for (int[] m : msgs) {
                writeVarLen(trk, m[0] - last);
                last = m[0];
                trk.write(m[1]); trk.write(m[2]); trk.write(m[3]);
            }
            trk.write(new byte[]{0, (byte) 0xFF, 0x2F, 0});
            try (FileOutputStream f = new FileOutputStream(out)) {
                f.write(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, PPQ >> 8, (byte) PPQ});
                int n = trk.size();
                f.write(new byte[]{'M', 'T', 'r', 'k', (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
                trk.writeTo(f);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static void writeVarLen(ByteArrayOutputStream out, int v) {
        int shift = 28;
        while (shift > 0 && (v >> shift) == 0) shift -= 7;
        for (; shift > 0; shift -= 7) out.write(0x80 | ((v >> shift) & 0x7F));
        out.write(v & 0x7F);
    }
}
