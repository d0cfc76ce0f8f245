/*
 * Tests the start screen, SelectActivity. With no saved login, each of its three buttons starts
 * LoginActivity with the matching type extra. With a saved login, it finishes at once and starts
 * that type's home screen. The last test checks that TextViewPlus keeps its current font when a
 * custom font asset cannot be loaded.
 */
package ir.solranor.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;

import ir.solranor.app.android.R;
import ir.solranor.app.android.utils.TextViewPlus;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void freshStartOffersTheThreeAccountTypes() {
        SelectActivity select = open(SelectActivity.class);
        int[] choices = {R.id.user_btn, R.id.owner_btn, R.id.fuel_btn};
        String[] types = {"user", "owner", "fuel"};
        // choices[i] and types[i] must stay in the same order, since each button is paired with
        // the type it should send.
        for (int i = 0; i < 3; i++) {
            click(select, choices[i]);
            Intent login = nextStarted();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(types[i], login.getStringExtra("type"));
        }
    }

    @Test
    public void savedLoginOpensItsHome() {
        String[][] homes = {{"user", UserActivity.class.getName()}, {"fuel", FuelActivity.class.getName()},
                {"owner", OwnerActivity.class.getName()}};
        for (String[] home : homes) {
            // Each pass logs in again with the next type; the id stays the same, as only the type
            // chooses the home screen.
            logIn(home[0], "1001");
            assertTrue(open(SelectActivity.class).isFinishing());
            assertEquals(home[1], nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void textViewPlusLoadsTheThemesAssetFontAndKeepsItWhenAnAssetIsMissing() {
        SelectActivity select = open(SelectActivity.class);
        TextViewPlus label = (TextViewPlus) ((ViewGroup) find(select, R.id.user_btn)).getChildAt(0);
        Typeface font = label.getTypeface();
        // The font family is read through the Robolectric shadow, which records the asset that was
        // loaded.
        assertEquals("DejaVuSans.ttf", shadowOf(font).getFontDescription().getFamilyName());
        assertFalse(label.setCustomFont(select, "missing.ttf"));
        // A failed load returns false and leaves the very same Typeface instance in place.
        assertSame(font, label.getTypeface());
    }
}
