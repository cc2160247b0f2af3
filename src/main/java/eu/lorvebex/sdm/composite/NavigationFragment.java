/*
 * Builds a sectioned navigation list from preferences and switches the fragment shown in
 * content_frame when an entry is picked. d fills the model with one NavigationAdapter per section
 * through addSection, then reopens the last entry or restores the saved one. Clicks and navigateTo
 * lead to openItem, which hides the old fragment, shows or creates the new one tagged with the
 * item's key, moves the selection and notifies the listener. bindWorkers attaches a
 * NavigationWorkerListener to each worker-backed entry so worker progress updates row subtitles
 * and spinners, and k, l and e re-register or remove those listeners. The key of the last opened
 * entry is kept in preferences across runs.
 */
package eu.lorvebex.sdm.composite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.lorvebex.sdm.BinderCallback;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.SDMMainActivity;
import eu.lorvebex.sdm.ServiceBinder;
import eu.lorvebex.sdm.appcleaner.AppCleanerFragment;
import eu.lorvebex.sdm.appcleaner.AppCleanerWorker;
import eu.lorvebex.sdm.appcontrol.AppControlFragment;
import eu.lorvebex.sdm.appcontrol.AppControlWorker;
import eu.lorvebex.sdm.biggest.BiggestFragment;
import eu.lorvebex.sdm.biggest.BiggestWorker;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderFragment;
import eu.lorvebex.sdm.corpsefinder.CorpseFinderWorker;
import eu.lorvebex.sdm.databases.DatabasesFragment;
import eu.lorvebex.sdm.databases.DatabasesWorker;
import eu.lorvebex.sdm.duplicates.DuplicatesFragment;
import eu.lorvebex.sdm.duplicates.DuplicatesWorker;
import eu.lorvebex.sdm.explorer.ExplorerFragment;
import eu.lorvebex.sdm.explorer.ExplorerWorker;
import eu.lorvebex.sdm.lastmodified.LastModifiedFragment;
import eu.lorvebex.sdm.lastmodified.LastModifiedWorker;
import eu.lorvebex.sdm.actions.OneClickFragment;
import eu.lorvebex.sdm.overview.OverviewFragment;
import eu.lorvebex.sdm.overview.OverviewWorker;
import eu.lorvebex.sdm.scheduler.SchedulerFragment;
import eu.lorvebex.sdm.searcher.SearcherFragment;
import eu.lorvebex.sdm.searcher.SearcherWorker;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerFragment;
import eu.lorvebex.sdm.systemcleaner.SystemCleanerWorker;

import java.util.ArrayList;
import java.util.List;

