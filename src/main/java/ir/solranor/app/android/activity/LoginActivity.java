/*
 * Signs a user in either with a phone number and password, or with a phone number sent to the
 * server together with a locally generated code, and then opens the next screen. The type extra of
 * the launching intent chooses which input panel is visible. It is also sent with the code request
 * and changes how that reply is handled. The password path stores the returned user id in session
 * and opens FuelActivity; the code path passes the number and code on to VerifyActivity. Both back
 * routes open SelectActivity and close this screen.
 */
package ir.solranor.app.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    EditText phone_number_et;
    View submit_btn;
    /**
     * Stays "user" when the intent carries no type; onCreate, the code request body and its reply
     * handler all read it.
     */
    String type = "user";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // With no extras or no type key, this chain throws a NullPointerException that the empty
        // catch swallows. type then stays "user" and neither panel's visibility changes, so the
        // layout's own settings apply.
        try {
            type = getIntent().getExtras().get("type").toString();

            // Only "fuel", in any letter case, shows the password panel; every other value shows
            // the phone-number panel.
            if (type.equalsIgnoreCase("fuel")) {

                findViewById(R.id.pass_login_rl).setVisibility(View.VISIBLE);
                findViewById(R.id.normal_login_rl).setVisibility(View.GONE);
            } else {
                findViewById(R.id.pass_login_rl).setVisibility(View.GONE);
                findViewById(R.id.normal_login_rl).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {

        }

        phone_number_et = findViewById(R.id.phone_number_et);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The converted text is what gets validated and what is sent, so the server
                // receives the same string that passed validateNumber.
                String num = General.convertToEnglishDigits(phone_number_et.getText().toString());
                if (validateNumber(num)) {
                    sendSmsAndCheck(num);
                } else {
                    Toast.makeText(LoginActivity.this, "لطفا شماره موبایل را با 0 اولیه , صحیح وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.submit_passlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText phone = findViewById(R.id.phone_passlogin_et);
                EditText password = findViewById(R.id.password_passlogin_et);

                String phoneTxt = phone.getText().toString();
                String passwordTxt = password.getText().toString();

                String pass = General.convertToEnglishDigitsWithChars(passwordTxt);
                String phoneTxt2 = General.convertToEnglishDigits(phoneTxt);

                // A length check only: the phone needs at least 6 characters and the password at
                // least 4, so "091234" with "abcd" reaches passLogin while a 3-character password
                // only shows a toast.
                if (phoneTxt2.length() <= 5 || pass.length() <= 3) {
                    Toast.makeText(LoginActivity.this, "شماره و رمز نادرست می باشد", Toast.LENGTH_SHORT).show();
                } else {
                    passLogin(phoneTxt2, pass);
                }
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SelectActivity.class));
                finish();
            }
        });

    }

    /**
     * Accepts a number only when it starts with a single 0, so "09121234567" passes while
     * "00989121234567" and "9121234567" fail. An empty string fails as well, and neither the
     * length nor the remaining characters are checked.
     */
    private boolean validateNumber(String num) {
        if (!num.startsWith("0")) {
            return false;
        } else {
            if (num.startsWith("00")) {
                return false;
            } else {
                if (num.startsWith("+")) {
                    return false;
                } else {
                    return !num.startsWith("0098");
                }
            }
        }
    }

    /**
     * Posts the phone number and password with the passLogin action. A status of "false" shows the
     * server's msg as a toast, and any other status counts as success, so the reply must then
     * carry userId or the catch shows a read-error toast.
     */
    private void passLogin(final String number, final String pass) {
        showLoading();
        StringRequest post = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.get("status").toString();
                    if (status.equalsIgnoreCase("false")) {
                        // Html.fromHtml parses any markup in msg, and joining the result with an
                        // empty string turns it into plain text for the toast.
                        Toast.makeText(LoginActivity.this, "" + Html.fromHtml(object.get("msg").toString()), Toast.LENGTH_SHORT).show();
                    } else {
                        String id = object.get("userId").toString();
                        // The session is written before FuelActivity starts, and its type is
                        // always set to "fuel" whatever type this screen was opened with.
                        session.setLogin(id);
                        session.setType("fuel");
                        startActivity(new Intent(LoginActivity.this, FuelActivity.class));
                        finish();
                    }

                } catch (Exception e) {
                    Toast.makeText(LoginActivity.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "اخطا در برقراری ارتباط ، اتصال اینترنت خود را چک بفرمایید", Toast.LENGTH_SHORT).show();
                showError(new Runnable() {
                    @Override
                    public void run() {
                        passLogin(number, pass);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "passLogin");
                params.put("username", number + "");
                params.put("pass", pass + "");
                return params;
            }
        };

        post.setShouldCache(false);
        // A retry count of -1 keeps Volley from resending this login by itself; the Runnable given
        // to showError is the only resend.
        post.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(post);
    }

    /**
     * Makes a code, posts it with the number and type under the sendRegisterSms action, and on a
     * usable reply opens VerifyActivity with the same number and code.
     */
    private void sendSmsAndCheck(final String number) {
        showLoading();

        SecureRandom r = new SecureRandom();
        // nextInt(8999) returns 0 to 8998, so the code always has four digits, from 1000 to 9998.
        // Each call, including each retry through showError, makes a new code, so the code sent
        // and the code put into the intent come from the same call.
        final int code = r.nextInt(8999) + 1000;

        StringRequest post = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                try {
                    JSONObject object = new JSONObject(response);
                    // For "user" the exist value is passed on whatever it is; for any other type
                    // an exist of "false" stops with a toast, and otherwise userId must be present
                    // or the catch offers a retry.
                    if (type.equalsIgnoreCase("user")) {
                        String exist = object.get("exist").toString();
                        Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("exist", exist);
                        intent.putExtra("number", number);
                        intent.putExtra("code", "" + code);
                        startActivity(intent);
                        finish();
                    } else {
                        if (object.get("exist").toString().equalsIgnoreCase("false")) {
                            Toast.makeText(LoginActivity.this, "شماره شما در سیستم ثبت نشده است.", Toast.LENGTH_SHORT).show();
                        } else {
                            String id = object.get("userId").toString();
                            Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("number", number);
                            intent.putExtra("code", "" + code);
                            intent.putExtra("userId", id);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            sendSmsAndCheck(number);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissAll();
                Toast.makeText(LoginActivity.this, "اخطا در برقراری ارتباط ، اتصال اینترنت خود را چک بفرمایید", Toast.LENGTH_SHORT).show();
                showError(new Runnable() {
                    @Override
                    public void run() {
                        sendSmsAndCheck(number);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("action", "sendRegisterSms");
                params.put("number", number);
                params.put("type", type);
                params.put("code", "" + code);
                return params;
            }
        };

        post.setShouldCache(false);
        post.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(post);

    }

    /**
     * The system back action does the same as the back button: it opens SelectActivity and closes
     * this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LoginActivity.this, SelectActivity.class));
        finish();
    }
}
