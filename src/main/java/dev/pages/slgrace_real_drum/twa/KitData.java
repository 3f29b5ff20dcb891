package dev.pages.slgrace_real_drum.twa;

import static dev.pages.slgrace_real_drum.twa.DrumSynth.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * KitData - the kit model + preset layouts + JSON helpers.
 *
 * A "kit" is a list of pad placements (which element + where on screen +
 * how big). defaultLayout() holds every element, beginnerLayout() a
 * reduced set, and presetLayout(i) the layouts named in PRESET_NAMES.
 *
 * Element ids range from 0 to 18.
 *
 * Pure Java, no Android UI imports.
 */
public final class KitData {

    /**
     * Not instantiable; every member is static.
     */
    private KitData() {}

    /**
     * One pad placement: which element, where on screen (0..1 normalised),
     * and how big (normalised radius).
     */
    public static final class Pad {
        /**
         * Element id, 0..18; fromJson drops any entry whose id falls outside that range.
         */
        public int elem;
        public float cx, cy, r;
        public Pad(int e, float x, float y, float rad) {
            elem = e; cx = x; cy = y; r = rad;
        }
        public Pad copy() {
            return new Pad(elem, cx, cy, r);
        }
    }

    // Cymbal elements: indices 9-13 plus 4 and 5.
    public static boolean isCymbal(int elem) {
        return elem == CRASH || elem == RIDE || elem == RIDE_BELL || elem == SPLASH || elem == CHINA
                || elem == HAT_CLOSED || elem == HAT_OPEN;
    }

    /** DEFAULT KIT - every element (0-18). */
    public static List<Pad> defaultLayout() {
        List<Pad> p = new ArrayList<>();
        p.add(new Pad(CRASH, 0.150f, 0.150f, 0.115f));
        p.add(new Pad(SPLASH, 0.360f, 0.090f, 0.070f));
        p.add(new Pad(RIDE, 0.800f, 0.160f, 0.125f));
        p.add(new Pad(RIDE_BELL, 0.665f, 0.300f, 0.045f));
        p.add(new Pad(CHINA, 0.940f, 0.400f, 0.095f));
        p.add(new Pad(HAT_OPEN, 0.070f, 0.300f, 0.080f));
        p.add(new Pad(HAT_CLOSED, 0.090f, 0.500f, 0.090f));
        p.add(new Pad(RIMSHOT, 0.270f, 0.430f, 0.042f));
        p.add(new Pad(SNARE, 0.270f, 0.630f, 0.110f));
        p.add(new Pad(CROSS_STICK, 0.125f, 0.760f, 0.042f));
        p.add(new Pad(TOM_HI, 0.420f, 0.380f, 0.095f));
        p.add(new Pad(TOM_MID, 0.600f, 0.380f, 0.100f));
        p.add(new Pad(TOM_FLOOR, 0.900f, 0.680f, 0.115f));
        p.add(new Pad(KICK, 0.520f, 0.700f, 0.135f));
        p.add(new Pad(WOODBLOCK, 0.385f, 0.600f, 0.045f));
        p.add(new Pad(COWBELL, 0.665f, 0.580f, 0.050f));
        p.add(new Pad(TAMBOURINE, 0.730f, 0.800f, 0.050f));
        p.add(new Pad(CLAP, 0.590f, 0.880f, 0.050f));
        p.add(new Pad(SHAKER, 0.860f, 0.880f, 0.050f));
        return p;
    }

    /** BEGINNER KIT - a reduced set of nine pads. */
    public static List<Pad> beginnerLayout() {
        List<Pad> p = new ArrayList<>();
        p.add(new Pad(CRASH, 0.150f, 0.160f, 0.125f));
        p.add(new Pad(RIDE, 0.830f, 0.170f, 0.130f));
        p.add(new Pad(HAT_CLOSED, 0.100f, 0.480f, 0.100f));
        p.add(new Pad(HAT_OPEN, 0.085f, 0.270f, 0.085f));
        p.add(new Pad(SNARE, 0.280f, 0.620f, 0.125f));
        p.add(new Pad(TOM_HI, 0.440f, 0.360f, 0.105f));
        p.add(new Pad(TOM_MID, 0.620f, 0.360f, 0.110f));
        p.add(new Pad(TOM_FLOOR, 0.880f, 0.640f, 0.125f));
        p.add(new Pad(KICK, 0.520f, 0.700f, 0.150f));
        return p;
    }

