package dev.pages.slgrace_real_drum.twa;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The kit alone, full screen, for the stage. The play screen's engine hit listener is left in
 * place, so its pads still flash after Back; this screen flashes its own pads.
 */
public class LiveActivity extends BaseActivity {

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        KitView kit = new KitView(this);
        kit.setBackgroundColor(Ui.NAVY_DEEP);
        // The layout that the play screen picks: beginner mode swaps "Default Kit" for "Beginner Kit".
        String layout = (!prefs.proMode() && prefs.layoutName().equals("Default Kit"))
                ? "Beginner Kit" : prefs.layoutName();
        kit.setPads(new KitStore(this).layoutFor(layout));
        kit.setSensitivity(prefs.sensitivity());
        kit.setBigLabels(!prefs.proMode());
        kit.setStrikeListener((pad, force) -> {
            ensureEngine();
            if (force < 0f) { engine.choke(pad); return; }
            engine.hit(pad, force);
            kit.flash(pad);
        });
        setContentView(kit);
    }
}
