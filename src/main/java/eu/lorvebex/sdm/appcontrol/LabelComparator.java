/*
 * Orders AppControlObjects by label, alphabetically and ignoring case, so "alpha" and "Alpha"
 * compare equal and both precede "beta".
 */
package eu.lorvebex.sdm.appcontrol;

import java.util.Comparator;

final class LabelComparator implements Comparator {

	final AppControlWorker worker;

	LabelComparator(AppControlWorker appControlWorker) {
		worker = appControlWorker;
	}

	public final int compare(Object object1, Object object2) {
		AppControlObject o1 = (AppControlObject) object1;
		AppControlObject o2 = (AppControlObject) object2;
		return o1.label.compareToIgnoreCase(o2.label);
	}
}