    public static final String[] PRESET_NAMES = {
        "Church Sunday", "Gospel Live", "Studio Recording", "Afrobeat", "Rock Rehearsal"
    };

    /**
     * Layouts for the PRESET_NAMES entries, each derived from
     * defaultLayout() by dropping and/or enlarging some pads.
     */
    public static List<Pad> presetLayout(int which) {
        // Each case copies the pads it keeps, so the returned Pads are new objects and callers may
        // change them freely.
        List<Pad> base = defaultLayout();
        List<Pad> out = new ArrayList<>();
        // Any value other than 0..3, negatives included, gives the Rock Rehearsal layout.
        switch (which) {
            case 0: // Church Sunday
                // Drops elements 12, 13 and 16, leaving 16 pads; element 0 grows by 12%, 0.135 to
                // 0.1512.
                for (Pad q : base) { if (q.elem == CHINA || q.elem == CLAP ||
                        q.elem == SPLASH) continue; Pad c=q.copy(); if (c.elem==KICK) c.r*=1.12f; out.add(c); }
                break;
            case 1: // Gospel Live - bigger cymbals
                // Keeps all 19 pads; a cymbal radius grows by 10%, e.g. element 9 goes from 0.115
                // to 0.1265.
                for (Pad q : base) { Pad c = q.copy(); if (isCymbal(c.elem)) c.r *= 1.10f; out.add(c); }
                break;
            case 2: // Studio Recording
                // Drops seven elements, leaving 12 pads at default size.
                for (Pad q : base) { if (q.elem==SPLASH||q.elem==CHINA||q.elem==CLAP||
                        q.elem==SHAKER||q.elem==TAMBOURINE||q.elem==RIDE_BELL||q.elem==CROSS_STICK) continue;
                    out.add(q.copy()); }
                break;
            case 3: // Afrobeat
                // Keeps all 19 pads; elements 14, 15, 17 and 18 grow by half, 0.050 to 0.075.
                for (Pad q : base) { Pad c = q.copy(); if (c.elem==SHAKER||
                        c.elem==COWBELL||c.elem==WOODBLOCK||c.elem==TAMBOURINE) c.r *= 1.5f; out.add(c); }
                break;
            default: // Rock Rehearsal
                // Drops four elements, leaving 15 pads; elements 0, 6, 7 and 8 grow by 12%.
                for (Pad q : base) { if (q.elem==WOODBLOCK||q.elem==SHAKER||
                        q.elem==TAMBOURINE||q.elem==CLAP) continue; Pad c=q.copy(); if (c.elem==TOM_HI||
                        c.elem==TOM_MID||c.elem==TOM_FLOOR||c.elem==KICK) c.r*=1.12f; out.add(c); }
        }
        return out;
    }

    // ---- JSON helpers (strings only; no file I/O in this class) ----------

    /** Serialise a layout to a JSON array string. */
    public static String toJson(List<Pad> pads) {
        // Any failure yields "[]", which fromJson reads back as an empty layout.
        try {
            JSONArray a = new JSONArray();
            for (Pad p : pads) {
                JSONObject o = new JSONObject();
                // The keys "e", "x", "y", "r" must stay in step with fromJson.
                o.put("e", p.elem); o.put("x", p.cx); o.put("y", p.cy); o.put("r", p.r);
                a.put(o);
            }
            return a.toString();
        } catch (Throwable t) { return "[]"; }
    }

    /** Parse a JSON array string back into a layout (best effort). */
    public static List<Pad> fromJson(String json) {
        List<Pad> out = new ArrayList<>();
        // Null or malformed input gives an empty list. A bad entry ends parsing but keeps the pads
        // already read, while an out-of-range id skips only that entry.
        try {
            JSONArray a = new JSONArray(json);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                int e = o.getInt("e");
                if (e < 0 || e >= COUNT) continue;
                out.add(new Pad(e, (float) o.getDouble("x"),
                        (float) o.getDouble("y"), (float) o.getDouble("r")));
            }
        } catch (Throwable ignored) {}
        return out;
    }
}
