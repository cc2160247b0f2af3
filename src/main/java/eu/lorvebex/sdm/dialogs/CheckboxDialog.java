/*
 * Shows an alert built on a custom layout with an optional title, message and checkbox, each
 * hidden when its arguments are missing. OK and Cancel buttons exist only for public callbacks
 * that are set before the dialog is built. The OK listener also gets the checkbox's initial state,
 * label and key, so it can store a changed choice in shared preferences. The instance is retained,
 * so the callbacks outlive a configuration change.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdclearmast.sm.R;

public class CheckboxDialog extends DialogFragment {
    public CheckboxCallback positiveCallback;
    public CheckboxCallback negativeCallback;

    /**
     * The checkbox label comes from the key parameter and the preference key comes from the value
     * parameter. The initial checked state is always false.
     */
    public static CheckboxDialog newInstance(String title, String message, String key, String value) {
        CheckboxDialog c = new CheckboxDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("title", title);
        args.putString("checkbox.text", key);
        args.putString("checkbox.key", value);
        args.putBoolean("checkbox.state", false);
        c.setArguments(args);
        return c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public void showDialog(FragmentActivity activity) {
        this.show(activity.getSupportFragmentManager(), CheckboxDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();

        final LayoutInflater layoutInflater = dialog.getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.fragment_dialog_checkbox_layout, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_dontshowagain);
        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        final TextView message = (TextView) view.findViewById(R.id.tv_message);

        String titleString = this.getArguments().getString("title");
        if (titleString != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(titleString);
        } else {
            title.setVisibility(View.GONE);
        }

        String messageString = this.getArguments().getString("message");
        if (messageString != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(messageString);
        } else {
            message.setVisibility(View.GONE);
        }

        final String checkboxText = this.getArguments().getString("checkbox.text");
        final String checkboxKey = this.getArguments().getString("checkbox.key");
        final boolean checkboxChecked = this.getArguments().getBoolean("checkbox.state");
        // The checkbox is shown only when both the label and the key are present. Otherwise it is
        // hidden, and the OK listener skips the preference write.
        if (checkboxText != null && checkboxKey != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkboxText);
            checkBox.setChecked(checkboxChecked);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // A button is added only when its callback is set, so a dialog with neither callback has
        // no buttons. The callbacks are read here, when the dialog is created, so they must be
        // assigned before the dialog is shown.
        if (this.positiveCallback != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new CheckboxOkListener(this, checkboxText, checkboxKey, checkboxChecked, checkBox));
        }
        if (this.negativeCallback != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_cancel), new CheckboxCancelListener(this));
        }

        dialog.setView(view);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the dialog's teardown from
        // sending a dismiss back to this fragment, so the retained fragment stays in place.
        if (this.getDialog() != null && this.mRetainInstance) {
            this.getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

}
