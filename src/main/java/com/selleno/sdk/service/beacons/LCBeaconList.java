/*
 * Keeps one sorted list of beacons across regions, with a region matched by beacon UUID.
 * updateBeacons merges a region's new readings, ages out that region's absent beacons, and
 * re-sorts with LCBeaconComparator.
 */
package com.selleno.sdk.service.beacons;

import com.selleno.sdk.model.LCBeacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class LCBeaconList {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = LCBeaconList.class.getPackage() + "." + LCBeaconList.class.getSimpleName();
	private ArrayList<LCBeacon> beacons = new ArrayList<LCBeacon>();

	/**
	 * Returns the live list, so caller edits change this holder's state.
	 */
	public ArrayList<LCBeacon> getBeacons() {
		return beacons;
	}

	/**
	 * Beacons of this region missing from updates get proximity 5000, and any beacon whose damped
	 * proximity reaches 5000 is dropped before the list is re-sorted.
	 */
	public void updateBeacons(final String regionId, final ArrayList<LCBeacon> updates) {
		// A separate copy, so removing matched updates from it leaves only this region's beacons
		// absent from updates.
		final ArrayList<LCBeacon> regionExtraBeacons = this.getBeaconsForRegion(regionId);

		for (final LCBeacon update : updates) {
			regionExtraBeacons.remove(update);
			// Matching uses LCBeacon equality; a known beacon is updated in place and the update
			// object itself is not stored.
			if (beacons.indexOf(update) != -1) {
				beacons.get(beacons.indexOf(update)).update(update);
			} else {
				beacons.add(update);
			}
		}

		for (final LCBeacon removed : regionExtraBeacons) {
			removed.setProximity(5000);
		}

		final ArrayList<LCBeacon> toRemove = new ArrayList<LCBeacon>();

		// Checks every beacon, in any region, because only damped proximity decides removal.
		for (final LCBeacon beacon : beacons) {
			if (beacon.getDampedProximity() == 5000) {
				toRemove.add(beacon);
			}
		}
		beacons.removeAll(toRemove);

		Collections.sort(beacons, new LCBeaconComparator());
	}

	public ArrayList<LCBeacon> getBeaconsForRegion(final String regionId) {
		final ArrayList<LCBeacon> newList = new ArrayList<LCBeacon>();
		for (final LCBeacon potential : beacons) {
			if (potential.getUuid().equals(regionId)) {
				newList.add(potential);
			}
		}
		return newList;
	}

	public boolean removeBeacons(final String regionId) {
		boolean removed = false;
		// Removes through the iterator, since removing from the list inside the loop would throw
		// ConcurrentModificationException.
		final Iterator<LCBeacon> i = beacons.iterator();
		while (i.hasNext()) {
			final LCBeacon beacon = i.next();
			if (beacon.getUuid().equals(regionId)) {
				i.remove();
				removed = true;
			}
		}
		// True if at least one beacon had this UUID.
		return removed;

	}

}
