/*
 * Ranks FileNodes by comparing their long sizes directly instead of subtracting, so a difference
 * beyond the int range cannot flip the sign. Example: sizes 5 and 9 give 1, placing the 9 first;
 * equal sizes give 0.
 */
package eu.lorvebex.sdm.biggest;

import java.util.Comparator;

// Orders nodes by size, largest first.
final class SizeComparator implements Comparator {
	@Override
	public final int compare(Object paramObject1, Object paramObject2) {
		FileNode node1 = (FileNode) paramObject1;
		FileNode node2 = (FileNode) paramObject2;
		int order;
		if (node2.size > node1.size) {
			order = 1;
		} else if (node2.size < node1.size) {
			order = -1;
		} else {
			order = 0;
		}
		return order;
	}
}
