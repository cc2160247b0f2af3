/*
 * Lists the user's excludes, and the default excludes when toggled on, and lets the user add,
 * edit, remove and reveal defaults through the options menu and dialogs. Every change goes to the
 * excludes manager first, then refreshList rebuilds the adapter from it. The setup in d needs
 * listView from the inflating a method and app from the Bundle a method to be set already.
 */
package eu.lorvebex.sdm.excludes;

import android.app.Activity;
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

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.dialogs.PoiActionListener;
import eu.lorvebex.sdm.dialogs.TextDialog;

import java.util.ArrayList;
import java.util.List;

public class ExcludesManagerFragment extends Fragment implements PoiActionListener, OnExcludeChangedListener {
    /**
     * Set in the Bundle a method; refreshList and the listener methods reach the excludes manager
     * through it.
     */
    private SDMContext app;
    ExcludesAdapter adapter;
    private ListView listView;
    /**
     * Toggled by the defaults menu item; it decides whether refreshList appends default excludes
     * and which icon the menu shows.
     */
    private boolean showDefaults = false;

    /**
     * User excludes come first and defaults follow. The adapter's list is cleared and refilled in
     * place rather than replaced, and notifyDataSetChanged makes the list view redraw.
     */
    private void refreshList() {
        List<Exclude> items = new ArrayList<Exclude>();
        items.addAll(app.getExcludesManager().getUserExcludes());
        if (showDefaults) {
            items.addAll(app.getExcludesManager().getDefaultExcludes());
        }
        adapter.excludes.clear();
        adapter.excludes.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_excludesmanager_layout, container, false);
        this.listView = (ListView) v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        // Assigned before the super call so app is ready by the time d calls refreshList.
        this.app = SDMContext.getInstance(mActivity.getApplicationContext());
        super.a(savedInstanceState);
    }

    @Override
    public final void onRemove(Parcelable object) {
        // The object must be an Exclude, or the cast throws ClassCastException.
        final Exclude exclude = (Exclude) object;
        app.getExcludesManager().removeExclude(exclude);
        refreshList();
    }

    @Override
    public final void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.excludes_manager_menu, menu);
        MenuItem pins = menu.findItem(R.id.menu_defaults);
        if (showDefaults) {
            pins.setIcon(R.drawable.ic_action_collapse);
        } else {
            pins.setIcon(R.drawable.ic_action_expand);
        }
        super.a(menu, inflater);
    }

    @Override
    public final void onExcludeChanged(Exclude oldExclude, Exclude newExclude) {
        // A null oldExclude means a new entry, as from the empty editor; otherwise the old one is
        // removed before the new one is saved, so an edit replaces the entry.
        if (oldExclude != null) {
            app.getExcludesManager().removeExclude(oldExclude);
        }
        app.getExcludesManager().saveExclude(newExclude);
        refreshList();
    }

    @Override
    public final boolean a(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            ExcludeEditorDialog dialog = ExcludeEditorDialog.createEmpty();
            // Makes this fragment the dialog's target so the dialog can reach it.
            dialog.setTargetFragment(this, 0);
            dialog.show(mFragmentManager);
        } else if (item.getItemId() == R.id.menu_help) {
            String message = getString(R.string.good_okay_bad_triplet, "/Android/data/", "/Android/", "Android");
            message += "\n\n" + getString(R.string.excludes_help);
            TextDialog dialog = TextDialog.newInstance(message);
            dialog.commitShow(mActivity.mFragments.beginTransaction(), TextDialog.class.getCanonicalName(), true);
        } else if (item.getItemId() == R.id.menu_defaults) {
            // Invalidating the menu rebuilds it through the Menu a method, which swaps the expand
            // and collapse icon to match the new state.
            showDefaults = !showDefaults;
            mActivity.supportInvalidateOptionsMenu();
            refreshList();
        }
        return super.a(item);
    }

    @Override
    public final void onEdit(Parcelable object) {
        Exclude exclude = (Exclude) object;
        ExcludeEditorDialog dialog = ExcludeEditorDialog.newInstance(exclude);
        dialog.setTargetFragment(this, 0);
        dialog.show(mFragmentManager);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setHasOptionsMenu(true);
        // The adapter only exists from here on; refreshList, onRemove or a long press before this
        // point would find it null.
        adapter = new ExcludesAdapter();
        listView.setOnItemLongClickListener(new ExcludeLongClickListener(this));
        listView.setAdapter(adapter);
        refreshList();
    }
}
