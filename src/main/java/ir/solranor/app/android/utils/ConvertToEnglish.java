package ir.solranor.app.android.utils;

public class ConvertToEnglish {

    /**
     * Turns Persian (۰-۹) and Arabic-Indic (٠-٩) digits into ASCII digits; other characters stay.
     */
    public static String exec(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹') {
                c = (char) ('0' + (c - '۰'));
            } else if (c >= '٠' && c <= '٩') {
                c = (char) ('0' + (c - '٠'));
            }
            out.append(c);
        }
        return out.toString();
    }
}
