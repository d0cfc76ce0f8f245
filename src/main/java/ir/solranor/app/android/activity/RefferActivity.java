package ir.solranor.app.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.RefedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The users who registered with this user's code.
 */
public class RefferActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reffer_activity);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final RecyclerView recyclerView = findViewById(R.id.recycler_ref);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        Map<String, String> params = new HashMap<>();
        params.put("action", "getReferrals");
        params.put("userId", session.getUserId());
        post(params, new Reply() {
            @Override
            public void run(String response) throws Exception {
                JSONArray array = new JSONArray(response);
                List<String[]> rows = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // RefedAdapter reads index 0 (number), 5 (name or "false") and 6 (date)
                    rows.add(new String[]{o.get("number").toString(), "", "", "", "",
                            o.get("display_name").toString(), o.get("time").toString()});
                }
                recyclerView.setAdapter(new RefedAdapter(RefferActivity.this, rows));
            }
        });
    }
}
