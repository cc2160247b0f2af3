/*
 * Builds a dialog asking for a new item's name, with a file-or-folder choice shown only when
 * allowMkFile is true. NewItemConfirmListener reads nameInput and fileRadio when the positive
 * button is clicked. The typed text is saved in e and restored in onCreateDialog when the dialog
 * is recreated.
 */
package eu.lorvebex.sdm.explorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.sdclearmast.sm.R;

public class NewItemDialogFragment extends android.support.v4.app.DialogFragment {
    EditText nameInput;
    RadioButton fileRadio;

    /**
     * allowMkFile is read back with a false default, so only an explicit true shows the type
     * choice.
     */
    public static NewItemDialogFragment newInstance(Fragment frag, boolean allowMkFile) {
        NewItemDialogFragment dialog = new NewItemDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("allowMkFile", allowMkFile);
        dialog.setArguments(args);
        dialog.setTargetFragment(frag, 0);

        return dialog;
    }

    public final void show(android.support.v4.app.FragmentActivity fm) {
        show(fm.mFragments, NewItemDialogFragment.class.getSimpleName());
    }

    @Override
    public final Dialog onCreateDialog(Bundle s) {
        View formView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_explorer_newitem, null);

        fileRadio = (RadioButton) formView.findViewById(R.id.rb_file);
        nameInput = (EditText) formView.findViewById(R.id.et_input);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setView(formView)
                .setNegativeButton(mActivity.getText(R.string.button_cancel), new NewItemCancelListener(this))
                .setPositiveButton(mActivity.getText(R.string.button_create), new NewItemConfirmListener(this));
        // Both branches set the same message; the only difference between them is whether the type
        // group is shown.
        if (!mArguments.getBoolean("allowMkFile", false)) {
            formView.findViewById(R.id.rg_type).setVisibility(View.GONE);
            builder.setMessage(R.string.new_folder_msg);
        } else
            builder.setMessage(R.string.new_folder_msg);

        // On recreation, the field is cleared and then the text saved under "newfolder_input" is
        // appended.
        if (s != null) {
            nameInput.setText("");
            nameInput.append(s.getString("newfolder_input"));
        }

        return builder.create();

    }

    @Override
    public final void e(Bundle outState) {
        outState.putString("newfolder_input", nameInput.getText().toString());
        super.e(outState);
    }
}
