package ir.solranor.app.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.ReportsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The violation reports customers sent about this owner's shop.
 */
public class ReportsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_activity);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final RecyclerView recyclerView = findViewById(R.id.recycler_reports);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        Map<String, String> params = new HashMap<>();
        params.put("action", "getReports");
        params.put("userId", session.getUserId());
        post(params, new Reply() {
            @Override
            public void run(String response) throws Exception {
                JSONArray array = new JSONArray(response);
                List<String[]> rows = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    rows.add(new String[]{o.get("title").toString(), o.get("text").toString(), o.get("time").toString()});
                }
                recyclerView.setAdapter(new ReportsAdapter(ReportsActivity.this, rows));
            }
        });
    }
}
