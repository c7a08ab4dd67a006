/*
 * Checks that LCBeaconList keeps a region's beacons nearest first, and that a beacon left out of
 * later updates stays listed, sorted last, until the fifth update without it drops it.
 */
package com.selleno.sdk.service.beacons;

import static org.junit.Assert.assertEquals;

import com.selleno.sdk.model.LCBeacon;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCBeaconListTest {

    private static final String REGION = "01122334-4556-6778-899a-abbccddeeff0";

    @Test
    public void keepsTheNearestFirstAndDropsABeaconMissingFromFiveUpdates() {
        LCBeaconList list = new LCBeaconList();
        LCBeacon far = beacon(1, 3, 6.0);
        // Proximity 1 at 0.3 m against proximity 3 at 6.0 m, so this beacon sorts first even
        // though it was added second.
        LCBeacon near = beacon(2, 1, 0.3);
        list.updateBeacons(REGION, new ArrayList<LCBeacon>(Arrays.asList(far, near)));
        assertEquals(Arrays.asList(near, far), list.getBeacons());

        // Updates without the near beacon: it sorts last until its damped proximity reaches 5000.
        for (int update = 1; update <= 4; update++) {
            list.updateBeacons(REGION, new ArrayList<LCBeacon>(Arrays.asList(beacon(1, 3, 6.0))));
            assertEquals(Arrays.asList(far, near), list.getBeacons());
        }
        list.updateBeacons(REGION, new ArrayList<LCBeacon>(Arrays.asList(beacon(1, 3, 6.0))));
        // The fifth update without the near beacon removes it.
        assertEquals(Arrays.asList(far), list.getBeacons());
    }

    private static LCBeacon beacon(int minor, int proximity, double accuracy) {
        // Major 1 and the last three values are fixed, so beacons differ only in minor, proximity
        // and accuracy.
        return new LCBeacon(REGION, 1, minor, proximity, accuracy, -70, -59, 0);
    }
}
