/*
 * Checks KitData's built-in layouts and its JSON form. The preset test turns each pad list into an
 * element-to-radius map with radii, then compares each preset with defaultLayout by how many
 * distinct elements it keeps, which ones it drops and how it scales their radii. The JSON test
 * writes a preset out, reads it back field by field, and then feeds fromJson input it must partly
 * or wholly reject.
 */
package dev.pages.slgrace_real_drum.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class KitDataTest {

    /**
     * Keyed by element, so a later pad with the same element replaces an earlier one, and size()
     * counts distinct elements, not pads.
     */
    private static Map<Integer, Float> radii(List<KitData.Pad> pads) {
        Map<Integer, Float> m = new HashMap<>();
        for (KitData.Pad p : pads) m.put(p.elem, p.r);
        return m;
    }

    @Test public void presetsDropAndEnlargeTheirPads() {
        Map<Integer, Float> base = radii(KitData.defaultLayout());
        Map<Integer, Float> church = radii(KitData.presetLayout(0));
        assertEquals(16, church.size());
        for (int e : new int[]{12, 13, 16}) assertFalse(church.containsKey(e));
        // Scaled radii get a 1e-6 tolerance for float rounding. Untouched radii are compared with
        // zero tolerance, so a preset must carry the default radius unchanged.
        assertEquals(base.get(0) * 1.12f, church.get(0), 1e-6);
        assertEquals(base.get(1), church.get(1), 0);

        Map<Integer, Float> gospel = radii(KitData.presetLayout(1));
        assertEquals(19, gospel.size());
        assertEquals(base.get(9) * 1.10f, gospel.get(9), 1e-6);
        assertEquals(base.get(4) * 1.10f, gospel.get(4), 1e-6);
        assertEquals(base.get(1), gospel.get(1), 0);

        Map<Integer, Float> studio = radii(KitData.presetLayout(2));
        assertEquals(12, studio.size());
        for (int e : new int[]{12, 13, 16, 17, 15, 11, 3}) assertFalse(studio.containsKey(e));

        Map<Integer, Float> afro = radii(KitData.presetLayout(3));
        assertEquals(19, afro.size());
        assertEquals(0.075f, afro.get(14), 1e-6);
        assertEquals(base.get(16), afro.get(16), 0);

        // Indexes past both ends (4, 9 and -1) all give the same 15-element layout.
        for (int which : new int[]{4, 9, -1}) {
            Map<Integer, Float> rock = radii(KitData.presetLayout(which));
            assertEquals(15, rock.size());
            for (int e : new int[]{18, 17, 15, 16}) assertFalse(rock.containsKey(e));
            assertEquals(base.get(6) * 1.12f, rock.get(6), 1e-6);
        }
    }

    @Test public void jsonRoundTripsAndSkipsWhatItCannotUse() {
        List<KitData.Pad> pads = KitData.presetLayout(3);
        List<KitData.Pad> back = KitData.fromJson(KitData.toJson(pads));
        assertEquals(pads.size(), back.size());
        for (int i = 0; i < pads.size(); i++) {
            assertEquals(pads.get(i).elem, back.get(i).elem);
            // Zero tolerance means toJson and fromJson must carry each float exactly.
            assertEquals(pads.get(i).cx, back.get(i).cx, 0);
            assertEquals(pads.get(i).cy, back.get(i).cy, 0);
            assertEquals(pads.get(i).r, back.get(i).r, 0);
        }
        // Out-of-range ids are skipped; a bad entry ends parsing but keeps what was read.
        List<KitData.Pad> some = KitData.fromJson("[{\"e\":19,\"x\":0,\"y\":0,\"r\":0.1},"
                + "{\"e\":2,\"x\":0.5,\"y\":0.5,\"r\":0.1},{\"e\":-1,\"x\":0,\"y\":0,\"r\":0.1},"
                + "{\"e\":\"snare\"},{\"e\":3,\"x\":0,\"y\":0,\"r\":0.1}]");
        // Tracing the input: 19 and -1 are dropped and 2 is kept. The string element stops the
        // read, so element 3 after it is never reached, and one pad is left.
        assertEquals(1, some.size());
        assertEquals(2, some.get(0).elem);
        // Text that is not JSON and null both give an empty list instead of an exception.
        assertTrue(KitData.fromJson("not json").isEmpty());
        assertTrue(KitData.fromJson(null).isEmpty());
    }
}
