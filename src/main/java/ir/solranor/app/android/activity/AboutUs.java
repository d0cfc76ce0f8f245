/*
 * Shows the about screen from its layout, and the back button finishes the activity to return to
 * the previous screen.
 */
package ir.solranor.app.android.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import ir.solranor.app.android.R;

public class AboutUs extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a view with id back_btn, or the listener call below fails on a null
        // view.
        setContentView(R.layout.about_us);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
