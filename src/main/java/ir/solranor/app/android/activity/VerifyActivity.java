/*
 * Checks the SMS code the user types against the code passed in the launching intent, then signs
 * the user in according to the "type" extra. For "user", a correct code leads to a registration
 * POST, and the referral field is shown and required only when "exist" is "false". For any other
 * type, the activity stores the given userId in the session and opens OwnerActivity without a
 * network call. A successful registration stores the returned userId with type "user" and opens
 * UserActivity. Every success path finishes this activity.
 */
package ir.solranor.app.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyActivity extends BaseActivity {
    EditText verify_code_et, referral_code_et;
    View submit_btn;
    /**
     * Only type gets a default value. If the intent has no extras, code stays null, and
     * equalsIgnoreCase(null) returns false, so every entered code is rejected with the mismatch
     * toast.
     */
    String code, number, userId, exist, type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_activity);
        submit_btn = findViewById(R.id.submit_btn);
        verify_code_et = findViewById(R.id.verify_code_et);
        referral_code_et = findViewById(R.id.referral_code_et);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                type = extras.getString("type");
                // The referral row is hidden for every type first, so only a user whose "exist"
                // extra is "false" ever sees it.
                findViewById(R.id.referral_ll).setVisibility(View.GONE);
                if (type.equalsIgnoreCase("user")) {
                    exist = extras.getString("exist");
                    if (exist.equalsIgnoreCase("false")) {
                        findViewById(R.id.referral_ll).setVisibility(View.VISIBLE);
                    }
                    number = extras.getString("number");
                    code = extras.getString("code");
                } else {
                    number = extras.getString("number");
                    code = extras.getString("code");
                    userId = extras.getString("userId");
                }
            } catch (Exception e) {
            }
        }
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persian or other non-Latin digits are converted first, so a code typed on a
                // Persian keyboard can still match the ASCII code from the extras.
                if (General.convertToEnglishDigits(verify_code_et.getText().toString()).equalsIgnoreCase(code)) {
                    if (type.equalsIgnoreCase("user")) {
                        String referral_code = null;
                        if (exist.equalsIgnoreCase("false")) {
                            referral_code = referral_code_et.getText().toString();
                            // Length is the only check done here. For example, "123" is rejected
                            // and "1234" passes on to the server.
                            if (referral_code.length() < 4) {
                                Toast.makeText(VerifyActivity.this, "کد معرف نادرست می باشد", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // referral_code stays null when exist is not "false", so getParams leaves
                        // the referral_code key out.
                        sendRegisterUserDataToWeb(number, referral_code);
                    } else {
                        // Owner-type login needs no server round trip because the userId already
                        // came with the intent.
                        session.setLogin(userId);
                        session.setType(type);
                        Intent intent = new Intent(VerifyActivity.this, OwnerActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(VerifyActivity.this, "کد وارد شده مطابق مقدار پیامک شده نمی باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Posts registerSimpleUser to the site URL with a loading overlay shown. The parameters are
     * captured as final, so the retry Runnables given to showError resend exactly the same
     * request.
     */
    private void sendRegisterUserDataToWeb(final String number, @Nullable final String referral_code) {
        showLoading();
        StringRequest mRegisterUserDataRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissAll();
                        try {
                            JSONObject jb = new JSONObject(response);
                            // Any "status" value other than "true" shows the server's "msg" text,
                            // and the user stays on this screen.
                            if (jb.get("status").toString().equalsIgnoreCase("true")) {
                                String userId = jb.get("userId").toString();
                                session.setType("user");
                                session.setLogin(userId);
                                startActivity(new Intent(VerifyActivity.this, UserActivity.class));
                                finish();
                            } else {
                                Toast.makeText(VerifyActivity.this, jb.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or that lacks the expected keys, is treated
                            // like a network error and offers the same retry.
                            showError(new Runnable() {
                                @Override
                                public void run() {
                                    sendRegisterUserDataToWeb(number, referral_code);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(new Runnable() {
                            @Override
                            public void run() {
                                sendRegisterUserDataToWeb(number, referral_code);
                            }
                        });
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "registerSimpleUser");
                params.put("number", number);
                // This sends the activity's exist field, not a parameter of the method, so the
                // value comes from the launching intent.
                params.put("exist", exist);
                if (referral_code != null)
                    params.put("referral_code", referral_code);
                return params;
            }
        };
        mRegisterUserDataRequest.setShouldCache(false);
        // The negative retry count stops Volley from resending on its own, so a repeat happens
        // only when the user picks retry in showError.
        mRegisterUserDataRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(mRegisterUserDataRequest);

    }

}
