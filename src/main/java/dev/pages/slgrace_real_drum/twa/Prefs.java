/*
 * Wraps one private SharedPreferences file with typed getters and setters for the app's settings
 * and practice counters. Each getter supplies a default when its key is absent, and each setter
 * writes at once with apply(). Per-element mixer values use keys built from the element index.
 * applyTo copies the stored sound values into a DrumSynth and refreshes its reverb last, after the
 * values it may depend on are set.
 */
package dev.pages.slgrace_real_drum.twa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every setting the app remembers: kit, variants, layout, sensitivity,
 * mixer, room, pro mode, lessons and practice progress. Stored in the
 * app's private shared preferences.
 */
public final class Prefs {
    /**
     * Name of the single preferences file that every getter and setter here reads and writes.
     */
    private static final String FILE = "slgrace_real_drums";
    private final SharedPreferences p;

    /**
     * Each Prefs instance opens the same named file, so separate instances see the same values.
     */
    public Prefs(Context c) { p = c.getSharedPreferences(FILE, Context.MODE_PRIVATE); }

    public boolean proMode() { return p.getBoolean("pro_mode", false); }
    /**
     * Setters use apply(): the in-memory value changes at once and the disk write happens in the
     * background.
     */
    public void setProMode(boolean v) { p.edit().putBoolean("pro_mode", v).apply(); }

    public int kit() { return p.getInt("kit", 0); }
    public void setKit(int k) { p.edit().putInt("kit", k).apply(); }
    public int snareVariant() { return p.getInt("snare_var", 0); }
    public void setSnareVariant(int v) { p.edit().putInt("snare_var", v).apply(); }
    public int kickVariant() { return p.getInt("kick_var", 0); }
    public void setKickVariant(int v) { p.edit().putInt("kick_var", v).apply(); }
    public int hatVariant() { return p.getInt("hat_var", 0); }
    public void setHatVariant(int v) { p.edit().putInt("hat_var", v).apply(); }

    public float sensitivity() { return p.getFloat("sensitivity", 1.0f); }
    public void setSensitivity(float v) { p.edit().putFloat("sensitivity", v).apply(); }
    public boolean lightweight() { return p.getBoolean("lightweight", false); }
    public void setLightweight(boolean v) { p.edit().putBoolean("lightweight", v).apply(); }

    public String layoutName() { return p.getString("layout", "Default Kit"); }
    public void setLayoutName(String name) { p.edit().putString("layout", name).apply(); }

    /**
     * Keys are built per element, "gain_0", "gain_1" and so on, with unity gain (1.0) when unset.
     */
    public float elemGain(int e) { return p.getFloat("gain_" + e, 1.0f); }
    public void setElemGain(int e, float v) { p.edit().putFloat("gain_" + e, v).apply(); }
    /**
     * The default pan comes from DrumSynth.DEFAULT_PAN, so e must be a valid element index even
     * when nothing is stored.
     */
    public float elemPan(int e) { return p.getFloat("pan_" + e, DrumSynth.DEFAULT_PAN[e]); }
    public void setElemPan(int e, float v) { p.edit().putFloat("pan_" + e, v).apply(); }

    public float eqLow() { return p.getFloat("eq_low", 1f); }
    public float eqMid() { return p.getFloat("eq_mid", 1f); }
    public float eqHigh() { return p.getFloat("eq_high", 1f); }
    public void setEq(float lo, float mi, float hi) {
        // All three bands are written in one edit, so they are stored together.
        p.edit().putFloat("eq_low", lo).putFloat("eq_mid", mi).putFloat("eq_high", hi).apply(); }

    public float reverbWet() { return p.getFloat("rev_wet", -1f); } // -1 = not set, engine value is kept
    public float reverbSize() { return p.getFloat("rev_size", 0.5f); }
    public float comp() { return p.getFloat("comp", 0.35f); }
    /**
     * Wet, size and compression are written in one edit; reverbWet reads the sentinel -1 until
     * this has been called once.
     */
    public void setRoom(float wet, float size, float comp) {
        p.edit().putFloat("rev_wet", wet).putFloat("rev_size", size).putFloat("comp", comp).apply(); }
    public float master() { return p.getFloat("master", 0.9f); }
    public void setMaster(float v) { p.edit().putFloat("master", v).apply(); }
    public String mixerPreset() { return p.getString("mixer_preset", "Custom"); }
    public void setMixerPreset(String n) { p.edit().putString("mixer_preset", n).apply(); }

    public boolean lessonDone(int id) { return p.getBoolean("lesson_" + id, false); }
    public void setLessonDone(int id, boolean v) { p.edit().putBoolean("lesson_" + id, v).apply(); }

    public long practiceSeconds() { return p.getLong("practice_sec", 0); }
    /**
     * Read-modify-write of the running total: a stored 300 plus 12 gives 312.
     */
    public void addPracticeSeconds(long s) { p.edit().putLong("practice_sec", practiceSeconds() + s).apply(); }
    public int sessions() { return p.getInt("sessions", 0); }
    /**
     * Increments the session counter by one, starting from 0 when unset.
     */
    public void addSession() { p.edit().putInt("sessions", sessions() + 1).apply(); }

    public boolean premium() { return p.getBoolean("premium", false); }
    public void setPremium(boolean v) { p.edit().putBoolean("premium", v).apply(); }

    /** Push all saved sound settings into the live engine. */
    public void applyTo(DrumSynth s) {
        s.setKit(kit());
        s.setSnareVariant(snareVariant());
        s.setKickVariant(kickVariant());
        s.setHatVariant(hatVariant());
        // Copies gain and pan for each element index from 0 up to DrumSynth.COUNT - 1 straight
        // into the engine's arrays.
        for (int e = 0; e < DrumSynth.COUNT; e++) {
            s.elemGain[e] = elemGain(e);
            s.elemPan[e] = elemPan(e);
        }
        s.eqLow = eqLow(); s.eqMid = eqMid(); s.eqHigh = eqHigh();
        float wet = reverbWet();
        // Only a stored value of 0 or more replaces the engine's wet level; the -1 default leaves
        // it as it is.
        if (wet >= 0) s.reverbWet = wet;
        s.reverbSize = reverbSize();
        s.compAmount = comp();
        s.masterGain = master();
        // Called after wet and size are set, so the reverb is rebuilt with the values just loaded.
        s.refreshReverb();
    }
}
