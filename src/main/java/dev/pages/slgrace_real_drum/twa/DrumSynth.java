/*
 * Synthesizes a drum kit in real time from sine tables, filtered noise and decaying partials,
 * mixed to interleaved stereo floats. hit() picks a voice from a fixed pool, or steals the oldest
 * one, and fills it with pitch, decay, noise and pan settings chosen by element and scaled by the
 * current kit. render() pulls one sample per active voice through voiceSample, then adds the
 * metronome click, three-band EQ, a comb/all-pass reverb, a compressor, master gain and a soft
 * clip. The voices, filter states and reverb buffers are shared by the synchronized methods;
 * public gain, EQ and effect fields are read on each render call.
 */
package dev.pages.slgrace_real_drum.twa;

import java.util.Arrays;

public final class DrumSynth {

    /**
     * Element indices, used as positions in NAMES, DEFAULT_PAN, elemGain and elemPan, so all of
     * these must stay in this order with COUNT entries.
     */
    public static final int KICK = 0, SNARE = 1, RIMSHOT = 2, CROSS_STICK = 3, HAT_CLOSED = 4, HAT_OPEN = 5,
            TOM_HI = 6, TOM_MID = 7, TOM_FLOOR = 8, CRASH = 9, RIDE = 10, RIDE_BELL = 11, SPLASH = 12,
            CHINA = 13, COWBELL = 14, TAMBOURINE = 15, CLAP = 16, SHAKER = 17, WOODBLOCK = 18;
    public static final int COUNT = 19;
    public static final String[] NAMES = {"Kick", "Snare", "Rimshot", "Cross-Stick", "Closed Hat", "Open Hat",
            "High Tom", "Mid Tom", "Floor Tom", "Crash", "Ride", "Ride Bell", "Splash", "China", "Cowbell",
            "Tambourine", "Claps", "Shaker", "Woodblock"};
    /**
     * Pan runs from -1 (left) to +1 (right); hit() maps it to a constant-power angle, so 0 gives
     * about 0.707 on each side and -1 gives full left.
     */
    public static final float[] DEFAULT_PAN = {0.0f, -0.08f, -0.08f, -0.10f, -0.35f, -0.35f, -0.15f, 0.10f,
            0.32f, -0.45f, 0.42f, 0.42f, 0.15f, 0.55f, 0.30f, 0.35f, 0.0f, 0.25f, -0.30f};

    /**
     * Kit indices into KITS, KIT_NAMES and KIT_BLURBS, which must share this order and hold
     * KIT_COUNT entries.
     */
    public static final int KIT_STANDARD = 0, KIT_STUDIO = 1, KIT_LIVE = 2, KIT_GOSPEL = 3, KIT_WORSHIP = 4,
            KIT_ROCK = 5, KIT_JAZZ = 6, KIT_FUNK = 7, KIT_POP = 8, KIT_VINTAGE = 9, KIT_HEAVY = 10,
            KIT_METAL = 11, KIT_BRUSH = 12, KIT_HYBRID = 13, KIT_SOFT = 14;
    public static final int KIT_COUNT = 15;
    public static final String[] KIT_NAMES = {"Standard Acoustic", "Studio Acoustic", "Live Performance", "Gospel",
            "Worship", "Rock", "Jazz", "Funk", "Pop", "Vintage", "Heavy Rock", "Metal", "Brush", "Hybrid Electro",
            "Soft Practice"};
    public static final String[] KIT_BLURBS = {"The all-round church and concert kit, balanced and warm.",
            "Close, dry and precise, the recording-room sound.", "Big room, long tails, built to fill a hall.",
            "Punchy kick, cracking snare, bright hats for praise.",
            "Soft attack, warm toms, gentle cymbals for slow songs.", "Heavy kick and snare, toms that thunder.",
            "Light, dark and smoky, brushes of stick definition.", "Tight and dry, every ghost note speaks.",
            "Bright, polished and radio-ready.", "Short, dark and round, the old-records sound.",
            "Thick low end, aggressive attack.", "Fast click kick, cutting snare, bright china.",
            "Snare sweeps and soft swishes, sticks put away.", "Acoustic shells with an electronic edge.",
            "Quiet practice levels, kind to thin walls."};

    /**
     * Multipliers for one kit: pitchMul and decayMul scale drum tones, and cymPitch and cymDecay
     * scale cymbals. bright shifts the snare noise filters, the three gain multipliers scale
     * noise, tone and click levels, roomWet is copied into reverbWet by setKit, and masterTrim
     * scales the final mix.
     */
    public static final class KitDef {
        public final String name;
        public final float pitchMul, decayMul, cymPitch, cymDecay, bright, noiseMul, toneMul, clickMul,
                roomWet, masterTrim;
        KitDef(String n, float p, float d, float cp, float cd, float b, float nm, float tm, float km, float rw, float mt) {
            name = n; pitchMul = p; decayMul = d; cymPitch = cp; cymDecay = cd; bright = b; noiseMul = nm;
            toneMul = tm; clickMul = km; roomWet = rw; masterTrim = mt;
        }
    }

