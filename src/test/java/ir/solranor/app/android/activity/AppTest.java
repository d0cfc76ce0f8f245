package ir.solranor.app.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import ir.solranor.app.android.utils.Session;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens against the backend replacement of stubs/, laid anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void freshState() throws Exception {
        backend = Backend.start();
        // Session keeps the first context it was given: each test's application starts it anew
        java.lang.reflect.Field instance = Session.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Volley delivers on the main looper: idle it until done holds, failing after 10 s. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Idles until the screen's request has been answered and no dialog of BaseActivity shows. */
    static void settle(BaseActivity activity) throws InterruptedException {
        idleUntil(() -> activity.dialog == null);
    }

    static void logIn(String type, String id) {
        Session session = Session.getInstance(RuntimeEnvironment.getApplication());
        session.setLogin(id);
        session.setType(type);
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <A extends Activity> A open(Class<A> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view id in a screen, a dialog or a row. */
    static View find(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    static void click(Object in, int id) {
        find(in, id).performClick();
    }

    static String text(Object in, int id) {
        return ((TextView) find(in, id)).getText().toString();
    }

    static void type(Object in, int id, String value) {
        ((TextView) find(in, id)).setText(value);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message, "" when it has none (the loading dialog). */
    static String message() {
        TextView message = dialog() == null ? null : dialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    static String awaitMessage() throws InterruptedException {
        idleUntil(() -> !message().isEmpty());
        return message();
    }

    static Intent awaitStarted() throws InterruptedException {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Idles until the latest toast says text; a missing or other toast fails after 10 s. */
    static void awaitToast(String text) throws InterruptedException {
        idleUntil(() -> text.equals(toast()));
    }

    static void pressOk() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row position of a list, bound by its adapter as the list would bind it. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
