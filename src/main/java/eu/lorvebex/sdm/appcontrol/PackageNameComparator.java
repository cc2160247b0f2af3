/*
 * Orders AppControlObjects by packageName, alphabetically and ignoring case. For example, com.b
 * sorts after com.A, and com.a equals com.A.
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.Comparator;

final class PackageNameComparator implements Comparator {

	final AppControlWorker worker;

	PackageNameComparator(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	public final int compare(Object object1, Object object2) {
		AppControlObject o1 = (AppControlObject) object1;
		AppControlObject o2 = (AppControlObject) object2;
		return o1.packageName.compareToIgnoreCase(o2.packageName);
	}
}
