/*
 * Called by NavigationFragment.openItem after the shown content and the selected entry change.
 */
package eu.lorvebex.sdm.composite;

public interface NavigationChangeListener {
	public abstract void onNavigationChanged();
}
