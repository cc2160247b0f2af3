/*
 * Shows a confirmation alert whose message, optional title and message-only flag come from the
 * arguments set by one of three factories. Its OK and Cancel buttons appear only when the matching
 * public callback is set before the dialog is built, and each button's listener calls that
 * callback. The fragment retains its instance, so those callbacks, which are not in the bundle,
 * outlive a configuration change.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.sdclearmast.sm.R;

public class ConfirmDialog extends DialogFragment {
    public ConfirmCallback positiveCallback;
    public ConfirmCallback negativeCallback;

    public static ConfirmDialog newInstance(String message) {
        ConfirmDialog c = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        c.setArguments(args);
        return c;
    }

    public static ConfirmDialog newInstanceWithTitle(String title, String message) {
        ConfirmDialog c = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        c.setArguments(args);
        return c;
    }

    /*
        Shows only the message, without title and icon.
     */
    public static ConfirmDialog newMessageOnlyInstance(String message) {
        ConfirmDialog c = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("messageOnly", true);
        c.setArguments(args);
        return c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public void showDialog(FragmentActivity activity) {
        this.show(activity.getSupportFragmentManager(), ConfirmDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The flag defaults to false, so dialogs from the other two factories get a title and the
        // warning icon.
        boolean messageOnly = this.getArguments().getBoolean("messageOnly", false);
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
        // Callbacks are read only here, when the dialog is created, so they must be assigned
        // before the dialog is shown.
        if (this.positiveCallback != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new ConfirmOkListener(this));
        }
        if (this.negativeCallback != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_cancel), new ConfirmCancelListener(this));
        }
        String message = this.getArguments().getString("message");
        if (message != null) {
            dialog.setMessage(message);
        }
        // Unless the dialog is message-only, a missing title falls back to the stock confirmation
        // title, and the warning icon is added.
        if (!messageOnly) {
            String title = this.getArguments().getString("title");
            if (title != null) {
                dialog.setTitle(title);
            } else {
                dialog.setTitle(R.string.title_confirmation);
            }
            dialog.setIcon(R.drawable.ic_warning);
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, this clears the dismiss message so that tearing down the view
        // does not report a dismiss to this fragment.
        if (this.getDialog() != null && this.mRetainInstance) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

}
