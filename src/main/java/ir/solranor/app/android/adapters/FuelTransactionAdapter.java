/*
 * Shows fuel settlement transactions as one line of text per FuelTransactionData. Each row
 * combines the amount, a unit and a label derived from the fuel code, the counterparty and the
 * nozzle, and hides the row's submit button. sendCancelDataToWeb posts a cancellation to the site
 * URL through the shared Volley queue and reports the result through the hosting FuelActivity. On
 * success it shows a toast and reloads; if the server refuses, it shows the server's message in a
 * dialog; on any failure it shows an error view whose retry repeats the same request.
 */
package ir.solranor.app.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.solranor.app.android.R;
import ir.solranor.app.android.activity.FuelActivity;
import ir.solranor.app.android.data.FuelTransactionData;
import ir.solranor.app.android.utils.General;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FuelTransactionAdapter extends RecyclerView.Adapter<FuelTransactionAdapter.ViewHolder> {

    public Context context;
    List<FuelTransactionData> data;
    /**
     * Chooses the wording of each row: the two branches differ only in the connecting word placed
     * before from_user.
     */
    boolean isUser = false;

    public FuelTransactionAdapter(Context context,List<FuelTransactionData> data,boolean isUser) {
        this.context = context;
        this.data = data;
        this.isUser = isUser;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.fuel_transaction_row, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FuelTransactionData transaction = data.get(position);

        String fuel_type = "بنزین";
        String unit = "لیتر";

        // A code that matches none of the three cases keeps the benzin label with litres; among
        // the cases, only cng is measured in Kg.
        switch (transaction.fuel_type){

            case "benzin":

                fuel_type="بنزین";
                unit = "لیتر";

                break;

            case "cng":
                fuel_type="سی ان جی";
                unit = "Kg";

                break;

            case "gasoline":

                unit = "لیتر";

                fuel_type="گازوئیل";

                break;

        }

        if(isUser) {

            // Example: amount "40", code "cng", from_user "A" and nozel "3" produce the settlement
            // text with 40 Kg and the CNG label, followed by A and nozzle 3.
            holder.desc_tv.setText("تسویه " + transaction.amount + " " + unit + " " + fuel_type + " در " + transaction.from_user+" از نازل "+transaction.nozel);

        }
        else{

            holder.desc_tv.setText("تسویه " + transaction.amount + " " + unit + " " + fuel_type + " توسط " + transaction.from_user+" از نازل "+transaction.nozel);

        }
        holder.date_tv.setText(transaction.time);

        // The button is hidden on every bind, so no recycled row keeps it visible.
        holder.submit_btn.setVisibility(View.GONE);

    }

    private void sendCancelDataToWeb(String id,String fuel_type,String amount,String requestedUser) {

        // Runs only inside a FuelActivity, which provides the loading, dialog, error and reload
        // calls used here; in any other context nothing is sent.
        if(context instanceof FuelActivity) {

            ((FuelActivity)context).showLoading();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, General.getInstance().getSiteUrl(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ((FuelActivity)context).dismissAll();

                    try {

                        JSONObject jsonObj = new JSONObject(response);
                        // status is read with get().toString(), so both a JSON boolean true and
                        // the string "true" in any letter case count as success. A missing key
                        // throws and ends up in the catch, which shows the retry error.
                        String status = jsonObj.get("status").toString();

                        if(status.equalsIgnoreCase("true")){

                             Toast.makeText(context,"درخواست سوخت لغو گردید",Toast.LENGTH_SHORT).show();

                             ((FuelActivity)context).reload();

                        }
                        else{

                             ((FuelActivity)context).showNormalDialog("خطا",jsonObj.get("msg").toString(),new Runnable() {
                                 @Override
                                 public void run() {



                                 }
                             },true,"تایید");

                        }

                    } catch (Exception e) {

                        ((FuelActivity)context).showError(new Runnable() {
                            @Override
                            public void run() {

                                // The retry passes the same arguments, so the user can repeat the
                                // cancellation from the error view without entering anything
                                // again.
                                sendCancelDataToWeb(id,fuel_type,amount,requestedUser);

                            }
                        });

                    }

                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            ((FuelActivity)context).showError(new Runnable() {
                                @Override
                                public void run() {

                                    sendCancelDataToWeb(id,fuel_type,amount,requestedUser);

                                }
                            });

                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley calls getParams to build the form-encoded POST body; the action key
                    // tells the server which operation to run.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "cancelFuel");
                    params.put("userId", requestedUser);
                    params.put("row_id", id);
                    params.put("fuel_type", fuel_type+"");
                    params.put("amount", amount+"");

                    return params;

                }
            };
            // Caching is turned off so the cancellation result always comes from the server and
            // not from Volley's cache.
            stringRequest.setShouldCache(false);

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    -1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            General.getInstance().addToRequestQueue(stringRequest);

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView desc_tv;
        public TextView date_tv;

        View submit_btn;

        public ViewHolder(@NonNull View view) {
            super(view);

            desc_tv = view.findViewById(R.id.desc_tv);
            date_tv = view.findViewById(R.id.date_tv);

            submit_btn = view.findViewById(R.id.submit_btn);

        }
    }
}
