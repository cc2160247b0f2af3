/*
 * Shows a cancelable alert with a title, message and icon from resources and two buttons. The
 * decline button's listener does nothing, so the tap only closes the alert. The other button's
 * listener passes the fragment's activity to MarketLauncher.launch.
 */
package eu.lorvebex.sdm.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.sdclearmast.sm.R;

public class ProUpgradeDialog extends DialogFragment {

    public static ProUpgradeDialog newInstance() {
        ProUpgradeDialog c = new ProUpgradeDialog();
        Bundle args = new Bundle();
        c.setArguments(args);
        return c;
    }

    public void showDialog(FragmentActivity activity) {
        this.show(activity.getSupportFragmentManager(), ProUpgradeDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Texts are fetched with getText, which keeps any styling defined in the resources.
        return new AlertDialog.Builder(this.getActivity())
                .setTitle(this.getText(R.string.unavailable))
                .setCancelable(true)
                .setIcon(R.drawable.pro_icon_small)
                .setMessage(this.getText(R.string.buy_pro_question))
                .setNegativeButton(this.getText(R.string.button_no_thanks), new ProUpgradeNoopListener(this))
                .setPositiveButton(this.getText(R.string.button_visit_market), new ProUpgradeMarketListener(this))
                .create();
    }
}
