/*
 * Lists shop owners fetched from the server and hosts the dialogs and requests built around that
 * list. onCreate reads the isUser flag, starts setupRecycler, and wires a registration dialog that
 * sends a membership request as a WhatsApp message. The public methods form a purchase chain:
 * showSubmitDialog collects an amount, verifyData asks the server whether the owner code exists,
 * showUserData shows the owner's name and the formatted amount for confirmation, and submitFactor
 * opens a payment page outside the app. sendReport posts a report about an owner. Requests post an
 * action parameter to the site URL through the shared Volley queue, and their failure paths give
 * showError a Runnable that repeats the call with the same arguments.
 */
package ir.solranor.app.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.adapters.OwnerRecyclerAdapter;
import ir.solranor.app.android.data.OwnerData;
import ir.solranor.app.android.utils.ConvertToEnglish;
import ir.solranor.app.android.utils.General;
import ir.solranor.app.android.utils.NumberTextWatcher;
import ir.solranor.app.android.utils.PricesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OwnerList extends BaseActivity {
    RecyclerView recycler_owner;
    /**
     * Passed as the third argument of OwnerRecyclerAdapter. It stays false unless the launching
     * intent says otherwise.
     */
    boolean isUser = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.owner_list);
        recycler_owner = findViewById(R.id.recycler_owner);

        try {
            // If the intent has no extras, getExtras() returns null. The resulting exception is
            // caught and isUser is left false.
            isUser = getIntent().getExtras().getBoolean("isUser");
        } catch (Exception ex) {
            isUser = false;
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupRecycler();

        findViewById(R.id.card_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(OwnerList.this);
                dialog.setContentView(R.layout.dialog_request_add_shop);
                final EditText shop_name_et  = dialog.findViewById(R.id.shop_name_et);
                final EditText senf_et = dialog.findViewById(R.id.senf_et);
                final EditText owner_name_et = dialog.findViewById(R.id.owner_name_et);
                final EditText number_et  = dialog.findViewById(R.id.number_et);
                dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name_shop = shop_name_et.getText().toString();
                        String senf = senf_et.getText().toString();
                        String owner_name = owner_name_et.getText().toString();
                        String number = number_et.getText().toString();
                        // All three text fields must be non-empty, and the number must have at
                        // least 11 characters: an 11-character entry passes and a 10-character one
                        // is rejected. Nothing is trimmed, so spaces count toward each length.
                        if (name_shop.length() > 0 && senf.length() > 0 && owner_name.length() > 0 && number.length() > 10) {
                            String phone_number = "98" +"09120000000".substring(1,11);
                            Intent waIntent = new Intent(Intent.ACTION_VIEW);
                            String text = "درخواست عضویت در باشگاه لیتر را دارم \n" +
                                    "نام برند تجاری من :" + name_shop + " \n " +
                                    "صنف کاری من : " + senf + " \n  " +
                                    "نام مالک : " + owner_name + " \n " +
                                    "شماره تلفن : " + number;
                            // Uri.encode escapes the newlines, spaces and Persian text, so the
                            // whole message travels as a single text query parameter.
                            waIntent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phone_number + "&&text=" + Uri.encode(text)));
                            // When no installed app can handle the link, a toast is shown and the
                            // dialog stays open, so the typed values are kept for another try.
                            if (waIntent.resolveActivity(getPackageManager()) == null) {
                                Toast.makeText(OwnerList.this,"نرم افزار whatsapp روی گوشی شما نصب نمی باشد." ,Toast.LENGTH_SHORT).show();
                                return;
                            }else {
                                startActivity(waIntent);
                                dialog.dismiss();
                            }
                        } else {
                            Toast.makeText(OwnerList.this,"لطفا همه مقادیر را بصورت صحیح وارد کنید",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

            }
        });
    }

    /**
     * Expects the whole response to be a JSON array of owner objects. This differs from the
     * transaction list in OwnerActivity: one element missing a key throws out of the loop, and the
     * entire list is dropped in favour of the retry prompt. An empty array shows an empty list.
     */
    private void setupRecycler() {

        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissAll();
                        List<OwnerData> dataList = new ArrayList<>();
                        try {
                            JSONArray array = new JSONArray(response);

                            for (int i = 0; i < array.length(); i++) {
                                OwnerData data = new OwnerData();
                                JSONObject object = array.getJSONObject(i);

                                data.id = object.get("id").toString();
                                String points = object.get("points").toString();
                                // An empty points value is stored as "0", so the adapter always
                                // receives a number string.
                                if (points.equalsIgnoreCase("")){
                                   points = "0";
                                }
                                data.owner_points = points;
                                data.owner_address_text = object.get("address").toString();
                                data.owner_office_no = object.get("office_number").toString();
                                data.description = object.get("description").toString();
                                data.store_name = object.get("store_name").toString();
                                data.number = object.get("number").toString();
                                dataList.add(data);
                            }
                            // The previous adapter is cleared first, so a retry replaces the list
                            // rather than adding to it.
                            if (recycler_owner.getAdapter() != null) {
                                recycler_owner.setAdapter(null);
                            }
                            recycler_owner.setLayoutManager(new LinearLayoutManager(OwnerList.this, RecyclerView.VERTICAL, false));
                            recycler_owner.setAdapter(new OwnerRecyclerAdapter(OwnerList.this, dataList, isUser));
                        } catch (Exception e) {
                            showError(new Runnable() {
                                @Override
                                public void run() {
                                    setupRecycler();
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
                                setupRecycler();
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "getAllOwners");
                return params;
            }
        };
        request.setShouldCache(false);
        // Only this request replaces Volley's default retry policy. The other requests in this
        // class keep the default.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        General.getInstance().addToRequestQueue(request);

    }

    /**
     * The success listener shows the confirmation toast for any response body without reading it.
     * A failed request is retried with the same report text and owner id, and the session user id
     * is read again when params are built.
     */
    public void sendReport(final String report, final String ownerId) {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissAll();
                        Toast.makeText(OwnerList.this, "گزارش با موفقیت ثبت گردید", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError(new Runnable() {
                            @Override
                            public void run() {
                                sendReport(report, ownerId);
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "ReportUser");
                params.put("text", report);
                params.put("ownerId", ownerId);
                params.put("userId", session.getUserId());
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    public void showSubmitDialog(final String owner_code) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_submit);
        final EditText amount_et = dialog.findViewById(R.id.amount_et);
        amount_et.addTextChangedListener(new NumberTextWatcher(amount_et, Locale.ENGLISH, 0));
        dialog.findViewById(R.id.card_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converting the digits first means input typed in another digit script is
                // measured by the same length rule.
                String factor_value = General.convertToEnglishDigits(amount_et.getText().toString());
                // The check counts characters, not value. Five or more characters pass, so "10000"
                // is accepted and "9999" is rejected.
                if (factor_value.length() > 4) {
                    verifyData(factor_value, owner_code);
                    // The dialog closes only after verifyData has been started. A rejected amount
                    // leaves it open with the typed value.
                    dialog.dismiss();
                } else {
                    Toast.makeText(OwnerList.this, "مبلغ حداقل باید 10,000 تومان باشد", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.findViewById(R.id.card_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    public void verifyData(final String amount, final String owner_code) {
        showLoading();
        StringRequest request = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissAll();
                        try {
                            JSONObject data = new JSONObject(response);
                            // The value is read with toString and compared ignoring case, so both
                            // a JSON boolean true and the string "true" count as an existing
                            // owner.
                            String exist = data.get("exist").toString();
                            if (exist.equalsIgnoreCase("true")) {
                                String display_name = data.get("display_name").toString();
                                showUserData(amount,display_name,owner_code);
                            } else {
                                // An unknown code shows a message dialog whose Runnable does
                                // nothing, so the flow stops here with no retry.
                                showNormalDialog("کد نادرست", "کد فروشگاه وارد شده نادرست می باشد", new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                },true,"تایید");
                            }
                        } catch (Exception e) {
                            showError(new Runnable() {
                                @Override
                                public void run() {
                                    verifyData(amount,owner_code);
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
                                verifyData(amount,owner_code);
                            }
                        });
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("action", "checkOwner");
                // Only the owner code is sent. The amount stays in the closure and is passed on to
                // showUserData once the owner is confirmed.
                params.put("ownerId", owner_code);
                return params;
            }
        };
        request.setShouldCache(false);
        General.getInstance().addToRequestQueue(request);
    }

    /**
     * The label shows the amount formatted by PricesUtils, while the value passed on is
     * ConvertToEnglish.exec of the same string. The display formatting therefore never reaches
     * submitFactor.
     */
    public void showUserData(final String amount, String username, final String ownerId) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_confirm_data);
        TextView displayNameTv = dialog.findViewById(R.id.display_name_tv);
        TextView factor_value_tv = dialog.findViewById(R.id.factor_value_tv);
        displayNameTv.setText(username);
        factor_value_tv.setText(PricesUtils.format(amount) + " تومان");
        final String final_amount = ConvertToEnglish.exec(amount);
        dialog.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed first, then the session user id is read at click time
                // and passed with the amount and owner id.
                submitFactor(final_amount,ownerId,session.getUserId());
            }
        });

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Joins the three values into the query string of a fixed payment page and opens it with
     * ACTION_VIEW, so the payment itself happens in whichever app handles the link. The toast is
     * shown after startActivity returns.
     */
    public void submitFactor(String amount , String ownerId, String userId){
        String url = "https://shop.example/payment/index.php?amount="+amount+"&ownerId="+ownerId+"&userId="+userId;

        Intent loadPage = new Intent(Intent.ACTION_VIEW);
        loadPage.setData(Uri.parse(url));

        startActivity(loadPage);
        Toast.makeText(OwnerList.this,"به درگاه منتقل خواهید شد", Toast.LENGTH_SHORT).show();
    }
}