    /**
     * Entries are indexed by the KIT_ constants, so their order must match those constants.
     */
    public static final KitDef[] KITS = {
            new KitDef("Standard Acoustic", 1.00f, 1.00f, 1.00f, 1.00f, 0.50f, 1.00f, 1.00f, 0.80f, 0.22f, 1.00f),
            new KitDef("Studio Acoustic", 1.03f, 0.64f, 1.05f, 0.60f, 0.62f, 0.95f, 1.05f, 0.95f, 0.10f, 1.00f),
            new KitDef("Live Performance", 0.98f, 1.45f, 0.97f, 1.55f, 0.52f, 1.05f, 1.00f, 0.85f, 0.38f, 1.00f),
            new KitDef("Gospel", 1.06f, 0.92f, 1.09f, 1.10f, 0.74f, 1.22f, 1.05f, 1.25f, 0.24f, 1.02f),
            new KitDef("Worship", 0.94f, 1.28f, 0.91f, 1.35f, 0.32f, 0.82f, 1.08f, 0.50f, 0.34f, 0.98f),
            new KitDef("Rock", 0.91f, 1.08f, 0.96f, 1.12f, 0.55f, 1.08f, 1.18f, 1.10f, 0.26f, 1.03f),
            new KitDef("Jazz", 1.10f, 0.88f, 1.03f, 1.20f, 0.40f, 0.78f, 0.88f, 0.55f, 0.28f, 0.95f),
            new KitDef("Funk", 1.05f, 0.52f, 1.06f, 0.68f, 0.64f, 1.12f, 1.10f, 1.15f, 0.12f, 1.00f),
            new KitDef("Pop", 1.02f, 0.80f, 1.07f, 0.90f, 0.72f, 1.02f, 1.00f, 1.00f, 0.18f, 1.00f),
            new KitDef("Vintage", 0.87f, 0.66f, 0.88f, 0.74f, 0.20f, 0.88f, 1.06f, 0.55f, 0.20f, 0.96f),
            new KitDef("Heavy Rock", 0.86f, 1.14f, 0.94f, 1.18f, 0.58f, 1.12f, 1.24f, 1.28f, 0.28f, 1.04f),
            new KitDef("Metal", 0.97f, 0.74f, 1.12f, 0.95f, 0.80f, 1.06f, 1.00f, 1.65f, 0.20f, 1.02f),
            new KitDef("Brush", 1.00f, 1.35f, 0.96f, 1.10f, 0.30f, 1.55f, 0.45f, 0.25f, 0.26f, 0.92f),
            new KitDef("Hybrid Electro", 1.00f, 0.70f, 1.20f, 0.78f, 0.76f, 0.88f, 1.12f, 1.35f, 0.16f, 1.00f),
            new KitDef("Soft Practice", 0.98f, 0.80f, 0.98f, 0.85f, 0.36f, 0.78f, 0.90f, 0.45f, 0.15f, 0.55f)};

    /**
     * One sine cycle of TABLE samples, filled by the static block and indexed by truncated phase.
     */
    private static final float[] SINE;
    /**
     * Cymbal partials: each ratio multiplies the base pitch, gains set levels and taus give decay
     * seconds scaled by cymDecay. The ratio length sets how many partials a hit gets, and hats
     * have no tau table, so they keep the decay from setupPartials.
     */
    private static final double[] CRASH_RATIO = {1.0, 1.47, 2.06, 2.79, 3.76, 5.02, 6.61};
    private static final float[] CRASH_GAIN = {0.90f, 0.75f, 0.60f, 0.50f, 0.38f, 0.28f, 0.20f};
    private static final double[] CRASH_TAU = {1.4, 1.1, 0.9, 0.7, 0.5, 0.38, 0.28};
    private static final double[] RIDE_RATIO = {1.0, 1.34, 1.87, 2.55, 3.41, 4.62};
    private static final float[] RIDE_GAIN = {0.80f, 0.60f, 0.50f, 0.36f, 0.26f, 0.18f};
    private static final double[] RIDE_TAU = {1.1, 0.9, 0.7, 0.5, 0.35, 0.25};
    private static final double[] CHINA_RATIO = {1.0, 1.19, 1.56, 2.13, 2.94, 4.10};
    private static final float[] CHINA_GAIN = {0.85f, 0.80f, 0.66f, 0.52f, 0.40f, 0.28f};
    private static final double[] CHINA_TAU = {0.85, 0.7, 0.55, 0.4, 0.28, 0.18};
    private static final double[] HAT_RATIO = {1.0, 1.34, 1.67, 2.14, 2.91, 3.87};
    private static final float[] HAT_GAIN = {0.30f, 0.26f, 0.22f, 0.18f, 0.13f, 0.09f};

    /**
     * TABLE is also the unit of every phase and phase increment, so an increment is freq * TABLE /
     * sampleRate.
     */
    private static final int MAX_VOICES = 36, MAX_PARTIALS = 7, TABLE = 8192;

    // Base delay lengths (in samples at 44.1 kHz) for the reverb's comb and all-pass stages.
    private static final int[] COMB_BASE = {1557, 1617, 1491, 1422, 1277, 1356, 1188, 1116};
    /**
     * Both tables are scaled by sampleRate / 44100 in allocReverb.
     */
    private static final int[] AP_BASE = {556, 441, 341, 225};

