/*
 * Shows the signed-in user's referrals. postForRows sends getReferrals, and the rows go straight
 * into a RefedAdapter on the list. The back button finishes the screen.
 */
package ir.solranor.app.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.RefedAdapter;

import java.util.List;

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
        // The layout manager is set before the request, so the adapter set later in the reply can
        // lay out its rows at once.
        final RecyclerView recyclerView = findViewById(R.id.recycler_ref);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // RefedAdapter reads index 0 (number), 5 (name or "false") and 6 (date)
        postForRows("getReferrals", new String[]{"number", "", "", "", "", "display_name", "time"}, new Response.Listener<List<String[]>>() {
            @Override
            public void onResponse(List<String[]> rows) {
                // For a reply of one object, each row is {number, "", "", "", "", display_name,
                // time}; a missing number, display_name or time fails the whole reply into the
                // error dialog.
                recyclerView.setAdapter(new RefedAdapter(RefferActivity.this, rows));
            }
        });
    }
}
