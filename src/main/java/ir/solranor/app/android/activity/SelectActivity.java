/*
 * Routes at launch. A logged-in session goes straight to the home for its stored type; otherwise
 * each of three buttons opens LoginActivity with a type extra. Both paths finish this screen, so
 * back does not return to it.
 */
package ir.solranor.app.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import ir.solranor.app.android.R;

/**
 * The launcher: a saved login opens its home, otherwise the user picks the kind of account.
 */
public class SelectActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (session.isLogged()) {
            String type = session.getType();
            // Types match case-insensitively. "user" and "fuel" pick their own homes, and any
            // other value, "owner" included, opens OwnerActivity; a null type would throw here.
            Class<?> home = type.equalsIgnoreCase("user") ? UserActivity.class
                    : type.equalsIgnoreCase("fuel") ? FuelActivity.class : OwnerActivity.class;
            startActivity(new Intent(this, home));
            finish();
            // Returning here skips setContentView, so a logged-in user never sees the chooser
            // layout.
            return;
        }
        setContentView(R.layout.select_activity);
        openLoginOnClick(R.id.user_btn, "user");
        openLoginOnClick(R.id.owner_btn, "owner");
        openLoginOnClick(R.id.fuel_btn, "fuel");
    }

    private void openLoginOnClick(int viewId, final String type) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectActivity.this, LoginActivity.class);
                // The extra carries the same strings the logged-in branch above compares.
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
            }
        });
    }
}
