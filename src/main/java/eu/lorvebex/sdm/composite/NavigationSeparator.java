/*
 * Entry with a null key that onItemClick ignores and openItem never receives.
 */
package eu.lorvebex.sdm.composite;

public final class NavigationSeparator extends NavigationItem {
	protected NavigationSeparator() {
		super(null);
	}
}
