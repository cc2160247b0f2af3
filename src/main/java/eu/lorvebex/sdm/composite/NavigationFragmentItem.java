/*
 * Entry that openItem opens by instantiating fragmentClass, tagged with the entry's key.
 */
package eu.lorvebex.sdm.composite;

public class NavigationFragmentItem extends NavigationItem {
	public Class fragmentClass;

	public NavigationFragmentItem(String key) {
		super(key);
	}
}