// The resource class is written out in full because the inherited Fragment field R hides it.
public final class NavigationFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Found in the layout by a; d makes this fragment its click listener and model its adapter.
	 */
	private ListView listView;
	/**
	 * Holds the header list and the per-section adapters; positions in it are what onItemClick,
	 * navigateTo and the saved "currentNavObj" index refer to. Created in a(Bundle).
	 */
	CompositeAdapter model;
	/**
	 * Set by bindWorkers and null until then; every listener add or remove is skipped while it is
	 * null.
	 */
	private ServiceBinder workers;
	/**
	 * Notified at the end of each completed openItem; may be null.
	 */
	public NavigationChangeListener listener;
	/**
	 * Entry last opened or restored; its key is the tag used to find the visible fragment, and
	 * getTitle reads it.
	 */
	public NavigationItem currentItem;
	private SDMContext app;

	/**
	 * The key is the fragment's class name, so it also serves as the fragment tag and as the value
	 * stored under "main.mainui.lastopen".
	 */
	private static NavigationItem newItem(String title, int iconResId, Class clazz) {
		NavigationFragmentItem item = new NavigationFragmentItem(clazz.getName());
		item.title = title;
		item.iconRes = iconResId;
		item.fragmentClass = clazz;

		return item;
	}
	/**
	 * Same as newItem, but also records the worker class that bindWorkers looks up in the service.
	 */
	private static NavigationWorkerItem newWorkerItem(String title, int iconResId, Class fragmentClass, Class workerClass) {
		NavigationWorkerItem item = new NavigationWorkerItem(fragmentClass.getName());
		item.title = title;
		item.iconRes = iconResId;
		item.fragmentClass = fragmentClass;
		item.workerClass = workerClass;
		return item;
	}
	/**
	 * The finally block runs on every exit, including the early return when the item is already
	 * shown and any exception. So the last-open key is always saved and an open drawer is closed.
	 */
	private void openItem(NavigationFragmentItem item) {
		try {
			// Found by currentItem's key, or by content_frame when nothing is current yet.
			Fragment oldFrag = getCurrentFragment();
			Fragment newFrag = mFragmentManager.findFragmentByTag(item.key);
			if (oldFrag != null) {
				// Picking the visible entry again changes nothing, but still goes through the
				// finally block.
				if (oldFrag.equals(newFrag)) {
					return;
				}
				if (oldFrag instanceof NavigationFragmentCallbacks) {
					((NavigationFragmentCallbacks) oldFrag).onContentHidden();
				}
				// The old fragment is hidden rather than removed, so coming back to it later takes
				// the show branch below and keeps its state.
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.disallowAddToBackStack();
				transaction.hide(oldFrag);
				transaction.commit();

				// Clears the selection on every entry before the new one is marked; this only
				// happens when there was an old fragment.
				for (int i = 0; i < this.model.getCount(); i++) {
					Object navObj = this.model.getItem(i);
					if (navObj instanceof NavigationItem) {
						((NavigationItem) navObj).setSelected(false);
					}
				}
			}
			// First visit to this key: the fragment is created with the item's args, which are
			// null when navigateTo was called with null.
			if (newFrag == null) {
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.disallowAddToBackStack();
				newFrag = Fragment.instantiate(mActivity, item.fragmentClass.getName(), item.args);
				// With no fragment to keep, replace clears content_frame; otherwise add keeps the
				// hidden old fragment alongside the new one.
				if (oldFrag == null) {
					transaction.replace(com.sdclearmast.sm.R.id.content_frame, newFrag, item.key);
				} else {
					transaction.add(com.sdclearmast.sm.R.id.content_frame, newFrag, item.key);
				}
				transaction.commit();

				// bindWorkers only reaches fragments that already exist, so a fragment created
				// after binding gets the connection here.
				if (this.workers != null) {
					if (newFrag instanceof BinderCallback) {
						((BinderCallback) newFrag).onServiceBound(this.workers);
					}
				}
			} else {
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.disallowAddToBackStack();
				transaction.show(newFrag);
				transaction.commit();
			}
			// Called for both new and reshown fragments, so a reshown fragment also receives the
			// current args.
			if (newFrag instanceof NavigationFragmentCallbacks) {
				((NavigationFragmentCallbacks) newFrag).onArgumentsSet(item.args);
			}

			this.currentItem = item;
			item.setSelected(true);
			// Redraws the rows so the bold accent name and the marker move to this item.
			this.model.notifyDataSetChanged();
			if (this.listener != null) {
				this.listener.onNavigationChanged();
			}
		} finally {
			// The key is saved even if the switch failed part way; d reads it back on the next
			// fresh start.
			SharedPreferences.Editor editor = this.app.getPreferences().edit();
			editor.putString("main.mainui.lastopen", item.key).commit();
			// Casts the host activity to SDMMainActivity; the drawer is only toggled when it
			// exists and is open.
			SDMMainActivity mA = ((SDMMainActivity) mActivity);
			if (!mA.drawerMissing && mA.isDrawerOpen()) {
				mA.toggleDrawer();
			}
		}
	}
	/**
	 * Appends header to the header list and registers adapter under the same text. An empty header
	 * is drawn as a blank row by NavigationListAdapter.
	 */
	private void addSection(String header, NavigationAdapter adapter) {
		CompositeAdapter model = this.model;
		NavigationListAdapter listAdapter = model.header;
		listAdapter.items.add(header);
		listAdapter.notifyDataSetChanged();
		model.adapters.put(header, adapter);
	}

	/**
	 * Inflates the layout and keeps its ListView; d uses listView, so this must have run first.
	 */
	@Override
	public final View a(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(com.sdclearmast.sm.R.layout.fragment_navigation_layout, container, false);
		NavigationFragment.this.listView = (ListView) v.findViewById(android.R.id.list);

		return v;
	}
	/**
	 * Collects every NavigationItem in model order, skipping entries of other types; a new list is
	 * built on each call.
	 */
	public final List getNavigationItems() {
		List<NavigationItem> items = new ArrayList<>();
		for (int i = 0; i < this.model.getCount(); i++) {
			if ((this.model.getItem(i)) instanceof NavigationItem) {
				items.add((NavigationItem) this.model.getItem(i));
			}
		}
		return items;
	}

	/**
	 * Creates the model, which d needs before it builds any section.
	 */
	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		this.model = new CompositeAdapter();
	}
	/**
	 * Stores the connection and, when it is not null, wires each worker entry to its worker. It
	 * also hands the connection to fragments already attached under an entry's key.
	 */
	public final void bindWorkers(ServiceBinder workerServiceConnection, FragmentManager supportFragmentManager) {
		this.workers = workerServiceConnection;
		if (workerServiceConnection != null) {
			for (int i = 0; i < this.model.getCount(); i++) {
				if ((this.model.getItem(i)) instanceof NavigationItem) {
					NavigationItem navItem = (NavigationItem) this.model.getItem(i);
					if ((this.model.getItem(i)) instanceof NavigationWorkerItem) {
						NavigationWorkerItem workerItem = (NavigationWorkerItem) navItem;
						// This check keeps repeated calls, such as the one from k, from adding a
						// second listener for the same entry.
						if (workerItem.workerListener == null) {
							NavigationWorkerListener workerListener = new NavigationWorkerListener(this, workerItem);
							workerServiceConnection.service.getWorker(workerItem.workerClass).addListener(workerListener);
							workerItem.workerListener = workerListener;
						}
						// Seeds the subtitle from the worker's current progress title, which
						// covers updates missed while no listener was attached or while
						// SubtitleUpdater skipped them.
						workerItem.subtitle = workerServiceConnection.service.getWorker(workerItem.workerClass).progress.title;
					}
					Fragment fragment = supportFragmentManager.findFragmentByTag(navItem.key);
					if (fragment != null && fragment instanceof BinderCallback) {
						((BinderCallback) fragment).onServiceBound(workerServiceConnection);
					}
				}
			}
		}
	}
	/**
	 * Opens the first NavigationItem whose key equals key, after setting its args. Returns false,
	 * and opens nothing, when no entry matches or the match is not a NavigationFragmentItem.
	 */
	public final boolean navigateTo(String key, Bundle args) {
		boolean found = false;
		NavigationItem navItem = null;
		for (int i = 0; i < this.model.getCount(); i++) {
			if (((this.model.getItem(i)) instanceof NavigationItem)) {
				if (((NavigationItem) this.model.getItem(i)).key.equals(key)) {
					navItem = ((NavigationItem) this.model.getItem(i));
					break;
				}
			}
		}
		if (navItem instanceof NavigationFragmentItem) {
			NavigationFragmentItem item = (NavigationFragmentItem) navItem;
			item.args = args;
			openItem(item);
			found = true;
		}
		return found;
	}

	/**
	 * Each entry is shown unless its "navigation.show.*" preference is false. A section whose
	 * adapter ends up empty is not added at all.
	 */
	@Override
	public final void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		// Must come first: preferences, each NavigationAdapter and openItem's finally block all
		// use app.
		this.app = SDMContext.getInstance(mActivity.getApplicationContext());
		SharedPreferences preferences = this.app.getPreferences();
		{
			NavigationAdapter navigationAdapter = new NavigationAdapter(this.app);
			if (preferences.getBoolean("navigation.show.oneclick", true)) {
				NavigationItem navitem_oneclick = newItem(getString(com.sdclearmast.sm.R.string.navigation_label_oneclick), com.sdclearmast.sm.R.drawable.ic_nav_oneclick, OneClickFragment.class);
				// oneClick makes getTitle return null while this entry is current.
				navitem_oneclick.oneClick = true;
				navitem_oneclick.clickable = false;
				navigationAdapter.addItem(navitem_oneclick);
			}
			if (navigationAdapter.getCount() != 0) {
				addSection("", navigationAdapter);
			}
		}
		{
			NavigationAdapter navigationAdapter = new NavigationAdapter(this.app);
			if (preferences.getBoolean("navigation.show.overview", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_overview), com.sdclearmast.sm.R.drawable.ic_nav_overview, OverviewFragment.class, OverviewWorker.class));
			}
			if (preferences.getBoolean("navigation.show.explorer", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_explorer), com.sdclearmast.sm.R.drawable.ic_folder_tabs, ExplorerFragment.class, ExplorerWorker.class));
			}
			if (preferences.getBoolean("navigation.show.searcher", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_searcher), com.sdclearmast.sm.R.drawable.ic_action_search, SearcherFragment.class, SearcherWorker.class));
			}
			if (preferences.getBoolean("navigation.show.appcontrol", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_appcontrol), com.sdclearmast.sm.R.drawable.ic_nav_appcontrol, AppControlFragment.class, AppControlWorker.class));
			}
			if (preferences.getBoolean("navigation.show.corpsefinder", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_corpsefinder), com.sdclearmast.sm.R.drawable.ic_nav_corpsefinder, CorpseFinderFragment.class, CorpseFinderWorker.class));
			}
			if (preferences.getBoolean("navigation.show.systemcleaner", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_systemcleaner), com.sdclearmast.sm.R.drawable.ic_nav_systemcleaner, SystemCleanerFragment.class, SystemCleanerWorker.class));
			}
			if (preferences.getBoolean("navigation.show.appcleaner", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_appcleaner), com.sdclearmast.sm.R.drawable.ic_nav_appcleaner, AppCleanerFragment.class, AppCleanerWorker.class));
			}
			if (preferences.getBoolean("navigation.show.duplicates", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_duplicates), com.sdclearmast.sm.R.drawable.ic_nav_duplicates, DuplicatesFragment.class, DuplicatesWorker.class));
			}
			if (preferences.getBoolean("navigation.show.biggest", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_biggest), com.sdclearmast.sm.R.drawable.ic_nav_biggest, BiggestFragment.class, BiggestWorker.class));
			}
			if (preferences.getBoolean("navigation.show.databases", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_databases), com.sdclearmast.sm.R.drawable.ic_nav_databases, DatabasesFragment.class, DatabasesWorker.class));
			}
			if (preferences.getBoolean("navigation.show.lastmodified", true)) {
				navigationAdapter.addItem(newWorkerItem(getString(com.sdclearmast.sm.R.string.navigation_label_lastmodified), com.sdclearmast.sm.R.drawable.ic_nav_lastmodified, LastModifiedFragment.class, LastModifiedWorker.class));
			}
			if (navigationAdapter.getCount() != 0) {
				addSection(getString(com.sdclearmast.sm.R.string.section_tools), navigationAdapter);
			}
		}
		{
			NavigationAdapter navigationAdapter = new NavigationAdapter(this.app);
			if (preferences.getBoolean("navigation.show.scheduler", true)) {
				NavigationItem navItem = newItem(getString(com.sdclearmast.sm.R.string.navigation_label_scheduler), com.sdclearmast.sm.R.drawable.ic_nav_scheduler, SchedulerFragment.class);
				// When isLicensed(false) is false, the entry can still be opened but shows the
				// requires_pro string as its subtitle.
				if (!this.app.isLicensed(false)) {
					navItem.subtitle = getString(com.sdclearmast.sm.R.string.requires_pro);
				}
				navigationAdapter.addItem(navItem);
			}
			if (navigationAdapter.getCount() != 0) {
				addSection(getString(com.sdclearmast.sm.R.string.section_extras), navigationAdapter);
			}
		}
		// On a fresh start an entry is opened only if content_frame is empty. It first tries the
		// saved key (default OneClickFragment's class name), then the first navigation entry if
		// that key is no longer listed, for example because its preference now hides it.
		if (savedInstanceState == null) {
			boolean foundFragment = mFragmentManager.findFragmentById(com.sdclearmast.sm.R.id.content_frame) != null;
			if (!foundFragment) {
				boolean lastValid = navigateTo(preferences.getString("main.mainui.lastopen", OneClickFragment.class.getName()), null);
				if (!lastValid) {
					if (!getNavigationItems().isEmpty()) {
						NavigationItem lastItem = (NavigationItem) getNavigationItems().get(0);
						if (lastItem instanceof NavigationFragmentItem) {
							openItem((NavigationFragmentItem) lastItem);
						}
					}
				}
			}
		} else {
			// After recreation the entry at the saved index is only marked selected. openItem is
			// not called, so no transaction runs and the last-open preference is not rewritten.
			Object navObj = this.model.getItem(savedInstanceState.getInt("currentNavObj"));
			if (navObj instanceof NavigationItem) {
				NavigationItem item = (NavigationItem) navObj;
				item.setSelected(true);
				this.currentItem = item;
			}
		}
		setHasOptionsMenu(true);
		// The adapter is set last, so the list first draws with all sections and the selection
		// already in place.
		NavigationFragment.this.listView.setOnItemClickListener(this);
		NavigationFragment.this.listView.setAdapter(NavigationFragment.this.model);
	}
	/**
	 * Removes the listener of each worker entry while a connection is known; unlike l, it leaves
	 * workerListener set.
	 */
	@Override
	public final void e() {
		if (this.workers != null) {
			for (int i = 0; i < this.model.getCount(); i++) {
				if ((this.model.getItem(i)) instanceof NavigationWorkerItem) {
					NavigationWorkerItem workerItem = (NavigationWorkerItem) this.model.getItem(i);
					this.workers.service.getWorker(workerItem.workerClass).removeListener(workerItem.workerListener);
				}
			}
		}
		super.e();
	}

	/**
	 * Saves currentItem's position in the model, found with equals; -1 is stored when it is not
	 * there. d reads it back under the same key.
	 */
	@Override
	public final void e(Bundle outState) {
		if (this.currentItem != null) {
			CompositeAdapter model = this.model;
			NavigationItem item = this.currentItem;
			int idx = -1;
			for (int i = 0; i < model.getCount(); i++) {
				if (model.getItem(i).equals(item)) {
					idx = i;
					break;
				}
			}
			outState.putInt("currentNavObj", idx);
		}
		super.e(outState);
	}
	/**
	 * Rebinds when a connection is already known, which re-registers any listener that l removed
	 * and refreshes subtitles.
	 */
	@Override
	public final void k() {
		if (this.workers != null) {
			bindWorkers(this.workers, NavigationFragment.this.mFragmentManager);
		}
		super.k();
	}
	/**
	 * Detaches the worker listeners and clears them, so the next bindWorkers call from k attaches
	 * new ones.
	 */
	@Override
	public final void l() {
		if (this.workers != null) {
			for (int i = 0; i < this.model.getCount(); i++) {
				if ((this.model.getItem(i)) instanceof NavigationWorkerItem) {
					NavigationWorkerItem workerItem = (NavigationWorkerItem) this.model.getItem(i);
					this.workers.service.getWorker(workerItem.workerClass).removeListener(workerItem.workerListener);
					workerItem.workerListener = null;
				}
			}
		}
		super.l();
	}

	/**
	 * Only fragment entries react; a separator position opens nothing.
	 */
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		if (this.model.getItem(position) instanceof NavigationFragmentItem) {
			NavigationFragmentItem item = (NavigationFragmentItem) this.model.getItem(position);
			openItem(item);
		} else if (this.model.getItem(position) instanceof NavigationSeparator) {
			NavigationSeparator item = (NavigationSeparator) this.model.getItem(position);
		}
	}
	/**
	 * Null for the one-click entry, the entry's title for other entries, and the app name before
	 * any entry is current.
	 */
	public final String getTitle() {
		String title;
		if (this.currentItem != null) {
			if (this.currentItem.oneClick) {
				title = null;
			} else {
				title = this.currentItem.title;
			}
		} else {
			title = getString(com.sdclearmast.sm.R.string.app_name);
		}
		return title;
	}

	/**
	 * Null when mFragmentManager is null. Otherwise it is the fragment tagged with the current
	 * key, or whatever sits in content_frame when nothing is current.
	 */
	public final Fragment getCurrentFragment() {
		return NavigationFragment.this.mFragmentManager == null ? null : currentItem != null ? mFragmentManager.findFragmentByTag(currentItem.key) : NavigationFragment.this.mFragmentManager.findFragmentById(com.sdclearmast.sm.R.id.content_frame);
	}
}
