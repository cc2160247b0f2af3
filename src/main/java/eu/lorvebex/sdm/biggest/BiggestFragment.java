/*
 * Screen for the largest-item scan. It gets a shared BiggestWorker from the bound service,
 * registers as its data callback, and submits BiggestTask jobs from the go button, the check menu
 * item or browser-bar navigation. Tapping a directory makes the worker open that node and moves
 * the browser bar with it. A long press switches to the explorer, passing the entry's parent path
 * and the entry's own path. New worker data reaches the adapter through a RefreshRunnable on the
 * UI thread. Loading changes set the bar's root and current directory from the worker's nodes.
 */
package eu.lorvebex.sdm.biggest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AbstractListWorker;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.Worker;
import eu.lorvebex.sdm.composite.NavigationFragmentCallbacks;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.tools.Logger;
import eu.lorvebex.sdm.ui.BaseListFragment;
import eu.lorvebex.sdm.ui.BrowserBar;
import eu.lorvebex.sdm.ui.BrowserBarListener;
import eu.lorvebex.sdm.ui.ObjectListAdapter;
import eu.lorvebex.sdm.ui.SupportListView;

import java.io.File;

public class BiggestFragment extends BaseListFragment implements AdapterView.OnItemLongClickListener, BiggestListener, NavigationFragmentCallbacks, BrowserBarListener {

	/**
	 * Package-visible so RefreshRunnable can update it. It is assigned in createAdapter.
	 */
	BiggestAdapter adapter;
	private BrowserBar browserBar;

