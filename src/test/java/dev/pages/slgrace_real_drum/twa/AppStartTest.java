/*
 * Robolectric tests of the app's start. The launcher must open each of its five screens. The
 * premium screen must show its free list and a disabled button until the saved premium flag is
 * set, and only its open message after that.
 */
package dev.pages.slgrace_real_drum.twa;

import static dev.pages.slgrace_real_drum.twa.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test public void launcherOpensEveryScreen() throws Exception {
        Activity home = Launch.home();
        // Buttons and screens pair by index, so both arrays must keep the launcher's order.
        String[] buttons = {"Play Drums", "Play-Along", "Recordings", "Mixer", "Premium"};
        Class<?>[] screens = {PlayActivity.class, PlayAlongActivity.class, RecordingsActivity.class,
                MixerActivity.class, PremiumActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            // asSubclass narrows the class to an Activity type and throws if a listed class is not
            // one.
            Activity screen = next(home, screens[i].asSubclass(Activity.class)).get();
            // Play Drums' Home button finishes back to the home screen.
            if (i == 0) { click(screen, "Home"); assertTrue(screen.isFinishing()); }
        }
    }

    @Test public void premiumShowsWhatIsFreeAndALockedButtonUntilPaid() {
        Activity unpaid = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        view(unpaid, "Free, always");
        view(unpaid, "Premium opens");
        assertFalse(view(unpaid, "Premium opens soon").isEnabled());
        assertNull(byText(root(unpaid), "Premium is open"));

        // The flag is saved through the application context, so the second activity, built after
        // it, sees premium on.
        new Prefs(RuntimeEnvironment.getApplication()).setPremium(true);
        Activity paid = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        view(paid, "Premium is open");
        assertNull(byText(root(paid), "Free, always"));
        assertNull(byText(root(paid), "Premium opens soon"));
    }
}
