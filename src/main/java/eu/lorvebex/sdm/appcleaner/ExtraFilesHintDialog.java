/*
 * Simple text dialog used for the extra-files hints. The text goes into the fragment arguments
 * under "content" when the dialog is built, so it survives the fragment being recreated.
 * onCreateDialog reads the text back into a padded TextView inside an AlertDialog.
 */
package eu.lorvebex.sdm.appcleaner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.sdclearmast.sm.R;

public class ExtraFilesHintDialog extends DialogFragment {

    public static ExtraFilesHintDialog newInstance(String content) {
        ExtraFilesHintDialog dialog = new ExtraFilesHintDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        dialog.setArguments(args);
        return dialog;
    }

    public final void show(FragmentActivity activity) {
        // Shows the dialog through the activity's fragment manager, tagged with the class's simple
        // name.
        show(activity.mFragments, ExtraFilesHintDialog.class.getSimpleName());
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog box = new AlertDialog.Builder(this.mActivity).create();
        // Touching outside the box dismisses it.
        box.setCanceledOnTouchOutside(true);

        TextView tv = new TextView(this.mActivity);
        tv.setText(this.mArguments.getString("content"));
        // setPadding takes raw pixels, so the 30 px gap is not scaled by screen density.
        tv.setPadding(30, 30, 30, 30);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_garbage, 0, 0, 0);

        box.setView(tv);
        return box;
    }
}
