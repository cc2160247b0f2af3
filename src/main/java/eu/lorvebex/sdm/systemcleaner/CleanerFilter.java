/*
 * Describes one cleaning rule and holds the files a scan matched to it. The match criteria are
 * path-prefix, path-substring, name-prefix and name-suffix lists, exclude substrings, optional
 * size bounds and three-valued flags. A scan fills publicFiles and privateFiles. getSize sums the
 * sizes in those lists once and keeps the total in cachedSize. loadFromJson fills the fields from
 * a JSON object and keeps the defaults for keys that are missing or null.
 */
package eu.lorvebex.sdm.systemcleaner;

import eu.lorvebex.sdm.tools.hybrid.HybridFile;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CleanerFilter implements Serializable {
    public ArrayList<String> mainPaths = new ArrayList<>();
    ArrayList<String> excludes = new ArrayList<>();
    /**
     * Optional bounds; null means no limit on that side.
     */
    Long maximumSize;
    Long minimumSize;
    ArrayList<HybridFile> publicFiles = new ArrayList<>();
    ArrayList<HybridFile> privateFiles = new ArrayList<>();
    /**
     * -1 marks the total as not yet computed; whoever changes the file lists must set it back to
     * -1, or getSize returns the old sum.
     */
    long cachedSize = -1;
    String label = new String();
    String description = new String();
    public String prefName = new String();
    String color = "#03a9f4";
    boolean isDefaultEntry = false;
    boolean isActive = false;
    /**
     * UNDEFINED leaves the criterion unchecked.
     */
    public TriState needsRoot = TriState.UNDEFINED;
    public TriState isDirectory = TriState.UNDEFINED;
    TriState isEmpty = TriState.UNDEFINED;
    TriState isInGeneralStorage = TriState.UNDEFINED;
    ArrayList<String> pathContains = new ArrayList<>();
    ArrayList<String> possibleNameInits = new ArrayList<>();
    ArrayList<String> possibleNameEndings = new ArrayList<>();

    public CleanerFilter() {
    }

    /**
     * Lazily sums both lists. For example, public files of 10 and 20 bytes plus a private 5-byte
     * file give 35, which is returned until cachedSize is reset to -1.
     */
    public final long getSize() {
        if (cachedSize == -1) {
            cachedSize = 0L;
            for (HybridFile file : (ArrayList<HybridFile>) publicFiles) {
                cachedSize += file.size;
            }
            for (HybridFile file : (ArrayList<HybridFile>) privateFiles) {
                cachedSize += file.size;
            }
        }
        return cachedSize;
    }

    /**
     * Keys that are missing or JSON-null leave the current value. List keys append to the existing
     * entries instead of replacing them, so loading into a non-empty filter adds to its lists.
     */
    final void loadFromJson(JSONObject json) throws JSONException {
        if (!json.isNull("label")) {
            label = json.getString("label");
        }
        if (!json.isNull("description")) {
            description = json.getString("description");
        }
        // The pref name is stored under the key saveprefname, not prefName.
        if (!json.isNull("saveprefname")) {
            prefName = json.getString("saveprefname");
        }
        if (!json.isNull("color")) {
            color = json.getString("color");
        }
        if (!json.isNull("isDefaultEntry")) {
            isDefaultEntry = json.getBoolean("isDefaultEntry");
        }
        if (!json.isNull("isActive")) {
            isActive = json.getBoolean("isActive");
        }
        if (!json.isNull("needsRoot")) {
            // valueOf throws IllegalArgumentException unless the string is exactly TRUE, UNDEFINED
            // or FALSE.
            needsRoot = TriState.valueOf(json.getString("needsRoot"));
        }
        if (!json.isNull("isDirectory")) {
            isDirectory = TriState.valueOf(json.getString("isDirectory"));
        }
        if (!json.isNull("isEmpty")) {
            isEmpty = TriState.valueOf(json.getString("isEmpty"));
        }
        if (!json.isNull("isInGeneralStorage")) {
            isInGeneralStorage = TriState.valueOf(json.getString("isInGeneralStorage"));
        }
        if (!json.isNull("mainPath")) {
            JSONArray mainPath = json.getJSONArray("mainPath");
            for (int i = 0; i < mainPath.length(); i++) {
                mainPaths.add(mainPath.getString(i));
            }
        }
        if (!json.isNull("pathContains")) {
            JSONArray pathContains = json.getJSONArray("pathContains");
            for (int i = 0; i < pathContains.length(); i++) {
                this.pathContains.add(pathContains.getString(i));
            }
        }
        if (!json.isNull("possibleNameInits")) {
            JSONArray possibleNameInits = json.getJSONArray("possibleNameInits");
            for (int i = 0; i < possibleNameInits.length(); i++) {
                this.possibleNameInits.add(possibleNameInits.getString(i));
            }
        }
        if (!json.isNull("possibleNameEndings")) {
            JSONArray possibleNameEndings = json.getJSONArray("possibleNameEndings");
            for (int i = 0; i < possibleNameEndings.length(); i++) {
                this.possibleNameEndings.add(possibleNameEndings.getString(i));
            }
        }
        if (!json.isNull("excludes")) {
            JSONArray excludes = json.getJSONArray("excludes");
            for (int i = 0; i < excludes.length(); i++) {
                this.excludes.add(excludes.getString(i));
            }
        }
        // The value is autoboxed into a Long; a value that is not numeric makes getLong throw
        // JSONException.
        if (!json.isNull("maximumSize")) {
            maximumSize = json.getLong("maximumSize");
        }
        if (!json.isNull("minimumSize")) {
            minimumSize = json.getLong("minimumSize");
        }
    }
}
