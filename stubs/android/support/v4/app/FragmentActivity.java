// Stand-in for the support-v4 FragmentActivity: an android.app.Activity whose fragment manager is
// offered as the support FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {
    public FragmentManager mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mFragments = new FragmentManager(getFragmentManager());
        super.onCreate(savedInstanceState);
    }

    public FragmentManager getSupportFragmentManager() {
        // Null before onCreate, unlike support-v4.
        return mFragments;
    }

    public void supportInvalidateOptionsMenu() {
        invalidateOptionsMenu();
    }
}
