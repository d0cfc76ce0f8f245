/*
 * Carries six strings as one value, set together by the constructor in its parameter order; the
 * fields stay public and can be reassigned.
 */
package ir.solranor.app.android.activity;

public class FuelData {
    public String id, name, address, type, number, description;

    public FuelData(String id, String name, String address, String type, String number, String description) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.type = type;
        this.number = number;
        this.description = description;
    }
}