    /**
     * State of one sounding hit. The tone glides from fStart to fEnd, and the tone, noise, partial
     * and ping envelopes each decay on their own; durCap caps its life in seconds.
     */
    private static final class Voice {
        boolean active;
        int elem;
        float vel;
        long age;
        int rng;
        double phase, phase2;
        double fStart, fEnd, dropTau;
        float toneGain;
        double toneTau;
        float prevNz, prevNz2, lpS;
        float noiseGain;
        double noiseTau;
        /**
         * A value of 1 bypasses the noise low-pass, since voiceSample filters only below 0.999.
         */
        float noiseHp, noiseLp = 1f;
        int clapStage;
        float clickGain;
        final double[] pPhase = new double[MAX_PARTIALS];
        final double[] pInc = new double[MAX_PARTIALS];
        final float[] pGain = new float[MAX_PARTIALS];
        final float[] pEnv = new float[MAX_PARTIALS];
        final float[] pDec = new float[MAX_PARTIALS];
        int nPartials;
        float pingEnv, pingInc, pingDec;
        double pingPhase;
        /**
         * chokeMul at 1 means no choke is running; choke() lowers it to start the fade.
         */
        float chokeMul = 1f, chokeDec = 1f;
        float tremRate, tremDepth;
        float durCap;
        float panL, panR;
    }

    /**
     * Filled once in the constructor and reused by every hit, so no allocation happens while
     * playing.
     */
    private final Voice[] voices = new Voice[MAX_VOICES];

    /**
     * elemGain is applied on every render sample, while elemPan is read only in hit(), so a pan
     * change affects later hits only.
     */
    public final float[] elemGain = new float[COUNT];
    public final float[] elemPan = new float[COUNT];
    public volatile float masterGain = 0.90f;
    public volatile float eqLow = 1f, eqMid = 1f, eqHigh = 1f;
    /**
     * reverbWet is clamped to [0, 0.8] in render; reverbSize takes effect only when allocReverb
     * runs, for example through refreshReverb.
     */
    public volatile float reverbWet = 0.22f, reverbSize = 0.5f;
    /**
     * Clamped to [0, 1] in render, giving a compressor threshold from 0.85 down to 0.40 and a
     * ratio from 1 up to 6.
     */
    public volatile float compAmount = 0.35f;

    private int sampleRate = 44100, kit = KIT_STANDARD;
    private int snareVariant = 0, kickVariant = 0, hatVariant = 0;
    /**
     * One-pole low-pass states for the EQ; lp is the narrow band, hp the wide one.
     */
    private float lpL, lpR, hpL, hpR;
    /**
     * Metronome click state, kept apart from the voice pool so clicks never steal a voice.
     */
    private float clickEnv, clickMul;
    private double clickInc;
    private double clickPhase;
    /**
     * Reverb delay lines: even indices feed the left channel and odd indices the right.
     */
    private final float[][] combBuf = new float[8][];
    private final int[] combIdx = new int[8];
    private final float[] combFb = new float[8];
    private final float[][] apBuf = new float[4][];
    private final int[] apIdx = new int[4];
    /**
     * Peak envelope follower for the compressor, kept across render calls.
     */
    private float compEnv;

    /**
     * Sets every element to unit gain and default pan, then sizes the reverb at the default 44100
     * Hz.
     */
    public DrumSynth() {
        for (int i = 0; i < MAX_VOICES; i++) voices[i] = new Voice();
        for (int i = 0; i < COUNT; i++) { elemGain[i] = 1f; elemPan[i] = DEFAULT_PAN[i]; }
        allocReverb();
    }

    /**
     * Rates outside 8000-192000 are ignored. Reallocation clears the reverb tail, and increments
     * already stored in sounding voices keep the old rate.
     */
    public void setSampleRate(int hz) {
        if (hz >= 8000 && hz <= 192000) { sampleRate = hz; allocReverb(); }
    }

    public int getSampleRate() { return sampleRate; }

    public void setKit(int k) {
        // An out-of-range kit is ignored; a valid one also replaces reverbWet with the kit's
        // roomWet. Tone settings apply to later hits only, while masterTrim applies at once.
        if (k >= 0 && k < KIT_COUNT) { kit = k; reverbWet = KITS[k].roomWet; }
    }

    public int getKit() { return kit; }

    /**
     * Snare variant 0, 1 or 2 picks a base pitch of 190, 172 or 208 Hz; kick and hat variants are
     * 0 or 1.
     */
    public void setSnareVariant(int v) { snareVariant = Math.max(0, Math.min(2, v)); }
    public void setKickVariant(int v) { kickVariant = Math.max(0, Math.min(1, v)); }
    public void setHatVariant(int v) { hatVariant = Math.max(0, Math.min(1, v)); }
    public int getSnareVariant() { return snareVariant; }
    public int getKickVariant() { return kickVariant; }
    public int getHatVariant() { return hatVariant; }

