/*
 * Opens each home screen for a logged-in account of its type and checks what the backend's replies
 * put on it. It covers the customer's credit, lists and menu, the owner's purchases and menu, and
 * the station's settled transactions before and after a customer request. Menu items are clicked
 * by position through the drawer's ListView. The started screen is read from the application's
 * next started intent.
 */
package ir.solranor.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import ir.solranor.app.android.R;
import ir.solranor.app.android.utils.Session;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTest {

    static String started() {
        // getNextStartedActivity pops the intent, so each call reads the screen started after the
        // previous check.
        return nextStarted().getComponent().getClassName();
    }

    static void menu(BaseActivity home, int item) {
        ListView menu = home.findViewById(R.id.right_drawer_lv);
        // performItemClick with no view fires the list's item listener for that position, as a tap
        // would.
        menu.performItemClick(null, item, item);
    }

    static String firstRow(BaseActivity home) {
        // Binds row 0 of the transactions list afresh and reads its description.
        return text(row(home.findViewById(R.id.recycler_transactions), 0), R.id.desc_tv);
    }

    @Test
    public void customerHomeShowsCreditListsInvitationAndMenu() throws Exception {
        logIn("user", "1001");
        UserActivity home = open(UserActivity.class);
        settle(home);
        // 300000 money and 10 pending litres at 3000 a litre
        assertEquals("110", text(home, R.id.fuel_value_tv));
        click(home, R.id.caution_iv);
        assertEquals("100 لیتر", text(dialog(), R.id.freed_value_tv));
        assertEquals("10 لیتر", text(dialog(), R.id.pending_value_tv));
        assertEquals("تسویه 20 لیتر بنزین در جایگاه آزادی از نازل 4", firstRow(home));
        // The money and fuel cards switch the same recycler between two lists; switching back
        // brings back the first fuel row.
        click(home, R.id.card_money_transaction);
        assertEquals("خرید 250,000 تومان از پوشاک نیکان", firstRow(home));
        click(home, R.id.card_transaction);
        assertEquals("تسویه 20 لیتر بنزین در جایگاه آزادی از نازل 4", firstRow(home));

        click(home, R.id.how_to_ll);
        Dialog howTo = dialog();
        // The invitation text and the shared text both carry the user's code in brackets.
        assertTrue(text(howTo, R.id.desc_tv).contains("(1001)"));
        click(howTo, R.id.share_to_friends);
        // The share starts a chooser, so the text is in the chooser intent's EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("(1001)"));

        ListView menu = home.findViewById(R.id.right_drawer_lv);
        // Item 0 shows the code; items 1 to 3 open referrals, about and, last, the launcher after
        // logging out.
        assertEquals("کد شما :1001", text(menu.getAdapter().getView(0, null, menu), R.id.side_menu_tv));
        menu(home, 1);
        assertEquals(RefferActivity.class.getName(), started());
        menu(home, 2);
        assertEquals(AboutUs.class.getName(), started());
        menu(home, 3);
        assertEquals(SelectActivity.class.getName(), started());
        assertFalse(Session.getInstance(RuntimeEnvironment.getApplication()).isLogged());
    }

    @Test
    public void customerCardsTappedBeforeAnyAnswerShowEmptyLists() throws Exception {
        logIn("user", "1001");
        // With the backend stopped, the first request fails; awaitMessage returns once the error
        // dialog shows.
        Backend.stop();
        UserActivity home = open(UserActivity.class);
        awaitMessage();
        click(home, R.id.card_money_transaction);
        click(home, R.id.card_transaction);
        // The cards still swap in adapters with zero rows instead of throwing.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_transactions)).getAdapter().getItemCount());
    }

    @Test
    public void ownerHomeShowsShopPurchasesAndMenu() throws Exception {
        logIn("owner", "2001");
        OwnerActivity home = open(OwnerActivity.class);
        settle(home);
        // The owner's toolbar title comes from the backend's reply.
        assertEquals("حساب کاربری پوشاک نیکان", text(home, R.id.toolbar_title));
        assertEquals("خرید 250,000 تومان توسط 09121110001", firstRow(home));
        click(home, R.id.fuel_list);
        // The fuel list button opens the station list with isOwner true, the mode FuelRequestTest
        // checks.
        assertTrue(nextStarted().getBooleanExtra("isOwner", false));

        // The owner menu orders its items differently: 1 is reports, 2 is logout and 3 is about.
        // Logout is pressed last, so the session check follows it.
        menu(home, 1);
        assertEquals(ReportsActivity.class.getName(), started());
        menu(home, 3);
        assertEquals(AboutUs.class.getName(), started());
        menu(home, 2);
        assertEquals(SelectActivity.class.getName(), started());
        assertFalse(Session.getInstance(RuntimeEnvironment.getApplication()).isLogged());
    }

    @Test
    public void stationHomeListsSettledFuelAndReloads() throws Exception {
        logIn("fuel", "3001");
        FuelActivity home = open(FuelActivity.class);
        settle(home);
        RecyclerView list = home.findViewById(R.id.recycler_transactions);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("تسویه 20 لیتر بنزین توسط 09121110001 از نازل 4", firstRow(home));
        // Rows on the station home have their submit button gone.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.submit_btn).getVisibility());

        // a customer's request at this station, sent as FuelListActivity sends it
        logIn("user", "1002");
        FuelListActivity stations = open(FuelListActivity.class);
        settle(stations);
        // The expected row below reads 3 litres and nozzle 7, which the first and last arguments
        // supply.
        stations.sendDataToServer("3", "3001", "benzin", "7");
        assertEquals("تسویه سوخت شما با موفقیت ثبت گردید", awaitMessage());

        // Logging back in as 3001 makes the refresh post that station's id, since reload reads
        // session.getUserId on each call.
        logIn("fuel", "3001");
        click(home, R.id.refresh);
        settle(home);
        assertEquals(2, list.getAdapter().getItemCount());
        // The new transaction comes second, after the one settled at the start.
        assertEquals("تسویه 3 لیتر بنزین توسط 09121110002 از نازل 7", text(row(list, 1), R.id.desc_tv));
    }
}
