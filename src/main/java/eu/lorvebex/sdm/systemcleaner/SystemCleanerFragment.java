/*
 * A list screen of CleanerFilter items that lets the user scan, clean, inspect and edit them. A
 * scan starts as a CheckTask from the go button or the check menu item. Cleaning goes through
 * confirmAndClean, which either shows a confirmation dialog wired to ConfirmCleanCallback or
 * submits a CleanTask at once. The filter menu item runs FilterTask to open the filter manager.
 * cleanerAdapter is set in createAdapter and read by the click, menu and loading handlers, so they
 * rely on createAdapter having run.
 */
package eu.lorvebex.sdm.systemcleaner;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.dialogs.CheckboxDialog;
import eu.lorvebex.sdm.dialogs.ShareListDialog;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SystemCleanerFragment extends BaseListFragment {
    private TextView resultText;
    private FilterAdapter cleanerAdapter;

    /**
     * If the boolean preference under this key is false (the default when unset), a confirmation
     * dialog is shown; otherwise the CleanTask is submitted at once. The same key is passed to the
     * dialog along with the don't-show-again text.
     */
    private void confirmAndClean(List<CleanerFilter> entries) {
        boolean confirmDeleteation = sdmContext.getPreferences().getBoolean("systemcleaner.confirmation.deletion", false);
        if (!confirmDeleteation) {
            CheckboxDialog dialog = null;
            // The text depends on the count. One entry names its label, a count equal to the
            // adapter's count uses the clean-all text, and any other count uses the selection
            // text. With a one-item adapter, a single entry takes the first branch.
            if (entries.size() == 1) {
                dialog = CheckboxDialog.newInstance(getString(R.string.title_confirmation),
                        getString(R.string.confirmation_clean_one, entries.get(0).label),
                        getString(R.string.dont_show_again),
                        "systemcleaner.confirmation.deletion");
            } else if (entries.size() == cleanerAdapter.getCount()) {
                dialog = CheckboxDialog.newInstance(getString(R.string.title_confirmation),
                        getString(R.string.confirmation_clean_all),
                        getString(R.string.dont_show_again),
                        "systemcleaner.confirmation.deletion");
            } else {
                dialog = CheckboxDialog.newInstance(getString(R.string.title_confirmation),
                        getString(R.string.confirmation_delete_selection),
                        getString(R.string.dont_show_again),
                        "systemcleaner.confirmation.deletion");
            }
            // The positive callback submits the clean, while the negative one does nothing.
            dialog.positiveCallback = new ConfirmCleanCallback(this, entries);
            dialog.negativeCallback = new ConfirmCancelCallback(this);
            dialog.showDialog(activity);
        } else {
            submitJob(new CleanTask(this, entries));
        }
    }

    @Override
    public View inflateContent(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_systemcleaner_layout, null, false);
        resultText = (TextView) view.findViewById(R.id.tv_result);
        return view;
    }

    @Override
    public void onItemCheckedStateChanged(android.support.v7.view.ActionMode mode, int position, long id, boolean checked) {
        // Invalidating makes onPrepareActionMode run again, so the delete and info items follow
        // the new checked count.
        mode.invalidate();
        super.onItemCheckedStateChanged(mode, position, id, checked);
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        // While in action mode the three toolbar actions are hidden. Outside it, clean-all shows
        // only when the adapter has items.
        if (isInActionMode()) {
            menu.findItem(R.id.menu_clean_all).setVisible(false);
            menu.findItem(R.id.menu_check).setVisible(false);
            menu.findItem(R.id.menu_filter).setVisible(false);
        } else {
            menu.findItem(R.id.menu_clean_all).setVisible(adapter.getCount() == 0 ? false : true);
            menu.findItem(R.id.menu_check).setVisible(true);
            menu.findItem(R.id.menu_filter).setVisible(true);
        }
        super.onPrepareMenu(menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setInitText(R.drawable.ic_nav_systemcleaner, R.string.navigation_label_systemcleaner);
        setExplanationText(R.string.systemcleaner_explanation);
        setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(SupportListView l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);
        // A tap on a row cleans only that row's filter, confirmed first when the preference asks
        // for it.
        List<CleanerFilter> entries = new ArrayList<CleanerFilter>();
        entries.add((CleanerFilter) cleanerAdapter.getItem(position));
        confirmAndClean(entries);
    }

    @Override
    public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.systemcleaner_cab_menu, menu);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        // Collects the checked filters from the sparse array of position to checked flag, keeping
        // only true values and using keyAt as the adapter position. For example, {2:true, 5:false}
        // yields only item 2.
        LinkedList<CleanerFilter> entries = new LinkedList<CleanerFilter>();
        for (int i = 0; i < this.listView.getCheckedItemPositions().size(); i++) {
            if (this.listView.getCheckedItemPositions().valueAt(i)) {
                entries.add((CleanerFilter) cleanerAdapter.getItem(this.listView.getCheckedItemPositions().keyAt(i)));
            }
        }

        // Every branch finishes the action mode, so any item closes it.
        switch (item.getItemId()) {
            case R.id.cab_info:
                // Info shows all public and then all private file paths of a single checked filter
                // in a share dialog; with any other count it only closes the mode.
                if (entries.size() == 1) {
                    CleanerFilter filter = entries.getFirst();
                    ArrayList<String> paths = new ArrayList<String>();
                    for (HybridFile f : filter.publicFiles) {
                        paths.add(f.file.getAbsolutePath());
                    }
                    for (HybridFile f : filter.privateFiles) {
                        paths.add(f.file.getAbsolutePath());
                    }
                    ShareListDialog.newInstance(getString(R.string.details_for_item, filter.label), paths, true, true).showDialog(activity);
                }
                mode.finish();
                break;
            case R.id.cab_delete:
                if (!entries.isEmpty()) {
                    confirmAndClean(entries);
                }
                mode.finish();
                break;
            default:
                mode.finish();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clean_all) {
            // Every adapter item is passed, so confirmAndClean sees a count equal to the adapter's
            // and uses the clean-all text unless there is just one item.
            List<CleanerFilter> possibleFilters = new ArrayList<CleanerFilter>();
            for (int i = 0; i < cleanerAdapter.getCount(); i++) {
                possibleFilters.add((CleanerFilter) cleanerAdapter.getItem(i));
            }
            confirmAndClean(possibleFilters);
            return true;
        } else if (item.getItemId() == R.id.menu_check) {
            submitJob(new CheckTask(this, (byte) 0));
            return true;
        } else if (item.getItemId() == R.id.menu_filter) {
            // FilterTask is an AsyncTask started with execute, not submitted as a job like
            // CheckTask.
            new FilterTask(this, (byte) 0).execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public AbstractListWorker createWorker(ServiceBinder binder) {
        return (AbstractListWorker) binder.service.getWorker(SystemCleanerWorker.class);
    }

    @Override
    public void onLoadingChanged(boolean selectedViewVisible) {
        // While loading, the result line is hidden. Afterwards it shows the adapter's total size
        // as a readable string, for example 1536 bytes in kilobytes, and stays hidden when that
        // total is zero.
        if (selectedViewVisible) {
            resultText.setVisibility(View.GONE);
        } else {
            resultText.setVisibility(cleanerAdapter.getSize() == 0 ? View.GONE : View.VISIBLE);
            resultText.setText(getString(R.string.at_least_X_can_be_made_available, Formatter.formatFileSize(activity, cleanerAdapter.getSize())));
        }
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // Both items start hidden. Delete shows for one or more checked rows, with the garbage
        // icon for one and the selection icon for more, and info shows only for exactly one. For
        // example, with three checked rows delete is visible with the selection icon and info
        // stays hidden.
        menu.findItem(R.id.cab_delete).setVisible(false);
        menu.findItem(R.id.cab_info).setVisible(false);
        if (listView.getSupportCheckedItemCount() > 0) {
            menu.findItem(R.id.cab_delete).setVisible(true);
            if (listView.getSupportCheckedItemCount() > 1) {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_clean_selection);
            } else {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_garbage);
            }
        }
        if (listView.getSupportCheckedItemCount() == 1) {
            menu.findItem(R.id.cab_info).setVisible(true);
        }
        return true;
    }

    @Override
    public Worker buildWorker(ServiceBinder binder) {
        // Delegates to createWorker, so both return the service's worker for SystemCleanerWorker.
        return createWorker(binder);
    }

    @Override
    public AbstractListWorker getWorker() {
        return (SystemCleanerWorker) worker;
    }

    @Override
    public Worker getCurrentWorker() {
        return (SystemCleanerWorker) worker;
    }

    @Override
    public ObjectListAdapter createAdapter() {
        // The typed reference is kept so filter-specific calls such as getSize need no cast.
        cleanerAdapter = new FilterAdapter();
        return cleanerAdapter;
    }

    @Override
    public int getMenuResource() {
        return R.menu.systemcleaner_menu;
    }

    @Override
    public void onGoClicked() {
        // The go button starts the same scan as the check menu item before the base class handles
        // the click.
        submitJob(new CheckTask(this, (byte) 0));
        super.onGoClicked();
    }

}
