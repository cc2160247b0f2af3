/*
 * Orders AppControlObjects by getSize(), largest first. With sizes 100 and 300, compare returns 1,
 * so 300 sorts first; equal sizes give 0.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.Comparator;

final class SizeComparator implements Comparator {

	final  AppControlWorker worker;

	SizeComparator(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	public final int compare(Object object1, Object object2) {
		AppControlObject o1 = (AppControlObject) object1;
		AppControlObject o2 = (AppControlObject) object2;
		if (o1.getSize() < o2.getSize()) {
			return 1;
		} else if (o1.getSize() > o2.getSize()) {
			return -1;
		} else {
			return 0;
		}
	}
}
