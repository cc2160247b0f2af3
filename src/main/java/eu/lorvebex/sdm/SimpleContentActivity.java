/*
 * Base activity that shows a single fragment, chosen by subclasses through getContentFragmentTag,
 * in the fl_content frame and keeps the screen on.
 */
package eu.lorvebex.sdm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.tools.Toolbox;

public abstract class SimpleContentActivity extends ActionBarActivity {
    private Fragment contentFragment;

    public abstract String getContentFragmentTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbox.prepareActivity(this);
        setContentView(R.layout.activity_simple_content_frame);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After recreation the fragment manager already holds the fragment under its tag, so it is
        // reused and not added twice.
        contentFragment = mFragments.findFragmentByTag(getContentFragmentTag());
        if (contentFragment == null) {
            // The tag doubles as the class name passed to Fragment.instantiate, so subclasses must
            // return a fully qualified Fragment class name.
            contentFragment = Fragment.instantiate(this, getContentFragmentTag());
            mFragments.beginTransaction().replace(R.id.fl_content, contentFragment, getContentFragmentTag()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home: {
                android.support.v4.app.FragmentManager fragmentManager = mFragments;
                // With no back-stack entries the case falls through to default, leaving home
                // handling to the superclass.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    returnValue = true;
                    break;
                }
            }
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
