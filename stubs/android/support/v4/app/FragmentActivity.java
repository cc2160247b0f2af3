// Stand-in for the support-v4 FragmentActivity: an android.app.Activity whose fragment manager is
// offered as the support wrapper y.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    /** mFragments */
    public y b_3;
    public y mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        b_3 = new y(getFragmentManager());
        mFragments = b_3;
        super.onCreate(savedInstanceState);
    }

    public y getSupportFragmentManager() {
        return b_3;
    }

    /** supportInvalidateOptionsMenu */
    public void d() {
        invalidateOptionsMenu();
    }
}
