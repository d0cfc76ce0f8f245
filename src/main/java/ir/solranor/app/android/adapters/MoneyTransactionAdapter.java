/*
 * Lists money transactions as purchase lines, each with a date. Each row's text gives the amount
 * in toman and the other party, using to_user when isUser is true and from_user otherwise. The
 * amount is formatted with thousands grouping when it parses as an int, and the status card is
 * hidden on every row.
 */
package ir.solranor.app.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;
import ir.solranor.app.android.activity.MoneyTransactionData;

import java.util.List;

public class MoneyTransactionAdapter extends RecyclerView.Adapter<MoneyTransactionAdapter.ViewHolder> {

    Context context;
    List<MoneyTransactionData> data;
    boolean isUser;

    public MoneyTransactionAdapter(Context context, List<MoneyTransactionData> data, boolean isUser) {

        this.context = context;
        this.data = data;
        this.isUser = isUser;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.money_transaction_row, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        MoneyTransactionData transaction = data.get(position);

        holder.date_tv.setText(transaction.time);

        // Both branches hide the card, and it is set on each bind so recycled rows all look the
        // same.
        if (isUser){

            holder.status_card.setVisibility(View.GONE);

        } else {

            holder.status_card.setVisibility(View.GONE);

        }

        if (isUser) {

            try {
                // %,d groups digits according to the default locale; for example, "1500000"
                // becomes 1,500,000 in an English locale. Text that is not an int, or is beyond
                // int range such as "3000000000", throws, and the catch shows the amount as
                // stored.
                String amount = String.format("%,d", Integer.parseInt(transaction.amount));

                holder.desc_tv.setText("خرید " + amount + " تومان از " + transaction.to_user);

            } catch (Exception e) {

                holder.desc_tv.setText("خرید " + transaction.amount + " تومان از " + transaction.to_user);
            }

        } else {

            // Uses the same formatting and fallback as the user branch, but names from_user and
            // uses a different connecting word.
            try {

                String amount = String.format("%,d", Integer.parseInt(transaction.amount));

                holder.desc_tv.setText("خرید " + amount + " تومان توسط " + transaction.from_user);

            } catch (Exception e) {

                holder.desc_tv.setText("خرید " + transaction.amount + " تومان توسط " + transaction.from_user);

            }

        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

         CardView status_card;

         TextView status_text;
         TextView date_tv;
         TextView desc_tv;

        public ViewHolder(@NonNull View view) {
            super(view);

            status_card = view.findViewById(R.id.status_card);
            status_text = view.findViewById(R.id.status_text);

            date_tv = view.findViewById(R.id.date_tv);
            desc_tv = view.findViewById(R.id.desc_tv);

        }
    }
}
