/*
 * Shows the system cleaner filters in a list and routes long presses, menu actions and dialog
 * results to editing, adding or removing them. Long presses open an action dialog whose onEdit and
 * onRemove calls come back here with the row position, and editor saves come back through
 * onFilterChanged, which reloads the adapter. d attaches the adapter to the listView set in a, so
 * a must run first.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.AdvancedWarningDialog;
import eu.lorvebex.sdm.dialogs.PoiActionListener;

public class FilterManagerFragment extends Fragment implements PoiActionListener, FilterChangeCallback {
    protected FilterManagerAdapter adapter;
    private ListView listView;

    // Inflates the filter list and hooks up its item listeners
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_filtermanager_layout, container, false);
        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.listView.setOnItemLongClickListener(new FilterLongClickListener(this));
        this.listView.setOnItemClickListener(new FilterItemClickListener(this));
        return view;
    }

    @Override
    public final void onFilterChanged() {
        this.adapter.reload();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // The add item is shown only when the "systemcleaner.filter.custom" preference is true; it
        // defaults to hidden.
        menu.findItem(R.id.menu_add).setVisible(SDMContext.getInstance(this.mActivity.getApplicationContext()).getPreferences().getBoolean("systemcleaner.filter.custom", false));
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.systemcleaner_filter_manager, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            AdvancedWarningDialog warningDialog = AdvancedWarningDialog.newInstance();
            // Adding goes through the warning dialog first; its callback is given this fragment.
            warningDialog.callback = new CreateCustomFilterCallback(this);
            warningDialog.show(this.mActivity.mFragments, FilterEditorFragment.class.getSimpleName());
        }
        // The superclass result is returned even when the add item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onEdit(Parcelable data) {
        // The position is the one FilterLongClickListener stored in the bundle.
        int position = ((Bundle) data).getInt("position");
        // This fragment goes along with the filter; SaveFilterClickListener later calls
        // onFilterChanged on the editor's target when it is a FilterChangeCallback.
        FilterEditorFragment editorFragment = FilterEditorFragment.newInstance(this.adapter.getFilterAt(position), this);
        editorFragment.show(this.mFragmentManager, FilterEditorFragment.class.getName());
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setHasOptionsMenu(true);
        this.adapter = new FilterManagerAdapter(SDMContext.getInstance(this.mActivity.getApplicationContext()));
        this.adapter.reload();
        // listView was assigned in a; if a has not run yet this throws NullPointerException.
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    // Default filters cannot be removed
    @Override
    public final void onRemove(Parcelable data) {
        int position = ((Bundle) data).getInt("position");
        FilterManagerAdapter adapter = this.adapter;
        // Default entries fall through to the notify call with the list unchanged.
        if (!((CleanerFilter) adapter.filters.get(position)).isDefaultEntry) {
            try {
                SystemCleanerFilters systemCleanerFilters = adapter.filterStore;
                CleanerFilter filter = (CleanerFilter) adapter.filters.get(position);
                // The stored list is read again and matched by prefName, since the adapter's list
                // also holds defaults and its indexes differ from the stored ones.
                ArrayList<CleanerFilter> filterList = systemCleanerFilters.loadFilters(false);
                Iterator iterator = filterList.iterator();
                while (iterator.hasNext()) {
                    CleanerFilter _filter = (CleanerFilter) iterator.next();
                    if (_filter.prefName.equals(filter.prefName)) {
                        // Breaking right after removing keeps the iterator from calling next on a
                        // modified list, which would throw ConcurrentModificationException.
                        filterList.remove(_filter);
                        break;
                    }
                }
                systemCleanerFilters.saveFilters(filterList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException, so the row leaves the screen while storage keeps
            // the filter until the next reload.
            adapter.filters.remove(position);
        }
        this.adapter.notifyDataSetChanged();
    }
}
