/*
 * Drives the station list against the test backend, as a customer and as an owner. Opening and
 * settling FuelListActivity loads the stations, and request fills the first row's dialog. The
 * tests check toasts, the confirm dialog, the success or shortage message, and the backend's saved
 * state. The customer test reopens the home afterwards to see the lowered credit.
 */
package ir.solranor.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FuelRequestTest extends AppTest {

    /**
     * Binds the row anew on each call, so views found in it show the adapter's current data.
     */
    static View station(FuelListActivity stations, int position) {
        RecyclerView list = stations.findViewById(R.id.recycler_fuel_centers);
        return row(list, position);
    }

    static FuelListActivity stations() throws InterruptedException {
        FuelListActivity stations = open(FuelListActivity.class);
        // Settling waits for the station reply, so rows exist before a test binds them.
        settle(stations);
        return stations;
    }

    /** Fills the request dialog of the first station and presses its request card. */
    static Dialog request(FuelListActivity stations, String nozzle, String litres) {
        // The click opens the request dialog, which dialog() returns as the latest one shown.
        click(station(stations, 0), R.id.request_fuel);
        Dialog request = dialog();
        type(request, R.id.nozel_et, nozzle);
        type(request, R.id.amount_et, litres);
        click(request, R.id.card_yes);
        return request;
    }

    @Test
    public void customerRequestsFuelAtAStation() throws Exception {
        logIn("user", "1001");
        FuelListActivity stations = stations();
        assertEquals("جایگاه آزادی - بنزین", text(station(stations, 0), R.id.center_name));
        assertEquals("جایگاه ونک - بنزین ، گازوئیل و CNG", text(station(stations, 1), R.id.center_name));

        Dialog refused = request(stations, "25", "5");
        // Nozzle 25 is out of range and the toast names 1 to 24; the same dialog is then reused
        // for the litre check, which refuses 0.
        assertEquals("شماره نازل را بصورت صحیح وارد بفرمایید؛ از 1 تا 24", toast());
        type(refused, R.id.nozel_et, "3");
        type(refused, R.id.amount_et, "0");
        click(refused, R.id.card_yes);
        assertEquals("مقدار سوخت را بصورت صحیح وارد بفرمایید", toast());

        // The nozzle is typed as a Persian three, which the confirm dialog shows as 3.
        request(stations, "۳", "5");
        Dialog confirm = dialog();
        assertEquals("جایگاه آزادی \n نازل 3", text(confirm, R.id.display_name_tv));
        assertEquals("5 لیتر بنزین", text(confirm, R.id.amount_tv));
        click(confirm, R.id.submit_btn);
        // The submit goes to the backend, so awaitMessage waits for the reply's dialog.
        assertEquals("تسویه سوخت شما با موفقیت ثبت گردید", awaitMessage());
        pressOk();
        assertTrue(stations.isFinishing());

        // 300000 less 5 litres at 3000, plus 10 pending litres
        UserActivity home = open(UserActivity.class);
        settle(home);
        // 300000 / 3000 is 100 litres; 100 − 5 + 10 gives 105, down from the 110 the home showed
        // before.
        assertEquals("105", text(home, R.id.fuel_value_tv));
    }

    @Test
    public void shortWalletOffersTheWallet() throws Exception {
        logIn("user", "1002");
        FuelListActivity stations = stations();
        // Customer 1002 asks for 6 litres, and the backend answers with the shortage message.
        request(stations, "1", "6");
        click(dialog(), R.id.submit_btn);
        assertEquals("موجودی کیف پول ناکافی است", awaitMessage());
        pressOk();
        assertEquals(WalletActivity.class.getName(), nextStarted().getComponent().getClassName());
        // OK opens WalletActivity, and the backend's second user still has 15000 in fuel_wallet,
        // so nothing was charged.
        assertEquals(15000, backend.state.getJSONArray("users").getJSONObject(1).getInt("fuel_wallet"));
    }

    @Test
    public void ownerGetsANoticeAndStationReportsReachTheBackend() throws Exception {
        // The isOwner extra puts the list in owner mode, where requesting fuel only shows a toast.
        Intent asOwner = new Intent(RuntimeEnvironment.getApplication(), FuelListActivity.class).putExtra("isOwner", true);
        FuelListActivity stations = open(FuelListActivity.class, asOwner);
        settle(stations);
        click(station(stations, 0), R.id.request_fuel);
        assertEquals("این امکان مخصوص مشتریان می باشد.", toast());

        click(station(stations, 1), R.id.report_tv);
        Dialog report = dialog();
        type(report, R.id.report_et, "نازل ۲ خراب است");
        click(report, R.id.yes);
        // The report is sent to the backend, and awaitToast waits for the success toast from its
        // reply.
        awaitToast("گزارش با موفقیت ثبت گردید");
        JSONArray reports = backend.state.getJSONArray("reports");
        // The text is stored as typed, Persian digit included, at index 1 of the backend's
        // reports.
        assertEquals("نازل ۲ خراب است", reports.getJSONObject(1).getString("text"));
    }
}
