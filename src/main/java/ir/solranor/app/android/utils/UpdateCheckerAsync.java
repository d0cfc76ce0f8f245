/*
 * Creating this object starts an update check: it posts an uncached request to a fixed URL through
 * General's shared request queue. If the JSON reply's version is greater than 22, the context, as
 * a BaseActivity, is asked to offer the download_url. A loading indicator can be shown first and
 * is dismissed on response. Every exception is caught and ignored, so a failed check changes
 * nothing.
 */
package ir.solranor.app.android.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.activity.BaseActivity;

import org.json.JSONObject;

public class UpdateCheckerAsync {


    public UpdateCheckerAsync(final Context context, final boolean shouldLoading) {
        try {

            // The context must be a BaseActivity for the loading, dismiss and update calls to
            // work.
            if (shouldLoading) {
                ((BaseActivity) context).showLoading();
            }

            StringRequest request = new StringRequest(Request.Method.POST, "https://update-host.example/app-update/update.json", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        if (shouldLoading) {
                            ((BaseActivity) context).dismissAll();
                        }
                        JSONObject ob = new JSONObject(response);
                        int version = Integer.parseInt(ob.get("version").toString());
                        // Only a version strictly greater than 22 triggers the prompt; 22 or
                        // lower, or a missing field, does nothing.
                        if (version > 22) {
                            ((BaseActivity) context).showUpdateAndDownload(ob.get("download_url").toString());
                        } else {

                        }
                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On error the dialogs are dismissed even when shouldLoading was false.
                    try {
                        ((BaseActivity) context).dismissAll();

                    } catch (Exception ex) {

                    }
                }
            });
            // Caching is turned off so each check reaches the server instead of reusing an earlier
            // reply.
            request.setShouldCache(false);
            General.getInstance().addToRequestQueue(request);
        } catch (Exception ex) {
        }
    }
}
