/*
 * Holds the eight text fields of one money transaction, set once by the constructor in parameter
 * order.
 */
package ir.solranor.app.android.activity;

public class MoneyTransactionData {
    /**
     * All fields are public strings, amounts and status included, so callers must parse any
     * numbers themselves.
     */
    public String id, time, from_user, to_user, amount, amount_to_owner, description_text, status;

    public MoneyTransactionData(String id, String time, String from_user, String to_user, String amount, String amount_to_owner, String description_text, String status) {
        this.id = id;
        this.time = time;
        this.from_user = from_user;
        this.to_user = to_user;
        this.amount = amount;
        this.amount_to_owner = amount_to_owner;
        this.description_text = description_text;
        this.status = status;
    }
}
