/*
 * Holds settings the server sends back, filled by Briefing.fromJson and linked to that briefing.
 */
package eu.lorvebex.sdm.briefing;

public final class BriefingOptions {
    public boolean wantDebugReports;
    final Briefing briefing;

    public BriefingOptions(Briefing briefing) {
        this.briefing = briefing;
    }
}
