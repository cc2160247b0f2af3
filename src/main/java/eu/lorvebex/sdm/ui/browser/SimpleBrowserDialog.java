/*
 * Single-directory chooser in a dialog: the user walks the tree, and Save returns the directory
 * shown in the browser bar to the target fragment. Options live in the arguments bundle and are
 * copied into fields by a(Bundle), so the setters and enable methods must run before that point.
 * The view method wires the layout and buttons. d(Bundle) creates the adapter, restores any saved
 * listing and starts a SimpleLoadDirectoryTask. Bar navigation and new-folder requests each start
 * their own task.
 */
package eu.lorvebex.sdm.ui.browser;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.explorer.NewItemListener;
import eu.lorvebex.sdm.tools.hybrid.HybridFile;
import eu.lorvebex.sdm.ui.ActionProgressBar;
import eu.lorvebex.sdm.ui.BrowserBar;
import eu.lorvebex.sdm.ui.BrowserBarListener;
import eu.lorvebex.sdm.explorer.FolderCreator;

import java.io.File;
import java.util.ArrayList;

public class SimpleBrowserDialog extends DialogFragment implements NewItemListener, BrowserBarListener {
    ListView browserList;
    SimpleLoadDirectoryTask loadTask;
    LinearLayout workingLayout;
    BrowserAdapter browserAdapter;
    BrowserBar browserBar;
    ActionProgressBar progressBar;
    boolean showDirsOnly = false;
    boolean allowRoot = false;
    private boolean allowDirectoryCreation = false;

    /**
     * Stores the path as given by getPath, with no selection key; e(Bundle) later saves the
     * absolute path under the same "selectedPath" key.
     */
    public static SimpleBrowserDialog newInstance(Fragment target, File currentPath, String requestCode) {
        SimpleBrowserDialog dialog = new SimpleBrowserDialog();
        dialog.setTargetFragment(target, 0);
        Bundle arguments = new Bundle();
        arguments.putString("selectedPath", currentPath.getPath());
        arguments.putString("requestCode", requestCode);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // Inflated against the container without attaching, so the container's layout parameters
        // apply to the root.
        View view = inflater.inflate(R.layout.dialog_simple_hybrid_browser_layout, container, false);

        this.browserList = ((ListView) (view.findViewById(R.id.lv_browser)));
        this.progressBar = ((ActionProgressBar) (view.findViewById(R.id.actionprogressbar)));
        this.browserBar = ((BrowserBar) (view.findViewById(R.id.browserbar)));
        // The bar starts at the "selectedPath" argument; d(Bundle) may replace it with the saved
        // path.
        this.browserBar.setCurrentDirectory(new File(this.mArguments.getString("selectedPath")));
        this.browserBar.setBrowserBarListener(this);
        this.workingLayout = ((LinearLayout) (view.findViewById(R.id.ll_working_layout)));

        Button newFolderButton = ((Button) (view.findViewById(R.id.bt_newfolder)));
        // Shown only when setAllowDirectoryCreation(true) ran before a(Bundle).
        if (this.allowDirectoryCreation) {
            newFolderButton.setVisibility(View.VISIBLE);
            newFolderButton.setOnClickListener(new CreateFolderClickListener(this));
        } else {
            newFolderButton.setVisibility(View.GONE);
        }

        ((Button) (view.findViewById(R.id.bt_save))).setOnClickListener(new SaveClickListener(this));
        return view;
    }

    /**
     * The stored title is used by onCreateDialog instead of a title-less window, so it has to be
     * set before the dialog is created.
     */
    public final void setTitleResource(int stringResource) {
        this.mArguments.putInt("titleStringResource", stringResource);
        this.setArguments(this.mArguments);
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Missing keys read as false.
        this.showDirsOnly = this.mArguments.getBoolean("showDirsOnly");
        this.allowRoot = this.mArguments.getBoolean("allowRoot");
        this.allowDirectoryCreation = this.mArguments.getBoolean("allowDirectoryCreation");
    }

    /**
     * Loads the given directory with no readability check, unlike canNavigate below.
     */
    @Override
    public final void onNavigate(File currentDirectory) {
        this.loadTask = new SimpleLoadDirectoryTask(this, currentDirectory, this.showDirsOnly, this.allowRoot);
        this.loadTask.execute();
    }

    @Override
    public final void onNewItemConfirmed(String chosen, int requestCode) {
        // Only names FolderCreator accepts become folders in the directory shown in the bar; any
        // other name gets a short toast.
        if (FolderCreator.isValidName(chosen)) {
            new SimpleCreateFolderTask(this, new File(this.browserBar.getCurrentDirectory(), chosen)).execute();
        } else {
            Toast.makeText(this.mActivity, this.mActivity.getText(R.string.invalid_name), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like the other option writers, it only takes effect before a(Bundle) reads the flag.
     */
    public final void setAllowDirectoryCreation(boolean allowDirectoryCreation) {
        this.mArguments.putBoolean("allowDirectoryCreation", allowDirectoryCreation);
        this.setArguments(this.mArguments);
    }

    @Override
    public final boolean canNavigate(File currentDirectory) {
        boolean canNavigate = false;
        // Starts the load and returns true only when the directory is readable or root is allowed.
        if (currentDirectory.canRead() || this.allowRoot) {
            this.loadTask = new SimpleLoadDirectoryTask(this, currentDirectory, this.showDirsOnly, this.allowRoot);
            this.loadTask.execute();
            canNavigate = true;
        }
        return canNavigate;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Without a stored title resource the window has no title; otherwise that resource is used
        // as the title.
        if (!this.mArguments.containsKey("titleStringResource")) {
            // The no-title feature has to be requested before the dialog content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(this.mArguments.getInt("titleStringResource"));
        }
        return dialog;
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The allowRoot value read in a(Bundle) is fixed into the adapter here.
        this.browserAdapter = new BrowserAdapter(this.allowRoot);
        this.browserList.setAdapter(this.browserAdapter);
        // A saved listing shows at once and is refreshed by the load started below.
        if (savedInstanceState != null) {
            this.browserBar.setCurrentDirectory(new File(savedInstanceState.getString("selectedPath")));
            ArrayList<HybridFile> files = new ArrayList<>();
            // Read from "browserdata", the key e(Bundle) writes; the file browser dialog uses
            // "browser" instead.
            files.addAll(savedInstanceState.getParcelableArrayList("browserdata"));
            this.browserAdapter.setFiles(files);
        }
        this.browserList.setOnItemClickListener(new SimpleBrowserClickListener(this));

        // Always reloads the bar's directory, whether or not state was restored.
        this.loadTask = new SimpleLoadDirectoryTask(this, this.browserBar.getCurrentDirectory(), this.showDirsOnly, this.allowRoot);
        this.loadTask.execute();
    }

    @Override
    public final void e(Bundle outState) {
        // Saves the shown directory and listing under the keys d(Bundle) reads back.
        outState.putString("selectedPath", this.browserBar.getCurrentDirectory().getAbsolutePath());
        outState.putParcelableArrayList("browserdata", this.browserAdapter.files);
        super.e(outState);
    }

    /**
     * Only takes effect if it runs before a(Bundle) copies the flag into showDirsOnly.
     */
    public final void enableShowDirsOnly() {
        this.mArguments.putBoolean("showDirsOnly", true);
        this.setArguments(this.mArguments);
    }
}
