/*
 * Builds the permission-editing dialog for one or more explorer items and holds the mode string
 * that its checkboxes edit. onCreateDialog reads the items from the arguments and seeds
 * permissionString from the single item's mode, or from ten dashes for any other count. It ticks
 * the nine boxes from that string, then attaches one listener per box; each listener rewrites one
 * slot of the string and refreshes the label. The set and recursive buttons hand the current
 * string to callback.
 */
package eu.lorvebex.sdm.explorer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.util.ArrayList;

public class ChmodDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Called directly by the set and recursive button listeners, so it must be assigned before
     * either button is clicked.
     */
    PermissionCallback callback;
    private ArrayList objects;
    /**
     * Mode string shared with all nine checkbox listeners. Each listener rewrites one slot from 1
     * to 9, and slot 0 is carried through unchanged.
     */
    String permissionString;
    /**
     * Read by ChmodDialogShowListener when the dialog appears; true keeps the recursive button
     * enabled.
     */
    boolean canSetRecursive = true;

    /**
     * The list is stored under "objects", which onCreateDialog reads back. Its items must be
     * ExplorerObject instances, because they are cast on read.
     */
    public static ChmodDialogFragment newInstance(ArrayList paths) {
        ChmodDialogFragment dialog = new ChmodDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("objects", paths);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        String name;
        objects = this.mArguments.getParcelableArrayList("objects");
        // One item shows its own name and mode. Any other count, including zero, shows "N files"
        // and starts from ten dashes, so every box begins unticked. An empty list also leaves
        // canSetRecursive true.
        if (objects.size() == 1) {
            name = ((ExplorerObject) objects.get(0)).file.getName();
            permissionString = ((ExplorerObject) objects.get(0)).getModeString();
        } else {
            name = objects.size() + " " + getString(R.string.files);
            permissionString = "----------";
        }
        // Any plain file among the items clears this flag, which disables the recursive button.
        for (ExplorerObject o : (ArrayList<ExplorerObject>) objects) {
            if (o.isFile()) {
                canSetRecursive = false;
                break;
            }
        }

        View formView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_explorer_chmod, null);

        TextView permissionDisplay = (TextView) formView.findViewById(R.id.permission_display);
        permissionDisplay.setText(permissionString);

        CheckBox userRead = (CheckBox) formView.findViewById(R.id.user_read);
        CheckBox userWrite = (CheckBox) formView.findViewById(R.id.user_write);
        CheckBox userExecute = (CheckBox) formView.findViewById(R.id.user_execute);
        CheckBox groupRead = (CheckBox) formView.findViewById(R.id.group_read);
        CheckBox groupWrite = (CheckBox) formView.findViewById(R.id.group_write);
        CheckBox groupExecute = (CheckBox) formView.findViewById(R.id.group_execute);
        CheckBox otherRead = (CheckBox) formView.findViewById(R.id.other_read);
        CheckBox otherWrite = (CheckBox) formView.findViewById(R.id.other_write);
        CheckBox otherExecute = (CheckBox) formView.findViewById(R.id.other_execute);

        // Slots 1 to 9 are checked in groups of three, each against the code its listener writes
        // there, so these reads need at least ten characters. The boxes are ticked before any
        // listener is attached, so seeding them does not rewrite the string.
        if (permissionString != null) {
            if (permissionString.charAt(1) == 114) {
                userRead.setChecked(true);
            }

            if (permissionString.charAt(2) == 119) {
                userWrite.setChecked(true);
            }

            if (permissionString.charAt(3) == 120) {
                userExecute.setChecked(true);
            }

            if (permissionString.charAt(4) == 114) {
                groupRead.setChecked(true);
            }

            if (permissionString.charAt(5) == 119) {
                groupWrite.setChecked(true);
            }

            if (permissionString.charAt(6) == 120) {
                groupExecute.setChecked(true);
            }

            if (permissionString.charAt(7) == 114) {
                otherRead.setChecked(true);
            }

            if (permissionString.charAt(8) == 119) {
                otherWrite.setChecked(true);
            }

            if (permissionString.charAt(9) == 120) {
                otherExecute.setChecked(true);
            }
        }

        userRead.setOnCheckedChangeListener(new UserReadListener(this, permissionDisplay));
        userWrite.setOnCheckedChangeListener(new UserWriteListener(this, permissionDisplay));
        userExecute.setOnCheckedChangeListener(new UserExecuteListener(this, permissionDisplay));
        groupRead.setOnCheckedChangeListener(new GroupReadListener(this, permissionDisplay));
        groupWrite.setOnCheckedChangeListener(new GroupWriteListener(this, permissionDisplay));
        groupExecute.setOnCheckedChangeListener(new GroupExecuteListener(this, permissionDisplay));
        otherRead.setOnCheckedChangeListener(new OtherReadListener(this, permissionDisplay));
        otherWrite.setOnCheckedChangeListener(new OtherWriteListener(this, permissionDisplay));
        otherExecute.setOnCheckedChangeListener(new OtherExecuteListener(this, permissionDisplay));
        // The message wraps the name in single quotes, e.g. 'photo.jpg' or '3 files'.
        final AlertDialog dialog = new AlertDialog.Builder(this.mActivity)
                .setTitle(this.mActivity.getText(R.string.context_change_permission))
                .setView(formView)
                .setMessage(this.mActivity.getString(R.string.change_permission_msg, new Object[]{"'" + name + "'"}))
                .setNegativeButton(this.mActivity.getText(R.string.button_cancel), new ChmodCancelListener(this))
                .setNeutralButton(this.mActivity.getText(R.string.button_set_recursive), new SetPermissionsRecursiveListener(this))
                .setPositiveButton(this.mActivity.getText(R.string.button_set), new SetPermissionListener(this))
                .create();

        // The neutral button's enabled state is set inside the show listener, once the dialog's
        // buttons exist.
        dialog.setOnShowListener(new ChmodDialogShowListener(this, dialog));

        return dialog;
    }
}
