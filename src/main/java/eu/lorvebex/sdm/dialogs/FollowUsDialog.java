/*
 * Builds an alert with a message and title from string resources and three buttons: two
 * social-network buttons and a No button. Each button has its own listener, and each listener gets
 * this fragment.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.sdclearmast.sm.R;

public class FollowUsDialog extends DialogFragment {
    public static FollowUsDialog newInstance() {
        FollowUsDialog c = new FollowUsDialog();
        Bundle args = new Bundle();
        c.setArguments(args);
        return c;
    }

    public void showDialog(FragmentActivity activity) {
        this.show(activity.getSupportFragmentManager(), FollowUsDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
        dialog.setTitle(R.string.title_confirmation);
        dialog.setIcon(R.drawable.ic_action_twitter);
        // The two social-network labels are literal strings, while the No label comes from
        // resources.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Google+", new FollowUsGooglePlusListener(this));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Twitter", new FollowUsTwitterListener(this));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(R.string.button_no), new FollowUsNoThanksListener(this));
        // The text is read through the activity, so the fragment must be attached when the dialog
        // is created.
        dialog.setMessage(this.getActivity().getString(R.string.stay_up_to_date));
        // The title is the resource text with a question mark appended.
        dialog.setTitle(this.getActivity().getString(R.string.follow_darken) + "?");
        return dialog;
    }


}
