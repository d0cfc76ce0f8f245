/*
 * Adds grouping separators from the default locale to an integer string, e.g. "1500000" becomes
 * "1,500,000"; text that does not parse is returned unchanged.
 */
package ir.solranor.app.android.utils;

public class PricesUtils {

    public static String format(String unFormated) {
        String formated = unFormated;

        try {
            formated = String.format("%,d", Integer.parseInt(unFormated));

        } catch (Exception ex) {

        }
        return formated;
    }

}
