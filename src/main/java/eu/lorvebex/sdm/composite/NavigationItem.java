/*
 * State of one navigation row: key identifies it and tags its fragment, while NavigationAdapter
 * reads the title, subtitle, icon and selection on every redraw.
 */
package eu.lorvebex.sdm.composite;

import android.os.Bundle;

public class NavigationItem {
	public int iconRes;
	final String key;
	String subtitle;
	String title;
	Boolean selected = false;
	Bundle args = new Bundle();
	boolean oneClick = false;
	public boolean highlighted = false;
	public boolean clickable = true;
	public NavigationItem(String key) {
		this.key = key;
	}
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
}
