package dev.pages.slgrace_real_drum.twa;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * KitEngine — a real-time drum engine.
 *
 * Renders DrumSynth output in real time and pushes it to an AudioTrack at
 * the device-native output rate, requesting the low-latency performance
 * mode first (API 26+) and falling back to plainer configurations.
 */
public final class KitEngine {

    /** Hit notification, called from whichever thread calls hit(). */
    public interface HitListener { void onHit(int pad, float amp); }
    /**
     * Volatile because it may be set on one thread and read in hit() on another.
     */
    private volatile HitListener hitListener;
    public void setHitListener(HitListener l) { hitListener = l; }

    public final DrumSynth synth = new DrumSynth();

    private final Context appCtx;
    private volatile boolean running;
    private volatile boolean started;
    private Thread thread;
    private AudioTrack track;
    private AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    /** The master gain from before another app took audio focus, or -1 while the kit holds it. */
    private volatile float gainBeforeLoss = -1f;

    private static KitEngine instance;
    /** Process-wide engine instance. */
    public static synchronized KitEngine get(Context ctx) {
        // Holds only the application context, so the process-wide instance never pins an Activity.
        if (instance == null) instance = new KitEngine(ctx.getApplicationContext());
        return instance;
    }

    private KitEngine(Context ctx) {
        this.appCtx = ctx;
    }

    public boolean isStarted() { return started; }
    public int sampleRate() { return synth.getSampleRate(); }

    /** Open the native-rate stream, request audio focus, and start the render loop. */
    public synchronized boolean start() {
        // Calling start again while running changes nothing and reports success.
        if (running) return true;
        AudioManager am = null;
        try { am = (AudioManager) appCtx.getSystemService(Context.AUDIO_SERVICE); }
        catch (Throwable ig) { return false; }
        this.audioManager = am;

        // Use the device-native output rate.
        int sr = 44100;
        String nativeRate = null;
        try {
            if (am != null) nativeRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        } catch (Throwable ig) {}
        try { if (nativeRate != null) sr = Integer.parseInt(nativeRate); } catch (Throwable ig) { sr = 44100; }
        if (sr < 8000 || sr > 192000) sr = 44100;
        int channel = AudioFormat.CHANNEL_OUT_STEREO;
        int enc = AudioFormat.ENCODING_PCM_16BIT;

        // The synth must know the rate before the track opens so rendered blocks match the stream
        // rate. A failure here returns before any track exists.
        try { synth.setSampleRate(sr); } catch (Throwable ig) { return false; }
        try { requestFocus(); } catch (Throwable ig) {}

        // Buffer: twice the platform minimum, at least 16384 bytes.
        int minBuf = 16384;
        try {
            int mb = AudioTrack.getMinBufferSize(sr, channel, enc);
            if (mb > 0) minBuf = Math.max(mb * 2, 16384);
        } catch (Throwable ig) {}

        // Try a low-latency build first, then a plain builder, then the
        // legacy constructor.
        for (int attempt = 1; attempt <= 3; attempt++) {
            AudioTrack t = null;
            try {
                if (attempt < 3) {
                    AudioAttributes attrs =
                            new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    AudioFormat fmt =
                            new AudioFormat.Builder()
                            .setEncoding(enc).setSampleRate(sr).setChannelMask(channel).build();
                    AudioTrack.Builder b = new AudioTrack.Builder()
                            .setAudioAttributes(attrs)
                            .setAudioFormat(fmt)
                            .setBufferSizeInBytes(minBuf)
                            .setTransferMode(AudioTrack.MODE_STREAM);
                    if (attempt == 1 && Build.VERSION.SDK_INT >= 26) {
                        b.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
                    }
                    t = b.build();
                } else {
                    // Legacy constructor.
                    t = new AudioTrack(AudioManager.STREAM_MUSIC, sr, channel, enc, minBuf,
                            AudioTrack.MODE_STREAM);
                }
                // An uninitialised track is released before the next attempt, so native resources
                // do not pile up.
                if (t == null || t.getState() != AudioTrack.STATE_INITIALIZED) {
                    if (t != null) { try { t.release(); } catch (Throwable ig) {} }
                    continue;
                }
                track = t;
                t.play();
                // running must be true before the thread starts, or renderLoop would exit at once.
                running = true;
                started = true;
                thread = new Thread(this::renderLoop, "drums-audio");
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                return true;
            } catch (Throwable ig) {
                if (t != null) { try { t.release(); } catch (Throwable i2) {} }
                // Undoes partial setup when play() or thread start throws, so the next attempt
                // starts clean.
                track = null; running = false; started = false;
                continue;
            }
        }
        return false;
    }

    public synchronized void stop() {
        // Order matters: the loop is told to stop, the tap writer is drained, the render thread
        // gets up to 400 ms, and only then is the track stopped and released.
        running = false;
        started = false;
        stopTap();
        if (thread != null) {
            try { thread.join(400); } catch (InterruptedException ignored) {}
            thread = null;
        }
        if (track != null) {
            try { track.stop(); } catch (Throwable ignored) {}
            try { track.release(); } catch (Throwable ignored) {}
            track = null;
        }
        abandonFocus();
    }

