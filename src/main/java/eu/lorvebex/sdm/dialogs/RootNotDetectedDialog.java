/*
 * Builds an alert from string resources with two buttons. The Close button's listener does
 * nothing, so tapping it just closes the alert. The search button's listener opens a web search
 * about root for this device model and then finishes the host activity.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sdclearmast.sm.R;

public class RootNotDetectedDialog extends DialogFragment {
    public static RootNotDetectedDialog newInstance() {
        RootNotDetectedDialog c = new RootNotDetectedDialog();
        Bundle args = new Bundle();
        c.setArguments(args);
        return c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.root_not_detected))
                .setCancelable(false)
                .setMessage(getString(R.string.root_not_detected_msg))
                .setNegativeButton(getString(R.string.button_close), new RootNoopListener(this))
                .setPositiveButton("Google", new RootSearchListener(this))
                .create();
    }
}
