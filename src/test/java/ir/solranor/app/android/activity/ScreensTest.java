/*
 * Covers the smaller screens against the test backend: wallet balance and charge, referrals,
 * reports, the about page, the update prompt, and the error dialog's retry. Each test logs in
 * where needed and opens the screen. It settles the screen until BaseActivity's dialog is gone,
 * then reads views or the next started intent.
 */
package ir.solranor.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import ir.solranor.app.android.R;

import org.junit.Test;

public class ScreensTest extends AppTest {

    @Test
    public void walletShowsBalanceAndChargesThroughThePaymentPage() throws Exception {
        logIn("user", "1001");
        WalletActivity wallet = open(WalletActivity.class);
        settle(wallet);
        // The balance is grouped by thousands, and the expected text ends with a space after the
        // currency word.
        assertEquals("125,000 تومان ", text(wallet, R.id.money_wallet_tv));
        click(wallet, R.id.charge_wallet);
        // Choosing 10000 starts a view intent whose query carries the amount and the user id.
        click(dialog(), R.id.tv_10000);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shop.example/payment/wallet/wallet-index.php?amount=10000&userId=1001", page.getDataString());
    }

    @Test
    public void referralsListTheCustomersWhoUsedTheCode() throws Exception {
        logIn("user", "1001");
        RefferActivity referrals = open(RefferActivity.class);
        settle(referrals);
        RecyclerView list = referrals.findViewById(R.id.recycler_ref);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        // The backend's one referral shows its number and time; card_call dials the same number
        // through a tel: URI.
        assertEquals("09121110002", text(row, R.id.textView));
        assertEquals("1405/08/20", text(row, R.id.date_tv));
        click(row, R.id.card_call);
        assertEquals("tel:09121110002", nextStarted().getDataString());
    }

    @Test
    public void reportsListWhatCustomersSentAboutTheShop() throws Exception {
        logIn("owner", "2001");
        ReportsActivity reports = open(ReportsActivity.class);
        settle(reports);
        RecyclerView list = reports.findViewById(R.id.recycler_reports);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("گزارش 09121110002", text(row, R.id.title_tv));
        // Title and text come from the backend's one report about the shop.
        assertEquals("فاکتور با مبلغ بیشتر صادر شد", text(row, R.id.text_tv));
    }

    @Test
    public void aboutOpensAndGoesBack() {
        AboutUs about = open(AboutUs.class);
        // innerText gathers the text of the whole content view, so the about string is found
        // wherever the layout shows it.
        String shown = shadowOf((View) about.findViewById(android.R.id.content)).innerText();
        assertTrue(shown.contains(about.getString(R.string.about)));
        click(about, R.id.back_btn);
        assertTrue(about.isFinishing());
    }

    @Test
    public void newerVersionPromptsAndOlderStaysSilent() throws Exception {
        logIn("owner", "2001");
        // settled: the update check was answered (version 22) and left no dialog
        settle(open(OwnerActivity.class));

        // A version above 22 makes the next OwnerActivity open show the update dialog; OK starts a
        // view intent for download_url.
        backend.update = "{\"version\": 23, \"download_url\": \"https://update-host.example/app-update/v23.apk\"}";
        open(OwnerActivity.class);
        assertEquals("نسخه جدید برنامه آماده است", awaitMessage());
        pressOk();
        assertEquals("https://update-host.example/app-update/v23.apk", nextStarted().getDataString());
    }

    @Test
    public void failedRequestShowsErrorAndRetrySendsItAgain() throws Exception {
        logIn("user", "1001");
        // With the backend stopped, the wallet's first post fails into the error dialog.
        // Restarting it before OK lets the retry, which repeats the same post, succeed.
        Backend.stop();
        WalletActivity wallet = open(WalletActivity.class);
        assertEquals("خطا در برقراری ارتباط، اتصال اینترنت خود را بررسی کنید", awaitMessage());
        Backend.start();
        pressOk();
        // Settling again waits out the retry's loading dialog before the balance is read.
        settle(wallet);
        assertEquals("125,000 تومان ", text(wallet, R.id.money_wallet_tv));
    }
}
