/*
 * Lists the reports for the signed-in owner. postForRows sends getReports with the user id, and
 * each reply object becomes a {title, text, time} row for ReportsAdapter. Back finishes the
 * screen.
 */
package ir.solranor.app.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.ReportsAdapter;

import java.util.List;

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
        // The three names must match the reply's keys; a missing one in any object fails the whole
        // reply into the error dialog with retry.
        postForRows("getReports", new String[]{"title", "text", "time"}, new Response.Listener<List<String[]>>() {
            @Override
            public void onResponse(List<String[]> rows) {
                // A new adapter is built for each reply, with the activity as its context.
                recyclerView.setAdapter(new ReportsAdapter(ReportsActivity.this, rows));
            }
        });
    }
}
