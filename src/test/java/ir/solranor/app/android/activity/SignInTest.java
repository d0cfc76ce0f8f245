/*
 * Sign-in tests for the three account types against the backend replacement. Customers and shop
 * owners submit a number, the reply starts VerifyActivity with the SMS code as an intent extra,
 * and the test types that code back; fuel stations log in with a number and password instead. The
 * tests check that only customers see a referral field and that registration adds a user row with
 * the referral bonus. They also check that badly formed input is refused locally before any
 * request.
 */
package ir.solranor.app.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import ir.solranor.app.android.R;
import ir.solranor.app.android.utils.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTest {

    /**
     * The type extra chooses which login form the activity shows.
     */
    static LoginActivity login(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", type);
        return open(LoginActivity.class, intent);
    }

    /** Asks for the SMS code with number and opens the VerifyActivity that the reply starts. */
    static VerifyActivity verify(String type, String number) throws InterruptedException {
        LoginActivity login = login(type);
        type(login, R.id.phone_number_et, number);
        click(login, R.id.submit_btn);
        // awaitStarted waits for the intent the backend reply starts, and opening VerifyActivity
        // with that same intent gives the test access to the code extra.
        return open(VerifyActivity.class, awaitStarted());
    }

    static Session session() {
        // Reads the same Session singleton that the activities write when a login succeeds.
        return Session.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newCustomerRegistersWithReferralCode() throws Exception {
        // The number is entered in Persian digits but stored in ASCII, as the check on the user
        // row's number below shows.
        VerifyActivity verify = verify("user", "۰۹۱۲۵۵۵۰۰۰۱");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.referral_ll).getVisibility());
        type(verify, R.id.verify_code_et, "0000");
        click(verify, R.id.submit_btn);
        // A code that differs from the extra is refused at once with a toast.
        assertEquals("کد وارد شده مطابق مقدار پیامک شده نمی باشد", toast());

        // Types the real code taken from the intent extra.
        type(verify, R.id.verify_code_et, verify.getIntent().getStringExtra("code"));
        // 1001 is an existing customer's id, so it is accepted as a referral code.
        type(verify, R.id.referral_code_et, "1001");
        click(verify, R.id.submit_btn);
        assertEquals(UserActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("user", session().getType());
        // Index 2 assumes the seed holds two users, so the new one is appended third.
        JSONObject user = backend.state.getJSONArray("users").getJSONObject(2);
        assertEquals(session().getUserId(), user.getString("id"));
        assertEquals("09125550001", user.getString("number"));
        // A valid referral gives the new user 60 pending litres.
        assertEquals(60, user.getInt("pending_wallet"));

        LoginActivity login = login("user");
        type(login, R.id.phone_number_et, "9121234567");
        click(login, R.id.submit_btn);
        // A number without its leading 0 is refused locally.
        assertEquals("لطفا شماره موبایل را با 0 اولیه , صحیح وارد کنید", toast());
    }

    @Test
    public void referralCodeMustBeLongEnoughAndACustomersId() throws Exception {
        VerifyActivity verify = verify("user", "09125550002");
        type(verify, R.id.verify_code_et, verify.getIntent().getStringExtra("code"));
        // A three-character code is refused locally as too short, before the backend is asked.
        type(verify, R.id.referral_code_et, "100");
        click(verify, R.id.submit_btn);
        assertEquals("کد معرف نادرست می باشد", toast());

        // 2001 is long enough but is a shop owner's id, not a customer's, so the backend rejects
        // it.
        type(verify, R.id.referral_code_et, "2001");
        click(verify, R.id.submit_btn);
        awaitToast("کد معرف نادرست است");
        // The failed registration adds no row, so the two seeded users remain.
        assertEquals(2, backend.state.getJSONArray("users").length());
    }

    @Test
    public void shopOwnerSignsInBySmsCode() throws Exception {
        VerifyActivity verify = verify("owner", "09122220001");
        assertEquals(View.GONE, verify.findViewById(R.id.referral_ll).getVisibility());
        type(verify, R.id.verify_code_et, verify.getIntent().getStringExtra("code"));
        click(verify, R.id.submit_btn);
        assertEquals(OwnerActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The owner's id comes from the backend's reply to the SMS request, not from a
        // registration.
        assertEquals("2001", session().getUserId());
        assertEquals("owner", session().getType());

        LoginActivity login = login("owner");
        type(login, R.id.phone_number_et, "09120000000");
        click(login, R.id.submit_btn);
        awaitToast("شماره شما در سیستم ثبت نشده است.");
        // An unregistered owner number gets only a toast, and no activity is started.
        assertNull(nextStarted());
    }

    @Test
    public void fuelStationSignsInByPassword() throws Exception {
        LoginActivity login = login("fuel");
        // The fuel type hides the SMS form, leaving the password form shown.
        assertEquals(View.GONE, login.findViewById(R.id.normal_login_rl).getVisibility());
        type(login, R.id.phone_passlogin_et, "09123330001");
        type(login, R.id.password_passlogin_et, "wrong-pass");
        click(login, R.id.submit_passlogin);
        awaitToast("شماره یا رمز عبور نادرست است");

        // The number typed earlier stays in its field, so only the password is replaced.
        type(login, R.id.password_passlogin_et, "pass3001");
        click(login, R.id.submit_passlogin);
        assertEquals(FuelActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("3001", session().getUserId());
        assertEquals("fuel", session().getType());
    }

    @Test
    public void loginChecksRefuseBeforeAnyRequest() {
        LoginActivity login = login("user");
        // The international form with the 0098 prefix is refused like any number not starting with
        // a single 0.
        type(login, R.id.phone_number_et, "00989121234567");
        click(login, R.id.submit_btn);
        assertEquals("لطفا شماره موبایل را با 0 اولیه , صحیح وارد کنید", toast());
        // login.dialog staying null is taken as proof that no request was started.
        assertNull(login.dialog);

        type(login, R.id.phone_passlogin_et, "09123330001");
        type(login, R.id.password_passlogin_et, "abc");
        click(login, R.id.submit_passlogin);
        // A password as short as abc is refused locally, with a different message from the
        // backend's wrong-password reply.
        assertEquals("شماره و رمز نادرست می باشد", toast());
        assertNull(login.dialog);
    }
}
