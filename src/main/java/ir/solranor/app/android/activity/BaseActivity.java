/*
 * Gives each screen a shared session, one tracked dialog, and a POST helper. The helper puts up
 * the loading dialog and sends the parameters through the application's Volley queue to the site
 * URL. When the answer comes, it removes the dialog before the caller's Reply parses it. Every
 * dialog goes through show, which dismisses the current one first. postForRows adds the action and
 * userId parameters and turns a JSON array reply into string rows. Any exception thrown in a Reply
 * ends in the error dialog, whose retry repeats the same post.
 */
package ir.solranor.app.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.utils.General;
import ir.solranor.app.android.utils.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Every screen's base: the session and the loading, error and message dialogs, of which at most
 * one shows at a time.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    public Session session;
    /**
     * The dialog last shown through show, or null after dismissAll; tests wait for it to turn null
     * to know a request has settled.
     */
    Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = Session.getInstance(getApplicationContext());
    }

    public void showLoading() {
        show(new AlertDialog.Builder(this).setView(new ProgressBar(this)).setCancelable(false));
    }

    public void dismissAll() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the user already closed the dialog, so null reliably
        // means no dialog of this class is up.
        dialog = null;
    }

    /**
     * retry is run without a null check, so callers must pass one; the dialog keeps the builder's
     * default cancelable behaviour.
     */
    public void showError(final Runnable retry) {
        show(new AlertDialog.Builder(this)
                .setTitle("خطا")
                .setMessage("خطا در برقراری ارتباط، اتصال اینترنت خود را بررسی کنید")
                .setPositiveButton("تلاش مجدد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        retry.run();
                    }
                }));
    }

    /**
     * cancelable decides whether back or an outside touch can close the dialog without running
     * onOk.
     */
    public void showNormalDialog(String title, String message, final Runnable onOk, boolean cancelable, String okText) {
        show(new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onOk.run();
                    }
                }));
    }

    public void showUpdateAndDownload(final String url) {
        show(new AlertDialog.Builder(this)
                .setTitle("نسخه جدید")
                .setMessage("نسخه جدید برنامه آماده است")
                .setPositiveButton("دانلود", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Hands the URL to an app that handles ACTION_VIEW; the update test reads
                        // this intent's data string.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }));
    }

    private void show(AlertDialog.Builder builder) {
        // Dismissing first keeps at most one dialog up, and storing the shown dialog makes it the
        // one dismissAll will close next.
        dismissAll();
        dialog = builder.show();
    }

    /**
     * Posts params to the backend behind the loading dialog; a failed request, or a reply that
     * onReply cannot read, offers the error dialog whose retry posts again.
     */
    void post(final Map<String, String> params, final Reply onReply) {
        showLoading();
        // The retry calls post again with the same params and reply, so it shows loading anew and
        // builds a fresh request.
        final Runnable retry = new Runnable() {
            @Override
            public void run() {
                post(params, onReply);
            }
        };
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before onReply runs, so a dialog that onReply opens through show stays
                // up.
                dismissAll();
                // A JSONException from a reply of the wrong shape, or anything else onReply
                // throws, turns into the error dialog with retry.
                try {
                    onReply.run(response);
                } catch (Exception e) {
                    showError(retry);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(retry);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        // With caching off, every post and retry goes to the network.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts action for the signed-in user and hands on the replied array as rows: each object's
     * values of fields, in order, with "" where a field is "".
     */
    void postForRows(String action, final String[] fields, final Response.Listener<List<String[]>> onRows) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("userId", session.getUserId());
        post(params, new Reply() {
            @Override
            public void run(String response) throws Exception {
                // The reply must be a bare JSON array; an object here throws and shows the error
                // dialog.
                JSONArray array = new JSONArray(response);
                List<String[]> rows = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String[] row = new String[fields.length];
                    for (int j = 0; j < fields.length; j++) {
                        // For fields {"title","text","time"} and
                        // [{"title":"a","text":"b","time":"c"}] the row is {"a","b","c"}. An empty
                        // field name gives "" without reading the object, while a named field
                        // missing from any object throws JSONException.
                        row[j] = fields[j].isEmpty() ? "" : array.getJSONObject(i).get(fields[j]).toString();
                    }
                    rows.add(row);
                }
                // Reached only after every row was read; an empty array hands on an empty list.
                onRows.onResponse(rows);
            }
        });
    }

    /**
     * The throws clause lets handlers leave parse errors to post's catch.
     */
    interface Reply {
        void run(String response) throws Exception;
    }
}
