/*
 * Shows the user's wallet balance and sends them to a web payment page to top it up. The balance
 * is fetched again by a POST on every onResume, which includes coming back from the browser after
 * paying. The charge button opens a dialog with four fixed amounts. Each amount passes through
 * clickToIpg's validation before sendtoWeb opens the payment URL with the amount and the session
 * userId in an external viewer.
 */
package ir.solranor.app.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.utils.General;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
    TextView money_wallet_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_activity);
        money_wallet_tv = findViewById(R.id.money_wallet_tv);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.charge_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChargeAmountDialog();
            }
        });
    }

    private void sendtoWeb(String amount) {
        // The amount and userId are joined into the query string as they are, with no encoding.
        // The Toast is shown after startActivity, so it may appear as the browser comes forward.
        String url = "https://shop.example/payment/wallet/wallet-index.php?amount=" + amount + "&userId=" + session.getUserId();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        Toast.makeText(WalletActivity.this, "به درگاه منتقل خواهید شد", Toast.LENGTH_SHORT).show();
    }

    /**
     * The four amount buttons each pass a fixed string and then close the dialog. The card_no view
     * only dismisses it.
     */
    private void showChargeAmountDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_charge_amount);
        TextView tv5000 = dialog.findViewById(R.id.tv_5000);
        TextView tv15000 = dialog.findViewById(R.id.tv_15000);
        TextView tv10000 = dialog.findViewById(R.id.tv_10000);
        TextView tv20000 = dialog.findViewById(R.id.tv_20000);
        tv5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToIpg("5000");
                dialog.dismiss();
            }
        });
        tv10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToIpg("10000");
                dialog.dismiss();
            }
        });
        tv15000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToIpg("15000");
                dialog.dismiss();
            }
        });
        tv20000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickToIpg("20000");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.card_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The transparent window background lets the rounded shapes in the layout show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Throwing inside the try sends empty, non-numeric and too-small amounts to the same toast. A
     * NumberFormatException from parseInt ends up there too.
     */
    private void clickToIpg(String s) {
        try {
            if (s.length() <= 0)
                throw new Exception();
            // The bound is exclusive, so "1000" is refused and "5000" is accepted. All four preset
            // amounts pass this check.
            if(Integer.parseInt(s)<=1000)
                throw new Exception();
            sendtoWeb(s);
        } catch (Exception e) {
            Toast.makeText(WalletActivity.this, "لطفا مبلغ را بصورت صحیح وارد بفرمایید", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Running the request here rather than in onCreate refreshes the balance each time the screen
     * comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserData();
    }

    private void getUserData() {
        showLoading();
        // Asks the server for the session user's data and reads only "money_wallet" from the JSON
        // reply.
        StringRequest mGetDataRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissAll();
                try {
                    JSONObject jb = new JSONObject(response);
                    String money_wallet = jb.get("money_wallet").toString();
                    try {
                        // "%,d" adds digit grouping for the default locale. For example, "25000"
                        // becomes "25,000" in an English locale.
                        money_wallet_tv.setText(String.format("%,d", Integer.parseInt(money_wallet)) + " تومان ");
                    } catch (Exception e) {
                        // A value that does not parse as an int, such as a decimal or one above
                        // Integer.MAX_VALUE, is shown unformatted instead of failing.
                        money_wallet_tv.setText(money_wallet + " تومان ");
                    }
                } catch (Exception e) {
                    showError(new Runnable() {
                        @Override
                        public void run() {
                            getUserData();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading overlay is dismissed before the retry prompt appears. The JSON
                // failure path has already done this at the top of onResponse.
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
                Map<String, String> params = new HashMap<>();
                params.put("action", "getUserData");
                params.put("userId", session.getUserId());
                return params;
            }
        };
        // Caching is turned off so every resume reads the current balance and never a stored
        // reply.
        mGetDataRequest.setShouldCache(false);
        General.getInstance().addToRequestQueue(mGetDataRequest);
    }
}
