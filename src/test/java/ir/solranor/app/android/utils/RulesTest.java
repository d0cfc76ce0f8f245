/*
 * Unit checks of General's digit conversion and of Session's stored login and IBAN list, run under
 * Robolectric. Session is a singleton, so each test clears it first and builds a new one from the
 * application context.
 */
package ir.solranor.app.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ir.solranor.app.android.activity.UserActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    static final String IBAN = "IR820540102680020817909002";
    Session session;

    @Before
    public void freshSession() {
        // Without this reset, getInstance would return the Session built in an earlier test.
        Session.instance = null;
        session = Session.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void persianAndArabicDigitsBecomeAscii() {
        // Non-digits are dropped, so ۱۲,۰۰۰ becomes 12000 and a trailing word disappears, whereas
        // the WithChars variant keeps letters, spaces and symbols.
        assertEquals("12000", General.convertToEnglishDigits("۱۲,۰۰۰"));
        assertEquals("345", General.convertToEnglishDigits("٣٤٥ تومان"));
        assertEquals("pa1ss-2 x", General.convertToEnglishDigitsWithChars("pa۱ss-٢ x"));
    }

    @Test
    public void logOutForgetsTheUserButKeepsTheIbans() {
        assertFalse(session.isLogged());
        session.setLogin("1001");
        session.setType("user");
        session.setShaba(new JSONArray().put(IBAN));
        assertTrue(session.isLogged());
        assertEquals("1001", session.getUserId());

        session.logOut();
        assertFalse(session.isLogged());
        // After logOut, the id and type read back as empty strings, but the saved IBAN list
        // survives.
        assertEquals("", session.getUserId());
        assertEquals("", session.getType());
        assertEquals(1, session.getShaba().length());
    }

    @Test
    public void saveShabaStoresEachIbanOnce() throws Exception {
        // The activity is only created, which is enough to call SaveShaba.
        UserActivity home = Robolectric.buildActivity(UserActivity.class).create().get();
        home.SaveShaba(IBAN);
        home.SaveShaba(IBAN);
        home.SaveShaba("IR000000000000000000000001");
        JSONArray saved = session.getShaba();
        // Saving IBAN twice stores it once, so three calls leave two entries with the first one
        // kept at index 0.
        assertEquals(2, saved.length());
        assertEquals(IBAN, saved.getString(0));
    }

    @Test
    public void getShabaWrapsA24CharacterValueAndDropsAnUnreadableOne() throws Exception {
        // A stored value that is not JSON but is 24 characters long is read as a one-element
        // array.
        String plain = "540102680020817909002123";
        prefs().edit().putString("shaba", plain).commit();
        assertEquals(plain, session.getShaba().getString(0));
        prefs().edit().putString("shaba", "[unclosed").commit();
        // A value that starts like a JSON array but cannot be parsed reads as an empty list.
        assertEquals(0, session.getShaba().length());
    }

    static android.content.SharedPreferences prefs() {
        // Writes to the prefs file that the Session under test reads from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }
}
