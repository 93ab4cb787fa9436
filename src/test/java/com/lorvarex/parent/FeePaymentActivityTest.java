/*
 * Drives the fee screen with Robolectric against the test server's fee data. Each test signs a
 * student in, builds the activity and waits on its loads before it reads tab titles, rows and
 * totals off the views. payByRazorpay catches the Checkout intent and returns its options.
 * paymentData signs the gateway's answer with HMAC-SHA256 under the key the server holds, and the
 * test hands that answer to the activity's success callback. Where a test needs a changed fee, it
 * edits the server data before it opens the screen.
 */
package com.lorvarex.parent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.parent.activities.FeePaymentActivity;
import com.lorvarex.parent.fragments.FeeHistoryFragment;
import com.lorvarex.parent.fragments.FeeParticularFragment;
import com.lorvarex.parent.fragments.InstalmentsFragment;
import com.lorvarex.parent.utilities.Singleton;
import com.razorpay.Checkout;
import com.razorpay.OpinionatedSoln;
import com.razorpay.PaymentData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fees: the tabs by the instalment and payment state, the class picker, the breakup, paying by
 * Razorpay (the test plays the gateway through the activity's callbacks) or by Paytm (the
 * stand-in, which answers unpaid), the fee history, and fees that cannot be paid.
 */
public class FeePaymentActivityTest extends ScreenTest {

    /**
     * Razorpay's check of a debug build's integration (a loader over a network check) would keep
     * its loader animating here once it has run; mark it shown, as after its first run.
     */
    @Before
    public void skipRazorpayIntegrationCheck() {
        // Runs before each test, so the flag is already set when the test builds its activity.
        OpinionatedSoln.INSTANCE.setAlertShownForStatus(true);
    }

