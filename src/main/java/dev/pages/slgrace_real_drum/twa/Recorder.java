/*
 * Captures drum strikes as timestamped events, stores each take as a JSON file in app-private
 * storage, reads takes back, and replays or renders them. Live capture runs through start, onHit,
 * pause, resume and stop, which share synchronized timing state. stop hands back a copy of the
 * events, and the caller passes that copy to save with a flag for live audio. save moves a WAV
 * kept under the id "current" to the new take's id and then writes the JSON. renderWav synthesises
 * a take offline through DrumSynth, and Player replays it in real time through a KitEngine.
 */
package dev.pages.slgrace_real_drum.twa;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records performances as a timestamped event list, optionally paired with a
 * live-audio WAV. A take is keyed by one id: its JSON file and its audio file
 * are both named by that id, so renaming a take only rewrites its JSON.
 *
 * Takes live in the app's private storage - your recordings stay on your phone.
 */
public final class Recorder {

    /**
     * tMs is milliseconds since start with paused time removed; elem and vel are passed unchanged
     * to the synth or engine hit call.
     */
    public static final class Event {
        public long tMs; public int elem; public float vel;
        public Event(long t, int e, float v) { tMs = t; elem = e; vel = v; }
    }

    /**
     * durationMs holds the last event's time, not the wall-clock length; hasAudio stays true only
     * if a WAV under "current" existed when the take was saved.
     */
    public static final class Take {
        public String id; public String name; public long createdAt; public long durationMs;
        public List<Event> events = new ArrayList<>(); public int kit; public boolean hasAudio;
    }

    private final File dir;
    private final List<Event> live = new ArrayList<>();
    /**
     * startStamp and pauseStamp are wall-clock milliseconds; pausedTotal adds up every finished
     * pause so that event times form one continuous timeline.
     */
    private long startStamp; private long pausedTotal; private long pauseStamp;
    private boolean recording; private boolean paused; private int liveKit;

    public Recorder(Context c) {
        // If the directory cannot be created, listFiles later returns null and list() returns an
        // empty list.
        dir = new File(c.getFilesDir(), "takes");
        dir.mkdirs();
    }

    public File audioFile(String takeId) { return new File(dir, takeId + ".wav"); }
    private File jsonFile(String takeId) { return new File(dir, takeId + ".json"); }
    public File takesDir() { return dir; }

    // ---- live recording ----------------------------------------------------

    public synchronized void start(int kit) {
        // Clears the previous events, so calling start again drops any events that stop has not
        // yet copied out.
        live.clear(); recording = true; paused = false; pausedTotal = 0;
        startStamp = System.currentTimeMillis(); liveKit = kit;
    }

    /** Records a strike at its time since start, not counting paused time. */
    public synchronized void onHit(int elem, float vel) {
        if (!recording || paused) return;
        // Example: start at 10,000 ms, a 2,000 ms pause, then a hit at 15,000 ms gives t = 15,000
        // - 10,000 - 2,000 = 3,000. A negative t can only arise if the wall clock stepped
        // backwards, and such a hit is dropped.
        long t = System.currentTimeMillis() - startStamp - pausedTotal;
        if (t >= 0) live.add(new Event(t, elem, vel));
    }

    public synchronized void pause() {
        // Ignored when not recording or already paused, so a second pause cannot move pauseStamp
        // and lose the length of the first pause.
        if (recording && !paused) { paused = true; pauseStamp = System.currentTimeMillis(); }
    }

