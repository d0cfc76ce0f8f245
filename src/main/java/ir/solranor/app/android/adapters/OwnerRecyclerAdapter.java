/*
 * Shows a list of OwnerData entries as owner_row items, one row per list entry. Binding fills the
 * store name, address, points with the fraction cut off, and office phone, then sets click
 * handlers to dial the row's number, open a description dialog and open a report dialog. The
 * submit button's handler depends on isUser. The submit and report paths call back into the
 * context as an OwnerList: submit casts it directly, while report opens only when the context is
 * one.
 */
package ir.solranor.app.android.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;
import ir.solranor.app.android.activity.OwnerList;
import ir.solranor.app.android.data.OwnerData;

import java.util.List;

public class OwnerRecyclerAdapter extends RecyclerView.Adapter<OwnerRecyclerAdapter.ViewHolder> {

    /**
     * Kept as passed in, not copied; binding and getItemCount both read this list.
     */
    List<OwnerData> data;

    Context context;

    /**
     * True sends submit clicks to OwnerList.showSubmitDialog with the row id; false shows a toast
     * instead.
     */
    boolean isUser = false;

    public OwnerRecyclerAdapter(Context context, List<OwnerData> data, boolean isUser) {
        this.context = context;
        this.data = data;
        this.isUser = isUser;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.owner_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Declared final so the click listeners below capture this row's data. Every listener is
        // set again on each bind, so a recycled holder never keeps an earlier row's handler.
        final OwnerData choice = data.get(position);


        holder.store_name_tv.setText(choice.store_name);
        holder.address_tv.setText("آدرس : " + choice.owner_address_text);


        // Cuts the points text at its first dot with no rounding, so "12.75" shows as "12". Text
        // without a dot is shown unchanged.
        String pointStr = choice.owner_points;
        if (pointStr.contains(".")) {
            try {
                pointStr = pointStr.substring(0, pointStr.indexOf("."));
            } catch (Exception ex) {
            }
        }
        holder.user_percent_tv.setText("امتیاز: " + pointStr);

        holder.call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + choice.number));
                context.startActivity(call);
            }
        });

        // Both branches set a listener, so a holder reused across adapters or rows always gets the
        // handler that matches isUser.
        if (isUser) {
            holder.submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((OwnerList) context).showSubmitDialog(choice.id);
                }
            });
        } else {
            holder.submit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "این مورد فقط برای مشتریان فعال می باشد", Toast.LENGTH_SHORT).show();
                }
            });
        }

        holder.office_no_tv.setText("تلفن ثابت: " + choice.owner_office_no);

        holder.desc_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog showing this row's description; its yes button only
                // dismisses it.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_other);
                TextView dsc_tv = dialog.findViewById(R.id.desc_tv);
                dsc_tv.setText(choice.description);
                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // A transparent window background lets the dialog layout's own background show
                // through.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        holder.report_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The report dialog opens only under OwnerList, because sending needs its
                // sendReport method.
                if (context instanceof OwnerList) {
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_report);
                    final EditText report_et = dialog.findViewById(R.id.report_et);

                    dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report text must be longer than one character. Shorter text
                            // shows a toast and leaves the dialog open.
                            if (report_et.getText().toString().length() > 1) {
                                // The dialog is dismissed before the report is handed to the
                                // activity.
                                dialog.dismiss();

                                ((OwnerList) context).sendReport(report_et.getText().toString(), choice.id);
                            } else {
                                Toast.makeText(context, "لطفا متن گزارش را وارد کنید.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up every row view once per inflated row, so binding only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView store_name_tv, address_tv, user_percent_tv, call_tv, desc_tv, office_no_tv, report_tv;

        /**
         * Typed as a plain View because only its click listener is used.
         */
        View submit_btn;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            store_name_tv = itemView.findViewById(R.id.store_name_tv);
            address_tv = itemView.findViewById(R.id.address_tv);
            user_percent_tv = itemView.findViewById(R.id.user_percent_tv);
            call_tv = itemView.findViewById(R.id.call_tv);
            desc_tv = itemView.findViewById(R.id.desc_tv);
            office_no_tv = itemView.findViewById(R.id.office_no_tv);
            report_tv = itemView.findViewById(R.id.report_tv);
            submit_btn = itemView.findViewById(R.id.submit_btn);
        }
    }
}