    /**
     * Signs in before the activity is built, so the activity starts for that student. The wait
     * ends when tabs appear or when the class picker shows, and for student 202 only the picker
     * shows, so a caller may get no tabs.
     */
    private FeePaymentActivity open(String studentId) throws Exception {
        signIn(studentId);
        FeePaymentActivity activity = Robolectric.buildActivity(FeePaymentActivity.class).setup().get();
        waitFor(() -> tabs(activity).length > 0
                || activity.findViewById(R.id.activity_fee_payment_select_class).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Titles are read straight from the TabLayout, so an empty array means no tabs have been built
     * yet. The waits use that as their sign that the screen is ready.
     */
    private static String[] tabs(FeePaymentActivity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.activity_fee_payment_tablayout);
        String[] titles = new String[tabLayout.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabLayout.getTabAt(i).getText().toString();
        }
        return titles;
    }

    /**
     * Only selects the tab; callers then go through page() to wait for that tab's fragment to
     * load.
     */
    private static void selectTab(FeePaymentActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.activity_fee_payment_tablayout)).getTabAt(position).select();
    }

    /** Picks a class in the class dialog and waits for the tabs it builds. */
    private static void pickClass(FeePaymentActivity activity, int position) {
        activity.findViewById(R.id.activity_fee_payment_select_class).performClick();
        choose(position);
        // Tabs appearing is the sign that the chosen class's fees have been applied; before that
        // there are no pages to read.
        waitFor(() -> tabs(activity).length > 0);
    }

    /**
     * The view of the page of that class, once its answer has filled its list (or, on Fee History,
     * shown the empty text).
     */
    private static View page(FeePaymentActivity activity, Class<? extends Fragment> page) {
        // The one-slot array lets the lambda pass the found view out, since a local that a lambda
        // captures must be effectively final.
        View[] view = new View[1];
        waitFor(() -> {
            // Scans the attached fragments on each poll and keeps the last one of exactly that
            // class. Fragments of any other class, such as the image loader's, are skipped.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getClass() == page) {
                    view[0] = fragment.getView();
                }
            }
            // Fee History uses its own list id and may show an empty text instead of setting an
            // adapter, so either one counts as loaded.
            if (page == FeeHistoryFragment.class) {
                return ((ListView) view[0].findViewById(R.id.fragment_fee_history_listview)).getAdapter() != null
                        || view[0].findViewById(R.id.fragment_fee_history_empty_view).getVisibility() == View.VISIBLE;
            }
            // The particulars and instalment pages share the particulars list id; an adapter being
            // set means the answer has filled the list.
            return list(view[0]).getAdapter() != null;
        });
        return view[0];
    }

    private static ListView list(View page) {
        return page.findViewById(R.id.fragment_fee_particulars_listview);
    }

    /** A row's title, amount and Due/Paid mark. */
    private static String[] row(ListView list, int position) {
        // Builds a fresh row with no convert view, so it shows the adapter's current data even if
        // the list was never laid out.
        View row = list.getAdapter().getView(position, null, list);
        return new String[]{text(row, R.id.list_item_fee_type_textview_type),
                text(row, R.id.list_item_fee_type_textview_fee_amount), text(row, R.id.list_item_fee_type_due)};
    }

    /**
     * Totals are trimmed and compared as bare numbers in the order grand, paid, balance; an unpaid
     * 30000 fee reads 30000, 0, 30000.
     */
    private static String[] totals(View page) {
        return new String[]{text(page, R.id.fragment_fee_particulars_grand_total).trim(),
                text(page, R.id.fragment_fee_particulars_total_paid).trim(),
                text(page, R.id.fragment_fee_particulars_total_balance).trim()};
    }

    private static void tap(ListView list, int position, int button) {
        // The click reaches the activity through whatever listener getView set on that button.
        list.getAdapter().getView(position, null, list).findViewById(button).performClick();
    }

    /** Taps Pay on a row and returns the options Razorpay's Checkout screen was opened with. */
    private static JSONObject payByRazorpay(FeePaymentActivity activity, ListView list, int position) throws Exception {
        tap(list, position, R.id.list_item_fee_type_button_pay);
        Intent[] started = new Intent[1];
        // Polls because Checkout starts only after the order is created. Assigning inside the
        // condition keeps the intent that ended the wait.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.razorpay.CheckoutActivity", started[0].getComponent().getClassName());
        // The options arrive as a JSON string extra named OPTIONS, with the amount in paise: 16000
        // rupees is 1600000.
        return new JSONObject(started[0].getStringExtra("OPTIONS"));
    }

    /** Razorpay's answer for the order: a payment id and a signature of order and payment ids. */
    private static PaymentData paymentData(JSONObject options, String paymentId, String secret) throws Exception {
        // The signature is HMAC-SHA256 over order id, a pipe and payment id, keyed with the given
        // secret. Signed with the server's secret it passes verification; signed with any other it
        // is refused.
        String orderId = options.getString("order_id");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal((orderId + "|" + paymentId).getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps leading zeros, so each byte gives exactly two lowercase hex digits.
            signature.append(String.format("%02x", b));
        }
        PaymentData data = new PaymentData();
        // The setters are found by reflection and forced accessible, so the test fills the object
        // the SDK would otherwise fill.
        String[][] values = {{"setOrderId", orderId}, {"setPaymentId", paymentId}, {"setSignature", signature.toString()}};
        for (String[] value : values) {
            Method setter = PaymentData.class.getDeclaredMethod(value[0], String.class);
            setter.setAccessible(true);
            setter.invoke(data, value[1]);
        }
        return data;
    }

    private static String secret() throws Exception {
        // Read from the server's data at each call, so the signature uses whatever key the server
        // checks against.
        return server.data("fees").getJSONObject("razorpay").getString("key_secret");
    }

    /** Title and message of the alert that shows next; OK closes it. */
    private static String[] answerAlert() {
        // Waits for the alert and reads its title and message. Pressing OK then clears it, so the
        // next step is not blocked by an open dialog.
        waitFor(() -> alert() != null);
        String[] shown = {text(alert().getWindow().getDecorView(), R.id.alertTitle), message(alert())};
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shown;
    }

    private static int count(JSONArray array, String field, String value) throws Exception {
        int count = 0;
        for (int i = 0; i < array.length(); i++) {
            // Counts exact matches only; getString throws a JSONException if an entry lacks the
            // field.
            if (array.getJSONObject(i).getString(field).equals(value)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void feesShowTotalsTabsAndBreakups() throws Exception {
        FeePaymentActivity activity = open("201");
        assertArrayEquals(new String[]{"Full Payment", "Instalments", "Fee History"}, tabs(activity));
        // The picker is hidden for student 201, and the Instalments tab shows because this fee has
        // instalments.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_fee_payment_select_class).getVisibility());
        View fullPage = page(activity, FeeParticularFragment.class);
        // Nothing paid yet: 30000 total, 0 paid, 30000 balance.
        assertArrayEquals(new String[]{"30000", "0", "30000"}, totals(fullPage));
        assertArrayEquals(new String[]{"Class 5 (2024-2025)", "\u20b9 30000", "Due"}, row(list(fullPage), 0));

        tap(list(fullPage), 0, R.id.list_item_fee_type_button_breakup);
        // The full fee's breakup lists three heads, and the first is 24000 of the 30000.
        ListView breakup = shownDialog().findViewById(R.id.dialog_box_fee_breakup_listview);
        assertEquals(3, breakup.getAdapter().getCount());
        View first = breakup.getAdapter().getView(0, null, breakup);
        assertEquals("Tuition Fee", text(first, R.id.list_item_fee_breakup_name));
        assertEquals("\u20b9 24000", text(first, R.id.list_item_fee_breakup_amount));
        shownDialog().dismiss();

        selectTab(activity, 1);
        ListView instalments = list(page(activity, InstalmentsFragment.class));
        // The 30000 is split into instalments of 16000 and 14000; the second instalment's breakup
        // has two heads, the first of 12000.
        assertArrayEquals(new String[]{"Instalment 1", "\u20b9 16000", "Due"}, row(instalments, 0));
        assertArrayEquals(new String[]{"Instalment 2", "\u20b9 14000", "Due"}, row(instalments, 1));
        tap(instalments, 1, R.id.list_item_fee_type_button_breakup);
        breakup = shownDialog().findViewById(R.id.dialog_box_fee_breakup_listview);
        assertEquals(2, breakup.getAdapter().getCount());
        assertEquals("\u20b9 12000", text(breakup.getAdapter().getView(0, null, breakup), R.id.list_item_fee_breakup_amount));
    }

    @Test
    public void classesFromTheServerAreChosenBeforeTheTabsShow() throws Exception {
        FeePaymentActivity activity = open("202");
        // Student 202 must pick a class first, so no tabs exist until a class is chosen.
        assertEquals(0, tabs(activity).length);
        activity.findViewById(R.id.activity_fee_payment_select_class).performClick();
        ListView classes = picker();
        assertEquals("Toddler", text(classes.getAdapter().getView(0, null, classes), R.id.list_item_class_textview_class_name));
        assertEquals("Casa", text(classes.getAdapter().getView(1, null, classes), R.id.list_item_class_textview_class_name));
        // Closed here so that pickClass can open the picker again through its button.
        shownDialog().dismiss();

        pickClass(activity, 1);
        assertEquals("Casa", text(activity.getWindow().getDecorView(), R.id.activity_fee_payment_select_class));
        // No instalments: Full Payment and Fee History.
        assertArrayEquals(new String[]{"Full Payment", "Fee History"}, tabs(activity));
        View fullPage = page(activity, FeeParticularFragment.class);
        // Casa has 23000 due and nothing paid.
        assertArrayEquals(new String[]{"23000", "0", "23000"}, totals(fullPage));
        assertArrayEquals(new String[]{"Class Casa (2024-2025)", "\u20b9 23000", "Due"}, row(list(fullPage), 0));
    }

    @Test
    public void anInstalmentPaidByRazorpayShowsPaidAndLeavesNoFullPayment() throws Exception {
        FeePaymentActivity activity = open("201");
        selectTab(activity, 1);
        JSONObject options = payByRazorpay(activity, list(page(activity, InstalmentsFragment.class)), 0);
        // 1600000 paise is the first instalment's 16000 rupees.
        assertEquals("1600000", options.getString("amount"));

        // The test calls the success callback itself in place of Checkout's answer. The signature
        // is keyed with the server's secret, so verification passes.
        activity.onPaymentSuccess("pay_T100", paymentData(options, "pay_T100", secret()));
        assertEquals("Success!!!", answerAlert()[0]);
        // Some instalment paid: only Instalments and Fee History.
        waitFor(() -> tabs(activity).length == 2);
        assertArrayEquals(new String[]{"Instalments", "Fee History"}, tabs(activity));
        View page = page(activity, InstalmentsFragment.class);
        // After paying 16000 of 30000, the balance is 14000, now read on the Instalments page.
        assertArrayEquals(new String[]{"30000", "16000", "14000"}, totals(page));
        assertEquals("Paid", row(list(page), 0)[2]);
        assertEquals("Due", row(list(page), 1)[2]);
    }

    @Test
    public void theWholeFeePaidByRazorpayShowsPaidAndInTheHistory() throws Exception {
        FeePaymentActivity activity = open("201");
        JSONObject options = payByRazorpay(activity, list(page(activity, FeeParticularFragment.class)), 0);
        // 3000000 paise is the full 30000.
        assertEquals("3000000", options.getString("amount"));

        activity.onPaymentSuccess("pay_T200", paymentData(options, "pay_T200", secret()));
        assertEquals("Success!!!", answerAlert()[0]);
        // paid_fee 1: Full Payment and Fee History, though the fee has instalments.
        waitFor(() -> tabs(activity).length == 2);
        assertArrayEquals(new String[]{"Full Payment", "Fee History"}, tabs(activity));
        View page = page(activity, FeeParticularFragment.class);
        // Paid in full: 30000 paid and a 0 balance.
        assertArrayEquals(new String[]{"30000", "30000", "0"}, totals(page));
        assertEquals("Paid", row(list(page), 0)[2]);

        // With only two tabs, Fee History is now at index 1.
        selectTab(activity, 1);
        ListView history = page(activity, FeeHistoryFragment.class).findViewById(R.id.fragment_fee_history_listview);
        assertEquals(1, history.getAdapter().getCount());
        // History items are multi-line strings; the first line names the class fee and the
        // session.
        assertEquals("Class 5 fee (2024-2025)", history.getAdapter().getItem(0).toString().split("\n")[0]);
    }

    @Test
    public void aFailedOrWronglySignedRazorpayPaymentPaysNothing() throws Exception {
        FeePaymentActivity activity = open("201");
        ListView list = list(page(activity, FeeParticularFragment.class));
        payByRazorpay(activity, list, 0);
        // A cancel in Checkout arrives through onPaymentError with an empty PaymentData.
        activity.onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled by user", new PaymentData());
        assertEquals("Payment failed...", answerAlert()[1]);

        // Pays again, for a new order, but signs with a wrong key, so the answer must fail
        // verification.
        JSONObject options = payByRazorpay(activity, list, 0);
        activity.onPaymentSuccess("pay_T300", paymentData(options, "pay_T300", "not-the-secret"));
        String[] shown = answerAlert();
        assertEquals("Failed...", shown[0]);
        assertEquals("Your payment could not be verified. If your amount was deducted, please contact the school.", shown[1]);
        // Neither attempt left a payment for student 201 on the server.
        assertEquals(0, count(server.data("fees").getJSONArray("payments"), "student_id", "201"));
        // Waits for the loader to close before reading the row, which still shows Due.
        waitFor(() -> shownDialog() == null);
        assertEquals("Due", row(list(page(activity, FeeParticularFragment.class)), 0)[2]);
    }

    @Test
    public void paytmAnswersUnpaidAndNothingIsPaid() throws Exception {
        FeePaymentActivity activity = open("202");
        pickClass(activity, 1);
        tap(list(page(activity, FeeParticularFragment.class)), 0, R.id.list_item_fee_type_button_pay);
        String[] shown = answerAlert();
        assertEquals("Failed...", shown[0]);
        assertEquals("Your payment failed: Paytm is not available here.", shown[1]);
        // The tap on Casa's Pay created a Paytm order, which the server marked TXN_FAILURE, and no
        // payment is stored with class_id 3.
        JSONObject order = server.data("fees").getJSONArray("orders").getJSONObject(0);
        assertEquals("paytm", order.getString("pg_type"));
        assertEquals("TXN_FAILURE", order.getString("gateway_status"));
        assertEquals(0, count(server.data("fees").getJSONArray("payments"), "class_id", "3"));
    }

    @Test
    public void aGatewayResultReachesThePageBesideTheImageLoadersFragment() throws Exception {
        signIn("202");
        // The child's photo brings Glide's fragment in first.
        prefs.edit().putString("student_image", Singleton.getInstance().getUrlBase() + "files/curriculum-sensorial.png").commit();
        FeePaymentActivity activity = Robolectric.buildActivity(FeePaymentActivity.class).setup().get();
        pickClass(activity, 1);
        page(activity, FeeParticularFragment.class);
        Intent gateway = new Intent("com.paytm.pay");
        // The gateway intent is started with request code 123 and answered directly. Its cancelled
        // status must still show its message while the image loader's fragment is attached.
        activity.startActivityForResult(gateway, 123);
        shadowOf(activity).receiveResult(gateway, Activity.RESULT_OK, new Intent().putExtra("response",
                "{\"STATUS\": \"TXN_FAILURE\", \"RESPMSG\": \"User has not completed transaction.\"}"));
        assertEquals("Your transaction was cancelled...", answerAlert()[1]);
    }

    @Test
    public void aFeeInRupeesAndPaiseShowsAsSentAndOpensForPaying() throws Exception {
        // The first breakup head is set to 24000.50 before the screen opens, so the total becomes
        // 30000.50 and Razorpay is sent 3000050 paise.
        server.data("fees").getJSONArray("fees").getJSONObject(0).getJSONArray("fee_breakup").getJSONObject(0).put("amount", "24000.50");
        FeePaymentActivity activity = open("201");
        View page = page(activity, FeeParticularFragment.class);
        assertArrayEquals(new String[]{"30000.50", "0", "30000.50"}, totals(page));
        assertEquals("\u20b9 30000.50", row(list(page), 0)[1]);
        assertEquals("3000050", payByRazorpay(activity, list(page), 0).getString("amount"));
    }

    @Test
    public void feeHistoryListsThePaymentsMade() throws Exception {
        FeePaymentActivity activity = open("202");
        // Toddler has a past payment, and its Fee History is the second of its two tabs.
        pickClass(activity, 0);
        selectTab(activity, 1);
        ListView history = page(activity, FeeHistoryFragment.class).findViewById(R.id.fragment_fee_history_listview);
        // Each history item has three lines: the class fee with its session, the amount with the
        // date, and the receipt number.
        assertEquals("Class Toddler fee (2023-2024)\n\u20b9 18000   12-06-2023\nReceipt No: R-1001",
                history.getAdapter().getItem(0).toString());

        // Student 201 has paid nothing, so the empty text shows; Fee History is the third tab
        // here.
        FeePaymentActivity noPayments = open("201");
        selectTab(noPayments, 2);
        assertEquals("No payments made yet...", text(page(noPayments, FeeHistoryFragment.class), R.id.fragment_fee_history_empty_view));
    }

    /** Taps Pay once every load has ended: a payment that starts shows its loader at once. */
    private static void tapPayStartsNothing(ListView list, int position) {
        // Waits for every loader to close first, so a dialog seen right after the tap can only
        // have come from a payment that started.
        waitFor(() -> shownDialog() == null);
        tap(list, position, R.id.list_item_fee_type_button_pay);
        assertNull(shownDialog());
    }

    @Test
    public void aFeeThatCannotBePaidStartsNoPayment() throws Exception {
        // Nothing due: the Toddler fee is paid in full.
        FeePaymentActivity activity = open("202");
        pickClass(activity, 0);
        View page = page(activity, FeeParticularFragment.class);
        // Toddler: 18000 paid of 18000, so nothing is due.
        assertArrayEquals(new String[]{"18000", "18000", "0"}, totals(page));
        tapPayStartsNothing(list(page), 0);

        // can_pay "0" on an instalment, then on the whole fee.
        activity = open("201");
        selectTab(activity, 1);
        // The second instalment is marked so it cannot be paid.
        tapPayStartsNothing(list(page(activity, InstalmentsFragment.class)), 1);
        // can_pay is set to 0 on the whole fee before the screen reopens, so Full Payment is
        // blocked too.
        server.data("fees").getJSONArray("fees").getJSONObject(0).put("can_pay", "0");
        activity = open("201");
        tapPayStartsNothing(list(page(activity, FeeParticularFragment.class)), 0);
        // None of these taps created an order on the server.
        assertEquals(0, server.data("fees").getJSONArray("orders").length());
    }
}
