/*
 * Exercises KitStore against the app's files directory. Custom kits and patterns are saved and
 * read back, and layouts are resolved by kit name. The pattern test also overwrites
 * user_patterns.json by hand to check how fields missing from the stored JSON are filled in. Each
 * test gets its own store, built from the application context.
 */
package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KitStoreTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final KitStore store = new KitStore(ctx);

    @Test public void customKitsRoundTripAndLayoutsResolveBuiltInsFirst() {
        List<KitData.Pad> mine = List.of(new KitData.Pad(3, 0.5f, 0.5f, 0.2f));
        store.saveKits(List.of(new KitStore.SavedKit("Mine", mine),
                new KitStore.SavedKit("Afrobeat", mine), new KitStore.SavedKit("Beginner Kit", mine)));
        List<KitStore.SavedKit> back = store.kits();
        assertEquals(3, back.size());
        assertEquals("Mine", back.get(0).name);
        assertEquals(0.2f, back.get(0).pads.get(0).r, 0);

        assertEquals(3, store.layoutFor("Mine").get(0).elem);
        // Built-ins come first: "Afrobeat" and "Beginner Kit" give the built-in 19 and 9 pads, not
        // the single pad saved under those names.
        assertEquals(19, store.layoutFor("Afrobeat").size());
        assertEquals(9, store.layoutFor("Beginner Kit").size());
        // Unknown names and null both fall back to a 19-pad layout.
        assertEquals(19, store.layoutFor("No such kit").size());
        assertEquals(19, store.layoutFor(null).size());
    }

    @Test public void patternsRoundTripAndMissingPartsReadAsDefaults() throws Exception {
        KitStore.SavedPattern p = new KitStore.SavedPattern("Shuffle");
        p.bpm = 90; p.steps = 8; p.swing = 30;
        p.rows = KitStore.SavedPattern.emptyRows(8);
        p.rows[0] = "x...x...";
        store.savePatterns(List.of(p));
        KitStore.SavedPattern back = store.patterns().get(0);
        assertEquals("Shuffle", back.name);
        assertEquals(90, back.bpm);
        assertEquals(8, back.steps);
        assertEquals(30, back.swing);
        assertEquals("x...x...", back.rows[0]);

        // Writing the file directly replaces the saved Shuffle, so patterns().get(0) below is
        // Bare.
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getFilesDir(), "user_patterns.json"))) {
            out.write("[{\"name\":\"Bare\",\"rows\":[\"x.\"]}]".getBytes(StandardCharsets.UTF_8));
        }
        KitStore.SavedPattern bare = store.patterns().get(0);
        // Missing bpm, steps and swing read as 100, 16 and 0. The one row given keeps its own
        // length, and rows up to index 18 are filled with 16 dots.
        assertEquals(100, bare.bpm);
        assertEquals(16, bare.steps);
        assertEquals(0, bare.swing);
        assertEquals("x.", bare.rows[0]);
        assertEquals("................", bare.rows[18]);
    }
}
