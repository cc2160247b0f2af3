/*
 * Drives the duplicate finder screen: it submits ScanTask and DeleteTask jobs to the worker, shows
 * the worker's clones through a DuplicatesAdapter and narrows them with the search field.
 * Selection runs through the list's action mode. onItemCheckedStateChanged refuses a check that
 * would leave a hash group fully checked, onPrepareActionMode shows the actions that fit the
 * checked count, and onActionItemClicked acts on a snapshot of the checked clones. Deletion goes
 * through confirmDelete, which asks first unless the dialog's checkbox preference is set.
 * onLoadingChanged updates the summary and reapplies the current search text when the worker's
 * loading state changes.
 */
package eu.lorvebex.sdm.duplicates;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.dialogs.CheckboxDialog;
import eu.lorvebex.sdm.dialogs.ProUpgradeDialog;
import eu.lorvebex.sdm.dialogs.ShareListDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.preview.PreviewManager;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.DrawablePosition;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DuplicatesFragment extends BaseListFragment {
    /**
     * Kept by createAdapter so that the filter, the text watcher and the selection code all use
     * the adapter the list shows.
     */
    DuplicatesAdapter adapter;
    private TextView resultText;
    EditText searchField;
    private TextWatcher searchWatcher;

    /**
     * Build a confirmation dialog to ask for confirmation to delete paths.
     */
    private void confirmDelete(List paths) {
        // The same preference key is handed to the dialog as its checkbox key. While it is false
        // the user is asked; once it is true, the delete job is submitted at once.
        if (!this.sdmContext.getPreferences().getBoolean("duplicates.confirmation.deletion", false)) {
            CheckboxDialog dialog;
            // The message names the path for a single clone, speaks of all clones when the count
            // equals the adapter's row count, and otherwise refers to a selection.
            if (paths.size() == 1)
                dialog = CheckboxDialog.newInstance(this.getString(R.string.title_confirmation), this.getString(R.string.confirmation_clean_one, ((Clone) paths.get(0)).file.getAbsolutePath()), this.getString(R.string.dont_show_again), "duplicates.confirmation.deletion");
            else if (paths.size() == this.adapter.getCount())
                dialog = CheckboxDialog.newInstance(this.getString(R.string.title_confirmation), this.getString(R.string.confirmation_clean_all), this.getString(R.string.dont_show_again), "duplicates.confirmation.deletion");
            else
                dialog = CheckboxDialog.newInstance(this.getString(R.string.title_confirmation), this.getString(R.string.confirmation_delete_selection), this.getString(R.string.dont_show_again), "duplicates.confirmation.deletion");
            // Only the positive callback submits the job; the negative one leaves the paths
            // untouched.
            dialog.positiveCallback = new ConfirmDeleteListener(this, paths);
            dialog.negativeCallback = new CancelDeleteListener(this);
            dialog.showDialog(this.activity);
        } else {
            this.submitJob(new DeleteTask(this, paths));
        }
    }

    /**
     * Get list of files that are currently selected.
     */
    private HashSet getCheckedClones() {
        final HashSet paths = new HashSet();
        // The checked positions come as a sparse array that can also hold false entries, so only
        // true values are taken; the positions index the adapter's current, possibly filtered,
        // rows.
        for (int i = 0; i < this.listView.getCheckedItemPositions().size(); i++)
            if (this.listView.getCheckedItemPositions().valueAt(i))
                paths.add(this.adapter.getItem(this.listView.getCheckedItemPositions().keyAt(i)));
        return paths;
    }

    @Override
    public final View inflateContent(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_duplicatefinder_layout, null, false);

        this.resultText = (TextView) rootView.findViewById(R.id.tv_result);
        this.searchField = ((EditText) rootView.findViewById(R.id.et_search));
        // The field takes plain text without suggestions, and the touch listener clears it when
        // its right-hand drawable is tapped.
        this.searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.searchWatcher = new SearchTextWatcher(this);
        this.searchField.addTextChangedListener(this.searchWatcher);
        this.searchField.setOnTouchListener(new SearchClearTouchListener(this, this.searchField, DrawablePosition.RIGHT));

        return rootView;
    }

    @Override
    public final void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
        // Restores the search field that onCreateActionMode hid.
        this.searchField.setVisibility(View.VISIBLE);
        super.onDestroyActionMode(mode);
    }

    @Override
    public final void onItemCheckedStateChanged(android.support.v7.view.ActionMode mode, int position, long id, boolean checked) {
        // A check is refused when every clone in the clicked clone's hash group is among the
        // checked rows, so at least one copy of each group stays unchecked. A hash missing from
        // clonesByHash is refused too. For example, in a group of three with two checked, checking
        // the third unchecks it and shows a toast.
        if (checked) {
            final DuplicatesWorker duplicateFinderWorker = (DuplicatesWorker) this.worker;
            boolean audit = false;
            final eu.lorvebex.sdm.duplicates.Clone clickedClone = (eu.lorvebex.sdm.duplicates.Clone) this.adapter.getItem(position);
            HashSet selectedClones = this.getCheckedClones();

            List list = (List) duplicateFinderWorker.clonesByHash.get(clickedClone.hash);
            if (list == null) {
                audit = true;
            } else {
                audit = true;
                for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                    final eu.lorvebex.sdm.duplicates.Clone clone = (eu.lorvebex.sdm.duplicates.Clone) iterator.next();
                    if (!selectedClones.contains(clone)) {
                        audit = false;
                        break;
                    }
                }
            }
            if (audit) {
                this.listView.setItemChecked(position, false);
                Toast.makeText(this.activity, this.getString(R.string.sdmduplicates_one_unselected), Toast.LENGTH_SHORT).show();
            } else {
                // Accepted checks and all unchecks invalidate the mode, so onPrepareActionMode
                // updates the actions for the new count.
                mode.invalidate();
            }
        } else {
            mode.invalidate();
        }
        super.onItemCheckedStateChanged(mode, position, id, checked);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Scan and autoselection are hidden while a job runs, and autoselection also needs at
        // least one row.
        if (this.isWorking()) {
            menu.findItem(R.id.menu_autoselection).setVisible(false);
            menu.findItem(R.id.menu_check).setVisible(false);
        } else {
            menu.findItem(R.id.menu_autoselection).setVisible(this.adapter.getCount() != 0);
            menu.findItem(R.id.menu_check).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.setInitText(R.drawable.ic_nav_duplicates, R.string.navigation_label_duplicates);
        this.setExplanationText(R.string.duplicates_explanation);
        this.setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onItemClick(SupportListView l, View v, int position, long id) {
        // A plain tap offers deletion of that single clone, but only on a licensed context.
        super.onItemClick(l, v, position, id);
        if (!this.sdmContext.isLicensed(false)) {
            ProUpgradeDialog.newInstance().showDialog(this.activity);
        } else {
            List list = new ArrayList();
            list.add(this.adapter.getItem(position));
            this.confirmDelete(list);
        }
    }

    @Override
    public final boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // INVISIBLE rather than GONE keeps the field's space, so the layout does not shift while
        // the action mode shows.
        this.searchField.setVisibility(View.INVISIBLE);
        mode.getMenuInflater().inflate(R.menu.duplicatefinder_cab_menu, menu);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public final boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        // A snapshot taken before any action; its order follows the HashSet, so index 0 is
        // meaningful only when exactly one clone is checked. Every branch finishes the mode.
        List clones = new LinkedList(this.getCheckedClones());
        switch (item.getItemId()) {
            case R.id.cab_delete:
                if (this.sdmContext.isLicensed(false)) {
                    this.confirmDelete(clones);
                } else {
                    ProUpgradeDialog.newInstance().showDialog(this.activity);
                }
                mode.finish();

                break;
            case R.id.cab_open:
                // Open, exclude and info act only when exactly one clone is checked, matching the
                // items that onPrepareActionMode shows.
                if (clones.size() == 1) {
                    if (this.sdmContext.isLicensed(false)) {
                        // The explorer is opened at the clone's parent directory, which is passed
                        // under the path key.
                        String parentPath = ((eu.lorvebex.sdm.duplicates.Clone) clones.get(0)).file.getParent();
                        Logger.debug("SDM:Duplicates:Fragment", "Switching to explorer:" + parentPath);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", parentPath);
                        ((SDMMainActivity) this.activity).switchFragment(ExplorerFragment.class, bundle);
                    } else {
                        ProUpgradeDialog.newInstance().showDialog(this.activity);
                    }
                }
                mode.finish();
                break;
            case R.id.cab_exclude:
                if (clones.size() == 1) {
                    // The exclude is built from the full path, tagged for duplicates and opened in
                    // the editor dialog.
                    Exclude exclude = new Exclude(((eu.lorvebex.sdm.duplicates.Clone) clones.get(0)).file.getAbsolutePath());
                    exclude.addTag(ExcludeTag.DUPLICATES);
                    ExcludeEditorDialog.newInstance(exclude).show(this.fragmentManager);
                }
                mode.finish();
                break;
            case R.id.cab_info:
                if (clones.size() == 1) {
                    ArrayList out = new ArrayList();
                    // The details list holds the hash, labelled as an MD5 checksum, followed by
                    // the absolute path.
                    out.add(this.getString(R.string.md5_checksum) + ":" + ((eu.lorvebex.sdm.duplicates.Clone) clones.get(0)).hash);
                    out.add(((eu.lorvebex.sdm.duplicates.Clone) clones.get(0)).file.getAbsolutePath());
                    ShareListDialog.newInstance(this.getString(R.string.details_for_item, ((eu.lorvebex.sdm.duplicates.Clone) clones.get(0)).file.getName()), out, false, false).showDialog(this.activity);
                }
                mode.finish();
                break;
            default:
                mode.finish();
                break;
        }
        // Reports every click as handled, including unknown items.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean returning = true;
        if (item.getItemId() == R.id.menu_autoselection) {
            AutoselectionDialog.newInstance(this).show(this.activity.mFragments, AutoselectionDialog.class.getSimpleName());
        } else if (item.getItemId() == R.id.menu_check) {
            this.submitJob(new ScanTask(this));
        } else {
            returning = super.onOptionsItemSelected(item);
        }
        return returning;
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder binder) {
        // The worker comes from the bound service, looked up by its class; buildWorker delegates
        // here.
        return (AbstractListWorker) binder.service.getWorker(DuplicatesWorker.class);
    }

    @Override
    public final void onLoadingChanged(boolean finished) {
        // When the flag is true, the summary and the search field are hidden. When it is false,
        // the search field returns unless an action mode is open, the summary shows the duplicate
        // and group counts, and the search text is reapplied so the shown rows match it.
        if (finished) {
            this.resultText.setVisibility(View.GONE);
            this.searchField.setVisibility(View.GONE);
        } else {
            if (!this.isInActionMode())
                this.searchField.setVisibility(View.VISIBLE);

            if (((DuplicatesWorker) this.worker).getGroupCount() == 0) {
                // With no groups, an unlicensed context shows a hint that cleaning is a pro
                // feature, and a licensed one shows no summary.
                if (!this.sdmContext.isLicensed(false)) { // No results in the lite version are normal...
                    this.resultText.setVisibility(View.VISIBLE);
                    this.resultText.setText(R.string.cleaning_only_in_pro);
                } else {
                    this.resultText.setVisibility(View.GONE);
                }
            } else {
                this.resultText.setVisibility(View.VISIBLE);
                this.resultText.setText(this.getString(R.string.duplicates_scan_summary, ((DuplicatesWorker) this.worker).duplicateCount, ((DuplicatesWorker) this.worker).getGroupCount()));
            }

            // Re-filters from the adapter's full clones list; an empty field keeps every clone.
            this.adapter.getFilter().filter(this.searchField.getText());
        }
    }

    @Override
    public final boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        // All four items start hidden and are then shown by checked count: delete for one or more,
        // with the selection icon when more than one is checked, and info, exclude and open only
        // for exactly one.
        menu.findItem(R.id.cab_delete).setVisible(false);
        menu.findItem(R.id.cab_info).setVisible(false);
        menu.findItem(R.id.cab_open).setVisible(false);
        menu.findItem(R.id.cab_exclude).setVisible(false);

        if (this.listView.getSupportCheckedItemCount() > 0) {
            menu.findItem(R.id.cab_delete).setVisible(true);
            if (this.listView.getSupportCheckedItemCount() > 1)
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_clean_selection);
            else
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_garbage);
        }
        if (this.listView.getSupportCheckedItemCount() == 1) {
            menu.findItem(R.id.cab_info).setVisible(true);
            menu.findItem(R.id.cab_exclude).setVisible(true);
            menu.findItem(R.id.cab_open).setVisible(true);
        }
        return true;
    }

    @Override
    public final Worker buildWorker(ServiceBinder binder) {
        return this.createWorker(binder);
    }

    public final void restoreSelection(Bundle bundle) {
        // The level from the bundle picks clones among the shown rows, and each picked clone is
        // checked at its position in the adapter.
        int level = bundle.getInt("autoselection");
        List selected = Autoselection.autoselect(level, this.adapter.items);
        this.activity.startSupportActionMode(this);

        // All but the last clone are checked without the callback. Only the last check runs
        // onItemCheckedStateChanged, which either invalidates the mode once for the whole
        // selection or refuses that last check.
        for (int i = 0; i < selected.size(); i++) {
            Object o = selected.get(i);
            if (i == selected.size() - 1) {
                this.listView.setItemChecked(this.adapter.positionOf((Clone) o), true);
            } else {
                this.listView.setItemCheckedNoCallback(this.adapter.positionOf((Clone) o));
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Stop outstanding preview loaders
        PreviewManager.getInstance(this.activity).stopLoaders();
        super.onDestroyView();
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        // Passes the shared context so the adapter can read license state and preferences.
        this.adapter = new DuplicatesAdapter(this.sdmContext, this.context);
        return this.adapter;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.duplicatefinder_menu;
    }

    @Override
    public final void onGoClicked() {
        // The scan job is queued before the base class handles the button.
        this.submitJob(new ScanTask(this));
        super.onGoClicked();
    }

    @Override
    public final AbstractListWorker getWorker() {
        return (DuplicatesWorker) this.worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return (DuplicatesWorker) this.worker;
    }
}
