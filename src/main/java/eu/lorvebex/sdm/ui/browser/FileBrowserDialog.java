/*
 * Multi-selection file browser in a dialog: it lists a directory, lets the user long-press entries
 * into a selection list, and returns that list to its target fragment. Options travel in the
 * arguments bundle and are copied into fields by a(Bundle). The view method wires the layout and
 * buttons, and d(Bundle) builds both adapters, restores saved state and starts the first
 * LoadDirectoryTask. Navigation from the browser bar, a row tap or a selection tap each starts a
 * new LoadDirectoryTask, which fills both lists and records the shown directory as "startPath"
 * when it succeeds.
 */
package eu.lorvebex.sdm.ui.browser;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.explorer.NewItemListener;
import eu.lorvebex.sdm.ui.ActionProgressBar;
import eu.lorvebex.sdm.ui.BrowserBar;
import eu.lorvebex.sdm.ui.BrowserBarListener;
import eu.lorvebex.sdm.explorer.FolderCreator;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserDialog extends DialogFragment implements NewItemListener, BrowserBarListener {
    /**
     * The chosen files; the listeners and LoadDirectoryTask read and change its list directly.
     */
    SelectionAdapter selectionAdapter;
    private TextView selectionLabel;
    /**
     * Most recently started directory load; each navigation overwrites it.
     */
    LoadDirectoryTask loadTask;
    /**
     * Shown while a load runs, in place of the browser bar and list.
     */
    LinearLayout workingLayout;
    ListView browserList;
    ActionProgressBar progressBar;
    BrowserAdapter browserAdapter;
    BrowserBar browserBar;
    // properties
    boolean showDirsOnly = false;
    /**
     * Default true matches the fallback used when a(Bundle) reads "multiChoice".
     */
    boolean multiChoice = true;
    boolean allowRoot = false;
    private ListView selectionList;
    private boolean allowDirectoryCreation = false;

    /**
     * Stores only the start path, the initial selection paths and the request code. Root and
     * directories-only mode are added later by enableAllowRoot and enableShowDirsOnly, which have
     * to run before a(Bundle) reads them. currentPath must not be null, since its absolute path is
     * taken.
     */
    public static FileBrowserDialog newInstance(Fragment target, File currentPath, ArrayList selection, String requestCode) {
        FileBrowserDialog dialog = new FileBrowserDialog();
        dialog.setTargetFragment(target, 0);
        Bundle arguments = new Bundle();
        arguments.putString("startPath", currentPath.getAbsolutePath());
        // Plain paths, not files; LoadDirectoryTask resolves them into entries on its first
        // successful load and then drops this key.
        arguments.putStringArrayList("selection", selection);
        arguments.putString("requestCode", requestCode);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Does nothing until d(Bundle) has created the selection adapter.
     */
    final void updateSelectionLabel() {
        if (this.selectionAdapter != null) {
            if (this.selectionAdapter.getCount() == 0) {
                this.selectionLabel.setText(R.string.long_press_to_select);
            } else {
                this.selectionLabel.setText(R.string.button_selection);
            }
        }
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.dialog_hybrid_browser_layout, null);

        this.browserList = ((ListView) (view.findViewById(R.id.lv_browser)));
        this.progressBar = ((ActionProgressBar) (view.findViewById(R.id.actionprogressbar)));
        this.selectionList = ((ListView) (view.findViewById(R.id.lv_selection)));
        this.selectionLabel = ((TextView) (view.findViewById(R.id.tv_selection_label)));
        this.browserBar = ((BrowserBar) (view.findViewById(R.id.browserbar)));
        // The bar starts at the "startPath" argument; d(Bundle) may move it to a saved path
        // afterwards.
        this.browserBar.setCurrentDirectory(new File(this.mArguments.getString("startPath")));
        this.browserBar.setBrowserBarListener(this);
        this.workingLayout = ((LinearLayout) (view.findViewById(R.id.ll_working_layout)));
        Button newFolderButton = ((Button) (view.findViewById(R.id.bt_newfolder)));
        // The new-folder button appears only when the "allowDirectoryCreation" argument read in
        // a(Bundle) was true.
        if (this.allowDirectoryCreation) {
            newFolderButton.setVisibility(View.VISIBLE);
            newFolderButton.setOnClickListener(new NewFolderClickListener(this));
        } else {
            newFolderButton.setVisibility(View.GONE);
        }
        ((Button) (view.findViewById(R.id.bt_cancel))).setOnClickListener(new CancelClickListener(this));
        ((Button) (view.findViewById(R.id.bt_done))).setOnClickListener(new DoneClickListener(this));
        return view;
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Missing keys read as false, except multiChoice, which falls back to true.
        this.showDirsOnly = this.mArguments.getBoolean("showDirsOnly");
        this.multiChoice = this.mArguments.getBoolean("multiChoice", true);
        this.allowRoot = this.mArguments.getBoolean("allowRoot");
        this.allowDirectoryCreation = this.mArguments.getBoolean("allowDirectoryCreation");
    }

    /**
     * Loads the given directory with no readability check, unlike canNavigate below.
     */
    @Override
    public final void onNavigate(File currentDirectory) {
        this.loadTask = new LoadDirectoryTask(this, currentDirectory, this.showDirsOnly, this.allowRoot);
        this.loadTask.execute();
    }

    @Override
    public final void onNewItemConfirmed(String chosen, int requestCode) {
        // Only names FolderCreator accepts are created, inside the directory shown in the bar; any
        // other name gets a short toast and nothing is created.
        if (FolderCreator.isValidName(chosen)) {
            new CreateFolderTask(this, new File(this.browserBar.getCurrentDirectory(), chosen)).execute();
        } else {
            Toast.makeText(this.mActivity, this.mActivity.getText(R.string.invalid_name), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean canNavigate(File currentDirectory) {
        boolean canNavigate = false;
        // Starts the load itself and returns true when the directory is readable or root is
        // allowed; otherwise nothing loads and false is returned.
        if (currentDirectory.canRead() || this.allowRoot) {
            this.loadTask = new LoadDirectoryTask(this, currentDirectory, this.showDirsOnly, this.allowRoot);
            this.loadTask.execute();
            canNavigate = true;
        }
        return canNavigate;
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        this.mDialog.setTitle(R.string.make_a_selection);


        // Created here, after the views exist, so the selection list can be bound; a saved
        // selection replaces the empty start.
        this.selectionAdapter = new SelectionAdapter();
        if (savedInstanceState != null) {
            ArrayList selected = new ArrayList();
            // The saved list holds the HybridFile parcelables written by e(Bundle) under
            // "selection".
            selected.addAll(savedInstanceState.getParcelableArrayList("selection"));
            this.selectionAdapter.setFiles(selected);
        }
        updateSelectionLabel();
        this.selectionList.setAdapter(this.selectionAdapter);
        this.selectionList.setOnItemLongClickListener(new SelectionLongClickListener(this));
        this.selectionList.setOnItemClickListener(new SelectionClickListener(this));

        this.browserAdapter = new BrowserAdapter(this.allowRoot);
        this.browserList.setAdapter(this.browserAdapter);
        // The saved listing shows at once and is then refreshed by the load started below.
        if (savedInstanceState != null) {
            this.browserBar.setCurrentDirectory(new File(savedInstanceState.getString("selectedPath")));
            ArrayList browser = new ArrayList();
            browser.addAll(savedInstanceState.getParcelableArrayList("browser"));
            this.browserAdapter.setFiles(browser);
        }
        this.browserList.setOnItemClickListener(new BrowserClickListener(this));
        this.browserList.setOnItemLongClickListener(new BrowserLongClickListener(this));

        // LoadDirectoryTask copies the selection adapter's files in its constructor, so the
        // adapter must be built and restored before this line.
        this.loadTask = new LoadDirectoryTask(this, this.browserBar.getCurrentDirectory(), this.showDirsOnly, this.allowRoot);
        this.loadTask.execute();
    }

    @Override
    public final void e(Bundle outState) {
        // Writes the selection, the shown directory and the listing under the keys d(Bundle) reads
        // back.
        outState.putParcelableArrayList("selection", this.selectionAdapter.selectedFiles);
        outState.putString("selectedPath", this.browserBar.getCurrentDirectory().getAbsolutePath());
        outState.putParcelableArrayList("browser", this.browserAdapter.files);
        super.e(outState);
    }

    /**
     * Writes into the bundle set by newInstance; it only takes effect if it runs before a(Bundle)
     * copies the flag into allowRoot.
     */
    public final void enableAllowRoot() {
        this.mArguments.putBoolean("allowRoot", true);
        this.setArguments(this.mArguments);
    }

    /**
     * Same timing rule as enableAllowRoot, for the showDirsOnly flag.
     */
    public final void enableShowDirsOnly() {
        this.mArguments.putBoolean("showDirsOnly", true);
        this.setArguments(this.mArguments);
    }

}
