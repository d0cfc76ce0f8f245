package ir.solranor.app.android.utils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import ir.solranor.app.android.R;

/**
 * The application: keeps the one Volley queue every request goes through and the backend address.
 */
public class General extends Application {

    static General instance;
    RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static General getInstance() {
        return instance;
    }

    public String getSiteUrl() {
        return getString(R.string.site_url);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /**
     * Persian and Arabic-Indic digits become ASCII and every other character is dropped, so
     * "۱۲,۰۰۰" gives "12000".
     */
    public static String convertToEnglishDigits(String text) {
        return ConvertToEnglish.exec(text).replaceAll("[^0-9]", "");
    }

    /**
     * Persian and Arabic-Indic digits become ASCII; every other character is kept.
     */
    public static String convertToEnglishDigitsWithChars(String text) {
        return ConvertToEnglish.exec(text);
    }
}
