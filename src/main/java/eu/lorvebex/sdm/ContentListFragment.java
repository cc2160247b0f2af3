/*
 * List fragment that saves its content string list under the key content and hands it to a new
 * ChangelogLoader on every d call.
 */
package eu.lorvebex.sdm;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import java.util.ArrayList;

public final class ContentListFragment extends ListFragment {
    ArrayList content;

    @Override
    public final void d(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // On a fresh start content stays null, and the loader gets a null list.
            content = savedInstanceState.getStringArrayList("content");
        }
        new ChangelogLoader(this, (byte) 0).execute(new ArrayList[] {content});
        super.d(savedInstanceState);
    }

    @Override
    public final void e(Bundle outState) {
        outState.putStringArrayList("content", content);
        super.e(outState);
    }
}
