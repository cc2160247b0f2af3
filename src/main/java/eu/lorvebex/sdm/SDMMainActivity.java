/*
 * Hosts the navigation fragment and a content area, and binds to SDMService for the activity's
 * lifetime. Once the service connects, the binder goes to the navigation fragment so it can bind
 * the workers. Only then is the intent's "switch" extra used to open a worker's tool. Drawer
 * events are passed on to the current content fragment when it listens for them. The options menu
 * opens settings, excludes and statistics. A pending update notice from the preferences is shown
 * once per fresh start.
 */
package eu.lorvebex.sdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.composite.NavigationChangeListener;
import eu.lorvebex.sdm.composite.NavigationFragment;
import eu.lorvebex.sdm.composite.NavigationWorkerItem;
import eu.lorvebex.sdm.dialogs.ConfirmCallback;
import eu.lorvebex.sdm.dialogs.ConfirmDialog;
import eu.lorvebex.sdm.excludes.ExcludesManagerActivity;
import eu.lorvebex.sdm.preferences.GlobalPreferenceActivity;
import eu.lorvebex.sdm.statistics.StatisticsDialog;
import eu.lorvebex.sdm.tools.Toolbox;

/**
 * Launcher activity: the navigation drawer with the tools and a content frame for the chosen one.
 */
public class SDMMainActivity extends ActionBarActivity implements NavigationChangeListener, DrawerLayout.DrawerListener {
    /**
     * Set once in onCreate. When true, drawerLayout is null, so every use of it must be guarded by
     * this flag.
     */
    public boolean drawerMissing;
    /**
     * True while the drawer state is anything but 0, the idle state, so both dragging and settling
     * count as sliding.
     */
    private boolean drawerSliding;
    private DrawerLayout drawerLayout;
    private NavigationFragment navigationFragment;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    ServiceBinder binder;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the bound service hands out a ServiceBinder.
            binder = (ServiceBinder) service;
            navigationFragment.bindWorkers(binder, mFragments);
            // The launching intent is handled here rather than in onCreate, so a tool is only
            // chosen after its workers are bound.
            switchToWorker(getIntent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbox.prepareActivity(this);
        setContentView(R.layout.main_activity);
        // findViewById returns null when the current layout has no drawer_layout.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // A layout without a drawer (e.g. for tablets) shows the navigation beside the content.
        drawerMissing = drawerLayout == null;
        if (!drawerMissing) {
            drawerLayout.setDrawerListener(this);
            // The home button becomes the drawer toggle; onOptionsItemSelected handles it.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreate, the fragment manager already holds the restored navigation fragment. A
        // new one is only added when none is found, so two never stack.
        navigationFragment = (NavigationFragment) mFragments.findFragmentById(R.id.navigation_frame);
        if (navigationFragment == null) {
            navigationFragment = new NavigationFragment();
            mFragments.beginTransaction().replace(R.id.navigation_frame, navigationFragment, null).commit();
        }
        // Set on every create, because a restored fragment would otherwise point at no listener or
        // at the old activity.
        navigationFragment.listener = this;
        // BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
        // onDestroy.
        bindService(new Intent(this, SDMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // An update that the server's hello reported is told of at each start, with its location.
        final SharedPreferences preferences = SDMContext.getInstance(this).getPreferences();
        // The null check keeps the notice from coming back on a rotation or any other recreate.
        if (savedInstanceState == null && preferences.getBoolean("server.opdetails.update", false)) {
            ConfirmDialog notice = ConfirmDialog.newMessageOnlyInstance(getString(R.string.update_available, preferences.getString("server.opdetails.updatename", "")));
            notice.positiveCallback = new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(preferences.getString("server.opdetails.updatelocation", ""))));
                }
            };
            notice.negativeCallback = new ConfirmCallback() {
                @Override
                public void onConfirm() {
                }
            };
            // Both callbacks are set before the dialog is shown. Confirming opens the stored
            // location in a viewer, and declining does nothing.
            notice.showDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate, so the connection does not outlive the
        // activity.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running activity, such as one from a notification, is checked for a
        // "switch" extra the same way as the launching one.
        switchToWorker(intent);
    }

    /**
     * Notifications name the worker whose tool should be shown in the extra "switch".
     */
    private void switchToWorker(Intent intent) {
        // The extra holds a fully qualified class name, matched against each worker class's
        // getName. Without it, nothing changes.
        String workerClass = intent.getStringExtra("switch");
        if (workerClass == null) return;
        // Every item is scanned. A match navigates to that item's fragment, and no match leaves
        // the current tool shown.
        for (Object item : navigationFragment.getNavigationItems()) {
            if (item instanceof NavigationWorkerItem && ((NavigationWorkerItem) item).workerClass.getName().equals(workerClass)) {
                switchFragment(((NavigationWorkerItem) item).fragmentClass, null);
            }
        }
    }

    public final void switchFragment(Class fragmentClass, Bundle args) {
        // Navigation is by fragment class name; args may be null.
        navigationFragment.navigateTo(fragmentClass.getName(), args);
    }

    @Override
    public void onNavigationChanged() {
        setTitle(navigationFragment.getTitle());
    }

    public final boolean isDrawerOpen() {
        // Without a drawer this is always false. toggleDrawer still calls drawerLayout, so callers
        // must check drawerMissing first, as onOptionsItemSelected does.
        return !drawerMissing && drawerLayout.isDrawerOpen(Gravity.START);
    }

    public final boolean isDrawerSliding() {
        return drawerSliding;
    }

    public final void toggleDrawer() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    private DrawerLayout.DrawerListener getDrawerListener() {
        // Looked up on each event, so events follow whichever fragment is current at that moment;
        // null when it does not listen.
        Fragment fragment = navigationFragment.getCurrentFragment();
        return fragment instanceof DrawerLayout.DrawerListener ? (DrawerLayout.DrawerListener) fragment : null;
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // The flag is updated before the fragment is told, so it reads the new state.
        drawerSliding = newState != 0;
        if (getDrawerListener() != null) getDrawerListener().onDrawerStateChanged(newState);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        if (getDrawerListener() != null) getDrawerListener().onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        if (getDrawerListener() != null) getDrawerListener().onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        if (getDrawerListener() != null) getDrawerListener().onDrawerClosed(drawerView);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = navigationFragment.getCurrentFragment();
        // The shown fragment may consume back, e.g. to close its action mode.
        if (fragment instanceof StatusCheck && ((StatusCheck) fragment).isReady()) return;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home tap is consumed even when there is no drawer to toggle.
                if (!drawerMissing) toggleDrawer();
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, GlobalPreferenceActivity.class));
                return true;
            case R.id.menu_excludes:
                startActivity(new Intent(this, ExcludesManagerActivity.class));
                return true;
            case R.id.menu_statistics:
                // The class name serves as the fragment tag.
                StatisticsDialog.newInstance().show(mFragments, StatisticsDialog.class.getName());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