    /**
     * Comb length is base * rate/44100 * (0.8 + 0.45 * size), at least 16. At 44100 Hz and size
     * 0.5, 1557 gives 1595 samples with feedback 0.84. A buffer of the same length is zeroed
     * rather than replaced, and every index restarts at 0.
     */
    private synchronized void allocReverb() {
        float k = sampleRate / 44100f;
        for (int i = 0; i < 8; i++) {
            int len = Math.max(16, (int) (COMB_BASE[i] * k * (0.8f + reverbSize * 0.45f)));
            if (combBuf[i] == null || combBuf[i].length != len) combBuf[i] = new float[len];
            else Arrays.fill(combBuf[i], 0f);
            combIdx[i] = 0;
            combFb[i] = 0.78f + reverbSize * 0.12f;
        }
        for (int i = 0; i < 4; i++) {
            int len = Math.max(8, (int) (AP_BASE[i] * k));
            if (apBuf[i] == null || apBuf[i].length != len) apBuf[i] = new float[len];
            else Arrays.fill(apBuf[i], 0f);
            apIdx[i] = 0;
        }
    }

    /**
     * Public hook to apply a new reverbSize, which also clears the current tail.
     */
    public void refreshReverb() { allocReverb(); }

    // Per-sample multiplier for an exponential decay with time constant tau (seconds).
    private float decFor(double tau) {
        // After tau seconds the amplitude has fallen to 1/e; for tau 0.035 at 44100 Hz the
        // multiplier is about 0.99935.
        return (float) Math.exp(-1.0 / (tau * sampleRate));
    }

    /**
     * Mixes the hit number and element into a seed with wrapping 32-bit arithmetic, replacing 0
     * with 1.
     */
    private static int seedFor(int hitNo, int elem) {
        int x = hitNo * 265443576 + 1234567 + elem * 7919;
        return x == 0 ? 1 : x;
    }

    // Linear congruential noise in [-1, 1).
    private float noise(Voice v) {
        // Advances the 32-bit LCG, then takes 16 bits from bit 9 upward and scales them by
        // 1/32768.
        v.rng = v.rng * 1103515245 + 12345;
        return (((v.rng >>> 9) & 0xFFFF) / 32768f) - 1f;
    }

    /**
     * Counts every accepted hit and feeds only the seed, so each hit gets different noise and
     * jitter.
     */
    private int hitCounter = 0;

