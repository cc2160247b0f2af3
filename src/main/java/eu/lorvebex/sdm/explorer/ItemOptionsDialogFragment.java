/*
 * Shows a dialog titled with the item's file name that holds three full-width, vertically stacked
 * buttons: open, open as text and copy path. Each button's listener dismisses the dialog and
 * forwards the path to the target fragment set in newInstance. That fragment must implement
 * ItemOptionsListener, because the listeners cast it.
 */
package eu.lorvebex.sdm.explorer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sdclearmast.sm.R;

import java.io.File;

public class ItemOptionsDialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * The target is set with request code 0, and only the path goes into the arguments.
     */
    public static ItemOptionsDialogFragment newInstance(Fragment frag, String path) {
        ItemOptionsDialogFragment dialog = new ItemOptionsDialogFragment();
        dialog.setTargetFragment(frag, 0);
        Bundle args = new Bundle();
        args.putString("path", path);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // newInstance stores no "extension" key, so this is null for dialogs made there. It is
        // handed to OpenItemListener, which does not pass it on.
        String mime = this.mArguments.getString("extension");
        String path = this.mArguments.getString("path");
        LinearLayout buttonlayout = new LinearLayout(this.mActivity);
        buttonlayout.setOrientation(LinearLayout.VERTICAL);

        Button openButton = new Button(this.mActivity);
        openButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        openButton.setText(R.string.context_open);
        openButton.setOnClickListener(new OpenItemListener(this, path, mime));
        buttonlayout.addView(openButton);

        Button openAsTextButton = new Button(this.mActivity);
        openAsTextButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        openAsTextButton.setText(R.string.force_open_as_text);
        openAsTextButton.setOnClickListener(new OpenAsTextListener(this, path));
        buttonlayout.addView(openAsTextButton);

        Button copyPathButton = new Button(this.mActivity);
        copyPathButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        copyPathButton.setText(R.string.copy_path);
        copyPathButton.setOnClickListener(new CopyPathListener(this, path));
        buttonlayout.addView(copyPathButton);

        // The title is the path's last segment, e.g. "notes.txt" for "/sdcard/notes.txt".
        return new android.app.AlertDialog.Builder(this.mActivity)
                .setTitle(new File(path).getName())
                .setView(buttonlayout)
                .create();
    }
}
