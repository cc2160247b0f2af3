/*
 * Breadcrumb bar for a file browser, with one button per directory from the filesystem root down
 * to the current directory plus up and refresh buttons. Breadcrumb clicks go through
 * DirectoryClickListener into navigateTo, which moves only when a BrowserBarListener is set and
 * its canNavigate accepts the target; setCurrentDirectory then rebuilds every button. oldestParent
 * sets how many leading breadcrumbs are disabled and hides the up button once the current
 * directory equals it. Child views come from onFinishInflate, so setCurrentDirectory and
 * setRefreshEnabled need inflation to be complete.
 */
package eu.lorvebex.sdm.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class BrowserBar extends RelativeLayout {
	
	File currentDirectory;
	/**
	 * Defaults to the filesystem root, which leaves every breadcrumb enabled.
	 */
	private File oldestParent = new File("/");
	
	BrowserBarListener browserListener;

	private LinearLayout pathLayout;
	private HorizontalScrollView pathScroll;
	private ImageButton refreshButton, dirUpButton;
	
	private boolean navigationHidden = false;
	/**
	 * -1 keeps the layout's own up-button image; a value set before inflation is applied in
	 * onFinishInflate.
	 */
	private int backButtonDrawable = -1;
	
	private final OnClickListener dirUpClickListener = new NavigateUpClickListener(this);
	private final OnClickListener refreshClickListener = new BrowserOpenClickListener(this);
	
	public BrowserBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_browsingbar_layout, this);
		
		// The layout editor preview gets a fixed sample path instead of external storage.
		if (isInEditMode()) {
			currentDirectory = new File("/this/is/darkens/test");
		} else {
			currentDirectory = Environment.getExternalStorageDirectory();
		}
	}
	
	final void navigateTo(File directory) {
		// Do we have a listener, and is the directory navigatable?
		if ((browserListener == null) || (directory == null) || !browserListener.canNavigate(directory)) return; 
		
		// Navigate!
		setCurrentDirectory(directory);
	}
	
	public final void navigateUp() {
		// At the root getParentFile returns null and navigateTo then does nothing.
		navigateTo(currentDirectory.getParentFile());
	}
	
	public BrowserBarListener getBrowserBarListener() {
		return browserListener;
	}
	
	public File getCurrentDirectory() {
		return currentDirectory;
	}
	
	public File getOldestParent() {
		return oldestParent;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dirUpButton = (ImageButton) findViewById(R.id.ib_dirup);
		if (backButtonDrawable != -1) {
			dirUpButton.setImageResource(backButtonDrawable);
		}
		refreshButton = (ImageButton) findViewById(R.id.ib_refresh);
		
		pathLayout = (LinearLayout) findViewById(R.id.ll_path);
		
		pathScroll = (HorizontalScrollView) findViewById(R.id.hsv_path);
		pathScroll.setSmoothScrollingEnabled(true);
		
		dirUpButton.setOnClickListener(dirUpClickListener);
		refreshButton.setOnClickListener(refreshClickListener);
		
		dirUpButton.setVisibility(navigationHidden ? View.GONE : View.VISIBLE);
		refreshButton.setVisibility(!navigationHidden ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Scrolls to the right end after every layout so the deepest directory stays in view.
		pathScroll.fullScroll(View.FOCUS_RIGHT);
	}
	
	public void setBackButtonDrawable(int backButtonDrawable) {
		this.backButtonDrawable = backButtonDrawable;
		if (dirUpButton != null) dirUpButton.setImageResource(this.backButtonDrawable);
	}
	
	public void setBrowserBarListener(BrowserBarListener listener) {
		this.browserListener = listener;
	}
	
	/**
	 * Set the current directory. DONT USE THIS one to TRAVERSE, USE {@link #navigateTo(File)} instead.
	 */
	public void setCurrentDirectory(File directory) {
		currentDirectory = directory;
		
		LinearLayout pathLayout = this.pathLayout;
		
		pathLayout.removeAllViews();
		
		LinkedList directories = new LinkedList();
		
		// Count of path segments in oldestParent, e.g. "/storage/emulated/0" splits into four
		// parts with an empty first one, giving 3.
		int minSize = oldestParent.getAbsolutePath().split("/").length - 1;
		
		directories.addFirst(directory);
		
		File parent = directory;
		// Walks up to the root, prepending each parent, so the list runs root first and ends with
		// the target directory.
		do {
			parent = parent.getParentFile();
			if (parent == null) {
				break;
			}
			directories.addFirst(parent);
		} while (true);
		
		Iterator iterator = directories.iterator();
		do {
			if (!iterator.hasNext()) break;
			
			File file = (File) iterator.next();
			TextView directoryButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_browserbar_button, null);
			
			// The root's name is empty, so it is labelled "/"; other entries get a trailing slash,
			// e.g. "Download/".
			if (file.getName().length() == 0) {
				directoryButton.setText("/");
			} else {
				directoryButton.setText(file.getName() + "/");
			}
			
			directoryButton.setOnLongClickListener(new FileLongClickListener(this, file));
			
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0F
					);
			
			directoryButton.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_navbar_previous), null, null, null);
			
			// With minSize 3 and target /storage/emulated/0/Download, indices 0 to 2 (/, /storage,
			// /storage/emulated) are disabled and /storage/emulated/0 onward stay clickable.
			if (directories.indexOf(file) < minSize) {
				directoryButton.setClickable(false);
				directoryButton.setEnabled(false);
			} else {
				directoryButton.setClickable(true);
				directoryButton.setEnabled(true);
			}
			
			directoryButton.setSingleLine(true);
			
			// Reference comparison with the last list entry, so only the current directory gets
			// the accent colour.
			if (file == directories.getLast()) {
				directoryButton.setTextColor(getContext().getResources().getColor(R.color.accent_default));
			}
			
			directoryButton.setLayoutParams(params);
			
			directoryButton.setOnClickListener(new DirectoryClickListener(this, file));
			
			pathLayout.addView(directoryButton);
		} while (true);
		
		pathScroll.requestLayout();
		
		if (!navigationHidden) {
			// The up button shows only when a parent exists and the current directory is not
			// oldestParent; INVISIBLE keeps its space in the bar.
			if ((currentDirectory.getParent() != null) && !oldestParent.getAbsolutePath().equals(currentDirectory.getAbsolutePath())) {
				dirUpButton.setVisibility(View.VISIBLE);
			} else {
				dirUpButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void setOldestParent(File oldestParent) {
		this.oldestParent = oldestParent;
	}
	
	/**
	 * Turning refresh off also detaches its listener; turning it on reattaches the same shared
	 * listener.
	 */
	public void setRefreshEnabled(boolean refresh) {
		if (refresh) {
			refreshButton.setVisibility(View.VISIBLE);
			refreshButton.setOnClickListener(refreshClickListener);
		} else {
			refreshButton.setVisibility(View.INVISIBLE);
			refreshButton.setOnClickListener(null);
		}
	}
}
