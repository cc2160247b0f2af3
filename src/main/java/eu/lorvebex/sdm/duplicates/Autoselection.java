/*
 * Picks which duplicate files to select for removal. The clones are split into groups that share a
 * hash, each group is ordered by the chosen mode, and every group member after the first goes into
 * the returned list. Modes 1 to 5 mean newest, oldest, longest path, shortest path and random; any
 * other value returns an empty list.
 */
package eu.lorvebex.sdm.duplicates;

import eu.lorvebex.sdm.tools.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class Autoselection {
    private static final Comparator newestFirstComparator = new TimestampDescComparator();
    private static final Comparator oldestFirstComparator = new TimestampAscComparator();
    private static final Comparator longestPathFirstComparator = new PathDepthDescComparator();
    private static final Comparator shortestPathFirstComparator = new PathDepthAscComparator();

    public static List autoselect(int autoSelection, List list) {
        List selection = new ArrayList();
        if (autoSelection == 1) {
            Logger.info("doAutoselection", "autoSelection:AUTOSELECTION_NEWEST");
        } else if (autoSelection == 2) {
            Logger.info("doAutoselection", "autoSelection:AUTOSELECTION_OLDEST");
        } else if (autoSelection == 3) {
            Logger.info("doAutoselection", "autoSelection:AUTOSELECTION_LONGEST_PATH");
        } else if (autoSelection == 4) {
            Logger.info("doAutoselection", "autoSelection:AUTOSELECTION_SHORTEST_PATH");
        } else if (autoSelection == 5) {
            Logger.info("doAutoselection", "autoSelection:AUTOSELECTION_RANDOM");
        } else {
            Logger.warn("doAutoselection", "autoSelection:AUTOSELECTION_NONE");
            return selection;
        }
        // The copy is consumed as groups are built, so the caller's list is left as it is and the
        // outer loop ends once every clone belongs to a group.
        List remaining = new LinkedList(list);
        ArrayList group = new ArrayList();
        Iterator it = remaining.iterator();
        while (it.hasNext()) {
            Clone clone = (Clone) it.next();
            group.clear();
            group.add(clone);
            it.remove();
            while (it.hasNext()) {
                Clone candidate = (Clone) it.next();
                if (candidate.hash.equals(((Clone) clone).hash)) {
                    group.add(candidate);
                    it.remove();
                }
            }
            // For example, [A1, B1, A2] with mode 1 forms the group A1, A2 and leaves [B1]. The
            // newer A is kept and the other is selected; B1 alone selects nothing, so one clone is
            // returned.
            if (autoSelection == 1) {
                Collections.sort(group, newestFirstComparator);
            } else if (autoSelection == 2) {
                Collections.sort(group, oldestFirstComparator);
            } else if (autoSelection == 3) {
                Collections.sort(group, longestPathFirstComparator);
            } else if (autoSelection == 4) {
                Collections.sort(group, shortestPathFirstComparator);
            } else if (autoSelection == 5) {
                // A new Random per group means the kept copy differs from run to run.
                Collections.shuffle(group, new Random());
            } else {
                Logger.warn("doAutoselection", "autoSelection:NONE");
            }
            // Keep the first entry of each group, select the rest
            for (int i = 1; i < group.size(); i++) {
                selection.add(group.get(i));
            }
            // The inner loop has run this iterator to the end, so a fresh one restarts at the
            // first clone not yet grouped.
            it = remaining.iterator();
            Logger.debug("doAutoselection", "Remaining autoselection items to process: " + remaining.size());
        }
        return selection;
    }

}
