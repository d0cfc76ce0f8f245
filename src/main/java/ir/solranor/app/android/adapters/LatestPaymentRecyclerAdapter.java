/*
 * Shows payment history rows, each given as a string array, in a RecyclerView, with the array's
 * second entry as the row text and its third entry as the date.
 */
package ir.solranor.app.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;

import java.util.List;

public class LatestPaymentRecyclerAdapter extends RecyclerView.Adapter<LatestPaymentRecyclerAdapter.ViewHolder> {

    /**
     * Each array needs at least three entries, and index 0 is never shown. Example: {"id", "paid
     * text", "date"} shows "paid text" and "date".
     */
    List<String[]> data;
    Context context;

    public LatestPaymentRecyclerAdapter(Context context, List<String[]> data) {

        this.data=data;
        this.context=context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.payment_history_row,parent,false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String[] history=data.get(position);

        holder.textView.setText(history[1]);

        holder.ui_date_tv.setText(history[2]);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        TextView ui_date_tv;

        public ViewHolder(@NonNull View view) {
            super(view);

            textView=view.findViewById(R.id.textView);
            ui_date_tv=view.findViewById(R.id.ui_date_tv);

        }
    }
}
