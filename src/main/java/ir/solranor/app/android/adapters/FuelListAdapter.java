/*
 * Binds a list of fuel centers to cards in a RecyclerView and runs the dialogs opened from each
 * card. onBindViewHolder labels each card from the center's type code and wires five actions: dial
 * the center, show its description, send a report, request fuel, and a map button that only shows
 * a toast. A fuel request goes through ShowRequestDialog, which checks the nozzle and amount and
 * then opens a confirmation dialog whose submit button hands the values to
 * FuelListActivity.sendDataToServer. Reports and fuel confirmation run only when the context is a
 * FuelListActivity, and both pass their results to that activity instead of sending anything from
 * here.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;
import ir.solranor.app.android.activity.FuelData;
import ir.solranor.app.android.activity.FuelListActivity;
import ir.solranor.app.android.utils.General;

import java.util.List;

public class FuelListAdapter extends RecyclerView.Adapter<FuelListAdapter.ViewHolder> {

    /**
     * Used to inflate rows and to build dialogs, toasts and intents; casting it to
     * FuelListActivity is how reports and requests leave this adapter.
     */
    Context context;
    List<FuelData> list;
    /**
     * Decides what the request button does: for an owner it shows a toast instead of opening the
     * request dialog.
     */
    boolean isOwner = false;

    public FuelListAdapter(Context context,List<FuelData> list,boolean isOwner) {
        this.context = context;
        this.list = list;
        this.isOwner = isOwner;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.fuel_center_item,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FuelData choice = list.get(position);

        // A type code with no case, such as a plain "gasoline", keeps this default label, which is
        // the same label "benzin" gets.
        String type="بنزین";

        switch(choice.type){

            case "benzin":

                type = "بنزین";

                break;

            case "cng":

                type = "CNG";

                break;

            case "benzin-gasoline":

                type = "بنزین و گازوئیل";

                break;

            case "benzin-gasoline-cng":

                type = "بنزین ، گازوئیل و CNG";

                break;

        }

        holder.center_name.setText(choice.name + " - " + type);
        holder.address_tv.setText("آدرس : "+choice.address);

        // Both branches make the button visible and set a new listener. A listener is set on every
        // bind because holders are recycled and would otherwise keep the listener of the row they
        // showed last.
        if(isOwner){

            holder.request_fuel.setVisibility(View.VISIBLE);

            holder.request_fuel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(context,"این امکان مخصوص مشتریان می باشد.",Toast.LENGTH_SHORT).show();

                }
            });

        }

        else{

            holder.request_fuel.setVisibility(View.VISIBLE);

            holder.request_fuel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the id so the confirmed request can name the center to the server,
                    // and passes the name for the confirmation text.
                    ShowRequestDialog(choice.type,choice.id,choice.name);

                }
            });

        }

        holder.call_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+choice.number));
                context.startActivity(intent);

            }
        });

        holder.desc_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every click, so nothing from an earlier opening carries
                // over.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_other);

                TextView descTv=dialog.findViewById(R.id.desc_tv);
                descTv.setText(choice.description);

                dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();

                    }
                });



                // The window background is made transparent so only the layout's own drawn
                // background shows around the content.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                dialog.show();

            }
        });


        holder.report_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Outside a FuelListActivity the click does nothing, because only that activity
                // provides sendReport.
                if(context instanceof FuelListActivity) {

                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialog_report);

                    EditText report_et = dialog.findViewById(R.id.report_et);

                    dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The report needs at least two characters. A single typed letter
                            // shows the toast and keeps the dialog open; a valid report closes the
                            // dialog before it is handed to the activity.
                            if(report_et.getText().toString().length()>1) {
                                dialog.dismiss();
                                ((FuelListActivity) context).sendReport(report_et.getText().toString());
                            }
                            else{

                                Toast.makeText(context,"لطفا متن گزارش را وارد کنید.",Toast.LENGTH_SHORT).show();

                            }

                        }
                    });


                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.show();

                }

            }
        });

        holder.go_to_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(context,"بزودی ...",Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Builds the request form for one center. The OK card runs the checks; if they pass, this
     * dialog closes and, inside a FuelListActivity, a second dialog asks for confirmation before
     * anything is sent. The cancel card only closes the form.
     */
    private void ShowRequestDialog(String type, String centerId, String center_name) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.fuel_request);


        EditText amount_et = dialog.findViewById(R.id.amount_et);
        EditText nozel_et = dialog.findViewById(R.id.nozel_et);

        Spinner spinner_type = dialog.findViewById(R.id.spinner_type);

        // The spinner has a single entry, so every position read from it is 0, and the unit and
        // type mappings below always take their first branch.
        String[] array = {"بنزین"};

        TextView unit_tv = dialog.findViewById(R.id.unit_tv);

        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, array);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_type.setAdapter(adapter);

        // Keeps unit_tv matched to the chosen fuel: litres for the two liquid-fuel labels and Kg
        // for any other label.
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(array[i].equalsIgnoreCase("بنزین") || array[i].equalsIgnoreCase("گازوئیل")){

                    unit_tv.setText("لیتر");

                }
                else{

                    unit_tv.setText("Kg");

                }

            }

            // If the selection is cleared, it is reset to the first entry, because
            // getSelectedItemPosition would otherwise return -1, which is not a valid index into
            // array.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                spinner_type.setSelection(0);
            }
        });

        spinner_type.setClickable(false);

        dialog.findViewById(R.id.card_yes).setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                try {

                    // Checks run in the order nozzle, amount, type. A parse failure, such as an empty
                    // or non-numeric amount, lands in the catch: it shows the amount message and
                    // leaves the dialog open.
                    if (nozel_et.getText().toString().length() > 0) {

                        // Example: "7" passes the range check below, and "0" or "30" reaches the
                        // 1-to-24 toast. An empty field never gets here and shows the plain nozzle
                        // toast.
                        int nozel = Integer.parseInt(General.convertToEnglishDigits(nozel_et.getText().toString()));

                        // Valid nozzle numbers are 1 to 24
                        if (nozel > 0 && nozel < 25) {

                            // The converted amount is kept as a string because the confirmation
                            // text and the server call use it as typed; the parsed int is used
                            // only for the greater-than-zero check.
                            String finalAmount= General.convertToEnglishDigits(amount_et.getText().toString());

                            int amount = Integer.parseInt(finalAmount);


                            // Maps the spinner label to the type code the server expects; a label
                            // that matches no case falls back to benzin.
                            String selected_type = array[spinner_type.getSelectedItemPosition()];

                            if(selected_type.equalsIgnoreCase("بنزین")){

                                selected_type = "benzin";

                            }

                            else if(selected_type.equalsIgnoreCase("گازوئیل")){

                                selected_type = "gasoline";

                            }

                            else if(selected_type.equalsIgnoreCase("CNG")){

                                selected_type = "cng";

                            }

                            else selected_type = "benzin";


                            if (amount > 0) {

                                // The form closes before the context check, so outside a
                                // FuelListActivity a valid request closes the form and shows
                                // nothing more.
                                dialog.dismiss();




                                if (context instanceof FuelListActivity) {

                                    // Applies the same unit rule as the spinner listener, so the
                                    // confirmation text matches what unit_tv showed.
                                    String unit = array[spinner_type.getSelectedItemPosition()].equalsIgnoreCase("بنزین") || array[spinner_type.getSelectedItemPosition()].equalsIgnoreCase("گازوئیل") ? "لیتر" : "Kg";


                                    final Dialog dialog_confirm = new Dialog(context);
                                    dialog_confirm.setContentView(R.layout.confirm_fuel_dialog);

                                    TextView amount_tv = dialog_confirm.findViewById(R.id.amount_tv);
                                    TextView display_name_tv = dialog_confirm.findViewById(R.id.display_name_tv);

                                    // Example: center "X", nozzle 7 and amount "20" show X and the
                                    // nozzle line on two lines, then 20 followed by the litre unit
                                    // and the fuel label.
                                    display_name_tv.setText(center_name +" \n "+"نازل "+ nozel );
                                    amount_tv.setText(finalAmount +" "+unit+" "+array[spinner_type.getSelectedItemPosition()]);



                                    // selected_type is reassigned above, so it is not effectively
                                    // final; this copy lets the anonymous listener capture it.
                                    String finalSelected_type = selected_type;


                                    // Only this button sends anything. The activity receives the
                                    // amount text, the center id, the type code and the nozzle as
                                    // a string, for example ("20", id, "benzin", "7").
                                    dialog_confirm.findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            ((FuelListActivity) context).sendDataToServer(finalAmount, centerId, finalSelected_type, nozel+"");

                                            dialog_confirm.dismiss();


                                        }
                                    });

                                    dialog_confirm.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            dialog_confirm.dismiss();

                                        }
                                    });

                                    dialog_confirm.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                    dialog_confirm.show();

                                }
                            }

                            else {

                                Toast.makeText(context, "مقدار سوخت را بصورت صحیح وارد بفرمایید", Toast.LENGTH_SHORT).show();

                            }
                        } else {

                            Toast.makeText(context, "شماره نازل را بصورت صحیح وارد بفرمایید؛ از 1 تا 24", Toast.LENGTH_SHORT).show();

                        }

                    } else {

                        Toast.makeText(context, "شماره نازل را بصورت صحیح وارد بفرمایید", Toast.LENGTH_SHORT).show();

                    }
                }
                catch (Exception e){
                    Toast.makeText(context, "مقدار سوخت را بصورت صحیح وارد بفرمایید", Toast.LENGTH_SHORT).show();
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

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the card's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView center_name;
        TextView address_tv;

        CardView request_fuel;
        CardView go_to_map;

        public TextView call_tv,desc_tv,report_tv;

        public ViewHolder(@NonNull View view) {

            super(view);

            center_name = view.findViewById(R.id.center_name);
            address_tv = view.findViewById(R.id.address_tv);

            request_fuel=view.findViewById(R.id.request_fuel);
            call_tv=view.findViewById(R.id.call_tv);
            desc_tv=view.findViewById(R.id.desc_tv);
            report_tv=view.findViewById(R.id.report_tv);
            go_to_map=view.findViewById(R.id.go_to_map);
        }
    }
}
