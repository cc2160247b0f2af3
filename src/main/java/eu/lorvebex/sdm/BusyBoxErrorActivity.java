package eu.lorvebex.sdm;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.Toolbox;

/**
 * Shown when no working busybox could be set up, so the tools cannot run.
 */
public class BusyBoxErrorActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbox.prepareActivity(this);
        setContentView(R.layout.activity_busybox_error);
        findViewById(R.id.busybox_error_action).setOnClickListener(new BusyBoxErrorClickListener(this));
    }

    /**
     * Called by the action button's listener. Closing this screen is its only action.
     */
    final void onActionClicked() {
        finish();
    }
}
