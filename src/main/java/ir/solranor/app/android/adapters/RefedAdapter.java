/*
 * Shows a list of string arrays as ref_row items. Each row shows the value at index 0, optionally
 * followed by a name in parentheses, plus a date. Tapping the card dials the index 0 value.
 */
package ir.solranor.app.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;

import java.util.List;

public class RefedAdapter extends RecyclerView.Adapter<RefedAdapter.ViewHolder> {

    List<String[]> data;

    Context context;

    public RefedAdapter(Context context, List<String[]> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ref_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only indices 0 (number), 5 (name) and 6 (date) are read, so each array needs at least
        // seven entries.
        final String[] choice = data.get(position);

        holder.card_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent c = new Intent(Intent.ACTION_DIAL);
                // Index 0 is also the text shown, so the row displays the same number it dials.
                c.setData(Uri.parse("tel:" + choice[0]));
                context.startActivity(c);
            }
        });


        String name = choice[5];
        // A name of "false" in any letter case, or one that is blank after trimming, shows only
        // the number.
        if (name.equalsIgnoreCase("false") || name.trim().length() <= 0) {
            holder.textView.setText(choice[0]);
        } else {
            // For example, "A" with extra "B" gives "A(B)".
            holder.textView.setText(choice[0] + "(" + name + ")");
        }

        // The date string at index 6 is shown as stored, without parsing.
        holder.date_tv.setText(choice[6]);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView, date_tv;

        CardView card_call;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            date_tv = itemView.findViewById(R.id.date_tv);
            card_call = itemView.findViewById(R.id.card_call);

        }
    }
}
