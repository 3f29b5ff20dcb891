/*
 * Walks from Play Drums into the kit screen and back on an 800×400 dp landscape screen. It checks
 * each choice where it takes effect: the label text, the synth's kit and snare variant, and which
 * element a touch at a fixed spot hits. changeKit and strike share the play controller, so each
 * test must build it first; the premium test uses the kit screen alone.
 */
package dev.pages.slgrace_real_drum.twa;

import static dev.pages.slgrace_real_drum.twa.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class KitsActivityTest {

    /** Where Afrobeat and the default kit put the woodblock, and the beginner kit its kick. */
    private static final float WOOD_X = 0.385f, WOOD_Y = 0.60f, KICK_X = 0.52f, KICK_Y = 0.70f;

    /**
     * Set by each test that uses changeKit or strike; both read it without checking.
     */
    private ActivityController<PlayActivity> play;

    /** From Play Drums' kit label into the kit screen; clicks there; then Back. */
    private void changeKit(String... choices) {
        // The label is found by its prefix "Standard", so it must start with that word each time
        // changeKit runs.
        click(play.get(), "Standard");
        // Play is paused before the kit screen opens and resumed after that screen is destroyed,
        // following Android's lifecycle order.
        play.pause();
        ActivityController<KitsActivity> kits = next(play.get(), KitsActivity.class);
        for (String c : choices) click(kits.get(), c);
        kits.pause().stop().destroy();
        play.resume();
    }

    private List<Integer> strike(float x, float y) {
        List<Integer> hits = new ArrayList<>();
        // The listener is installed before the tap, so the list holds only this tap's elements. An
        // empty list means the touch missed every pad.
        captureHits(hits);
        tap(kit(play.get()), x, y);
        return hits;
    }

    @Test public void freeKitAndLayoutReachPlayDrums() {
        play = Robolectric.buildActivity(PlayActivity.class).setup();
        changeKit("Studio Acoustic", "Afrobeat", "Snare variant 1 of 3");
        // The label joins the kit name and the layout name with a middle dot, with two spaces on
        // each side.
        assertTrue(text(play.get(), "Studio").startsWith("Studio Acoustic  \u00B7  Afrobeat"));
        assertEquals(DrumSynth.KIT_STUDIO, engine().synth.getKit());
        assertEquals(1, engine().synth.getSnareVariant());
        // On the Afrobeat layout the woodblock spot hits element 18.
        assertEquals(List.of(18), strike(WOOD_X, WOOD_Y));
    }

    @Test public void premiumKitWhileUnpaidOpensPremiumAndKeepsTheKit() {
        KitsActivity kits = Robolectric.buildActivity(KitsActivity.class).setup().get();
        click(kits, "Jazz  (premium)");
        // While unpaid, a premium kit opens the premium screen instead. The saved kit stays
        // Standard and the check mark stays on it.
        next(kits, PremiumActivity.class);
        assertEquals(DrumSynth.KIT_STANDARD, new Prefs(kits).kit());
        view(kits, "\u2713 Standard Acoustic");
    }

    @Test public void proModeOffTurnsTheDefaultKitIntoTheBeginnerPads() {
        play = Robolectric.buildActivity(PlayActivity.class).setup();
        // The button names the current mode, so clicking "Pro mode: off" gives the full Default
        // Kit. The next click, on "Pro mode: on", returns to the Beginner Kit, which has no
        // woodblock and puts its kick at KICK_X, KICK_Y.
        changeKit("Pro mode: off");
        assertTrue(text(play.get(), "Standard").contains("Default Kit"));
        assertEquals(List.of(18), strike(WOOD_X, WOOD_Y));
        changeKit("Pro mode: on");
        assertTrue(text(play.get(), "Standard").contains("Beginner Kit"));
        assertEquals(List.of(), strike(WOOD_X, WOOD_Y));
        assertEquals(List.of(0), strike(KICK_X, KICK_Y));
    }
}
