/*
 * Loads and saves two JSON files in the app's files directory: one of named kits, the other of
 * step patterns. Each kit's pad list is kept as a JSON string made by KitData.toJson and read back
 * with KitData.fromJson, so it is parsed twice on load. Reading gives an empty list when a file is
 * missing or unreadable. A malformed entry ends the parse but keeps the entries read before it.
 * Each save rebuilds the whole array and replaces the file through write.
 */
package dev.pages.slgrace_real_drum.twa;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * KitStore - persistence for custom kits and user patterns.
 *
 * Stores two JSON files in internal files/ (app-private):
 *   custom_kits.json    - [{name, pads(json)}]
 *   user_patterns.json  - [{name, bpm, steps, swing, rows:[String x19]}]
 */
public final class KitStore {

    private final File kitsFile;
    private final File patternsFile;

    public KitStore(Context ctx) {
        File dir = ctx.getFilesDir();
        this.kitsFile = new File(dir, "custom_kits.json");
        this.patternsFile = new File(dir, "user_patterns.json");
    }

    /**
     * Returns null both when the file is absent and on any read error. The loop stops at end of
     * stream, so a file that shrinks after its length was taken yields only the bytes actually
     * read.
     */
    private static String read(File f) {
        try {
            if (!f.exists()) return null;
            FileInputStream fis = new FileInputStream(f);
            byte[] b = new byte[(int) f.length()];
            int got = 0, n;
            while (got < b.length && (n = fis.read(b, got, b.length - got)) > 0) got += n;
            fis.close();
            return new String(b, 0, got, StandardCharsets.UTF_8);
        } catch (Throwable t) { return null; }
    }

    static boolean write(File f, String s) {
        // Replaces the whole file: the text goes to a file beside it, which is then renamed over
        // it, so a failed write leaves the old file whole and returns false.
        File tmp = new File(f.getPath() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(s.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) { tmp.delete(); return false; }
        return tmp.renameTo(f);
    }

    // ====== custom kits ===================================================

    public static final class SavedKit {
        public String name;
        public List<KitData.Pad> pads;
        public SavedKit(String n, List<KitData.Pad> p) { name = n; pads = p; }
    }

    public List<SavedKit> kits() {
        List<SavedKit> out = new ArrayList<>();
        String s = read(kitsFile);
        if (s == null) return out;
        try {
            JSONArray a = new JSONArray(s);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                // Pads are stored as a string holding a JSON array, not a nested array. fromJson
                // drops pads whose element id is outside 0..COUNT-1 and returns whatever it parsed
                // before any malformed text.
                out.add(new SavedKit(o.getString("name"),
                        KitData.fromJson(o.getString("pads"))));
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /** @return false when the kits could not be written; those saved before are kept. */
    public boolean saveKits(List<SavedKit> kts) {
        try {
            JSONArray a = new JSONArray();
            for (SavedKit k : kts) {
                JSONObject o = new JSONObject();
                o.put("name", k.name);
                // The pads are kept as a string here so the value matches what kits() expects to
                // read back.
                o.put("pads", KitData.toJson(k.pads));
                a.put(o);
            }
            return write(kitsFile, a.toString());
        } catch (Throwable ignored) { return false; }
    }

    /** Resolve a kit name (Default / Beginner / preset / custom) to a layout. */
    public List<KitData.Pad> layoutFor(String name) {
        // The built-in names are checked before saved kits, so a saved kit named "Default Kit" or
        // like a preset can never be returned. Null also gives the default.
        if (name == null || name.equals("Default Kit")) return KitData.defaultLayout();
        if (name.equals("Beginner Kit")) return KitData.beginnerLayout();
        for (int i = 0; i < KitData.PRESET_NAMES.length; i++)
            if (KitData.PRESET_NAMES[i].equals(name)) return KitData.presetLayout(i);
        // Returns the saved kit's own list, but kits() parses the file again on each call, so that
        // list is fresh every time.
        for (SavedKit k : kits()) if (k.name.equals(name)) return k.pads;
        return KitData.defaultLayout();   // safe fallback
    }

    // ====== user patterns =================================================

    public static final class SavedPattern {
        public String name;
        /**
         * These defaults apply to new patterns and fill in fields that are missing when a pattern
         * is loaded.
         */
        public int bpm = 100, steps = 16, swing = 0;
        public String[] rows;   // 19 step strings
        /**
         * Starts with 16 empty steps, matching the default steps value.
         */
        public SavedPattern(String n) { name = n; rows = emptyRows(16); }
        /**
         * Builds COUNT rows of one '.' per step; for example, steps = 4 gives COUNT copies of
         * "....". A steps value of zero or less gives empty strings.
         */
        public static String[] emptyRows(int steps) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < steps; i++) sb.append('.');
            String[] r = new String[DrumSynth.COUNT];
            for (int i = 0; i < DrumSynth.COUNT; i++) r[i] = sb.toString();
            return r;
        }
    }

    public List<SavedPattern> patterns() {
        List<SavedPattern> out = new ArrayList<>();
        String s = read(patternsFile);
        if (s == null) return out;
        try {
            JSONArray a = new JSONArray(s);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                SavedPattern p = new SavedPattern(o.getString("name"));
                p.bpm = o.optInt("bpm", 100);
                // Steps is not checked against the lengths of the stored rows.
                p.steps = o.optInt("steps", 16);
                p.swing = o.optInt("swing", 0);
                JSONArray ro = o.getJSONArray("rows");
                p.rows = new String[DrumSynth.COUNT];
                // Rows missing from the stored array are padded with empty rows of p.steps length.
                // Stored rows beyond COUNT are ignored.
                for (int row = 0; row < DrumSynth.COUNT; row++)
                    p.rows[row] = row < ro.length() ? ro.getString(row)
                            : SavedPattern.emptyRows(p.steps)[row];
                out.add(p);
            }
        } catch (Throwable ignored) {}
        return out;
    }

    /** @return false when the patterns could not be written; those saved before are kept. */
    public boolean savePatterns(List<SavedPattern> pats) {
        try {
            JSONArray a = new JSONArray();
            for (SavedPattern p : pats) {
                JSONObject o = new JSONObject();
                o.put("name", p.name);
                o.put("bpm", p.bpm);
                o.put("steps", p.steps);
                o.put("swing", p.swing);
                JSONArray ro = new JSONArray();
                // Each row string is written as it is, whatever its length, and in array order.
                for (String r : p.rows) ro.put(r);
                o.put("rows", ro);
                a.put(o);
            }
            return write(patternsFile, a.toString());
        } catch (Throwable ignored) { return false; }
    }
}