    private void requestFocus() {
        try {
            AudioManager am = audioManager;
            if (am == null) return;
            AudioAttributes attrs =
                    new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            if (Build.VERSION.SDK_INT >= 26) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(attrs)
                        .setOnAudioFocusChangeListener(fc -> {
                            if (fc == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                                    || fc == AudioManager.AUDIOFOCUS_LOSS) {
                                // Turned down, not off, while another app holds focus.
                                if (gainBeforeLoss < 0) gainBeforeLoss = synth.masterGain;
                                synth.masterGain = Math.min(synth.masterGain, 0.15f);
                            } else if (fc == AudioManager.AUDIOFOCUS_GAIN) regainLevel();
                        })
                        .build();
                am.requestAudioFocus(focusRequest);
            } else {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Throwable ignored) {}
    }

    private void regainLevel() {
        if (gainBeforeLoss >= 0) { synth.masterGain = gainBeforeLoss; gainBeforeLoss = -1f; }
    }

    private void abandonFocus() {
        try {
            AudioManager am = audioManager;
            if (am == null) return;
            if (Build.VERSION.SDK_INT >= 26) {
                // Only a request made on API 26+ is stored and abandoned here.
                if (focusRequest != null) am.abandonAudioFocusRequest(focusRequest);
            }
        } catch (Throwable ignored) {}
    }

    // ---- Control surface ---------------------------------------------------

    public void hit(int pad, float amp) {
        // A strike while another app holds audio focus asks for it back; a lasting loss brings
        // no AUDIOFOCUS_GAIN, so the level returns once this request is granted.
        if (gainBeforeLoss >= 0 && audioManager.requestAudioFocus(focusRequest)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) regainLevel();
        // The listener runs after the synth has been triggered, on the caller's thread.
        synth.hit(pad, amp);
        HitListener l = hitListener;
        if (l != null) l.onHit(pad, amp);
    }
    public void choke(int pad) { synth.choke(pad); }
    public void playClick(boolean accent) { synth.playClick(accent); }

    /** Arm live master-bus tap: every rendered block the render loop pushes
     * to the device is also written to {@code out} as a 16-bit PCM WAV.
     * Returns true at once if already armed. */
    public synchronized boolean startTap(File out) {
        // While armed, later calls keep writing to the first file and ignore out.
        if (tapArmed) return true;
        // The writer keeps its own queue, so a stopTap whose join times out cannot take it away.
        ArrayBlockingQueue<short[]> q = new ArrayBlockingQueue<>(64);   // ~1.5 s at 44.1 kHz
        tapQueue = q;
        tapFile = out;
        tapArmed = true;
        tapThread = new Thread(() -> {
            long bytes = 0;
            try (FileOutputStream fos = new FileOutputStream(out)) {
                WavFile.writeHeader(fos, synth.getSampleRate(), 2);
                // After disarm the writer keeps draining, so blocks queued before stopTap still
                // reach the file while the join lasts.
                while (tapArmed || !q.isEmpty()) {
                    // The 200 ms timeout lets the loop notice disarm when no blocks arrive.
                    short[] blk = q.poll(200, TimeUnit.MILLISECONDS);
                    if (blk == null) continue;
                    byte[] b = new byte[blk.length * 2];
                    for (int i = 0; i < blk.length; i++) {
                        // Little-endian, as WAV PCM requires; for example -2 (0xFFFE) becomes
                        // bytes FE, FF.
                        b[i * 2]     = (byte)(blk[i] & 0xff);
                        b[i * 2 + 1] = (byte)((blk[i] >> 8) & 0xff);
                    }
                    fos.write(b);
                    bytes += b.length;
                }
                fos.flush();
                // The header can carry the data length only once every block has been written.
                WavFile.patchHeader(out, bytes);
            } catch (Throwable t) { tapArmed = false; } // a file that fails disarms the tap, so no audio is claimed
        }, "drums-tap-writer");
        tapThread.start();
        return true;
    }

    /** Disarm the tap and wait briefly for the writer to finish. */
    public synchronized void stopTap() {
        tapArmed = false;
        if (tapThread != null) {
            try { tapThread.join(600); } catch (InterruptedException ignored) {}
            tapThread = null;
        }
        tapQueue = null;
    }

    public boolean isTapArmed() { return tapArmed; }

    private volatile boolean tapArmed;
    private volatile File tapFile;
    private volatile ArrayBlockingQueue<short[]> tapQueue;
    private Thread tapThread;

    /** Real-time render loop: pull a block of the summed drum mix, write it
     * to the stream (blocking write paces us to the device clock). */
    private void renderLoop() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        // 1024 frames is about 23 ms at 44.1 kHz, or 21.3 ms at 48 kHz.
        final int block = 1024;              // frames per write
        short[] buf = new short[block * 2];  // stereo interleaved
        try {
            while (running) {
                synth.renderShorts(buf, block);
                // Snapshot into the live tap - best-effort. The queue is read once, as stopTap may
                // clear the field meanwhile.
                ArrayBlockingQueue<short[]> q = tapQueue;
                if (tapArmed && q != null) {
                    // buf is refilled on the next pass, so the tap needs its own copy.
                    short[] cpy = buf.clone();
                    if (!q.offer(cpy)) {   // overflow? drop oldest, never block audio
                        q.poll();
                        q.offer(cpy);
                    }
                }
                AudioTrack t = track;
                if (t == null) break;
                int off = 0;
                // write may accept fewer shorts than offered, so the loop resumes from off. A
                // negative result is an error and stops the engine.
                while (off < buf.length && running) {
                    int w = t.write(buf, off, buf.length - off);
                    if (w < 0) { running = false; break; }
                    off += w;
                }
            }
        } catch (Throwable t) {
            running = false;
        }
    }
}
