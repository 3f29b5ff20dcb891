package dev.pages.slgrace_real_drum.twa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 16-bit PCM WAV files, little-endian, with the canonical 44-byte header. */
public final class WavFile {

    private WavFile() {}

    /** The header with its RIFF and data lengths for dataBytes of samples. */
    private static byte[] header(int sampleRate, int channels, long dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'R', 'I', 'F', 'F'}).putInt((int) (36 + dataBytes));
        b.put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '}).putInt(16);
        b.putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        b.put(new byte[]{'d', 'a', 't', 'a'}).putInt((int) dataBytes);
        return b.array();
    }

    /** Writes a header whose lengths stay open until patchHeader fills them in. */
    public static void writeHeader(OutputStream out, int sampleRate, int channels) throws IOException {
        out.write(header(sampleRate, channels, 0));
    }

    /** Fills in the RIFF and data lengths of a file written after writeHeader. */
    public static void patchHeader(File f, long dataBytes) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.seek(4); raf.write(b.putInt(0, (int) (36 + dataBytes)).array());
            raf.seek(40); raf.write(b.putInt(0, (int) dataBytes).array());
        }
    }

    /** Writes a whole file of interleaved samples. */
    public static void write(File f, short[] pcm, int sampleRate, int channels) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.asShortBuffer().put(pcm);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(header(sampleRate, channels, pcm.length * 2L));
            out.write(data.array());
        }
    }
}
