/*
 * Screen that lists the apps with reclaimable junk and lets the user scan and clean them. A scan
 * submits a CheckTask and a clean submits a DeleteTask, and both run against the shared
 * AppCleanerWorker taken from the bound service. Deleting goes through deleteItems, which shows a
 * confirmation dialog unless that dialog was turned off in preferences. Cleaning and single-item
 * actions are gated on the license check, and unlicensed users get the upgrade dialog. A
 * contextual action bar acts on the checked rows, and the text below the list summarises the total
 * reclaimable size once loading ends.
 */
package eu.lorvebex.sdm.appcleaner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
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
import eu.lorvebex.sdm.dialogs.ProUpgradeDialog;
import eu.lorvebex.sdm.dialogs.ShareListDialog;
import eu.lorvebex.sdm.excludes.Exclude;
import eu.lorvebex.sdm.excludes.ExcludeEditorDialog;
import eu.lorvebex.sdm.excludes.ExcludeTag;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppCleanerFragment extends BaseListFragment {
    /**
     * Typed handle to the same adapter the base class holds. It is set in createAdapter, so it is
     * available once the base class has built the list.
     */
    private AppCleanerAdapter adapter2;
    private TextView emptyView;

    // Lets the helper tasks of this package reach the protected activity field
    static Context getActivityContext(AppCleanerFragment fragment) {
        return fragment.activity;
    }

    /**
     * Chooses the confirmation text from the selection size. A single item is named by its label,
     * and a selection covering every row uses the clean-all message. The single-item check comes
     * first, so a one-row list gets the one-item text even when everything is selected. If the
     * confirmation preference is already true, the delete job is submitted without a dialog.
     */
    private void deleteItems(List<?> items) {
        if (!this.sdmContext.getPreferences().getBoolean("appcleaner.confirmation.deletion", false)) {
            CheckboxDialog dialog;
            if (items.size() == 1) {
                AppJunk deleteEntry = (AppJunk) items.get(0);
                // The same preference key goes to the dialog as its checkbox key, and it is the
                // key read in the test above.
                dialog = CheckboxDialog.newInstance(getString(R.string.title_confirmation),
                        getString(R.string.confirmation_clean_one, deleteEntry.getLabel()),
                        getString(R.string.dont_show_again), "appcleaner.confirmation.deletion");
            } else if (items.size() == this.adapter2.getCount()) {
                dialog = CheckboxDialog.newInstance(
                        getString(R.string.title_confirmation)
                        , getString(R.string.confirmation_clean_all)
                        , getString(R.string.dont_show_again)
                        , "appcleaner.confirmation.deletion");
            } else {
                dialog = CheckboxDialog.newInstance(getString(R.string.title_confirmation)
                        , getString(R.string.confirmation_delete_selection)
                        , getString(R.string.dont_show_again)
                        , "appcleaner.confirmation.deletion");
            }
            dialog.positiveCallback = new DeleteConfirmListener(this, items);
            dialog.negativeCallback = new CancelConfirmListener(this);
            dialog.showDialog(this.activity);
        } else {
            submitJob(new DeleteTask(this, items));
        }
    }

    @Override
    public final View inflateContent(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.fragment_appcleaner_layout, null, false);
        this.emptyView = (TextView) root.findViewById(R.id.tv_result);
        return root;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Invalidating on every check change makes onPrepareActionMode run again, so the delete,
        // info and exclude items follow the number of checked rows.
        mode.invalidate();
        super.onItemCheckedStateChanged(mode, position, id, checked);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // While the first load is pending, all three actions are hidden.
        if (initPending) {
            menu.findItem(R.id.menu_clean_all).setVisible(false);
            menu.findItem(R.id.menu_check).setVisible(false);
            menu.findItem(R.id.menu_clean_all_only_info).setVisible(false);
        } else {
            menu.findItem(R.id.menu_clean_all).setVisible(this.adapter.getCount() != 0);
            menu.findItem(R.id.menu_check).setVisible(true);
            boolean foundExtras = false;
            if (this.worker != null) {
                // The hint action appears only if at least one scan result has an extraSize above
                // 0.
                for (Object result : ((AppCleanerWorker) this.worker).results) {
                    if (((AppJunk) result).extraSize > 0) {
                        foundExtras = true;
                        break;
                    }
                }
            }
            if (foundExtras) {
                menu.findItem(R.id.menu_clean_all_only_info).setVisible(true);
            } else {
                menu.findItem(R.id.menu_clean_all_only_info).setVisible(false);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        setInitText(R.drawable.ic_nav_appcleaner, R.string.navigation_label_appcleaner);
        setExplanationText(R.string.appcleaner_explanation);
        setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onItemClick(SupportListView l, View v, int position, long id) {
        super.onItemClick(l, v, position, id);
        AppJunk clickEntry = (AppJunk) this.adapter2.getItem(position);
        boolean onlyFiles;
        // An entry whose junk is only extra data, with no listed files, cannot be deleted item by
        // item. A licensed user therefore gets the hint dialog instead of a delete confirmation.
        if (clickEntry.extraSize > 0 && clickEntry.files.isEmpty()) {
            onlyFiles = true;
        } else {
            onlyFiles = false;
        }
        // A licensed tap on a normal entry goes straight to deleteItems with a one-element list.
        if (this.sdmContext.isLicensed(false) && !onlyFiles) {
            List<AppJunk> list = new ArrayList<>();
            list.add(clickEntry);
            deleteItems(list);
        } else if (this.sdmContext.isLicensed(false) && onlyFiles) {
            ExtraFilesHintDialog.newInstance(getString(R.string.appcleaner_entry_extra_files_hint)).show(this.context);
        } else {
            ProUpgradeDialog.newInstance().showDialog(this.activity);
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.appcleaner_cab_menu, menu);
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    @SuppressLint("NewApi")
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        LinkedList<AppJunk> selectedEntries = new LinkedList<>();
        // Walks the checked-position map and keeps only the positions whose value is true, since
        // unchecked rows can stay in the map with false.
        for (int x = 0; x < this.listView.getCheckedItemPositions().size(); x++) {
            if (this.listView.getCheckedItemPositions().valueAt(x)) {
                selectedEntries.add((AppJunk) this.adapter2.getItem(this.listView.getCheckedItemPositions().keyAt(x)));
            }
        }
        switch (item.getItemId()) {
            case R.id.cab_delete:
                if (this.sdmContext.isLicensed(false)) {
                    deleteItems(selectedEntries);
                } else {
                    ProUpgradeDialog.newInstance().showDialog(this.activity);
                }
                // Every branch ends the action mode, whether or not the action ran.
                mode.finish();
                break;

            case R.id.cab_info:
                // Info and exclude act only when exactly one row is checked, which matches the
                // items shown in onPrepareActionMode.
                if (selectedEntries.size() == 1) {
                    AppJunk itemDetails = selectedEntries.getFirst();
                    ArrayList<String> list = new ArrayList<>();
                    // Files are listed first and then directories, each by absolute path.
                    Iterator iterator = itemDetails.files.iterator();
                    HybridFile f;
                    while (iterator.hasNext()) {
                        f = (HybridFile) iterator.next();
                        list.add(f.file.getAbsolutePath());
                    }
                    iterator = itemDetails.dirs.iterator();
                    while (iterator.hasNext()) {
                        f = (HybridFile) iterator.next();
                        list.add(f.file.getAbsolutePath());
                    }
                    ShareListDialog.newInstance(getString(R.string.details_for_item, itemDetails.getLabel()), list, true, true).showDialog(this.activity);
                }
                mode.finish();
                break;

            case R.id.cab_exclude:
                if (selectedEntries.size() == 1) {
                    // Opens the exclude editor with a new exclude for this package, tagged for the
                    // app cleaner only.
                    Exclude e = new Exclude((selectedEntries.getFirst()).packageName);
                    e.addTag(ExcludeTag.APPCLEANER);
                    ExcludeEditorDialog.newInstance(e).show(this.fragmentManager);
                }
                mode.finish();
                break;

            default:
                mode.finish();
                break;
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_clean_all) {
            if (this.sdmContext.isLicensed(false)) {
                List<AppJunk> entries = new ArrayList<>();
                // Collects every row in adapter order, so deleteItems sees the full count and
                // chooses the clean-all message, unless only one row exists.
                for (int x = 0; x < this.adapter2.getCount(); x++) {
                    entries.add((AppJunk) this.adapter2.getItem(x));
                }
                deleteItems(entries);
            } else {
                ProUpgradeDialog.newInstance().showDialog(this.activity);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_check) {
            submitJob(new CheckTask(this));
            return true;
        } else if (item.getItemId() == R.id.menu_clean_all_only_info) {
            ExtraFilesHintDialog.newInstance(getString(R.string.appcleaner_extra_files_hint)).show(this.context);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder binder) {
        // Fetches the worker from the bound service by class rather than creating one.
        return (AbstractListWorker) binder.service.getWorker(AppCleanerWorker.class);
    }

    @Override
    public final void onLoadingChanged(boolean isWorking) {
        // The summary text is hidden while a job runs.
        if (isWorking) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            // A zero total shows the pro-only notice to unlicensed users and hides the text for
            // licensed ones. Any other total is shown formatted, for example "at least 12 MB".
            if (this.adapter2.getTotalSize() == 0) {
                if (!this.sdmContext.isLicensed(false)) {
                    this.emptyView.setVisibility(View.VISIBLE);
                    this.emptyView.setText(R.string.cleaning_only_in_pro);
                } else {
                    this.emptyView.setVisibility(View.GONE);
                }
            } else {
                this.emptyView.setVisibility(View.VISIBLE);
                this.emptyView.setText(getString(R.string.at_least_X_can_be_made_available, Formatter.formatFileSize(this.activity, this.adapter2.getTotalSize())));
            }
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Everything starts hidden, and each item is shown only when the checked count allows it.
        menu.findItem(R.id.cab_delete).setVisible(false);
        menu.findItem(R.id.cab_info).setVisible(false);
        menu.findItem(R.id.cab_exclude).setVisible(false);
        if (this.listView.getSupportCheckedItemCount() > 0) {
            menu.findItem(R.id.cab_delete).setVisible(true);
            // More than one checked row switches the delete icon to the selection-clean icon, and
            // exactly one uses the garbage icon.
            if (this.listView.getSupportCheckedItemCount() > 1) {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_clean_selection);
            } else {
                menu.findItem(R.id.cab_delete).setIcon(R.drawable.ic_action_garbage);
            }
        }
        if (this.listView.getSupportCheckedItemCount() == 1) {
            menu.findItem(R.id.cab_info).setVisible(true);
            menu.findItem(R.id.cab_exclude).setVisible(true);
        }
        return true;
    }

    @Override
    public final Worker buildWorker(ServiceBinder binder) {
        return createWorker(binder);
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        this.adapter2 = new AppCleanerAdapter(this.context);
        return this.adapter2;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.appcleaner_menu;
    }

    @Override
    public final void onGoClicked() {
        // Pressing Go starts a scan before the base class handles the click.
        submitJob(new CheckTask(this));
        super.onGoClicked();
    }

    @Override
    public final AbstractListWorker getWorker() {
        return (AppCleanerWorker) this.worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return (AppCleanerWorker) this.worker;
    }
}
