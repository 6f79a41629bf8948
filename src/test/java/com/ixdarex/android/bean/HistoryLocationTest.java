/*
 * Tests HistoryLocation.addLocation. Adding drops the pre-seeded "old" entry, which has an empty
 * location, skips "none", and ignores a second "a", keeping "a (x)". Twenty new names then push
 * "a" out, with the newest at index 0.
 */
package com.ixdarex.android.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Newest first, at most 20, no repeated name, empty locations dropped. */
@RunWith(RobolectricTestRunner.class)
public class HistoryLocationTest {

    @Test
    public void keepsNewestTwentyDistinctNames() {
        HistoryLocation history = new HistoryLocation();
        history.historyList.add(new LocationModel("old", ""));
        history.addLocation(new LocationModel("a", "x"));
        history.addLocation(new LocationModel("none", ""));
        history.addLocation(new LocationModel("a", "y"));
        // The second "a" with location y is not added, and "a (x)" stays.
        assertEquals("[a (x)]", history.historyList.toString());
        for (int i = 0; i < 20; i++) {
            history.addLocation(new LocationModel("n" + i, "l"));
        }
        assertEquals(20, history.historyList.size());
        assertEquals("n19 (l)", history.historyList.get(0).toString());
        assertEquals("n0 (l)", history.historyList.get(19).toString());
    }
}