    public synchronized void resume() {
        // Adds this pause's length to pausedTotal; a resume with no earlier pause does nothing.
        if (recording && paused) { paused = false; pausedTotal += System.currentTimeMillis() - pauseStamp; }
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized boolean isPaused() { return paused; }

    /** @return the captured event list (a copy). */
    public synchronized List<Event> stop() {
        recording = false; paused = false;
        // Returns a copy, so the caller keeps these events even after the next start clears live.
        return new ArrayList<>(live);
    }

    public synchronized long elapsedMs() {
        if (!recording) return 0;
        // While paused, the clock stays frozen at pauseStamp, so the elapsed time stops advancing
        // until resume.
        long now = paused ? pauseStamp : System.currentTimeMillis();
        return now - startStamp - pausedTotal;
    }

    // ---- persistence -------------------------------------------------------

    /** @return the saved take, or null when its JSON could not be written. */
    public Take save(String name, List<Event> events, int kit, boolean hasAudio) {
        Take t = new Take();
        // The id is the save time in milliseconds; it names both the JSON file and the WAV file.
        t.id = "take_" + System.currentTimeMillis();
        t.name = name; t.createdAt = System.currentTimeMillis(); t.kit = kit;
        t.events = events;
        // Takes the last event's time, which is also the latest time when events are in time
        // order, as onHit appends them.
        t.durationMs = events.isEmpty() ? 0 : events.get(events.size() - 1).tMs;
        t.hasAudio = hasAudio;
        // Move the live-audio wav saved as "current" over to the take's id.
        if (t.hasAudio) {
            // When no WAV is waiting under "current", hasAudio is cleared so the JSON does not
            // claim audio that is absent.
            File cur = audioFile("current");
            if (cur.exists()) cur.renameTo(audioFile(t.id));
            else t.hasAudio = false;
        }
        return write(t) ? t : null;
    }

    /**
     * Writes short keys (t, e, v per event) that list() reads back; false when the JSON could not
     * be written, which save reports as null and rename as false.
     */
    private boolean write(Take t) {
        try {
            JSONObject o = new JSONObject();
            o.put("id", t.id); o.put("name", t.name);
            o.put("created", t.createdAt); o.put("dur", t.durationMs);
            o.put("kit", t.kit); o.put("audio", t.hasAudio);
            JSONArray a = new JSONArray();
            for (Event e : t.events) {
                JSONObject ev = new JSONObject();
                ev.put("t", e.tMs); ev.put("e", e.elem); ev.put("v", e.vel);
                a.put(ev);
            }
            o.put("events", a);
            // Replaces the file for the same id, which is how rename replaces the stored name; a
            // failed write keeps the old file.
            return KitStore.write(jsonFile(t.id), o.toString());
        } catch (Throwable ignored) { return false; }
    }

    /**
     * A file that fails to open or parse, or lacks id, name or events, is skipped without notice;
     * created, dur, kit and audio fall back to defaults when absent.
     */
    public List<Take> list() {
        List<Take> out = new ArrayList<>();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return out;
        for (File f : files) {
            try {
                FileInputStream fis = new FileInputStream(f);
                // The buffer is sized from the file length; reading continues until the buffer is
                // full or read returns 0 or -1, and rd bounds the decoded text.
                byte[] buf = new byte[(int) f.length()];
                int rd = 0, n;
                while (rd < buf.length && (n = fis.read(buf, rd, buf.length - rd)) > 0) rd += n;
                fis.close();
                JSONObject o = new JSONObject(new String(buf, 0, rd, StandardCharsets.UTF_8));
                Take t = new Take();
                t.id = o.getString("id"); t.name = o.getString("name");
                t.createdAt = o.optLong("created"); t.durationMs = o.optLong("dur");
                t.kit = o.optInt("kit", 0); t.hasAudio = o.optBoolean("audio");
                JSONArray a = o.getJSONArray("events");
                for (int i = 0; i < a.length(); i++) {
                    JSONObject ev = a.getJSONObject(i);
                    t.events.add(new Event(ev.getLong("t"), ev.getInt("e"), (float) ev.getDouble("v")));
                }
                out.add(t);
            } catch (Throwable ignored) { }
        }
        // Sorts by createdAt in descending order, so the newest take comes first.
        Collections.sort(out, (a, b) -> Long.compare(b.createdAt, a.createdAt));
        return out;
    }

    public boolean rename(Take t, String newName) {
        t.name = newName;
        return write(t); // the paired wav keeps its id, so the pair stays linked
    }

    public void delete(Take t) {
        jsonFile(t.id).delete();
        // Deletes both files for the id; a take without audio simply has no WAV to remove.
        audioFile(t.id).delete();
    }

    /**
     * Synthesises a saved take to a stereo 44.1 kHz WAV from its event list,
     * with 1.5 s of tail after the last strike.
     */
    public static boolean renderWav(Take t, Prefs prefs, File out) {
        try {
            DrumSynth synth = new DrumSynth();
            synth.setSampleRate(44100);
            // setKit runs after applyTo, so the take's own kit is used whatever settings prefs
            // applies.
            if (prefs != null) prefs.applyTo(synth);
            synth.setKit(t.kit);
            List<Event> evs = new ArrayList<>(t.events);
            // Works on a sorted copy, which leaves the stored list untouched and lets the loop
            // below walk the events once in time order.
            Collections.sort(evs, Comparator.comparingLong(e -> e.tMs));
            long endMs = t.durationMs + 1500;
            // Example: a 2,000 ms take gives endMs 3,500 and 44100 × 3500 / 1000 = 154,350 frames,
            // each stored as two shorts (left, right).
            int totalFrames = (int) (44100L * endMs / 1000);
            short[] pcm = new short[totalFrames * 2];
            float[] block = new float[8192 * 2];
            int ei = 0;
            for (int f = 0; f < totalFrames; ) {
                // A block ends where the next event falls, so every hit fires on its own frame.
                while (ei < evs.size() && (int) (evs.get(ei).tMs * 44100 / 1000) <= f) {
                    synth.hit(evs.get(ei).elem, evs.get(ei).vel); ei++;
                }
                int n = Math.min(8192, totalFrames - f);
                if (ei < evs.size()) n = Math.min(n, (int) (evs.get(ei).tMs * 44100 / 1000) - f);
                synth.render(block, n);
                for (int i = 0; i < n * 2; i++) {
                    // Scales float samples to 16 bits and clamps them, so 1.2 becomes 32767
                    // instead of wrapping to a negative short.
                    int s = (int) (block[i] * 32767f);
                    if (s > 32767) s = 32767; if (s < -32768) s = -32768;
                    pcm[f * 2 + i] = (short) s;
                }
                f += n;
            }
            WavFile.write(out, pcm, 44100, 2);
            // Success needs more than 44 bytes, the size of a canonical WAV header, so a header
            // with no samples counts as failure.
            return out.exists() && out.length() > 44;
        } catch (Throwable ex) { return false; }
    }

    // ---- playback -----------------------------------------------------------

    /** Plays a take's events back through the engine on a background thread. */
    public static final class Player {
        public interface Done { void onDone(); }
        private final KitEngine engine;
        private final Take take;
        /**
         * Volatile so that stop(), called on another thread, is seen by the playback loop.
         */
        private volatile boolean playing;
        private volatile Thread thread;
        private Done done;

        public Player(KitEngine e, Take t) { engine = e; take = t; }
        public void setDone(Done d) { done = d; }
        public boolean isPlaying() { return playing; }

        public void play() {
            // Stops any earlier thread first, so one Player never runs two loops against the
            // engine at once.
            stop();
            playing = true;
            thread = new Thread(() -> {
                long base = System.currentTimeMillis();
                int i = 0;
                List<Event> evs = take.events;
                while (playing && thread == Thread.currentThread() && i < evs.size()) {
                    // wait measures how far the event lies past the thread's start time; an event
                    // due within 2 ms is hit at once, and overdue events are hit back to back.
                    long wait = (evs.get(i).tMs + base) - System.currentTimeMillis();
                    if (wait <= 2) { engine.hit(evs.get(i).elem, evs.get(i).vel); i++; }
                    else {
                        // Sleeps at most 40 ms, so stop() is noticed quickly even during a long
                        // gap; the interrupt from stop() ends the loop.
                        try { Thread.sleep(Math.min(wait, 40)); }
                        catch (InterruptedException ie) { break; }
                    }
                }
                // Done fires only if every event played without a stop, and it runs on the
                // playback thread, so callers must post any UI work themselves. A thread that a
                // later play() replaced leaves the flag to the new one.
                boolean finished = playing && i >= evs.size();
                if (thread != Thread.currentThread()) return;
                playing = false;
                if (finished && done != null) done.onDone();
            }, "take-player");
            thread.start();
        }

        public void stop() {
            playing = false;
            if (thread != null) { thread.interrupt(); thread = null; }
        }
    }
}