    /**
     * Velocity is clamped to [0.12, 1], so even a zero-velocity hit sounds. brightBase rises with
     * velocity: the Standard kit at velocity 1 gives 0.5 + 0.55 * 0.4 = 0.72, held within [0.02,
     * 0.98].
     */
    public synchronized void hit(int elem, float velocity) {
        if (elem < 0 || elem >= COUNT) return;
        KitDef kd = KITS[kit];
        float vel = Math.max(0.12f, Math.min(1f, velocity));
        hitCounter++;
        int seed = seedFor(hitCounter, elem);
        // Pitch jitter falls in [0.995, 1.005], taken from eight seed bits.
        double jitter = 0.995 + 0.01 * (((seed >>> 13) & 0xFF) / 255f);
        float brightBase = kd.bright + 0.55f * (vel - 0.60f);
        brightBase = Math.max(0.02f, Math.min(0.98f, brightBase));

        // A closed hat fades out any sounding open hat, like a pedal closing the cymbals.
        if (elem == HAT_CLOSED) choke(HAT_OPEN);

        // Take a free voice, or steal the oldest one.
        Voice v = null;
        for (Voice cand : voices) { if (!cand.active) { v = cand; break; } }
        if (v == null) {
            // Starting at -1 ensures some voice is chosen; ties go to the first voice with the
            // largest age.
            long oldest = -1;
            for (Voice cand : voices) { if (cand.age > oldest) { oldest = cand.age; v = cand; } }
        }

        // Every field a previous hit may have left is reset here or set by the element case below,
        // since a stolen voice keeps its old state.
        v.elem = elem; v.vel = vel; v.age = 0; v.rng = seed;
        v.phase = 0; v.phase2 = 0; v.prevNz = 0; v.prevNz2 = 0; v.lpS = 0; v.noiseLp = 1f;
        v.nPartials = 0; v.pingEnv = 0; v.chokeMul = 1f; v.chokeDec = 1f;
        v.tremRate = 0; v.tremDepth = 0; v.clapStage = 0;
        v.toneGain = 0; v.noiseGain = 0; v.clickGain = 0;
        // Pan -1..1 maps to an angle of 0..pi/2, and cos/sin keep the total power steady across
        // positions.
        double panAngle = (elemPan[elem] + 1f) * 0.25f * (float) Math.PI;
        v.panL = (float) Math.cos(panAngle); v.panR = (float) Math.sin(panAngle);

        // The pitch multiplier combines kit pitch, jitter and a velocity factor from 0.985 to
        // 1.015, so harder hits sound slightly sharper.
        double pm = kd.pitchMul * jitter;
        double velP = 0.985 + 0.03 * vel;
        pm *= velP;
        double dm = kd.decayMul;

        switch (elem) {
            case KICK: {
                // The kick glides down to its base pitch with a 28 ms time constant. With the
                // Standard kit, variant 0, velocity 1 and no jitter, the base is 43 * 1.015 = 43.6
                // Hz and the start is 43.6 + 80 * 1.2 = 139.6 Hz.
                double base = (kickVariant == 1 ? 50.0 : 43.0) * pm;
                v.fStart = base + (kickVariant == 1 ? 95.0 : 80.0) * (0.7 + 0.5 * vel);
                v.fEnd = base; v.dropTau = 0.028;
                v.toneGain = kd.toneMul * 0.98f; v.toneTau = 0.105 * dm;
                v.clickGain = kd.clickMul * 0.30f * (0.5f + vel); v.durCap = (float) (0.45 * dm);
                break;
            }
            case SNARE: {
                double base = (snareVariant == 0 ? 190.0 : snareVariant == 1 ? 172.0 : 208.0) * pm;
                toneFreqSet(v, base);
                v.toneGain = kd.toneMul * 0.42f; v.toneTau = 0.032 * dm;
                v.noiseGain = kd.noiseMul * 0.62f; v.noiseTau = (kit == KIT_BRUSH ? 0.16 : 0.05) * dm;
                v.noiseHp = 0.30f + 0.60f * brightBase; v.noiseLp = 0.45f + 0.55f * brightBase;
                // A brush snare lasts a fixed 0.70 s; other kits use 0.30 s scaled by decayMul.
                v.clickGain = kd.clickMul * 0.10f * vel; v.durCap = (float) (kit == KIT_BRUSH ? 0.70 : 0.30 * dm);
                break;
            }
            case RIMSHOT: {
                toneFreqSet(v, 1720 * pm);
                v.toneGain = kd.toneMul * 0.35f; v.toneTau = 0.018;
                v.noiseGain = 0.40f; v.noiseTau = 0.012; v.noiseHp = 0.80f;
                v.durCap = 0.090f; break;
            }
            case CROSS_STICK: {
                toneFreqSet(v, 840 * pm);
                v.toneGain = kd.toneMul * 0.50f; v.toneTau = 0.022;
                v.noiseGain = 0.18f; v.noiseTau = 0.006; v.noiseHp = 0.85f;
                v.durCap = 0.100f; break;
            }
            case HAT_CLOSED: case HAT_OPEN: {
                // Hats ignore velocity and pitchMul and use only cymPitch and jitter.
                // setupPartials halves the 0.055 s bias, so closed-hat partials decay with tau
                // 0.0275 * cymDecay.
                double base = (hatVariant == 1 ? 6600 : 5900) * kd.cymPitch * jitter;
                setupPartials(v, base, HAT_RATIO, HAT_GAIN, elem == HAT_CLOSED ? 0.055 : 0.55, kd.cymDecay);
                v.noiseGain = kd.noiseMul * 0.42f; v.noiseTau = (elem == HAT_CLOSED ? 0.028 : 0.42) * kd.cymDecay;
                v.noiseHp = 0.90f; v.durCap = elem == HAT_CLOSED ? 0.18f : 1.40f;
                break;
            }
            case TOM_HI: case TOM_MID: case TOM_FLOOR: {
                double base = (elem == TOM_HI ? 168.0 : elem == TOM_MID ? 118.0 : 84.0) * pm;
                v.fStart = base; v.fEnd = base * 0.78; v.dropTau = 0.050;
                v.toneGain = kd.toneMul * 0.85f; v.toneTau = 0.130 * dm;
                v.clickGain = kd.clickMul * 0.08f * vel; v.durCap = (float) (0.50 * dm);
                break;
            }
            case CRASH: {
                double base = 720.0f * kd.cymPitch * jitter;
                // scalePartialTaus then replaces each partial's decay with the CRASH_TAU value.
                setupPartials(v, base, CRASH_RATIO, CRASH_GAIN, 1.0, kd.cymDecay);
                scalePartialTaus(v, CRASH_TAU);
                v.noiseGain = kd.noiseMul * 0.24f; v.noiseTau = kd.cymDecay * 0.50; v.noiseHp = 0.85f;
                v.durCap = 4.0f; break;
            }
            case RIDE: case RIDE_BELL: {
                double base = 587.0f * kd.cymPitch * jitter;
                setupPartials(v, base, RIDE_RATIO, RIDE_GAIN, 1.0, kd.cymDecay);
                scalePartialTaus(v, RIDE_TAU);
                v.noiseGain = 0.18f; v.noiseTau = kd.cymDecay * 0.15; v.noiseHp = 0.88f;
                // The ride adds a single bell "ping" sine at 1244 Hz, or 1560 Hz for the bell,
                // with no jitter; the bell version is louder and rings longer.
                double bell = (elem == RIDE_BELL ? 1560 : 1244) * kd.cymPitch;
                v.pingInc = (float) (bell * TABLE / sampleRate);
                v.pingEnv = (elem == RIDE_BELL ? 0.55f : 0.28f);
                v.pingDec = decFor((elem == RIDE_BELL ? 0.70 : 0.45) * kd.cymDecay);
                v.durCap = 3.2f; break;
            }
            case SPLASH: {
                // Splash reuses the crash tables at a higher base pitch, with shorter noise and
                // duration.
                setupPartials(v, 980.0f * kd.cymPitch * jitter, CRASH_RATIO, CRASH_GAIN, 0.35, kd.cymDecay);
                scalePartialTaus(v, CRASH_TAU);
                v.noiseGain = 0.30f; v.noiseTau = kd.cymDecay * 0.16; v.noiseHp = 0.87f;
                v.durCap = 1.2f; break;
            }
            case CHINA: {
                setupPartials(v, 640.0f * kd.cymPitch * jitter, CHINA_RATIO, CHINA_GAIN, 1.0, kd.cymDecay);
                scalePartialTaus(v, CHINA_TAU);
                v.noiseGain = kd.noiseMul * 0.45f; v.noiseTau = kd.cymDecay * 0.34; v.noiseHp = 0.82f;
                v.durCap = 2.6f; break;
            }
            case COWBELL: {
                toneFreqSet(v, 587.0 * pm);
                v.toneGain = kd.toneMul * 0.55f; v.toneTau = 0.075 * dm;
                v.clickGain = kd.clickMul * 0.12f; v.durCap = 0.35f; break;
            }
            case TAMBOURINE: {
                v.noiseGain = kd.noiseMul * 0.50f; v.noiseTau = 0.090 * dm; v.noiseHp = 0.93f;
                // A 26 Hz tremolo with depth 0.75 swings the noise level between 0.25 and 1.
                v.tremRate = 26f; v.tremDepth = 0.75f; v.durCap = 0.40f; break;
            }
            case CLAP: {
                v.noiseGain = 0.66f; v.noiseTau = 0.110 * dm; v.noiseHp = 0.45f;
                // A nonzero clapStage turns on the burst gating in voiceSample.
                v.clapStage = 3; v.durCap = 0.45f; break;
            }
            case SHAKER: {
                v.noiseGain = kd.noiseMul * 0.50f; v.noiseTau = 0.055 * dm; v.noiseHp = 0.80f;
                v.durCap = 0.22f; break;
            }
            case WOODBLOCK: {
                toneFreqSet(v, 920 * pm);
                v.toneGain = kd.toneMul * 0.60f; v.toneTau = 0.016;
                v.clickGain = kd.clickMul * 0.15f; v.durCap = 0.080f; break;
            }
            // Cannot be reached after the range check above; it returns without activating the
            // voice.
            default: return;
        }
        // Activated only after every parameter is set.
        v.active = true;
    }

