/*
 * Shows the signed-in owner's account screen. It has a right-side drawer menu, a toolbar title
 * with the owner's display name, and a vertical list of money transactions loaded from the server.
 * onCreate wires the buttons and calls getOwnerData, which posts a getOwnerData action with the
 * session user id through the shared Volley queue. Its response listener sets the title and hands
 * the transactions array to setupRecycler, which rebuilds the adapter on every load. Each failure
 * path gives showError a Runnable that repeats the same request. Back presses close the drawer
 * first; otherwise a second press within 2.5 seconds is needed to leave.
 */
package ir.solranor.app.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.MoneyTransactionAdapter;
import ir.solranor.app.android.utils.General;
import ir.solranor.app.android.utils.UpdateCheckerAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerActivity extends BaseActivity {
    RecyclerView recyclerView;
    DrawerLayout drawerLayout;
    /**
     * Zero means no recent back press. The first press sets it to 1, and a delayed handler resets
     * it to 0 after 2500 ms.
     */
    int click_counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.owner_activity);
        recyclerView = findViewById(R.id.recycler_transactions);
        drawerLayout = findViewById(R.id.drawerLayout);

        // Checked right after the layout is set, so the right drawer starts closed whatever state
        // it reports.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }

        findViewById(R.id.drawerIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Volley delivers the response on a later main-thread pass, so setupDrawer and the
        // listeners below are in place before the response is handled.
        getOwnerData();
        setupDrawer();
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reissues the full request. setupRecycler swaps in a new adapter rather
                // than appending, so rows do not pile up across refreshes.
                getOwnerData();
            }
        });

        findViewById(R.id.all_owners_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent list = new Intent(OwnerActivity.this, OwnerList.class);
                // This false value reaches OwnerRecyclerAdapter through OwnerList's isUser field.
                list.putExtra("isUser",false);
                startActivity(list);
            }
        });

        findViewById(R.id.fuel_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OwnerActivity.this,FuelListActivity.class).putExtra("isOwner", true));
            }
        });

    }

    private void setupDrawer() {
        // The position of each entry in this array is what the switch below uses, so reordering
        // entries means renumbering the cases too.
        final String[] listStrings = {"کد شما : " + session.getUserId(), "گزارش تخلف ها", "خروج از حساب", "درباره ما"};
        ListView list = findViewById(R.id.right_drawer_lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.side_menu_item, R.id.side_menu_tv, listStrings);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // The first entry only displays the user id, and clicking it does nothing.
                    case 0:
                        // kod shoma
                        break;
                    case 1:
                        // report list
                        Intent intent_reports = new Intent(OwnerActivity.this,ReportsActivity.class);
                        startActivity(intent_reports);
                        break;
                    case 2:
                        //logout
                        session.logOut();
                        Intent intent2 = new Intent(OwnerActivity.this, SelectActivity.class);
                        startActivity(intent2);
                        finish();
                        break;
                    case 3:
                        //about us
                        Intent intent1 = new Intent(OwnerActivity.this, AboutUs.class);
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    private void getOwnerData() {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // dismissAll runs before parsing, so the loading state is cleared whether
                        // the parse then succeeds or fails.
                        dismissAll();

                        // The outer try catches a body that is not a JSON object or lacks
                        // display_name. The inner try catches a missing money_transactions array
                        // or a failure while building the list. Both retry the same way.
                        try {
                            JSONObject data = new JSONObject(response);
                            String display_name = data.get("display_name").toString();

                            TextView toolbar_title = findViewById(R.id.toolbar_title);
                            toolbar_title.setText("حساب کاربری "+display_name);

                            try {
                                JSONArray money_transactions = data.getJSONArray("money_transactions");
                                setupRecycler(money_transactions);
                                // Constructed only after the list is built, so a response without
                                // transactions never reaches it. It is constructed again on every
                                // successful load, including refreshes.
                                new UpdateCheckerAsync(OwnerActivity.this,true);
                            } catch (Exception e) {
                                showError(new Runnable() {
                                    @Override
                                    public void run() {
                                        getOwnerData();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            showError(new Runnable() {
                                @Override
                                public void run() {
                                    getOwnerData();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissAll();
                        showError(new Runnable() {
                            @Override
                            public void run() {
                                getOwnerData();
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "getOwnerData");
                // The user id is read from the session each time params are built, so a retry
                // sends whatever id the session holds at that moment.
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // With caching disabled, the refresh button always reaches the server instead of replaying
        // an earlier response.
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * Each element is read in its own try block. An element missing any of the eight keys throws
     * there and is silently skipped, so a partly malformed array still shows its valid rows, and
     * an empty array gives an empty list.
     */
    private void setupRecycler(JSONArray money_transactions) throws JSONException {
        List<MoneyTransactionData> dataList = new ArrayList<>();

        for (int i = 0; i < money_transactions.length(); i++) {
            try {
                JSONObject object = money_transactions.getJSONObject(i);

                String time = object.get("time").toString();
                String id = object.get("id").toString();
                String from_user = object.get("from_user").toString();
                String to_user = object.get("to_user").toString();
                String status = object.get("status").toString();
                String amount = object.get("amount").toString();
                String amount_to_owner = object.get("amount_to_owner").toString();
                String description_text = object.get("description_text").toString();
                // The constructor receives the fields in a different order from the one they are
                // read in above: id, time, from_user, to_user, amount, amount_to_owner,
                // description_text, status.
                dataList.add(
                        new MoneyTransactionData(id, time, from_user, to_user, amount, amount_to_owner,
                                description_text, status)
                );
            } catch (Exception e) {
            }
        }

        // The old adapter is detached before the layout manager and new adapter are set, so each
        // load starts from a fresh adapter over the new list.
        if (recyclerView.getAdapter() != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new MoneyTransactionAdapter(this, dataList, false));
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before onCreate has assigned the drawer.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            if (click_counter == 0) {
                click_counter++;
                Toast.makeText(this, "برای خروج از برنامه یکبار دیگر دکمه بازگشت را کلیک بفرمایید", Toast.LENGTH_SHORT).show();
                // For example, a first press at 0 s shows the hint and sets the counter to 1. A
                // second press at 1.8 s reaches super.onBackPressed. With no second press, the
                // counter returns to 0 at 2.5 s and the next press only shows the hint again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        click_counter = 0;
                    }
                }, 2500);
            } else {
                super.onBackPressed();
            }
        }
    }
}
