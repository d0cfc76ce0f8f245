/*
 * Shows the signed-in user's fuel balance, a pending-balance notice and two transaction lists,
 * with a right-side drawer, a referral how-to dialog and press-back-twice-to-exit handling.
 * onResume calls getUserData, which posts the user id through the Volley queue. The reply fills
 * the balance views and stores the arrays transactions and money_transaction. The two cards then
 * rebuild one shared RecyclerView from those stored arrays, so a card tap shows whatever the last
 * successful reply held. Request or parse failures go to showError with a retry that calls
 * getUserData again.
 */
package ir.solranor.app.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.FuelTransactionAdapter;
import ir.solranor.app.android.adapters.LatestPaymentRecyclerAdapter;
import ir.solranor.app.android.adapters.MoneyTransactionAdapter;
import ir.solranor.app.android.data.FuelTransactionData;
import ir.solranor.app.android.utils.General;
import ir.solranor.app.android.utils.UpdateCheckerAsync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseActivity {
    TextView fuel_value_tv, unit_tv;
    /**
     * Both arrays start empty, so a card tap before the first reply builds an empty list rather
     * than failing on null.
     */
    JSONArray transactions = new JSONArray(), money_transaction = new JSONArray();
    RecyclerView recyclerView;
    Spinner spinner_type_user;
    CardView card_transaction, card_money_transaction;
    ImageView caution_iv;
    DrawerLayout drawerLayout;
    /**
     * Kept as text and defaulted to "0" so the later Integer.parseInt succeeds when the reply has
     * no usable fuel_wallet; a missing key leaves the previous reply's value in place.
     */
    String fuel_wallet = "0";
    /**
     * Holds 0 or 1: the first back press sets it to 1 and a delayed task puts it back to 0 after
     * 2500 ms.
     */
    int click_counter = 0;
    /**
     * getUserData runs on every resume and refresh, and this flag limits UpdateCheckerAsync to the
     * first successful reply of this activity instance.
     */
    boolean updateChecked = false;
    /**
     * Replaced by the reply's min_buy value whenever that key is present; otherwise keeps this
     * default.
     */
    String minimum_buy="70000";

    /**
     * Only binds views and listeners; the first data request comes from onResume, which the
     * framework calls after onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity);
        fuel_value_tv = findViewById(R.id.fuel_value_tv);
        recyclerView = findViewById(R.id.recycler_transactions);
        spinner_type_user = findViewById(R.id.spinner_type_user);
        card_transaction = findViewById(R.id.card_transaction);
        card_money_transaction = findViewById(R.id.card_money_transaction);
        caution_iv = findViewById(R.id.caution_iv);
        unit_tv = findViewById(R.id.unit_tv);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The drawer is opened, closed and checked on the RIGHT edge everywhere, including
        // onBackPressed, so the gravity must stay the same in all three places.
        findViewById(R.id.drawerIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawer(Gravity.RIGHT);
        // Needs session to be ready, because the first drawer entry is built from the user id.
        setupDrawer();
        findViewById(R.id.all_owners_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, OwnerList.class);
                // Sends isUser as true with the intent.
                intent.putExtra("isUser", true);

                startActivity(intent);
            }
        });
        findViewById(R.id.fuel_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserActivity.this, FuelListActivity.class));
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.how_to_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHowToDialog();

            }
        });


        // The selected card turns dark grey and the other light grey; onResponse applies the same
        // pairing when it switches back to the fuel list.
        card_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToTransaction();
                card_transaction.setCardBackgroundColor(Color.parseColor("#999999"));
                card_money_transaction.setCardBackgroundColor(getResources().getColor(R.color.grey_light));
            }
        });
        card_money_transaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeToMoneyTransactions();
                card_transaction.setCardBackgroundColor(getResources().getColor(R.color.grey_light));
                card_money_transaction.setCardBackgroundColor(Color.parseColor("#999999"));
            }
        });
        // Refresh reruns the whole request, including the loading state and the error-with-retry
        // path.
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserData();
            }
        });
    }

    /**
     * Builds the dialog on each call and swaps the placeholder token xCodeYou in the layout's text
     * for the user id.
     */
    private void showHowToDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_how_to);
        TextView descTv = dialog.findViewById(R.id.desc_tv);
        descTv.setText(descTv.getText().toString().replace("xCodeYou", session.getUserId()));
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shares a plain-text message through the system chooser. The replace call binds only to
        // the middle literal, which holds the token, and the user id is also appended at the end.
        dialog.findViewById(R.id.share_to_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String body = "سلام خوبی\n\n"
                        + "من در باشگاه لیتر ثبت نام کردم.تو هم میتونی با کد من (xCodeYou) ،ثبت نام کنی و ۶۰ لیتر بنزین مشروط بگیری."
                                .replace("xCodeYou", session.getUserId())+"\n\nلینک ثبت نام رو روی کافه بازار برات میفرستم:\n\n"
                                + "http://cafebazaar.ir/app/?id=ir.liters.app.android&ref=share"
                                + "\nیادت نره موقع ثبت نام، کد من رو به عنوان معرف وارد کنی "
                                + session.getUserId();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, " معرفی اپلیکیشن لیتر");
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sendIntent, "شتراک گذاری ...."));
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Position 0 only displays the user id and has no case, so tapping it does nothing.
     */
    private void setupDrawer() {
        String options[] = {"کد شما :" + session.getUserId(), "گزارش معرفی ها", "درباره ما", "خروج از حساب"};
        ListView listView = findViewById(R.id.right_drawer_lv);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.side_menu_item, R.id.side_menu_tv, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 1:
                        startActivity(new Intent(UserActivity.this, RefferActivity.class));
                        break;
                    case 2:
                        Intent intent = new Intent(UserActivity.this, AboutUs.class);
                        startActivity(intent);
                        break;
                    // Logging out starts SelectActivity and finishes this screen, so pressing back
                    // does not return to a session that has ended.
                    case 3:
                        session.logOut();
                        Intent intentToSignActivity = new Intent(UserActivity.this, SelectActivity.class);
                        UserActivity.this.startActivity(intentToSignActivity);
                        finish();

                }
            }
        });
    }

    /**
     * Reloads on every return to the screen, so balances reflect changes made in other activities.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserData();
    }

    /**
     * showLoading comes first, and both the success and error listeners call dismissAll before
     * doing anything else, so the loading state always ends.
     */
    private void getUserData() {
        showLoading();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dismissAll();
                        try {


                            // A malformed body, or any uncaught error below (such as a missing
                            // pending_wallet), reaches the outer catch and shows the retry error.
                            JSONObject jsonObject = new JSONObject(response);

                            try {
                                // An empty string or "false" counts as zero. A missing key is
                                // swallowed, so fuel_wallet keeps its earlier value.
                                fuel_wallet = jsonObject.get("fuel_wallet").toString();
                                if (fuel_wallet.equalsIgnoreCase("") || fuel_wallet.equalsIgnoreCase("false"))
                                    fuel_wallet="0";
                            } catch (Exception e) {
                            }
                            try {
                                minimum_buy=jsonObject.get("min_buy").toString();
                            } catch (Exception e){}
                            // Unlike fuel_wallet, this key is required: JSONObject.get throws when
                            // it is missing, which aborts the whole update.
                            String pending_val_st = jsonObject.get("pending_wallet").toString();
                            if (pending_val_st.equalsIgnoreCase("") ||pending_val_st.equalsIgnoreCase("false") )
                                pending_val_st="0";
                            int pending_int = Integer.parseInt(pending_val_st);
                            // Pending units are scaled by 3000 before adding. With fuel_wallet
                            // "9000" and pending_wallet "2", allLiters = 9000 + 6000 = 15000.
                            // Integer division then gives value_by_benzin 5 and value_by_gasoline
                            // 25, and value_by_cng is (int)(22.8...) = 22. A non-integer
                            // fuel_wallet throws here and goes to the error path.
                            int allLiters = Integer.parseInt(fuel_wallet) + (pending_int * 3000);
                            final int value_by_benzin = (allLiters / 3000);
                            final int value_by_gasoline = (allLiters / 600);
                            final int value_by_cng = (int) (allLiters / 656.8);

                            try {
                                int pending = Integer.parseInt(pending_val_st);
                                // A positive pending amount shows the caution icon. Its dialog
                                // shows fuel_wallet / 3000 (9000 gives 3) next to the raw pending
                                // value (2). The click listener is replaced on each reply, so it
                                // always uses the latest numbers.
                                if (pending > 0) {
                                    final int freed_wallet = (Integer.parseInt(fuel_wallet) / 3000);
                                    caution_iv.setVisibility(View.VISIBLE);
                                    caution_iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            final Dialog dialog = new Dialog(UserActivity.this);
                                            dialog.setContentView(R.layout.dialog_pending);
                                            TextView freed_wallet_value_tv = dialog.findViewById(R.id.freed_value_tv);
                                            TextView pending_value_tv = dialog.findViewById(R.id.pending_value_tv);
                                            freed_wallet_value_tv.setText(freed_wallet + " لیتر");
                                            pending_value_tv.setText(pending_int + " لیتر");
                                            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.show();
                                        }
                                    });

                                } else {
                                    caution_iv.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                caution_iv.setVisibility(View.GONE);

                            }


                            // The adapter has one entry, so index 0 is the only selection, and the
                            // shown value is value_by_benzin with its unit set by that branch.
                            String[] fuelTypes = {"بنزین"};
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(UserActivity.this, android.R.layout.simple_spinner_item, fuelTypes);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_type_user.setAdapter(adapter);
                            spinner_type_user.setSelection(0);
                            // Sets the number right away instead of waiting for the selection
                            // callback to fire.
                            fuel_value_tv.setText(value_by_benzin + "");


                            spinner_type_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    if (i == 0) {
                                        fuel_value_tv.setText(value_by_benzin + "");
                                        unit_tv.setText("لیتر");
                                    }
                                    if (i == 1) {
                                        fuel_value_tv.setText(value_by_gasoline + "");
                                        unit_tv.setText("لیتر");
                                    }
                                    if (i == 2) {
                                        fuel_value_tv.setText(value_by_cng + "");
                                        unit_tv.setText("Kg");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                    // Falls back to the first entry so the spinner never stays
                                    // without a selection.
                                    spinner_type_user.setSelection(0);

                                }
                            });
                            spinner_type_user.setClickable(false);
                            // Both keys must be present. If money_transactions is missing,
                            // transactions is already replaced, but the list is not redrawn and
                            // the old money_transaction stays. On success the fuel list is shown
                            // and highlighted again, replacing any money tab the user had picked.
                            try {
                                transactions = jsonObject.getJSONArray("transactions");
                                money_transaction = jsonObject.getJSONArray("money_transactions");
                                changeToTransaction();

                                card_transaction.setCardBackgroundColor(Color.parseColor("#999999"));
                                card_money_transaction.setCardBackgroundColor(getResources().getColor(R.color.grey_light));
                            } catch (Exception e) {

                            }
                            // Runs only after the reply parses this far, so a failing first
                            // request does not use up the update check.
                            if (!updateChecked) {
                                new UpdateCheckerAsync(UserActivity.this, true);
                                updateChecked = true;
                            }

                        } catch (Exception e) {
                            // The retry runnable calls getUserData, so every retry repeats the
                            // full request and loading cycle.
                            showError(new Runnable(){
                                @Override
                                public void run() {
                                    getUserData();
                                }
                            });
                        }


                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are handled the same way as unparseable replies.
                dismissAll();
                showError(new Runnable() {
                    @Override
                    public void run() {
                        getUserData();
                    }
                });

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("action", "getUserData");
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // Turns off Volley's response cache, so each call, including retries, gets a fresh reply
        // from the server.
        stringRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Each entry needs all six keys. An entry missing one is skipped by the per-item catch while
     * the others are still listed. The adapter is detached before a new layout manager and the
     * fuel adapter are attached.
     */
    private void changeToTransaction() {
        List<FuelTransactionData> mylist = new ArrayList<>();
        for (int i = 0; i < transactions.length(); i++) {
            try {
                JSONObject jsonObject = transactions.getJSONObject(i);
                String id = jsonObject.get("id").toString();
                String date = jsonObject.get("time").toString();
                String owner_name = jsonObject.get("fuel_center").toString();
                String fuel_value = jsonObject.get("amount").toString();
                String fuel_type = jsonObject.get("fuel_type").toString();
                String nozel = jsonObject.get("nozel").toString();
                mylist.add(new FuelTransactionData(id, date, owner_name, fuel_value, fuel_type, nozel, ""));


            } catch (Exception e) {
            }
        }

        if (recyclerView.getAdapter() != null)
            recyclerView.setAdapter(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new FuelTransactionAdapter(this, mylist,true));


    }

    /**
     * Same pattern as changeToTransaction, but it reads eight keys per entry, including
     * amount_to_owner and description_text, and fills the shared RecyclerView with
     * MoneyTransactionAdapter.
     */
    private void changeToMoneyTransactions() {

        List<MoneyTransactionData> mylist = new ArrayList<>();
        for (int i = 0; i < money_transaction.length(); i++) {
            try {
                JSONObject jsonObject = money_transaction.getJSONObject(i);
                String date, amount_for_owner, amount, from_user, to_user, desc, status;
                date = jsonObject.get("time").toString();
                String id = jsonObject.get("id").toString();
                from_user = jsonObject.get("from_user").toString();
                to_user = jsonObject.get("to_user").toString();
                status = jsonObject.get("status").toString();
                amount = jsonObject.get("amount").toString();
                amount_for_owner = jsonObject.get("amount_to_owner").toString();
                desc = jsonObject.get("description_text").toString();
                mylist.add(new MoneyTransactionData(id, date, from_user, to_user, amount, amount_for_owner, desc, status));


            } catch (Exception e) {
            }
        }

        if (recyclerView.getAdapter() != null)
            recyclerView.setAdapter(null);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new MoneyTransactionAdapter(this, mylist,true));


    }


    /**
     * Builds string triples of id, message and date for LatestPaymentRecyclerAdapter. Any failure
     * inside the loop is caught once around the whole loop, so one bad entry drops the entire list
     * and leaves the old adapter in place.
     */
    private void setupRecycler(JSONArray res) throws JSONException {
        List<String[]> latestPaymentData = new ArrayList<>();
        try {
            for (int i = 0; i < res.length(); i++) {

                JSONObject jsonObject1 = res.getJSONObject(i);
                String id;
                String date;

                String real_amount;
                id = jsonObject1.get("id").toString();
                real_amount = jsonObject1.get("amount").toString();

                try {
                    // An integer amount gets grouping separators, so "5000" becomes "5,000". A
                    // non-integer amount is kept as it was received.
                    int number = Integer.parseInt(real_amount);

                    real_amount = String.format("%,d", number); // will turn into 5,000
                } catch (Exception e) {
                }
                date = jsonObject1.get("time").toString();

                String message = "پرداخت مبلغ " + real_amount + " تومان ";
                // Keeps the first 10 characters of time. A shorter value throws and is caught by
                // the outer catch, so no list is shown.
                date = date.substring(0, 10);
                String[] strings = {"" + id, message, date};
                latestPaymentData.add(strings);

            }
            if (recyclerView.getAdapter() != null)
                recyclerView.setAdapter(null);
            recyclerView.setAdapter(new LatestPaymentRecyclerAdapter(this, latestPaymentData));
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        } catch (Exception e) {

        }
    }

    /**
     * An open drawer takes priority. Otherwise the first press shows a toast and the second press
     * within 2500 ms runs the default back action.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (click_counter == 0) {
            click_counter++;

            Toast.makeText(this, "برای خروج از برنامه یکبار دیگر دکمه بازگشت را کلیک بفرمایید", Toast.LENGTH_SHORT).show();

            // Handler() is created on the main thread here, so the reset runs on the same thread
            // that reads click_counter.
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

    /**
     * Adds tmpShaba to the session's stored list only if no entry already matches it ignoring
     * case, and writes the list back only when it changed. Errors from the session or JSON are
     * swallowed, so a failed save does not notify the caller.
     */
    public void SaveShaba(String tmpShaba) {

        try {


            JSONArray shabas = session.getShaba();
            boolean isFound = false;
            for (int i = 0; i < shabas.length(); i++) {
                if (shabas.get(i).toString().equalsIgnoreCase(tmpShaba)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {

                shabas.put(tmpShaba);
                session.setShaba(shabas);
            }
        } catch (Exception e) {

        }
    }
}
