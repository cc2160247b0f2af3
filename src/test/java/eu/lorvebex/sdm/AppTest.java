/*
 * Base class for Robolectric tests that run the real app. Before each test it clears the
 * SDMContext singleton and empties the storage tree. It then mounts the tree as external storage
 * and creates SDMService, so that binding from the app returns this service's binder. Subclasses
 * call start to launch the main activity, idle to let the main looper and the service's thread
 * pool settle, and openTool to move through the drawer. snapshot and texts inspect the screen, and
 * file makes test files of a given size under the tree.
 */
package eu.lorvebex.sdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sdclearmast.sm.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Base of the app tests: the app as the launcher starts it, with SDMService bound, on a storage
 * tree under the device's storage mount (target/device/sdcard, see stubs/device/bin/java).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Overridable through the DEVICE_STORAGE environment variable; a relative path resolves
     * against the working directory.
     */
    protected static final File STORAGE = new File(System.getenv().getOrDefault("DEVICE_STORAGE", "target/device/sdcard"));
    protected SDMService service;
    protected SDMMainActivity activity;
    protected ActivityController<SDMMainActivity> controller;

    @Before
    public void setUpDevice() throws Exception {
        // Resets the private static singleton through reflection, so each test gets a fresh
        // SDMContext rather than one built by an earlier test.
        Field instance = SDMContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Empties the tree but keeps its root; deleteContents does nothing when the folder does
        // not exist yet.
        deleteContents(STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service = Robolectric.buildService(SDMService.class).create().get();
        // From here on, any bindService for SDMService connects to this instance, so a test
        // reaches the same service the app uses.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SDMService.class), service.onBind(new Intent()));
    }

    /** Starts the main activity as the launcher does and waits for the service's first jobs. */
    protected SDMMainActivity start() {
        controller = Robolectric.buildActivity(SDMMainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper and the service's jobs until both are idle. */
    protected void idle() {
        ThreadPoolExecutor executor = service.getExecutor();
        // Needs three quiet passes in a row, with no running or queued job. A finishing job can
        // post to the looper, and the looper can queue more jobs. Any busy pass resets the count
        // to zero.
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (executor.getActiveCount() == 0 && executor.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                // Gives pool threads time to pick up and finish work between passes, so each call
                // takes at least 60 ms.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens a tool by tapping its row in the navigation drawer. */
    protected void openTool(int titleRes) {
        // The drawer list is the android.R.id.list view inside the navigation frame.
        ListView list = (ListView) activity.findViewById(R.id.navigation_frame).findViewById(android.R.id.list);
        String title = activity.getString(titleRes);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only NavigationFragmentItem rows are matched, by the title read through reflection.
            if (item instanceof eu.lorvebex.sdm.composite.NavigationFragmentItem && title.equals(titleOf(item))) {
                // A null view is passed, and the position also serves as the id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no row carries the title.
        throw new AssertionError("no drawer row " + title);
    }

    private static String titleOf(Object item) {
        try {
            // The title is read from the private field of NavigationItem, so the item must be a
            // NavigationItem subtype.
            Field field = eu.lorvebex.sdm.composite.NavigationItem.class.getDeclaredField("title");
            field.setAccessible(true);
            return (String) field.get(item);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Prints the texts on the screen and writes a PNG of it to the build folder (target/<name>.png). */
    protected void snapshot(String name) throws IOException {
        idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println(name + ": " + texts(screen));
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Goes two levels above STORAGE: with the default target/device/sdcard, the PNG lands in
        // target.
        try (FileOutputStream out = new FileOutputStream(new File(STORAGE.getParentFile().getParentFile(), name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of all shown TextViews below the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible is skipped with its whole subtree; empty texts are left out
        // too.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Writes size zero bytes at the path under STORAGE, creating parent folders; an existing file
     * is overwritten.
     */
    protected static File file(String path, int size) throws IOException {
        File file = new File(STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    protected static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // A symbolic link to a folder is deleted as a link without being followed, so the
            // recursion stays inside the tree.
            if (child.isDirectory() && !java.nio.file.Files.isSymbolicLink(child.toPath())) deleteContents(child);
            child.delete();
        }
    }
}
