/*
 * Holds the update-check reply fields, each false or null if the reply lacked its key, with owner
 * pointing to the UpdateCheck that made it.
 */
package eu.lorvebex.sdm.briefing;

public final class UpdateInfo {
    public boolean wantDebugReports;
    public boolean updateAvailable;
    public String updateLocation;
    public String latestVersion;
    public String contingencyMessage;
    public String contingencyUrl;
    final UpdateCheck owner;

    public UpdateInfo(UpdateCheck updateCheck) {
        this.owner = updateCheck;
    }
}