    /**
     * Equal start and end pitches make the glide term zero, giving a steady tone.
     */
    private void toneFreqSet(Voice v, double freq) {
        v.fStart = freq; v.fEnd = freq; v.dropTau = 1.0;
    }

    private void setupPartials(Voice v, double base, double[] ratio, float[] gains, double decayBiasSec,
                               double cymDecay) {
        // Each partial's increment is in table units per sample; a 720 Hz crash fundamental at
        // 44100 Hz steps about 133.7 per sample. Each partial advances the voice RNG for a gain
        // jitter of 0.9 to 1.1.
        v.nPartials = Math.min(ratio.length, MAX_PARTIALS);
        for (int i = 0; i < v.nPartials; i++) {
            v.pInc[i] = ratio[i] * base * TABLE / sampleRate;
            v.pPhase[i] = 0;
            v.rng = v.rng * 1103515245 + 12345;
            float jitter = 0.90f + 0.20f * (((v.rng >>> 11) & 0xFF) / 255f);
            v.pGain[i] = gains[i] * jitter;
            v.pEnv[i] = 1f;
            // Every partial gets the same time constant, decayBiasSec * 0.5 * cymDecay.
            v.pDec[i] = decFor(decayBiasSec * 0.5 * cymDecay);
        }
    }

    private void scalePartialTaus(Voice v, double[] taus) {
        // Overwrites only the first min(nPartials, taus.length) decays, using the current kit's
        // cymDecay.
        for (int i = 0; i < v.nPartials && i < taus.length; i++)
            v.pDec[i] = decFor(taus[i] * KITS[kit].cymDecay);
    }

    /**
     * Sets a 35 ms fade and drops chokeMul just below 1 so voiceSample starts applying it. A later
     * choke never raises a fade already in progress.
     */
    public synchronized void choke(int elem) {
        for (Voice v : voices)
            if (v.active && v.elem == elem) {
                v.chokeDec = decFor(0.035);
                if (v.chokeMul > 0.99f) v.chokeMul = 0.99f;
            }
    }

    public synchronized void chokeAllCymbals() {
        // Also chokes the closed hat along with the open hat.
        choke(CRASH); choke(RIDE); choke(RIDE_BELL); choke(SPLASH); choke(CHINA);
        choke(HAT_OPEN); choke(HAT_CLOSED);
    }

    /**
     * Restarts the metronome tick: 1900 Hz for an accent or 1350 Hz otherwise, decaying with a 28
     * ms time constant. render mixes it in until its level falls under 0.003.
     */
    public synchronized void playClick(boolean accent) {
        clickInc = (accent ? 1900.0 : 1350.0) * TABLE / sampleRate;
        clickPhase = 0;
        clickEnv = accent ? 0.50f : 0.34f;
        clickMul = decFor(0.028);
    }

