/*
 * Exercises the file explorer from the app's start: browsing and sorting, the choices offered when
 * a file is tapped, creating and renaming items, copy or cut then paste, delete, share, media
 * scan, size, permissions, excludes, and being opened by another tool with a path or with paths to
 * cut. Most tests call openTree, which builds the tree on real disk and leaves the explorer
 * showing it. The helpers then find rows by name through the adapter, check them in the list to
 * bring up the action mode, and fire its menu items. Every interaction is followed by idle so that
 * posted work and dialogs settle before the next read. Some checks compare the disk state through
 * host commands run by exec, such as df output and stat permission strings.
 */
package eu.lorvebex.sdm.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import eu.lorvebex.sdm.AppTest;
import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.excludes.Exclude;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The explorer's jobs from the app's start, on a small tree: tree/{a.txt (10 B), B.bin (2000 B),
 * dir/inner.txt (5 B), link -> dir}, plus a WhatsApp folder that the clutter database gives an owner.
 */
public class ExplorerTest extends AppTest {
    /**
     * Absolute path of the test tree, set by openTree or by the test that builds its own tree.
     */
    private File tree;

    /** Starts the app, opens the explorer, loads the storage root and opens tree. */
    private void openTree() throws Exception {
        // Kept absolute so it compares equal to the explorer's current directory in assertions.
        tree = new File(STORAGE, "tree").getAbsoluteFile();
        file("tree/a.txt", 10);
        file("tree/B.bin", 2000);
        file("tree/dir/inner.txt", 5);
        // The empty .nomedia file only makes the folder exist for the owner lookup.
        file("WhatsApp/.nomedia", 0);
        // The link points to dir, so tapping it enters dir.
        Files.createSymbolicLink(new File(tree, "link").toPath(), new File(tree, "dir").toPath());
        // Fixed modes give known starting strings for the permission checks: rw-r--r-- for the
        // file and rwxr-xr-x for the folder.
        Files.setPosixFilePermissions(new File(tree, "B.bin").toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        Files.setPosixFilePermissions(new File(tree, "dir").toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
        start();
        openTool(R.string.navigation_label_explorer);
        // Go loads the storage root, which is the starting path here.
        fragment().onGoClicked();
        idle();
        ShadowDialog.getLatestDialog().dismiss(); // the one-time "all files" warning
        tap("tree");
    }

    @Test
    public void browseListsSortedWithOwnersAndFreeSpaceGoesUpAndBackAndRemembersThePath() throws Exception {
        openTree();
        // Folders, including the link to one, come before files, and names compare without case,
        // so a.txt sorts before B.bin.
        assertEquals(Arrays.asList("dir", "link", "a.txt", "B.bin"), names()); // sort setting "Windows"
        tap("link");
        // Following the link shows the target's path, not tree/link.
        assertEquals(new File(tree, "dir"), fragment().browserBar.getCurrentDirectory());
        assertEquals(Arrays.asList("inner.txt"), names());
        // The up button returns to tree, and back then returns to the storage root.
        fragment().browserBar.findViewById(R.id.ib_dirup).performClick();
        idle();
        assertEquals(tree, fragment().browserBar.getCurrentDirectory());
        activity.onBackPressed();
        idle();
        // At the root the two folders also sort without case: tree comes before WhatsApp.
        assertEquals(Arrays.asList("tree", "WhatsApp"), names());
        snapshot("explorer-browse");
        // The clutter database gives the other root folder an owner, which shows as a line of its
        // row.
        assertTrue(texts(fragment().listView).contains("Owner: WhatsApp"));

        // The free-space line: df's used and size, and the share of the size not used.
        String[] df = exec("df", "-P", STORAGE.getAbsolutePath()).split("\n")[1].trim().split("\\s+");
        // df -P reports 1024-byte blocks; on its second line, column 1 is the size and column 2
        // the used space, and both are scaled to bytes.
        long size = Long.parseLong(df[1]) * 1024;
        long used = fragment().worker.usedSpace;
        // The allowed difference is size/100, so a 1 GiB disk lets used space differ from df by
        // about 10 MiB.
        assertEquals(Long.parseLong(df[2]) * 1024, used, size / 100); // other builds share the disk
        // Expected text is used/size followed by the free share truncated to an int, so size 1000
        // with 250 used gives 75% available.
        assertEquals(Formatter.formatFileSize(activity, used) + "/" + Formatter.formatFileSize(activity, size)
                        + " (" + (int) (100.0f * (size - used) / size) + "% available)",
                ((TextView) activity.findViewById(R.id.tv_sizes)).getText().toString());

        SDMContext sdmContext = SDMContext.getInstance(activity);
        // The root is saved with a trailing slash under explorer.savedPath.
        assertEquals(STORAGE.getAbsolutePath() + "/", sdmContext.getPreferences().getString("explorer.savedPath", null));
        // A new worker starts at the saved path, which resolves back to the storage directory.
        assertEquals(STORAGE.getAbsoluteFile(), new ExplorerWorker(sdmContext).currentDir);

        // An unreadable entry (a dangling link) has a red name; its row reused for a readable
        // entry gets the normal colour back.
        Files.createSymbolicLink(new File(STORAGE, "gone").toPath(), new File(STORAGE, "missing").toPath());
        // Reloading the root picks up the new dangling link.
        fragment().onGoClicked();
        idle();
        // With a null convert view, getView inflates a new row.
        View row = fragment().explorerAdapter.getView(names().indexOf("gone"), null, fragment().listView);
        TextView name = row.findViewById(R.id.tv_name);
        assertEquals(activity.getResources().getColor(R.color.red), name.getCurrentTextColor());
        // Passing the earlier row as the convert view reuses it, so its name colour must be set
        // again.
        fragment().explorerAdapter.getView(names().indexOf("tree"), row, fragment().listView);
        assertEquals(activity.getResources().getColor(R.color.textcolor_primary), name.getCurrentTextColor());
    }

    @Test
    public void fileTapOffersOpenOpenAsTextAndCopyPath() throws Exception {
        openTree();
        String path = new File(tree, "B.bin").getAbsolutePath();
        tap("B.bin");
        // The dialog shows the file name and then three choices.
        assertEquals(Arrays.asList("B.bin", "Open", "Open as text", "Copy path"), dialogTexts());
        click("Open");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open sends ACTION_VIEW with a file: URI for the path.
        assertEquals(Uri.fromFile(new File(path)), open.getData());
        tap("B.bin");
        click("Open as text");
        // Open as text sets the text/plain type whatever the file's extension.
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());
        tap("B.bin");
        click("Copy path");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(path, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copy path also closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newFolderNewFileAndRenameChangeTheTreeAndTheListing() throws Exception {
        openTree();
        newItem("made", false);
        newItem("new.txt", true);
        assertTrue(new File(tree, "made").isDirectory());
        assertTrue(new File(tree, "new.txt").isFile());
        // The new folder sorts among the folders and the new file among the files.
        assertEquals(Arrays.asList("dir", "link", "made", "a.txt", "B.bin", "new.txt"), names());
        // Names with a double dot or a slash are refused; only the last toast is checked, and the
        // tree still holds six entries.
        newItem("a..b", false);
        newItem("x/y", true);
        assertEquals("Invalid name", ShadowToast.getTextOfLatestToast());
        assertEquals(6, tree.list().length);

        // Renaming keeps the content, so the 10 bytes move to the new name.
        rename("a.txt", "renamed.txt");
        assertFalse(new File(tree, "a.txt").exists());
        assertEquals(10, new File(tree, "renamed.txt").length());
        assertEquals(Arrays.asList("dir", "link", "made", "B.bin", "new.txt", "renamed.txt"), names());
        rename("B.bin", "renamed.txt"); // the name is taken: nothing is overwritten
        // The refusal shows as a dialog containing Not possible.
        assertTrue(dialogTexts().contains("Not possible"));
        assertEquals(2000, new File(tree, "B.bin").length());
        assertEquals(10, new File(tree, "renamed.txt").length());
        assertEquals(6, names().size());
    }

    @Test
    public void copyOrCutThenPastePutsTheSelectionIntoTheShownFolder() throws Exception {
        openTree();
        newItem("made", false);
        // Paste stays hidden while nothing is copied.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_paste).isVisible());
        select("a.txt", "dir");
        cab(R.id.cab_copy);
        controller.pause().resume(); // leaving the app for a moment keeps the clipboard
        idle();
        // Entering made now shows the paste item.
        tap("made");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_paste).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_paste);
        idle();
        // made was empty before, so it lists exactly the pasted dir and a.txt.
        assertEquals(Arrays.asList("dir", "a.txt"), names());
        // The copy is recursive, so dir's file comes along, and the source a.txt stays in tree.
        assertTrue(new File(tree, "made/dir/inner.txt").isFile());
        assertTrue(new File(tree, "a.txt").isFile());
        assertEquals(2, fragment().listView.getCheckedItemCount()); // the pasted rows are selected

        // navigateUp returns to tree for the cut.
        fragment().browserBar.navigateUp();
        idle();
        select("B.bin");
        cab(R.id.cab_cut);
        tap("made");
        shadowOf(activity).clickMenuItem(R.id.menu_paste);
        idle();
        assertEquals(Arrays.asList("dir", "a.txt", "B.bin"), names());
        // Cut moves the file, so B.bin leaves tree and appears in made.
        assertFalse(new File(tree, "B.bin").exists());
        // sorted uses plain String order, which is why this order differs from the explorer's.
        assertEquals(Arrays.asList("a.txt", "dir", "link", "made"), sorted(tree.list()));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheSelection() throws Exception {
        openTree();
        select("dir", "a.txt");
        cab(R.id.cab_delete);
        // The dialog texts are the title, the question and then the two buttons.
        assertEquals(Arrays.asList("Delete selection", "Delete the selected items?", "Cancel", "OK"), dialogTexts());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel leaves all four entries.
        assertEquals(4, tree.list().length);
        select("dir", "a.txt");
        cab(R.id.cab_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK deletes dir with its content and a.txt, while the link to dir stays as an entry even
        // though its target is gone.
        assertEquals(Arrays.asList("B.bin", "link"), sorted(tree.list()));
        assertEquals(Arrays.asList("link", "B.bin"), names());
    }

    @Test
    public void shareMediaScanSizeAndPermissionsActOnTheSelection() throws Exception {
        openTree();
        select("a.txt");
        cab(R.id.cab_share);
        // Share starts a chooser, and the actual share intent travels in its EXTRA_INTENT extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file://" + new File(tree, "a.txt").getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));

        select("dir", "a.txt");
        cab(R.id.cab_mediascan);
        // Media scan covers the files inside a selected folder rather than the folder, plus a
        // selected file as it is.
        assertEquals(new java.util.HashSet<>(Arrays.asList(new File(tree, "dir/inner.txt").getAbsolutePath(),
                new File(tree, "a.txt").getAbsolutePath())), ShadowMediaScannerConnection.getSavedPaths());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Ends the selection before the next one starts.
        fragment().hideActionMode();

        select("dir", "B.bin");
        cab(R.id.cab_size);
        // Size sums the selection recursively: the 2000 B file plus the 5 B inside dir gives 2005.
        assertEquals("Size " + Formatter.formatFileSize(activity, 2005), dialogTexts().get(0));
        ShadowDialog.getLatestDialog().dismiss();
        fragment().hideActionMode();

        select("B.bin");
        cab(R.id.cab_permissions);
        Dialog chmod = ShadowDialog.getLatestDialog();
        // The current mode is shown in ls -l style.
        assertTrue(dialogTexts().contains("-rw-r--r--"));
        ((CheckBox) chmod.findViewById(R.id.user_execute)).setChecked(true);
        ((CheckBox) chmod.findViewById(R.id.other_read)).setChecked(false);
        assertFalse(((AlertDialog) chmod).getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled()); // a file: no recursion
        ((AlertDialog) chmod).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Starting from rw-r--r--, adding user execute and removing other read gives -rwxr-----.
        assertEquals("-rwxr-----", exec("stat", "-c", "%A", new File(tree, "B.bin").getAbsolutePath()));
        // The row updates to show the new mode.
        assertTrue(texts(fragment().listView).contains("-rwxr-----"));
        fragment().hideActionMode();

        select("dir");
        cab(R.id.cab_permissions);
        chmod = ShadowDialog.getLatestDialog();
        ((CheckBox) chmod.findViewById(R.id.other_read)).setChecked(false);
        ((AlertDialog) chmod).getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // set recursively
        idle();
        // The folder's dialog starts from its own mode, rwxr-xr-x; with other read off, the
        // recursive set writes rwxr-x--x onto the file inside as well.
        assertEquals("-rwxr-x--x", exec("stat", "-c", "%A", new File(tree, "dir/inner.txt").getAbsolutePath()));
    }

    @Test
    public void unlicensedNoFilterIsOfferedAndAnExcludeIsMadeFromTheSelection() throws Exception {
        openTree();
        select("a.txt", "B.bin");
        // Custom filters need the setting that only a licensed copy can turn on.
        assertFalse(cabItem(R.id.cab_filter).isVisible());
        fragment().hideActionMode();

        select("dir");
        // Exclude opens the exclude editor with the selected path as the pattern, and Save stores
        // it.
        cab(R.id.cab_exclude);
        click("Save");
        List<String> excluded = new ArrayList<>();
        // The list is raw, so each element is cast.
        for (Object exclude : SDMContext.getInstance(activity).getExcludesManager().getUserExcludes()) {
            excluded.add(((Exclude) exclude).pattern);
        }
        assertTrue(excluded.contains(new File(tree, "dir").getAbsolutePath()));
    }

    @Test
    public void otherToolsOpenItAtAPathAndHandOverPathsToCut() throws Exception {
        tree = new File(STORAGE, "tree").getAbsoluteFile();
        file("tree/a.txt", 10);
        file("tree/dir/inner.txt", 5);
        start();
        // Another tool is opened first, so the explorer is reached by a switch, as it would be
        // from that tool.
        openTool(R.string.navigation_label_searcher);
        Bundle args = new Bundle();
        // path sets the folder shown, and item names an entry inside it.
        args.putString("path", new File(tree, "dir").getAbsolutePath());
        args.putString("item", new File(tree, "dir/inner.txt").getAbsolutePath());
        activity.switchFragment(ExplorerFragment.class, args);
        idle();
        assertEquals(new File(tree, "dir"), fragment().browserBar.getCurrentDirectory());
        assertEquals(Arrays.asList("inner.txt"), names());

        args = new Bundle();
        // cut together with a list of paths fills the explorer's clipboard, so paste is ready
        // without selecting anything.
        args.putBoolean("cut", true);
        args.putStringArrayList("paths", new ArrayList<>(Arrays.asList(new File(tree, "a.txt").getAbsolutePath())));
        openTool(R.string.navigation_label_searcher);
        activity.switchFragment(ExplorerFragment.class, args);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_paste);
        idle();
        // Pasting into dir moves a.txt there, and it is gone from tree.
        assertEquals(Arrays.asList("a.txt", "inner.txt"), names());
        assertFalse(new File(tree, "a.txt").exists());
    }

    private ExplorerFragment fragment() {
        return (ExplorerFragment) activity.getSupportFragmentManager().findFragmentByTag(ExplorerFragment.class.getName());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's items, including rows that are not laid out.
        for (int i = 0; i < fragment().explorerAdapter.getCount(); i++) names.add(fragment().explorerAdapter.getItem(i).file.getName());
        return names;
    }

    private void tap(String name) {
        int position = names().indexOf(name);
        // The position also serves as the row id.
        fragment().listView.performItemClick(null, position, position);
        idle();
    }

    private void select(String... names) {
        // Checking rows is what brings up the action mode that cab and cabItem use.
        for (String name : names) fragment().listView.setItemChecked(names().indexOf(name), true);
        idle();
    }

    /** Taps a shown item of the action mode's menu. */
    private void cab(int id) throws Exception {
        MenuItem item = cabItem(id);
        assertTrue(item.isVisible());
        // Calls the fragment's handler directly, as the action mode would on a tap.
        fragment().onActionItemClicked(fragment().actionMode, item);
        idle();
    }

    private MenuItem cabItem(int id) throws Exception {
        // The support action mode wraps a framework one in its private mode field, and reflection
        // reaches that field to get the menu.
        Field mode = android.support.v7.view.ActionMode.class.getDeclaredField("mode");
        mode.setAccessible(true);
        return ((android.view.ActionMode) mode.get(fragment().actionMode)).getMenu().findItem(id);
    }

    private void newItem(String name, boolean isFile) {
        // The new-folder item opens one dialog for both kinds of item, and the radio button picks
        // a file.
        shadowOf(activity).clickMenuItem(R.id.menu_newfolder);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        ((RadioButton) dialog.findViewById(R.id.rb_file)).setChecked(isFile);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void rename(String name, String newName) throws Exception {
        select(name);
        cab(R.id.cab_rename);
        ((RenameDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RenameDialogFragment.class.getCanonicalName())).nameInput.setText(newName);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private void click(String text) {
        // find walks the dialog's view tree depth first and returns the first TextView whose text
        // matches exactly.
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> sorted(String[] names) {
        // Sorts in place in plain String order, which puts upper case before lower case.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** Runs a command of the device (PATH holds its busybox applets). */
    static String exec(String... command) throws Exception {
        // Errors are merged into the output, so a failing command's message shows up in the
        // assertion.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        // The output is read to its end before waiting, so the process cannot block on a full
        // pipe.
        process.waitFor();
        return out.trim();
    }
}
