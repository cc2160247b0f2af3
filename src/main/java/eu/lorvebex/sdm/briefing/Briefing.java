/*
 * Holds device and app facts in public fields that callers fill before sending. toJson turns them
 * into the request body posted to url. fromJson reads the server's reply into a fresh
 * BriefingOptions. Neither url nor options goes into the JSON, and the two boolean flags are
 * written under the keys "isRooted" and "isPro".
 */
package eu.lorvebex.sdm.briefing;

import org.json.JSONException;
import org.json.JSONObject;

public final class Briefing implements Report {
    public int briefingVersion;
    final String url;
    public String uuid;
    public String checksum;
    public String origin;
    public int sdmCode;
    public int unlockerCode;
    public String device;
    public String model;
    public String fingerprint;
    public int sdkCode;
    public String sdkName;
    public String cpuType;
    public String runtime;
    public boolean rooted;
    public boolean pro;
    public String locale;
    public BriefingOptions options;

    public Briefing(String url) {
        this.url = url;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("briefingVersion", this.briefingVersion);
        json.put("uuid", this.uuid);
        json.put("checksum", this.checksum);
        json.put("origin", this.origin);
        json.put("sdmCode", this.sdmCode);
        json.put("unlockerCode", this.unlockerCode);
        json.put("sdkCode", this.sdkCode);
        json.put("sdkName", this.sdkName);
        json.put("device", this.device);
        json.put("model", this.model);
        json.put("cpuType", this.cpuType);
        json.put("fingerprint", this.fingerprint);
        json.put("runtime", this.runtime);
        json.put("isRooted", this.rooted);
        json.put("isPro", this.pro);
        json.put("locale", this.locale);

        return json;
    }

    @Override
    public final void fromJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            // A new options object is made before any key is read. So a reply without
            // "wantDebugReports" leaves that flag false, not the previous value. Invalid JSON
            // throws in the constructor above, so the old options stay.
            this.options = new BriefingOptions(this);
            if (json.has("wantDebugReports")) {
                this.options.wantDebugReports = json.getBoolean("wantDebugReports");
            }
        } catch (JSONException e) {
            // Parse errors are only printed, never thrown, so the caller cannot tell whether
            // options was updated.
            e.printStackTrace();
        }
    }

    @Override
    public final String getUrl() {
        return this.url;
    }
}
