/*
 * Sends only the uuid to url and parses the reply into a new UpdateInfo. Fields are set only for
 * keys the reply contains.
 */
package eu.lorvebex.sdm.briefing;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCheck implements Report {
    final String url;
    public String uuid;
    public UpdateInfo info;

    public UpdateCheck(String url) {
        this.url = url;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", this.uuid);
        return json;
    }

    @Override
    public final void fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Like Briefing, a new info object is made on every parse, so missing keys fall back
            // to false or null.
            this.info = new UpdateInfo(this);
            if (json.has("wantDebugReports")) {
                this.info.wantDebugReports = json.getBoolean("wantDebugReports");
            }
            if (json.has("updateAvailable")) {
                this.info.updateAvailable = json.getBoolean("updateAvailable");
            }
            if (json.has("updateLocation")) {
                this.info.updateLocation = json.getString("updateLocation");
            }
            if (json.has("latestVersion")) {
                this.info.latestVersion = json.getString("latestVersion");
            }
            if (json.has("contingencyMessage")) {
                this.info.contingencyMessage = json.getString("contingencyMessage");
            }
            if (json.has("contingencyURL")) {
                // The reply key is "contingencyURL", but the field is named contingencyUrl.
                this.info.contingencyUrl = json.getString("contingencyURL");
            }
        } catch (JSONException e) {
            // An exception on any key read stops parsing, so fields read before it keep their
            // values and later ones stay at their defaults.
            e.printStackTrace();
        }
    }

    @Override
    public final String getUrl() {
        return this.url;
    }
}
