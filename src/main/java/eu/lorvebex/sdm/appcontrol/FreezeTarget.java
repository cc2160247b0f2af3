/*
 * What Freezer needs from a package: its name, its label and a setter for its enabled state.
 */
package eu.lorvebex.sdm.appcontrol;

public interface FreezeTarget {
	String getPackageName();

	void setEnabled(boolean enable);

	String getLabel();
}
