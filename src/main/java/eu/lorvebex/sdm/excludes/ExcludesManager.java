/*
 * Stores user excludes in the SharedPreferences file "excludesV3" as a JSON array, and combines
 * them with two built-in locked excludes for lookups. The constructor loads both lists once.
 * saveExclude and removeExclude change the in-memory user list and then rewrite the whole array.
 * getExcludes returns the excludes that carry a given module tag or GLOBAL, with user ones first.
 */
package eu.lorvebex.sdm.excludes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import eu.lorvebex.sdm.tools.Logger;

public final class ExcludesManager {
    /**
     * Built once in the constructor and never written to storage.
     */
    private final List defaultExcludes = new ArrayList();
    private final List userExcludes = new ArrayList();
    private Context context;

    public ExcludesManager(Context context) {
        this.context = context;
        this.userExcludes.addAll(getUserExcludes());
        this.defaultExcludes.addAll(getDefaultExcludes());
    }

    /**
     * Rewrites the full list each time. An exclude with no tags is written as ["GLOBAL"], and one
     * whose JSON fails is skipped while the rest are kept.
     */
    private static void saveUserExcludes(Context context, List excludes) {
        Logger.info("SDM:Excludes:Manager", "Saving user excludes...");
        SharedPreferences config = context.getSharedPreferences("excludesV3", Context.MODE_PRIVATE);
        JSONArray array = new JSONArray();
        for (Exclude e : (List<Exclude>) excludes) {
            try {
                JSONObject o = new JSONObject();
                o.put("exclude", e.pattern);
                JSONArray tags = new JSONArray();
                if (e.tags.isEmpty()) {
                    tags.put(ExcludeTag.GLOBAL.name());
                } else {
                    for (ExcludeTag tag : (List<ExcludeTag>) e.tags) {
                        tags.put(tag.name());
                    }
                }
                o.put("tags", tags);
                array.put(o);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        // apply() updates the preferences in memory at once and writes to disk in the background.
        config.edit().putString("user_excludes_array", array.toString()).apply();
        Logger.info("SDM:Excludes:Manager", "... finished saving user excludes.");
    }

    public static List getDefaultExcludes() {
        List defaultExcludes = new ArrayList();
        // Both defaults are locked, which the adapter shows as a lock icon on a disabled row.
        Exclude exclude = new Exclude("com.sdclearmast.sm");
        exclude.addTag(ExcludeTag.APPCONTROL);
        exclude.addTag(ExcludeTag.SYSTEMCLEANER);
        exclude.addTag(ExcludeTag.DATABASES);
        exclude.addTag(ExcludeTag.APPCLEANER);
        exclude.locked = true;
        defaultExcludes.add(exclude);
        Exclude xposedExclude = new Exclude("de.robv.android.xposed.installer");
        xposedExclude.addTag(ExcludeTag.DATABASES);
        xposedExclude.locked = true;
        defaultExcludes.add(xposedExclude);
        return defaultExcludes;
    }

    /**
     * Reads back the array written by saveUserExcludes; a missing key gives an empty list.
     */
    private List loadUserExcludes() {
        Logger.info("SDM:Excludes:Manager", "Loading user excldudes...");
        SharedPreferences config = this.context.getSharedPreferences("excludesV3", Context.MODE_PRIVATE);
        List excludesList = new ArrayList();
        String rawArray = config.getString("user_excludes_array", null);
        if (rawArray != null) {
            try {
                JSONArray array = new JSONArray(rawArray);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    Exclude b = new Exclude(o.getString("exclude"));
                    JSONArray tagArray = o.getJSONArray("tags");
                    for (int j = 0; j < tagArray.length(); j++) {
                        String rawTag = tagArray.getString(j);
                        // Unknown tag names become GLOBAL, and addTag order then decides the
                        // result: ["SEARCHER","X"] ends as [GLOBAL], while ["X","SEARCHER"] ends
                        // as [SEARCHER].
                        try {
                            b.addTag(ExcludeTag.valueOf(rawTag));
                        } catch (Exception e) {
                            b.addTag(ExcludeTag.GLOBAL);
                        }
                    }
                    excludesList.add(b);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
        Logger.info("SDM:Excludes:Manager", "... finished loading user excludes.");
        return excludesList;
    }

    /**
     * Reads storage again on each call instead of returning the cached userExcludes.
     */
    public final List getUserExcludes() {
        List excludes = new ArrayList();
        excludes.addAll(loadUserExcludes());
        return excludes;
    }

    /**
     * The break adds each exclude at most once; an exclude with an empty tag list never matches.
     */
    public final List getExcludes(ExcludeTag module) {
        List filtered = new ArrayList();
        List all = new ArrayList();
        all.addAll(this.userExcludes);
        all.addAll(this.defaultExcludes);
        for (Exclude e : (List<Exclude>) all) {
            for (ExcludeTag tag : (List<ExcludeTag>) e.tags) {
                if (tag == module || tag == ExcludeTag.GLOBAL) {
                    filtered.add(e);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Matching is by pattern only. Every stored exclude with that pattern takes the new tag list,
     * and otherwise the exclude is appended; only tags are copied, not locked.
     */
    public final void saveExclude(Exclude exclude) {
        boolean clean = false;
        for (Exclude userExclude : (List<Exclude>) this.userExcludes) {
            if (userExclude.pattern.equals(exclude.pattern)) {
                userExclude.tags = exclude.tags;
                clean = true;
            }
        }
        if (!clean) {
            this.userExcludes.add(exclude);
        }
        saveUserExcludes(this.context, this.userExcludes);
    }

    /**
     * Removes the first user exclude with the same pattern. The break right after remove is
     * needed, because continuing the for-each after a removal would normally throw
     * ConcurrentModificationException. Defaults are not in this list, so they cannot be removed
     * here.
     */
    public final void removeExclude(Exclude exclude) {
        for (Exclude userExclude : (List<Exclude>) this.userExcludes) {
            if (userExclude.pattern.equals(exclude.pattern)) {
                this.userExcludes.remove(userExclude);
                break;
            }
        }
        saveUserExcludes(this.context, this.userExcludes);
    }
}
