package eu.lorvebex.sdm.explorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.widget.EditText;

import java.io.File;

/**
 * DialogFragment subclass for renaming objects.
 *
 */
public class RenameDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * the text field to enter the new name
     */
    EditText nameInput;

    /**
     * Create a new Instance with the target fragment and the path of the object to rename as arguments.
     *
     * @param target the target fragment
     * @param path   the path of the object to rename
     * @return returns a new instance of RenameDialogFragment
     */
    public static RenameDialogFragment newInstance(Fragment target, String path) {
        //create fragment and set target, which receives the callback.
        RenameDialogFragment frag = new RenameDialogFragment();
        // The target receives the rename callback; RenameClickListener casts it to RenameListener,
        // so it must implement that interface.
        frag.setTargetFragment(target, 0);

        //create argument object and add the path argument.
        Bundle args = new Bundle();
        // The dialog reads this back under the same "path" key, so both keys must match.
        args.putString("path", path);

        //set arguments
        frag.setArguments(args);

        // Arguments are set before returning so they are in place when the dialog is first built.
        return frag;
    }

    /**
     * Builds the rename dialog; the message and initial text use only the last path segment, e.g.
     * "/sdcard/a/b.txt" shows "b.txt".
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        //get arguments
        String string = mArguments.getString("path");

        //create edittext for the input
        nameInput = new EditText(mActivity);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // A null state means a fresh dialog, so the field starts with the current file name;
        // otherwise the typed text is kept across recreation.
        if (savedInstanceState == null) {
            //savedInstanceState not available, set current name
            nameInput.setText(new File(string).getName());
        } else {
            //savedInstanceState available, set input to saved input
            nameInput.setText(savedInstanceState.getString("input"));
        }

        //build dialog
        return new AlertDialog.Builder(mActivity)
                .setTitle(mActivity.getText(com.sdclearmast.sm.R.string.context_rename))
                .setView(nameInput)
                .setMessage(mActivity.getString(com.sdclearmast.sm.R.string.progress_renaming_item, new File(string).getName()))
                .setNegativeButton(mActivity.getText(com.sdclearmast.sm.R.string.button_cancel),
                        new CancelClickListener(this))
                .setPositiveButton(mActivity.getText(com.sdclearmast.sm.R.string.button_ok),
                        new RenameClickListener(this, string))
                .create();
    }

    /**
     * Saves the typed name under "input", the key read back when the dialog is rebuilt.
     */
    @Override
    public final void e(Bundle outState) {
        //add input to saved instance bundle
        outState.putString("input", this.nameInput.getText().toString());

        //call super save instance state
        super.e(outState);
    }
}
