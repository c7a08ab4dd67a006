/*
 * Orders beacons ascending by a weighted score, so lower proximity and accuracy values come first.
 */
package com.selleno.sdk.service.beacons;

import com.selleno.sdk.model.LCBeacon;

import java.util.Comparator;

public class LCBeaconComparator implements Comparator<LCBeacon> {


	@Override
	public int compare(final LCBeacon first, final LCBeacon second) {
		// Proximity weighs four times accuracy: proximity 1 with accuracy 2.0 scores 300.
		final double firstScore = (first.getProximity() * 200) + (first.getAccuracy() * 50.0);
		final double secondScore = (second.getProximity() * 200) + (second.getAccuracy() * 50.0);

		return Double.compare(firstScore, secondScore);

	}
}