	@Override
	public final View inflateContent(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_biggest_layout, null, false);
		this.browserBar = ((BrowserBar) view.findViewById(R.id.browserbar));
		this.browserBar.setBackButtonDrawable(R.drawable.ic_action_back2);
		return view;
	}

	@Override
	public final void a(Menu menu) {
		// The check item is hidden while a job runs, so the menu offers no rescan during a scan.
		if (isWorking()) {
			menu.findItem(R.id.menu_check).setVisible(false);
		} else {
			menu.findItem(R.id.menu_check).setVisible(true);
		}
		super.a(menu);
	}

	@Override
	public final void a(View paramView, Bundle paramBundle) {
		setInitText(R.drawable.ic_nav_biggest, R.string.navigation_label_biggest);
		setExplanationText(R.string.biggest_explanation);
		setGoButton(R.drawable.ic_action_refresh, R.string.to_start_press);
		super.a(paramView, paramBundle);
	}

	/**
	 * Registers for onDataChanged before the base handling runs. The cast assumes the worker came
	 * from createWorker.
	 */
	@Override
	public final void onWorkerReady(Worker worker) {
		((BiggestWorker) super.getWorker()).biggestCallback = this;
		super.onWorkerReady(worker);
	}

	@Override
	public final void onItemClick(SupportListView listView, View v, int position, long id) {
		FileNode node = (FileNode) this.adapter.getItem(position);
		// Taps on files are passed on unchanged. Only directories are opened in place, with the
		// bar following the new current node.
		if (node.file.isDirectory()) {
			((BiggestWorker) super.getWorker()).openNode(node);
			this.browserBar.setCurrentDirectory(node.file);
		}
		super.onItemClick(listView, v, position, id);
	}

	@Override
	public final void onNavigate(File file) {
		// Any navigation from the browser bar submits a new scan job.
		this.submitJob(new BiggestTask(this));
	}

	/**
	 * Returns true when there is no worker yet. Otherwise, if idle with a scan tree and a bar, it
	 * steps the bar up one level unless it is already at the scan root, and returns true only when
	 * it stepped. Example: at the root it returns false.
	 */
	@Override
	public final boolean isReady() {
		boolean readyToNavigate = false;
		if ((!this.isWorking()) && (super.getWorker() != null) && (((BiggestWorker) super.getWorker()).currentNode != null) && (this.browserBar != null)) {
			if (!this.browserBar.getOldestParent().getAbsolutePath().equals(this.browserBar.getCurrentDirectory().getAbsolutePath())) {
				this.browserBar.navigateUp();
				readyToNavigate = true;
			}
		}
		// This check comes after the step-up attempt, so with no worker the answer is true.
		if (super.getWorker() == null) {
			return true;
		}
		return readyToNavigate;
	}

	@Override
	public final boolean a(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
			case R.id.menu_check:
				// The check item starts a fresh scan. Every other item goes to the base handling.
				submitJob(
						(new BiggestTask(this))
				);
				consumed = true;
				break;
			default:
				consumed = super.a(item);
				break;
		}
		return consumed;
	}

	@Override
	public final AbstractListWorker createWorker(ServiceBinder serviceBinder) {
		// Looks up the BiggestWorker instance held by the bound service by its class.
		return ((AbstractListWorker) serviceBinder.service.getWorker(BiggestWorker.class));
	}

	@Override
	public final void onLoadingChanged(boolean isLoading) {
		// The bar shows only once loading has ended and the worker has a current node.
		this.browserBar.setVisibility(
				(!isLoading) && (((BiggestWorker) super.getWorker()).currentNode != null) ?
						View.VISIBLE :
						View.GONE
		);
		// Skipped for canceled scans. The scan root becomes the bar's upper limit, which isReady
		// compares against before stepping up.
		if ((!isLoading) && (!((BiggestWorker) super.getWorker()).canceled) && (((BiggestWorker) super.getWorker()).currentNode != null)) {
			this.browserBar.setOldestParent(((BiggestWorker) super.getWorker()).root.file);
			this.browserBar.setCurrentDirectory(((BiggestWorker) super.getWorker()).currentNode.file);
		}
		super.onLoadingChanged(isLoading);
	}

	@Override
	public final boolean canNavigate(File file) {
		// Returns false for paths that are not nodes of the last scan, so the bar does not move
		// outside it.
		boolean isDir = ((BiggestWorker) super.getWorker()).openDirectory(file);
		return isDir;
	}

	@Override
	public final Worker buildWorker(ServiceBinder serviceBinder) {
		return createWorker(serviceBinder);
	}

	@Override
	public final void d(Bundle paramBundle) {
		super.d(paramBundle);
		// No checked selection is kept. Taps and long presses are handled by this fragment.
		this.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		this.listView.setOnItemLongClickListener(this);
		this.browserBar.setBrowserBarListener(this);
		this.browserBar.setRefreshEnabled(false);
	}

	@Override
	public final void k() {
		// Attaches this fragment as the worker's callback; l clears it again. While detached,
		// openDirectory skips the notification.
		if (super.getWorker() != null) {
			((BiggestWorker) super.getWorker()).biggestCallback = this;
		}
		super.k();
	}

	@Override
	public final void l() {
		if (super.getWorker() != null) {
			((BiggestWorker) super.getWorker()).biggestCallback = null;
		}
		super.l();
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		File target = ((FileNode) this.adapter.getItem(position)).file;
		// The explorer is opened at the entry's parent folder, with the entry itself sent under
		// the item key.
		File treeFile = ((FileNode) this.adapter.getItem(position)).file.getParentFile();
		Logger.debug("SDM:Biggest:Fragment", "Opening in explorer" + treeFile.getAbsolutePath());
		Bundle localBundle = new Bundle();
		localBundle.putString("path", treeFile.getAbsolutePath());
		localBundle.putString("item", target.getAbsolutePath());
		SDMMainActivity mainActivity = (SDMMainActivity) this.activity;
		mainActivity.switchFragment(ExplorerFragment.class, localBundle);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	public final ObjectListAdapter createAdapter() {
		this.adapter = new BiggestAdapter();
		return this.adapter;
	}

	@Override
	public final int getMenuResource() {
		return R.menu.biggestfiles_menu;
	}

	@Override
	public final void onGoClicked() {
		// Submits the scan before the base handling of the go button runs.
		submitJob(new BiggestTask(this));
		super.onGoClicked();
	}

	@Override
	public final Worker getCurrentWorker() {
		return (BiggestWorker) super.getWorker();
	}

	/**
	 * Used by BiggestTask and RefreshRunnable to reach the worker with the cast done here.
	 */
	protected final BiggestWorker getBiggestWorker() {
		return (BiggestWorker) super.getWorker();
	}

	@Override
	public final void onDataChanged() {
		// The worker can report from the scan job's thread, so the adapter refresh is posted to
		// the UI thread.
		mActivity.runOnUiThread(new RefreshRunnable(this));
	}
}
