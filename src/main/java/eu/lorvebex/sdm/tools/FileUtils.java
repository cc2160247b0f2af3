package eu.lorvebex.sdm.tools;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {

    /**
     * Reads a list stored by saveStringList; empty when the key is not set.
     */
    public static ArrayList<String> loadStringList(SharedPreferences preferences, String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // The "[]" default gives an empty list for a missing key. A stored value that is not a
            // JSON array also gives an empty list.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stores the list as a JSON array string.
     */
    public static void saveStringList(SharedPreferences preferences, String key, List<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * True when file lies somewhere below ancestor.
     */
    public static boolean isAncestor(File ancestor, File file) {
        // The slash keeps "/a/bc" from counting as below "/a/b"; a path is not its own ancestor.
        return file.getAbsolutePath().startsWith(ancestor.getAbsolutePath() + "/");
    }

    /**
     * The path without its last segment, or null when there is none ("a/b" gives "a", "a" gives
     * null).
     */
    public static String parentPath(String path) {
        // "/a" gives "/".
        return new File(path).getParent();
    }

    /**
     * The first segment of a relative path ("a/b/c" gives "a").
     */
    public static String topLevelFolder(String path) {
        // A path with no slash comes back whole; a leading slash gives an empty string.
        int slash = path.indexOf('/');
        return slash == -1 ? path : path.substring(0, slash);
    }
}
