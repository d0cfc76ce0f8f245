/*
 * Lists the signed-in station's transactions. reload posts getCenterTransactions with the user id,
 * reads the reply's transactions array into FuelTransactionData items, and sets a fresh adapter
 * that replaces the list. Refresh runs reload again, and logout clears the session and opens
 * SelectActivity.
 */
package ir.solranor.app.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.FuelTransactionAdapter;
import ir.solranor.app.android.data.FuelTransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fuel station's home: the fuel transactions settled at this station.
 */
public class FuelActivity extends BaseActivity {
    /**
     * Kept as a field so each reload's reply can swap the adapter.
     */
    RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuel_activity);
        recyclerView = findViewById(R.id.recycler_transactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.logOut();
                // finish removes this screen, so back from the launcher does not return to it.
                startActivity(new Intent(FuelActivity.this, SelectActivity.class));
                finish();
            }
        });
        // The first load runs as the screen opens, behind BaseActivity's loading dialog.
        reload();
    }

    public void reload() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getCenterTransactions");
        params.put("userId", session.getUserId());
        post(params, new Reply() {
            @Override
            public void run(String response) throws Exception {
                // The reply is an object wrapping the array, unlike the bare arrays postForRows
                // reads. A missing key here, or any missing field below, throws and shows the
                // error dialog with retry.
                JSONArray transactions = new JSONObject(response).getJSONArray("transactions");
                List<FuelTransactionData> list = new ArrayList<>();
                for (int i = 0; i < transactions.length(); i++) {
                    JSONObject t = transactions.getJSONObject(i);
                    list.add(new FuelTransactionData(t.get("id").toString(), t.get("time").toString(),
                            t.get("from_user").toString(), t.get("amount").toString(), t.get("fuel_type").toString(),
                            t.get("nozel").toString(), t.get("from_user_id").toString()));
                }
                // The false flag goes to FuelTransactionAdapter; the station-home test expects
                // each row's submit button to be gone.
                recyclerView.setAdapter(new FuelTransactionAdapter(FuelActivity.this, list, false));
            }
        });
    }
}
