/*
 * Holds one fuel transaction's values as strings, all set once by the constructor.
 */
package ir.solranor.app.android.data;

public class FuelTransactionData {
    public String amount;
    public String id;
    public String from_user;
    public String fuel_type;
    public String time;
    public String nozel;
    public String from_user_id;

    /**
     * The parameter order (id, time, from_user, amount, fuel_type, nozel, from_user_id) differs
     * from the field order, so callers must follow the parameters.
     */
    public FuelTransactionData(String id, String time, String from_user, String amount, String fuel_type, String nozel, String from_user_id) {
        this.amount = amount;
        this.id = id;
        this.from_user = from_user;
        this.fuel_type = fuel_type;
        this.time = time;
        this.nozel = nozel;
        this.from_user_id = from_user_id;
    }
}
