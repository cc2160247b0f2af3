// Stand-in for the support-v4 FragmentActivity: an android.app.Activity whose fragment manager is
// offered as the support FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    /** mFragments */
    public FragmentManager b_3;
    public FragmentManager mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        b_3 = new FragmentManager(getFragmentManager());
        mFragments = b_3;
        super.onCreate(savedInstanceState);
    }

    public FragmentManager getSupportFragmentManager() {
        return b_3;
    }

    /** supportInvalidateOptionsMenu */
    public void d() {
        invalidateOptionsMenu();
    }
}
