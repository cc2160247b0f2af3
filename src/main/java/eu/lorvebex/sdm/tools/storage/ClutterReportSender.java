/*
 * Runs off the UI thread to turn the dialog's current inputs into a ClutterReport, serialise it as
 * one JSON object, and POST it to the report endpoint. The suspect package is looked up in
 * packageMap by the selected spinner label, unless position 0 is selected. Failures are only
 * logged or printed, and nothing is passed back to the dialog.
 */
package eu.lorvebex.sdm.tools.storage;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final class ClutterReportSender implements Runnable {
    final OnSendClickListener listener;
    final ClutterReportBuilder reportBuilder;

    ClutterReportSender(OnSendClickListener onSendClickListener1, ClutterReportBuilder clutterReportBuilder1) {
        listener = onSendClickListener1;
        reportBuilder = clutterReportBuilder1;
    }

    @Override
    public void run() {
        String suspect = null;
        // Position 0 is the "unknown" entry, so suspect stays null.
        int position = this.listener.dialog.suspectSpinner.getSelectedItemPosition();
        if (position != 0) {
            suspect = ((String) this.listener.dialog.packageMap.get(this.listener.dialog.suspectSpinner.getSelectedItem()));
        }
        // The comment is converted to a String, so an empty field produces an empty string, which
        // build turns into a null comment.
        ClutterReport report = this.reportBuilder.build(
                this.listener.dialog.path,
                suspect,
                this.listener.dialog.keeperBox.isChecked(),
                this.listener.dialog.commentField.getText().toString()
        );
        report.isFalsePositive = this.listener.dialog.isFalsePositive;

        JSONObject rootObj = null;
        try {
            rootObj = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset fields such as email or
            // suspectName are left out of the payload.
            rootObj.put("clutterReporterVersion", report.version);
            rootObj.put("email", report.email);
            rootObj.put("uuid", report.uuid);
            rootObj.put("fingerprint", report.fingerprint);
            rootObj.put("comment", report.comment);
            rootObj.put("sdkName", report.sdkName);
            rootObj.put("sdkCode", report.sdkCode);
            rootObj.put("sdmCode", report.sdmCode);
            rootObj.put("clutterPath", report.clutterPath);
            rootObj.put("suspectPkg", report.suspectPackage);
            rootObj.put("suspectName", report.suspectName);
            rootObj.put("suspectVersionCode", report.suspectVersionCode);
            rootObj.put("isKeeper", report.isKeeper);
            rootObj.put("markerType", report.markerType);
            rootObj.put("isFalsePositive", report.isFalsePositive);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("SDM:ClutterReporter", "Unable to generate JSONObject for ClutterReport");
            return;
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        // Connection setup gives up after 5000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        try {
            HttpPost httpPost = new HttpPost("http://clutter.example:3000/api/v1/clutterdb/report");
            StringEntity stringEntity = new StringEntity(rootObj.toString());
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(stringEntity);
            Log.d("SDM:ClutterReporter", "Clutter reporting");
            Log.d("SDM:ClutterReporter", rootObj.toString());
            // The response body is only written to the log at info level.
            HttpResponse response = httpClient.execute(httpPost);
            if (response != null) {
                HttpEntity e = response.getEntity();
                if (e != null) {
                    Log.i("SDM:ClutterReporter", EntityUtils.toString(e));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
