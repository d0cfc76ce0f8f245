/*
 * Shows a vertical list of fuel centers fetched from the server, and sends fuel requests and user
 * reports to the same POST endpoint. onCreate reads the isOwner flag from the launching intent
 * before it calls getDataFromWeb, so the adapter built from the reply gets that flag. Each request
 * goes through the shared queue of General with caching off and calls showLoading first. Each
 * success listener calls dismissAll, and on failure showError gets a Runnable that repeats the
 * same method with the same arguments. The server chooses the operation from the action field of
 * each form body.
 */
package ir.solranor.app.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.FuelListAdapter;
import ir.solranor.app.android.utils.General;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FuelListActivity extends BaseActivity {
    /**
     * Found in onCreate; its layout manager and adapter are set only after a reply has been parsed
     * in full, so it stays empty while loading and after a failed load.
     */
    RecyclerView recyclerView;
    /**
     * Passed to FuelListAdapter; it stays false unless the launching intent carries an isOwner
     * extra set to true.
     */
    boolean isOwner = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_list_activity);

        recyclerView = findViewById(R.id.recycler_fuel_centers);

        // getExtras() is null when the intent has no extras, so it is checked first; getBoolean
        // returns false for a missing key, which also leaves isOwner false.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isOwner")) {
                isOwner = true;
            }
        }

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The map button only shows a short toast and opens nothing.
        findViewById(R.id.fuels_on_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(FuelListActivity.this, "بزودی...", Toast.LENGTH_SHORT).show();
            }
        });

        // Runs after isOwner is set and the list view is found, because the reply handler uses
        // both.
        getDataFromWeb();

    }

    /**
     * Posts the report text with the ReportUser action; the reply body is never read, so any
     * successful response shows the success toast.
     */
    public void sendReport(final String report) {
        showLoading();
        StringRequest post = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                Toast.makeText(FuelListActivity.this, "گزارش با موفقیت ثبت گردید", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(new Runnable() {
                    @Override
                    public void run() {
                        sendReport(report);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "ReportUser");
                params.put("report", report);
                return params;
            }
        };

        post.setShouldCache(false);
        General.getInstance().addToRequestQueue(post);
    }

    /**
     * Asks for all fuel centers with the getFuelCenters action and expects a JSON array of
     * objects.
     */
    private void getDataFromWeb() {

        showLoading();
        StringRequest post = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                List<FuelData> fuelDataList = new ArrayList<>();
                try {
                    // A reply that is not a JSON array throws here and lands in the catch below,
                    // which offers a retry instead of showing a partial list.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // get throws when a key is missing, so one entry without any of the six
                        // fields fails the whole load; toString turns JSON numbers into text, so
                        // an id of 7 becomes "7".
                        String id = object.get("id").toString();
                        String display_name = object.get("display_name").toString();
                        String address = object.get("address").toString();
                        String type = object.get("type").toString();
                        String number = object.get("number").toString();
                        String description = object.get("description").toString();

                        fuelDataList.add(new FuelData(id, display_name, address, type, number, description));
                    }
                    // An empty array still reaches this point and gives an adapter with an empty
                    // list, not an error.
                    recyclerView.setLayoutManager(new LinearLayoutManager(FuelListActivity.this, RecyclerView.VERTICAL, false));
                    FuelListAdapter adapter = new FuelListAdapter(FuelListActivity.this, fuelDataList, isOwner);
                    recyclerView.setAdapter(adapter);

                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromWeb();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(new Runnable() {
                    @Override
                    public void run() {
                        getDataFromWeb();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "getFuelCenters");
                return params;
            }
        };

        post.setShouldCache(false);
        General.getInstance().addToRequestQueue(post);

    }

    /**
     * Sends a fuel request for one center with the requestFuel action; amount, type and nozel go
     * out as the caller gave them.
     */
    public void sendDataToServer(final String amount, final String centerId, final String type, final String nozel) {

        showLoading();
        StringRequest post = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                try {
                    // The reply must be a JSON object with a status field; anything else throws
                    // into the outer catch, which offers to resend the same request.
                    JSONObject object = new JSONObject(response);
                    String status = object.get("status").toString();
                    // Only a status of "true", in any letter case, counts as success; the dialog
                    // gets a Runnable that closes this activity.
                    if (status.equalsIgnoreCase("true")){
                        showNormalDialog("ثبت موفق", "تسویه سوخت شما با موفقیت ثبت گردید", new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, false, "تایید");
                    } else {

                        try {
                            // A failure reply without msg throws into this inner catch, which also
                            // offers a resend.
                            String msg = object.get("msg").toString();
                            // This substring test picks the one server message that gets a second
                            // action: its dialog passes true, has its own button label and gets a
                            // Runnable that opens WalletActivity, while every other message gets a
                            // Runnable that does nothing.
                            if (msg.contains("موجودی کیف پول ناکافی است")) {
                                showNormalDialog("خطا", object.get("msg").toString(), new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(FuelListActivity.this, WalletActivity.class));
                                    }
                                }, true, "شارژ کیف پول");
                            } else {
                                showNormalDialog("خطا", object.get("msg").toString(), new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, false, "تایید");
                            }
                        } catch (Exception e) {
                            showError(new Runnable() {
                                @Override
                                public void run() {
                                    sendDataToServer(amount, centerId, type, nozel);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            sendDataToServer(amount, centerId, type, nozel);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(new Runnable() {
                    @Override
                    public void run() {
                        sendDataToServer(amount, centerId, type, nozel);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "requestFuel");
                params.put("centerId", centerId);
                // getParams runs when Volley builds the body, so the user id is read from session
                // at send time, not when sendDataToServer was called.
                params.put("userId", session.getUserId());
                params.put("amount", amount);
                params.put("nozel", nozel);
                params.put("type", type);
                return params;
            }
        };

        post.setShouldCache(false);
        // With a retry count of -1, Volley never resends this request by itself; the only resend
        // is the Runnable handed to showError.
        post.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(post);

    }
}
