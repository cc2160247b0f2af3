/*
 * Settings for one search, filled by startSearch and read by SearcherWorker.
 */
package eu.lorvebex.sdm.searcher;

public final class SearchParams {
    Boolean rootSearch = false;
    boolean filesOnly = true;
    String query = "";
    String contains = "";
    String label = "";
    long minSize = 0;
}