    /**
     * Returns one sample of the voice, advancing its phases, envelopes and age; t is time since
     * the hit, from age.
     */
    private float voiceSample(Voice v) {
        double t = v.age / (double) sampleRate;
        float out = 0f;

        // Kicks and toms always run this branch, because their glide is the sound.
        if (v.toneGain > 0f || v.elem == KICK || v.elem == TOM_HI || v.elem == TOM_MID || v.elem == TOM_FLOOR) {
            // Exponential glide f = fEnd + (fStart - fEnd) * e^(-t/dropTau); the 4 ms floor avoids
            // dividing by zero.
            double f = v.fEnd + (v.fStart - v.fEnd) * Math.exp(-t / Math.max(0.004, v.dropTau));
            v.phase += f * TABLE / sampleRate;
            // One subtraction is enough while the step stays below TABLE, that is, while the
            // frequency is below the sample rate.
            if (v.phase >= TABLE) v.phase -= TABLE;
            float env = (float) Math.exp(-t / Math.max(0.004, v.toneTau));
            // Truncating the phase picks the nearest lower table entry, with no interpolation.
            out += SINE[(int) v.phase] * v.toneGain * env;
            // The cowbell adds a second tone at 1.47 times the pitch and 60% of the level.
            if (v.elem == COWBELL) {
                v.phase2 += f * 1.47 * TABLE / sampleRate;
                if (v.phase2 >= TABLE) v.phase2 -= TABLE;
                out += SINE[(int) v.phase2] * v.toneGain * 0.60f * env;
            }
        }

        if (v.nPartials > 0) {
            float sum = 0f;
            for (int i = 0; i < v.nPartials; i++) {
                v.pPhase[i] += v.pInc[i];
                // High hat partials step past TABLE at low sample rates, so the wrap takes the
                // remainder.
                v.pPhase[i] %= TABLE;
                // Partial envelopes decay by a fixed multiplier each sample rather than through
                // exp(t).
                sum += SINE[(int) v.pPhase[i]] * v.pGain[i] * v.pEnv[i];
                v.pEnv[i] *= v.pDec[i];
            }
            out += sum * 0.32f;
        }

        // Below 0.001 the ping stops advancing and adds nothing.
        if (v.pingEnv > 0.001f) {
            v.pingPhase += v.pingInc;
            if (v.pingPhase >= TABLE) v.pingPhase -= TABLE;
            out += SINE[(int) v.pingPhase] * v.pingEnv * 0.5f;
            v.pingEnv *= v.pingDec;
        }

        if (v.noiseGain > 0f) {
            float n = noise(v);
            // First-difference high-pass: a larger noiseHp removes more low end, and 0 passes raw
            // noise.
            float hpd = n - v.prevNz * v.noiseHp;
            v.prevNz = n;
            // Only the snare sets noiseLp below 1, since hit() resets it to 1 for every voice.
            if (v.noiseLp < 0.999f) { v.lpS += v.noiseLp * (hpd - v.lpS); hpd = v.lpS; }
            float env = (float) Math.exp(-t / Math.max(0.003, v.noiseTau));
            // The shaker fades in quadratically over 30 ms, giving it a soft attack.
            if (v.elem == SHAKER) {
                double a = Math.min(1.0, t / 0.030);
                env *= (float) (a * a);
            }
            // For the first 40 ms the clap repeats a 12 ms cycle, boosted for 3 ms and cut to 0.35
            // for the rest. At t = 13 ms, 13 mod 12 = 1, so it is boosted.
            if (v.elem == CLAP && v.clapStage > 0) {
                double burst = ((1000.0 * t) % 12.0);
                env *= (burst < 3.0 && t < 0.040) ? 1.25f : (t < 0.040 ? 0.35f : 1f);
            }
            float nv = hpd * v.noiseGain * env;
            if (v.tremDepth > 0f) {
                // The modulator runs from 0 to 1, so the gain swings between 1 - depth and 1.
                double mod = 0.5 + 0.5 * Math.sin(2 * Math.PI * v.tremRate * t);
                nv *= (1f - v.tremDepth + v.tremDepth * (float) mod);
            }
            out += nv;
        }

        // The click is a noise burst only in the first 6 ms with a 1.8 ms decay; it also advances
        // the voice RNG.
        if (v.clickGain > 0f && t < 0.006) {
            out += noise(v) * v.clickGain * (float) Math.exp(-t / 0.0018);
        }

        // When the choke fade drops below 0.002 the voice ends at once and its age stays
        // unchanged.
        if (v.chokeMul < 1f) {
            v.chokeMul *= v.chokeDec;
            out *= v.chokeMul;
            if (v.chokeMul < 0.002f) { v.active = false; return 0f; }
        }

        v.age++;
        // t was taken before the age increment, so the voice ends on the first sample past durCap;
        // the output is scaled by velocity.
        if (t > v.durCap) v.active = false;
        return out * v.vel;
    }

