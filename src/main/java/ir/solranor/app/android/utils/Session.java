/*
 * Keeps one shared wrapper around the "prefs" SharedPreferences file, holding the login flag, user
 * id, user type and a shaba list. getInstance builds it on the first call; later calls return that
 * same object and ignore their argument. setLogin stores the id and then sets the flag, and logOut
 * clears the id, the flag and the type.
 */
package ir.solranor.app.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class Session {

    Context context;
    static Session instance;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    public static Session getInstance(Context context) {

        if (instance == null) {
            instance = new Session(context);
            return instance;
        } else {
            return instance;
        }
    }

    private Session(Context context) {
        // The application context is stored so the shared instance does not keep an activity
        // alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public boolean isLogged() {

        return prefs.getBoolean("logged", false);
    }

    public void setLogin(String id) {
        // apply writes to disk asynchronously, while logOut and the other setters use commit,
        // which writes before returning.
        editor.putString("uid", id).apply();
        editor.putBoolean("logged", true).apply();


    }

    public void logOut() {
        editor.putString("uid", "").commit();
        editor.putBoolean("logged", false).commit();
        editor.putString("type", "").commit();
        editor.commit();
    }

    public String getUserId() {
        return prefs.getString("uid", "");
    }


    public void setType(String type) {
        editor.putString("type", type).commit();
    }

    public String getType() {
        return prefs.getString("type", "");
    }

    public void setShaba(JSONArray array) {
        editor.putString("shaba", array.toString());
        editor.commit();
    }

    public JSONArray getShaba() {
        String shaba = prefs.getString("shaba", "");
        try {
            if (!shaba.equalsIgnoreCase("")) {
                try {


                    // A stored string of exactly 24 characters is wrapped as a one-element array
                    // instead of being parsed. Any other non-empty value is parsed as a JSON
                    // array. An empty value or a parse failure gives an empty array.
                    if (shaba.length() == 24) {

                        JSONArray array = new JSONArray();
                        array.put(shaba);

                        return array;
                    }

                    return new JSONArray(shaba);

                } catch (Exception ex) {
                    return new JSONArray();

                }
            } else {
                return new JSONArray();

            }
        } catch (Exception ex) {
            return new JSONArray();
        }
    }
}
