/*
 * Robolectric tests of the shop list (OwnerList) running against the backend replacement. A
 * logged-in customer checks the first shop's row and pays it through an amount dialog and a
 * confirm dialog, ending at a browser payment URL. An unknown shop code is refused. An owner is
 * refused payment but can file a report, which the test reads back from backend.state. The join
 * form checks its fields and only opens WhatsApp once the package manager can resolve the join
 * intent.
 */
package ir.solranor.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.solranor.app.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class ShopsTest extends AppTest {

    /**
     * isUser is true for a customer and false for an owner or a visitor; the screen is settled
     * before returning so callers can look up rows straight away.
     */
    static OwnerList shops(boolean isUser) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OwnerList.class).putExtra("isUser", isUser);
        OwnerList shops = open(OwnerList.class, intent);
        settle(shops);
        return shops;
    }

    /**
     * Which shop is row 0 depends on the order in which the backend lists the owners; the tests
     * assume it is the shop with id 2001.
     */
    static View firstShop(OwnerList shops) {
        RecyclerView list = shops.findViewById(R.id.recycler_owner);
        return row(list, 0);
    }

    @Test
    public void customerPaysAShop() throws Exception {
        logIn("user", "1001");
        View shop = firstShop(shops(true));
        assertEquals("پوشاک نیکان", text(shop, R.id.store_name_tv));
        assertEquals("آدرس : تهران، خیابان آزادی، پلاک ۱۲", text(shop, R.id.address_tv));
        // The points value is shown after a prefix, so the expected text includes the label and
        // not just the number.
        assertEquals("امتیاز: 4", text(shop, R.id.user_percent_tv));
        click(shop, R.id.desc_tv);
        // Tapping the description opens a dialog, and dialog() reads that dialog rather than the
        // row.
        assertEquals("پوشاک مردانه و زنانه", text(dialog(), R.id.desc_tv));

        click(shop, R.id.submit_btn);
        Dialog amount = dialog();
        type(amount, R.id.amount_et, "۹۰۰۰");
        // Persian digits typed into the field come back as ASCII with a thousands separator: ۹۰۰۰
        // is shown as 9,000.
        assertEquals("9,000", text(amount, R.id.amount_et));
        click(amount, R.id.card_yes);
        // 9,000 is below the 10,000 minimum, so a toast refuses it and the same amount dialog
        // stays usable for the retry below.
        assertEquals("مبلغ حداقل باید 10,000 تومان باشد", toast());
        type(amount, R.id.amount_et, "12000");
        assertEquals("12,000", text(amount, R.id.amount_et));
        click(amount, R.id.card_yes);

        // The confirm dialog appears only after the shop is checked, so this polls until the
        // showing dialog has display_name_tv; without the wait, dialog() could still return the
        // amount dialog.
        idleUntil(() -> dialog().findViewById(R.id.display_name_tv) != null);
        Dialog confirm = dialog();
        assertEquals("پوشاک نیکان", text(confirm, R.id.display_name_tv));
        assertEquals("12,000 تومان", text(confirm, R.id.factor_value_tv));
        click(confirm, R.id.submit_btn);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The URL carries the unformatted amount 12000, the first shop's id 2001 and the logged-in
        // user id 1001.
        assertEquals("https://shop.example/payment/index.php?amount=12000&ownerId=2001&userId=1001",
                page.getDataString());
    }

    @Test
    public void unknownShopCodeIsRefused() throws Exception {
        logIn("user", "1001");
        OwnerList shops = shops(true);
        // verifyData is called directly with amount 12000 and shop code 9999, a code the test
        // expects the backend not to know, so the error arrives as a message rather than a dialog.
        shops.verifyData("12000", "9999");
        assertEquals("کد فروشگاه وارد شده نادرست می باشد", awaitMessage());
    }

    @Test
    public void ownerGetsANoticeAndReportsReachTheBackend() throws Exception {
        logIn("owner", "2002");
        // isUser is false here, so the same row's pay button must refuse instead of opening the
        // amount dialog.
        View shop = firstShop(shops(false));
        click(shop, R.id.submit_btn);
        assertEquals("این مورد فقط برای مشتریان فعال می باشد", toast());

        click(shop, R.id.report_tv);
        Dialog report = dialog();
        // A one-letter report is refused locally with the same toast as an empty one.
        type(report, R.id.report_et, "ب");
        click(report, R.id.yes);
        assertEquals("لطفا متن گزارش را وارد کنید.", toast());
        type(report, R.id.report_et, "قیمت ها درج نشده");
        click(report, R.id.yes);
        awaitToast("گزارش با موفقیت ثبت گردید");
        // Index 1 assumes the seed holds exactly one report before this one is appended.
        JSONArray reports = backend.state.getJSONArray("reports");
        assertEquals("قیمت ها درج نشده", reports.getJSONObject(1).getString("text"));
        // ownerId is the reported shop's id (2001), while userId is the logged-in owner's id
        // (2002).
        assertEquals("2001", reports.getJSONObject(1).getString("ownerId"));
        assertEquals("2002", reports.getJSONObject(1).getString("userId"));
    }

    @Test
    public void joinRequestOpensWhatsAppOrSaysItIsMissing() throws Exception {
        // No logIn here, so the join form is used without a session.
        OwnerList shops = shops(false);
        click(shops, R.id.card_register);
        Dialog join = dialog();
        type(join, R.id.shop_name_et, "کتاب شهر");
        type(join, R.id.senf_et, "کتاب فروشی");
        type(join, R.id.owner_name_et, "مریم");
        type(join, R.id.number_et, "0912");
        click(join, R.id.submit_btn);
        // The four-digit number 0912 fails the check, so nothing is sent.
        assertEquals("لطفا همه مقادیر را بصورت صحیح وارد کنید", toast());
        type(join, R.id.number_et, "09121234567");
        click(join, R.id.submit_btn);
        assertEquals("نرم افزار whatsapp روی گوشی شما نصب نمی باشد.", toast());

        // A fake WhatsApp activity with a VIEW filter for https on api.whatsapp.com lets the
        // package manager resolve the join intent; submitting the same dialog again now starts it.
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager packages = shadowOf(shops.getPackageManager());
        packages.addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataAuthority("api.whatsapp.com", null);
        packages.addIntentFilterForActivity(whatsApp, filter);
        click(join, R.id.submit_btn);
        Intent sent = nextStarted();
        // The message always goes to the fixed number in the URL, with the form's shop name inside
        // the text query parameter.
        assertTrue(sent.getDataString().startsWith("https://api.whatsapp.com/send?phone=989120000000"));
        assertTrue(sent.getData().getQueryParameter("text").contains("کتاب شهر"));
    }
}