    /**
     * Writes frames interleaved stereo pairs, so out needs at least frames * 2 entries. Wet,
     * threshold and ratio are fixed for the whole block.
     */
    public synchronized void render(float[] out, int frames) {
        float wet = Math.max(0f, Math.min(0.80f, reverbWet));
        float thresh = 0.85f - 0.45f * Math.max(0f, Math.min(1f, compAmount));
        float ratio = 1f + 5f * Math.max(0f, Math.min(1f, compAmount));
        for (int s = 0; s < frames; s++) {
            float l = 0f, r = 0f;
            for (Voice v : voices) {
                if (!v.active) continue;
                // elemGain is applied after synthesis, so a change takes effect on sounding
                // voices.
                float g = voiceSample(v) * elemGain[v.elem];
                l += g * v.panL;
                r += g * v.panR;
            }
            // The click is centered and skips elemGain, but still passes through EQ, reverb and
            // compressor.
            if (clickEnv > 0.003f) {
                clickPhase += clickInc;
                if (clickPhase >= TABLE) clickPhase -= TABLE;
                float cv = SINE[(int) clickPhase] * clickEnv * 0.5f;
                l += cv; r += cv;
                clickEnv *= clickMul;
            }
            // Three-band EQ: low = lowpass, high = input minus a wider lowpass, mid = the rest.
            lpL += (l - lpL) * 0.055f; lpR += (r - lpR) * 0.055f;
            hpL += (l - hpL) * 0.42f; hpR += (r - hpR) * 0.42f;
            // The mid band reduces to hpL - lpL, so with all three EQ gains at 1 the bands add
            // back to exactly the input.
            float bL = l - lpL - (l - hpL), bR = r - lpR - (r - hpR);
            float mL = l - hpL, mR = r - hpR;
            float dl = lpL * eqLow + bL * eqMid + mL * eqHigh;
            float dr = lpR * eqLow + bR * eqMid + mR * eqHigh;
            float wetL = 0f, wetR = 0f;
            // With wet at or below 0.003 the delay lines are not advanced and keep their contents.
            if (wet > 0.003f) {
                float inL = dl * 0.5f, inR = dr * 0.5f;
                float accL = 0f, accR = 0f;
                // Four parallel feedback combs per channel: each returns its delayed sample and
                // stores the input plus that sample times its feedback.
                for (int c = 0; c < 4; c++) {
                    float[] bl = combBuf[c * 2], br = combBuf[c * 2 + 1];
                    int il = combIdx[c * 2], ir = combIdx[c * 2 + 1];
                    float ol = bl[il], or2 = br[ir];
                    bl[il] = inL + ol * combFb[c * 2];
                    br[ir] = inR + or2 * combFb[c * 2 + 1];
                    combIdx[c * 2] = (il + 1) % bl.length;
                    combIdx[c * 2 + 1] = (ir + 1) % br.length;
                    accL += ol; accR += or2;
                }
                // The four comb outputs are averaged before the all-pass stages.
                float rl = accL * 0.25f, rr = accR * 0.25f;
                // Two all-pass stages in series per channel, each with gain 0.5; stages 0 and 2
                // serve the left channel, 1 and 3 the right.
                for (int a = 0; a < 2; a++) {
                    float[] alb = apBuf[a * 2], arb = apBuf[a * 2 + 1];
                    int li = apIdx[a * 2], ri = apIdx[a * 2 + 1];
                    float ol = alb[li], oR = arb[ri];
                    float nl = -0.5f * rl + ol;
                    float nr = -0.5f * rr + oR;
                    alb[li] = rl + 0.5f * nl;
                    arb[ri] = rr + 0.5f * nr;
                    apIdx[a * 2] = (li + 1) % alb.length;
                    apIdx[a * 2 + 1] = (ri + 1) % arb.length;
                    rl = nl; rr = nr;
                }
                wetL = rl; wetR = rr;
            }
            float samL = dl + wetL * wet;
            float samR = dr + wetR * wet;
            // Peak detection with a fast attack (0.25) and slow release (0.02). At compAmount 0.35
            // the threshold is 0.6925 and the ratio 2.75, so an envelope of 1.0 gives gain
            // 0.6925^0.636, about 0.79.
            float peak = Math.max(Math.abs(samL), Math.abs(samR));
            // Flooring the peak at the threshold lets the envelope settle there in quiet passages,
            // where the gain is exactly 1.
            peak = peak > thresh ? peak : thresh;
            compEnv += (peak - compEnv) * (peak > compEnv ? 0.25f : 0.02f);
            float gc = 1f;
            if (compEnv > thresh) gc = (float) Math.pow(thresh / compEnv, 1.0 - 1.0 / ratio);
            samL *= masterGain * gc * KITS[kit].masterTrim;
            samR *= gc * masterGain * KITS[kit].masterTrim;
            // The soft clip x / (|x| + 1) * 0.92 keeps every output below 0.92 in magnitude; an
            // input of 1.0 becomes 0.46.
            int o = s * 2;
            // Soft clip.
            out[o] = samL / (Math.abs(samL) + 1f) * 0.92f;
            out[o + 1] = samR / (Math.abs(samR) + 1f) * 0.92f;
        }
    }

    /**
     * Allocates a scratch buffer on each call; out needs frames * 2 entries. The clamps guard the
     * conversion to 16-bit, and the cast drops the fraction toward zero.
     */
    public void renderShorts(short[] out, int frames) {
        float[] tmp = new float[frames * 2];
        render(tmp, frames);
        for (int i = 0; i < tmp.length; i++) {
            int v = (int) (tmp[i] * 32767f);
            if (v > 32767) v = 32767;
            if (v < -32768) v = -32768;
            out[i] = (short) v;
        }
    }

    /**
     * Counts voices still sounding, including ones in a choke fade.
     */
    public synchronized int activeVoices() {
        int n = 0;
        for (Voice v : voices) if (v.active) n++;
        return n;
    }

    static {
        // Runs once at class load, before any instance can read the table.
        SINE = new float[TABLE];
        for (int i = 0; i < TABLE; i++)
            SINE[i] = (float) Math.sin(2 * Math.PI * i / (double) TABLE);
    }
}
