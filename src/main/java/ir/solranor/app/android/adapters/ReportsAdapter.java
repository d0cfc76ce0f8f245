/*
 * Shows a list of string arrays as report_item rows: index 0 is the title, 1 the text and 2 the
 * date. No view in the row is clickable.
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

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> {

    List<String[]> data;

    Context context;

    public ReportsAdapter(Context context, List<String[]> data) {
        this.context = context;
        this.data = data;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each array needs at least three entries; a shorter one throws
        // ArrayIndexOutOfBoundsException during binding.
        final String[] choice = data.get(position);

        holder.title_tv.setText(choice[0]);
        holder.text_tv.setText(choice[1]);
        holder.date_tv.setText(choice[2]);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Finds the three text views once per inflated row so binding only sets their text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title_tv, text_tv, date_tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title_tv = itemView.findViewById(R.id.title_tv);
            text_tv = itemView.findViewById(R.id.text_tv);
            date_tv = itemView.findViewById(R.id.date_tv);

        }
    }

}
