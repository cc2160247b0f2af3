/*
 * Hosts the last-modified scan screen. The check menu item and the go button both submit a job
 * that runs the worker's build, and the results are shown through the adapter created here. A long
 * press opens the item's folder in the explorer. While the worker is idle, a handler redraws the
 * list every second so the age labels stay current; the handler, the runnable and the adapter
 * field are shared with RefreshRunnable.
 */
package eu.lorvebex.sdm.lastmodified;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.composite.NavigationFragmentCallbacks;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.ObjectListAdapter;

import java.io.File;

public class LastModifiedFragment extends BaseListFragment
        implements AdapterView.OnItemLongClickListener, NavigationFragmentCallbacks {
    /**
     * Set in createAdapter and read by the long-click handler and RefreshRunnable.
     */
    LastModifiedAdapter adapter;
    Handler handler = new Handler();
    private Runnable refreshRunnable = new RefreshRunnable(this);

    @Override
    public final View inflateContent(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_lastmodified_layout, null, false);
    }

    @Override
    public final void a(Menu menu) {
        // The check item is hidden while a scan runs, so no second scan is started from the menu
        // meanwhile.
        if (isWorking()) {
            menu.findItem(R.id.menu_check).setVisible(false);
        } else {
            menu.findItem(R.id.menu_check).setVisible(true);
        }
        super.a(menu);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        setInitText(R.drawable.ic_nav_lastmodified, R.string.navigation_label_lastmodified);
        setExplanationText(R.string.lastmodified_explanation);
        setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
        super.a(view, savedInstanceState);
    }

    @Override
    public final boolean a(MenuItem item) {
        if (item.getItemId() == R.id.menu_check) {
            submitJob(new StartScanTask(this));
            return true;
        }
        return super.a(item);
    }

    @Override
    public final AbstractListWorker createWorker(ServiceBinder serviceBinder) {
        // Fetches the LastModifiedWorker from the bound service; buildWorker delegates here.
        return (AbstractListWorker) serviceBinder.service.getWorker(LastModifiedWorker.class);
    }

    @Override
    public final void onLoadingChanged(boolean busy) {
        // When loading starts the periodic redraw is removed; when it ends the first redraw is
        // posted after 1 ms, and RefreshRunnable then reposts itself every second.
        if (busy) {
            handler.removeCallbacks(refreshRunnable);
        } else {
            handler.postDelayed(refreshRunnable, 1);
        }
        super.onLoadingChanged(busy);
    }

    @Override
    public final Worker buildWorker(ServiceBinder serviceBinder) {
        return createWorker(serviceBinder);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // Row selection is turned off and long presses are routed to onItemLongClick.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // The explorer receives the item's absolute path under "item" and its parent directory
        // under "path"; returning true consumes the long press.
        File file = ((LastModifiedItem) adapter.getItem(position)).file.getFile();

        File parent2 = ((LastModifiedItem) adapter.getItem(position)).file.file.getParentFile();
        Logger.debug("SDM:LastModified:Fragment", "Opening in explorer" + parent2.getAbsolutePath());

        Bundle args = new Bundle();
        args.putString("item", file.getAbsolutePath());
        args.putString("path", parent2.getAbsolutePath());
        ((SDMMainActivity) activity).switchFragment(ExplorerFragment.class, args);
        return true;
    }

    @Override
    public final ObjectListAdapter createAdapter() {
        adapter = new LastModifiedAdapter();
        return adapter;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.lastmodified_menu;
    }

    @Override
    public final void onGoClicked() {
        submitJob(new StartScanTask(this));
        super.onGoClicked();
    }

    @Override
    public final AbstractListWorker getWorker() {
        // Both worker accessors cast the inherited worker field, so it must hold a
        // LastModifiedWorker.
        return (LastModifiedWorker) worker;
    }

    @Override
    public final Worker getCurrentWorker() {
        return (LastModifiedWorker) worker;
    }
}
