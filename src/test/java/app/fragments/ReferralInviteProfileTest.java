/*
 * Covers the referral claim sheet that the home screen opens, the invite screen and the profile
 * screen of MainActivity, with Firestore and auth state seeded through AppFixture. launch starts
 * the activity on a fixed device id. click, like launch, advances the main looper clock by two
 * seconds and runs whatever falls due, so delayed work finishes before the asserts. The tests read
 * back users, their transactions and the devices collection to check what each action wrote.
 * Robolectric shadows expose dialogs, toasts, started intents, the clipboard and log output.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gamepoint.app.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.ixnozo.app.FAQActivity;
import com.ixnozo.app.MainActivity;
import com.ixnozo.app.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.api.APIManager;
import support.AppFixture;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class ReferralInviteProfileTest {
    /**
     * Fixed registration time for seeded referrals; the invite test formats the same value to
     * predict the date the list shows.
     */
    private static final Date JOINED = new Date(1735819200000L);

    // Starts the home screen on device "dev1"; the splash's own start is taken off the started queue.
    private static MainActivity launch() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances two seconds of looper time so startup work posted with a delay runs before the
        // test inspects dialogs or views.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /**
     * Advancing the clock, not just idling, also runs work that the click posts with a delay of up
     * to two seconds.
     */
    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static DocumentSnapshot user(String id) {
        return FirebaseFirestore.getInstance().collection("users").document(id).get().getResult();
    }

    /**
     * Collects the credits field of each of the user's transactions, in the order returned, for
     * comparison as a list string such as [50].
     */
    private static List<Object> credits(String id) {
        List<Object> credits = new ArrayList<>();
        for (QueryDocumentSnapshot t : FirebaseFirestore.getInstance().collection("users").document(id).collection("transactions").get().getResult()) {
            credits.add(t.getData().get("credits"));
        }
        return credits;
    }

    /**
     * Builds a user record naming parent as its referrer; in the invite list, status true shows as
     * OnBoard and false as Thrown.
     */
    private static Map<String, Object> referral(String code, String name, String parent, boolean status) {
        Map<String, Object> user = AppFixture.user(code, name, 0);
        user.put("parent", parent);
        user.put("status", status);
        user.put("registration_date", JOINED);
        return user;
    }

    @Test
    public void claimSheetChecksTheCode() {
        AppFixture.signedInUser(40);
        launch();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText code = sheet.findViewById(R.id.edit_pirate_code);
        View proceed = sheet.findViewById(R.id.proceed);
        click(proceed);
        assertEquals("Enter Pirate Code", text(sheet.findViewById(R.id.errorView)));
        code.setText("gmpann01");
        click(proceed);
        assertEquals("Its Your Pirate Code", text(sheet.findViewById(R.id.errorView)));
        code.setText("gmpnone1");
        click(proceed);
        assertEquals("Invalid Pirate Code", text(sheet.findViewById(R.id.errorView)));
        click(sheet.findViewById(R.id.enter_default_code));
        assertEquals("GMP00001", code.getText().toString());
        assertFalse(FirebaseFirestore.getInstance().collection("devices").document("dev1").get().getResult().exists());
    }

    @Test
    public void validCodeCreditsBothUsersAndShowsSuccess() {
        String uid = AppFixture.signedInUser(40);
        AppFixture.doc("users", "bob", AppFixture.user("gmpbob01", "Bob", 10));
        MainActivity main = launch();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edit_pirate_code)).setText("gmpbob01");
        click(sheet.findViewById(R.id.proceed));
        assertEquals(uid, FirebaseFirestore.getInstance().collection("devices").document("dev1").get().getResult().getData().get("uid"));
        assertEquals("bob", user(uid).getData().get("parent"));
        assertEquals(90L, (long) user(uid).getLong("points"));
        assertEquals(110L, (long) user("bob").getLong("points"));
        assertEquals("[50]", credits(uid).toString());
        assertEquals("[100]", credits("bob").toString());
        assertFalse(sheet.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dismiss));
        assertEquals("90", text(main.findViewById(R.id.user_points)));
    }

    @Test
    public void codeClaimedMeanwhileOnThisDeviceIsRefused() {
        String uid = AppFixture.signedInUser(40);
        AppFixture.doc("users", "bob", AppFixture.user("gmpbob01", "Bob", 10));
        launch();
        Dialog sheet = ShadowDialog.getLatestDialog();
        AppFixture.doc("devices", "dev1", Collections.<String, Object>singletonMap("uid", "carl"));
        ((EditText) sheet.findViewById(R.id.edit_pirate_code)).setText("gmpbob01");
        click(sheet.findViewById(R.id.proceed));
        assertEquals("Could Not Claim This Pirate Code", text(sheet.findViewById(R.id.errorView)));
        assertEquals(View.GONE, sheet.findViewById(R.id.progress_view).getVisibility());
        assertTrue(sheet.isShowing());
        assertEquals(40L, (long) user(uid).getLong("points"));
        assertEquals(10L, (long) user("bob").getLong("points"));
    }

    @Test
    public void noClaimSheetOnRegisteredDeviceOrForReferredUser() {
        String uid = AppFixture.signedInUser(40);
        AppFixture.doc("devices", "dev1", Collections.<String, Object>singletonMap("uid", uid));
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        FirebaseFirestore.reset();
        AppFixture.doc("users", uid, referral("gmpann01", "Ann", "bob", true));
        new APIManager(RuntimeEnvironment.getApplication()).fetchUserData(t -> { });
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteListsReferralsAndSharesTheCode() {
        String uid = AppFixture.signedInUser(40);
        AppFixture.doc("users", "bob", referral("gmpbob01", "Bob", uid, true));
        AppFixture.doc("users", "cy", referral("gmpcy001", "Cy", uid, false));
        AppFixture.doc("users", "dan", referral("gmpdan01", "Dan", "other", true));
        MainActivity main = launch();
        click(main.findViewById(R.id.button_invite));
        assertEquals("Ann", text(main.findViewById(R.id.user_name)));
        assertEquals("40", text(main.findViewById(R.id.user_points)));
        assertEquals("Get 100 Pirate Coins for every friend who joins with your code.",
                text(main.findViewById(R.id.text_invite_body2)));
        ViewGroup list = main.findViewById(R.id.dynamic_listview);
        assertEquals(2, list.getChildCount());
        View bob = list.getChildAt(0);
        View cy = list.getChildAt(1);
        // Formats JOINED with the pattern the list is expected to use, in English so month names
        // do not follow the device locale.
        String joined = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(JOINED);
        assertEquals("Bob " + joined + " OnBoard", text(bob.findViewById(R.id.ref_name)) + " "
                + text(bob.findViewById(R.id.ref_regdate)) + " " + text(bob.findViewById(R.id.status)));
        assertEquals("Cy Thrown", text(cy.findViewById(R.id.ref_name)) + " " + text(cy.findViewById(R.id.status)));
        click(main.findViewById(R.id.layout_invite));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.invite_text_common, "GMPANN01", "50", "https://invite.example/app"),
                share.getStringExtra(Intent.EXTRA_TEXT));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AnalyticsLogger");
        // Only the last AnalyticsLogger entry is checked, so events logged earlier in the test do
        // not affect it.
        assertEquals("event method=ShareApp", events.get(events.size() - 1).msg);
    }

    @Test
    public void inviteWithoutReferralsSaysSo() {
        AppFixture.signedInUser(40);
        MainActivity main = launch();
        click(main.findViewById(R.id.button_invite));
        TextView error = main.findViewById(R.id.errorView);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(main.getString(R.string.fragment_referrals_no_refer), text(error));
    }

    // Ann without an email and with a PayPal address, on her profile screen.
    private static MainActivity profile() {
        String uid = AppFixture.signedInUser(40);
        Map<String, Object> ann = AppFixture.user("gmpann01", "Ann", 40);
        ann.remove("email");
        ann.put("payment_method", "PAYPAL");
        ann.put("payment_address", "ann@pay.example");
        AppFixture.doc("users", uid, ann);
        MainActivity main = launch();
        click(main.findViewById(R.id.button_profile));
        return main;
    }

    @Test
    public void profileLinksOnlyAValidEmail() {
        MainActivity main = profile();
        assertEquals("email not linked", text(main.findViewById(R.id.user_email)));
        click(main.findViewById(R.id.edit_email));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText email = edit.findViewById(R.id.edit_email);
        email.setText("ann@");
        click(edit.findViewById(R.id.button_save));
        assertEquals("Invalid Email", text(edit.findViewById(R.id.error)));
        assertNull(user(FirebaseAuth.getInstance().getCurrentUser().getUid()).getData().get("email"));
        email.setText("ann@example.com");
        click(edit.findViewById(R.id.button_save));
        assertEquals("ann@example.com", user(FirebaseAuth.getInstance().getCurrentUser().getUid()).getData().get("email"));
        assertEquals("ann@example.com", text(main.findViewById(R.id.user_email)));
        assertEquals(View.GONE, main.findViewById(R.id.edit_email).getVisibility());
        assertFalse(edit.isShowing());
        assertEquals("Your email was saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentSheetPreselectsAndSavesTheMethod() {
        MainActivity main = profile();
        assertEquals("PAYPAL: ANN@PAY.EXAMPLE", text(main.findViewById(R.id.payment_method)));
        click(main.findViewById(R.id.layout_payment_method));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) pay.findViewById(R.id.paypal)).isChecked());
        assertEquals("ann@pay.example", text(pay.findViewById(R.id.edit_paypal)));
        click(pay.findViewById(R.id.paytm));
        ((EditText) pay.findViewById(R.id.edit_paytm)).setText("ann@upi");
        click(pay.findViewById(R.id.button_save));
        Map<String, Object> saved = user(FirebaseAuth.getInstance().getCurrentUser().getUid()).getData();
        assertEquals("PAYTM ann@upi", saved.get("payment_method") + " " + saved.get("payment_address"));
        assertEquals("PAYTM: ANN@UPI", text(main.findViewById(R.id.payment_method)));
        assertFalse(pay.isShowing());
        click(main.findViewById(R.id.layout_payment_method));
        pay = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) pay.findViewById(R.id.paytm)).isChecked());
        assertEquals("ann@upi", text(pay.findViewById(R.id.edit_paytm)));
    }

    @Test
    public void profileCopiesCodeAndOpensFaqTermsAndPrivacy() {
        MainActivity main = profile();
        click(main.findViewById(R.id.copy_uuid));
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals("gmpann01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pirate ID Copied", ShadowToast.getTextOfLatestToast());
        click(main.findViewById(R.id.layout_faq));
        assertEquals(FAQActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.layout_terms));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof TermsFragment);
        assertEquals("Terms & Conditions", text(main.findViewById(R.id.title)));
        click(main.findViewById(R.id.button_close));
        click(main.findViewById(R.id.layout_privacy));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof TermsFragment);
        assertEquals("Privacy Policy", text(main.findViewById(R.id.title)));
    }

    @Test
    public void logoutClearsPrefsSignsOutAndRelaunches() {
        MainActivity main = profile();
        click(main.findViewById(R.id.layout_logout));
        assertNull(PrefsHelper.getString(main, "user_data", null));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The first LoginManager entry must be the logout message, so no other entry under that
        // tag may be logged earlier in this test.
        assertEquals("Logged out", ShadowLog.getLogsForTag("LoginManager").get(0).msg);
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
