/*
 * Content fragments that implement this get onContentHidden when openItem hides them and
 * onArgumentsSet whenever they are shown.
 */
package eu.lorvebex.sdm.composite;

import android.os.Bundle;

public interface NavigationFragmentCallbacks {

	public abstract void onArgumentsSet(Bundle paramBundle);

	public abstract void onContentHidden();
}
