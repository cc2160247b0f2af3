/*
 * Defines the contract send uses: the request body, the handler for the reply body, and the target
 * URL.
 */
package eu.lorvebex.sdm.briefing;

import org.json.JSONException;
import org.json.JSONObject;

public interface Report {
    JSONObject toJson() throws JSONException;

    void fromJson(String str);

    String getUrl();
}
