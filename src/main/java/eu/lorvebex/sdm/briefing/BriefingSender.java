/*
 * Posts a Report as JSON and hands the response body back to the report's fromJson. The class also
 * caches an MD5 of the installed APK and compares a briefing against the last one stored. send is
 * static and ignores context. getChecksum and hasChanged read the context's shared preferences.
 */
package eu.lorvebex.sdm.briefing;

import android.content.SharedPreferences;

import eu.lorvebex.sdm.SDMContext;
import eu.lorvebex.sdm.tools.Checksums;
import eu.lorvebex.sdm.tools.Logger;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class BriefingSender {
    public SDMContext context;

    public BriefingSender(SDMContext context) {
        this.context = context;
    }

    public static void send(Report report) {
        JSONObject json;
        try {
            json = report.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
            // If serialization fails, nothing is sent and the report is left untouched.
            return;
        }

        HttpClient client = new DefaultHttpClient();
        // Both the connect timeout and the socket read timeout are 6000 ms.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 6000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 6000);
        try {
            HttpPost request = new HttpPost(report.getUrl());
            StringEntity entity = new StringEntity(json.toString());
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            request.setEntity(entity);
            // The logged round-trip time covers only client.execute, not the building of the body
            // or reading the response.
            long startTime = System.currentTimeMillis();
            HttpResponse response = client.execute(request);
            Logger.verbose("SDM:BR", "RTT:" + (System.currentTimeMillis() - startTime));
            if (response != null) {
                HttpEntity respEntity = response.getEntity();
                if (respEntity != null) {
                    // The status code is not checked, so any response body, including an error
                    // page, reaches fromJson, which handles its own parse failures.
                    report.fromJson(EntityUtils.toString(respEntity));
                }
            }
        } catch (Exception e) {
            // Timeouts, I/O failures and errors reading the body all end here with the same
            // warning, and the report keeps its earlier state.
            Logger.warn("SDM:BR", "timeout/error");
        }
    }

    public final String getChecksum() {
        String checksum = null;
        try {
            checksum = context.getPreferences().getString("checksum.sdmaid.md5", null);
            // 0 is the default when no version has been stored yet, so a cached checksum without a
            // version is never trusted.
            int lastVersion = context.getPreferences().getInt("checksum.sdmaid.version", 0);
            int currentVersion = context.getBinaryManager().getPackageInfo(context.context.getPackageName(), 0).versionCode;
            String apk = context.getBinaryManager().getApplicationInfo(context.context.getPackageName()).publicSourceDir;
            // The cached checksum is reused until the app's version code changes.
            if (checksum != null && lastVersion >= currentVersion) {
                return checksum;
            }
            // The MD5 is recomputed over the APK at publicSourceDir. For example, with a stored
            // version of 42, current version 42 reuses the cache, while 43 lands here and stores
            // 43.
            checksum = Checksums.md5File(new File(apk));
            SharedPreferences.Editor edit = context.getPreferences().edit();
            edit.putString("checksum.sdmaid.md5", checksum);
            edit.putInt("checksum.sdmaid.version", currentVersion);
            edit.apply();
        } catch (Exception e) {
            // On failure the method returns whatever was read from preferences, which may be null
            // or belong to an older version.
            e.printStackTrace();
        }
        return checksum;
    }

    public final boolean hasChanged(Briefing briefing) {
        // With no stored "last_briefing", the default "" never equals a serialized object (at
        // least "{}"), so the briefing counts as changed.
        String old = this.context.getPreferences().getString("last_briefing", "");
        try {
            if (!briefing.toJson().toString().equals(old)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            // A briefing that cannot be serialized is reported as unchanged.
            return false;
        }
    }
}
