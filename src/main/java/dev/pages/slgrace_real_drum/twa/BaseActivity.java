package dev.pages.slgrace_real_drum.twa;

import android.app.Activity;
import android.os.Bundle;

/**
 * Every screen's base: the saved settings and the process-wide engine, both ready once onCreate
 * has run.
 */
public class BaseActivity extends Activity {

    protected Prefs prefs;
    protected KitEngine engine;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        prefs = new Prefs(this);
        engine = KitEngine.get(this);
    }

    /**
     * Starts the engine on first use, with the saved sound settings applied first. Once it runs,
     * this returns at once, so it may be called on every strike.
     */
    protected void ensureEngine() {
        if (engine.isStarted()) return;
        prefs.applyTo(engine.synth);
        engine.start();
    }
}
