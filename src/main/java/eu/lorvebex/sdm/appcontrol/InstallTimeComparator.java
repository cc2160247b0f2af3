/*
 * Orders AppControlObjects by firstInstallTime, newest first. With times 5 and 9, compare returns
 * 1, so the object with 9 sorts ahead; equal times give 0.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.Comparator;

final class InstallTimeComparator implements Comparator {
	final AppControlWorker worker;

	InstallTimeComparator(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	public final int compare(Object object1, Object object2) {
		AppControlObject o1 = (AppControlObject) object1;
		AppControlObject o2 = (AppControlObject) object2;
		if (o1.firstInstallTime < o2.firstInstallTime) {
			return 1;
		} else if (o1.firstInstallTime > o2.firstInstallTime) {
			return -1;
		} else {
			return 0;
		}
	}
}
