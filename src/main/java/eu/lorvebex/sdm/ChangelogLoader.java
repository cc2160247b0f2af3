/*
 * Gets the changelog lines off the main thread and hands them to a ContentListFragment. The
 * fragment keeps them in its content field, so a later load can pass them back in and skip reading
 * the resources again.
 */
package eu.lorvebex.sdm;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.sdclearmast.sm.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Loads the changelog lines, unless the fragment kept them, and shows them in its list.
 */
final class ChangelogLoader extends AsyncTask<ArrayList, Void, ArrayList> {
    final ContentListFragment fragment;

    ChangelogLoader(ContentListFragment fragment, byte unused) {
        this.fragment = fragment;
    }

    @Override
    protected final ArrayList doInBackground(ArrayList... params) {
        // Only the first argument is read, and a non-null list is returned as it is.
        if (params[0] != null) return params[0];
        return new ArrayList<>(Arrays.asList(fragment.getActivity().getResources().getStringArray(R.array.changelog)));
    }

    @Override
    protected final void onPostExecute(ArrayList result) {
        // Runs on the main thread, so the list and the adapter are set where the UI may be
        // touched.
        fragment.content = result;
        fragment.setListAdapter(new ArrayAdapter<String>(fragment.getActivity(), android.R.layout.simple_list_item_1, result));
    }
}
