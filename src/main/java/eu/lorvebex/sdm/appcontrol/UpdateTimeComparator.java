/*
 * Orders AppControlObjects by lastUpdateTime, most recent first. With times 5 and 9, compare
 * returns 1, so the object with 9 sorts ahead; equal times give 0.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.Comparator;

final class UpdateTimeComparator implements Comparator {

	final AppControlWorker worker;

	UpdateTimeComparator(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	public final int compare(Object object1, Object object2) {
		AppControlObject o1 = (AppControlObject) object1;
		AppControlObject o2 = (AppControlObject) object2;
		if (o1.lastUpdateTime < o2.lastUpdateTime) {
			return 1;
		} else if (o1.lastUpdateTime > o2.lastUpdateTime) {
			return -1;
		} else {
			return 0;
		}
	}
}
