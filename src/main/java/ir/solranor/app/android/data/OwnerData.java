/*
 * Mutable record of one owner entry; its public fields are filled directly and read by
 * OwnerRecyclerAdapter.
 */
package ir.solranor.app.android.data;

public class OwnerData {

    public String owner_office_no;
    public String description;
    public String id;
    public String number;
    public String store_name;
    public String owner_address_text;
    public String owner_points;

}
