/*
 * Tests the premium screen, reached from the main screen through the admin drawer entry. An
 * upgrade tap must not grant premium without billing or a network. The activation prompt must
 * refuse empty and wrong codes. A purchase reported straight to the screen's onPurchasesUpdated
 * listener must make the user premium. Each test only looks at the latest dialog's message, the
 * premium flag and whether the screen finishes.
 */
package com.velvitor.visitorloge_book;

import static com.velvitor.visitorloge_book.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Starts the app, opens Admin and taps the entry titled with the premium string, so each test
     * starts from a fresh main screen.
     */
    private static PremiumActivity openPremium() {
        return openFromAdmin(startMain(), R.string.pref_premium, PremiumActivity.class);
    }

    @Test
    public void upgradeBuysNothingWithoutPlayStoreOrConnection() {
        PremiumActivity screen = openPremium();
        // Connected, but the billing library finds no Play Store here.
        click(screen, R.id.btnUpgrade);
        // With a network present, the message must differ from the offline one, so the refusal
        // comes after the connectivity check.
        assertNotEquals(screen.getString(R.string.label_no_connectivity), lastDialogMessage());
        assertFalse(PreferenceHelper.isPremium());
        assertFalse(screen.isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection, so the second tap below
        // must stop with the offline message.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        click(screen, R.id.btnUpgrade);

        // lastDialogMessage reads the newest dialog, so this checks the alert from the second tap,
        // not the first.
        assertEquals(screen.getString(R.string.label_no_connectivity), lastDialogMessage());
        assertFalse(PreferenceHelper.isPremium());
    }

    @Test
    public void emptyAndWrongActivationCodesAreRefused() {
        PremiumActivity screen = openPremium();
        click(screen, R.id.btnActivate);
        // The activation prompt is a separate dialog with its own code field and activate button,
        // so later lookups go through this dialog, not the activity.
        Dialog prompt = ShadowDialog.getLatestDialog();

        // With the field left empty, the prompt must ask for a code instead of checking one.
        prompt.findViewById(R.id.btnActivate).performClick();
        // Runs queued main-looper work so the alert exists before its message is read.
        idle();
        assertEquals(screen.getString(R.string.label_activation_code_required), lastDialogMessage());

        // Activation codes are upper case, so this one can't be right on any device.
        ((TextView) prompt.findViewById(R.id.txtActivationCode)).setText("wrongcode1");
        prompt.findViewById(R.id.btnActivate).performClick();
        idle();
        assertEquals(screen.getString(R.string.label_activation_code_invalid), lastDialogMessage());

        assertFalse(PreferenceHelper.isPremium());
        // Refused codes leave the screen open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void reportedPurchaseMakesUserPremiumAndLiftsQuota() throws Exception {
        MainRegistrationActivity main = startMain();
        PremiumActivity screen = openFromAdmin(main, R.string.pref_premium, PremiumActivity.class);
        // Builds the purchase from its JSON form with an empty signature, so no billing client is
        // needed; purchaseState 0 and the product id are what the listener gets.
        Purchase premium = new Purchase("{\"productId\":\"vleb_premium\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "");

        // A cancelled result with a null purchase list must only show the cancelled message.
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(),
                null);
        assertEquals(screen.getString(R.string.label_purchase_cancelled), lastDialogMessage());
        assertFalse(PreferenceHelper.isPremium());

        // An OK result with the premium purchase must show the accepted message before anything
        // finishes.
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(premium));
        assertEquals(screen.getString(R.string.label_purchase_accepted), lastDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Tapping the dialog's neutral button then finishes the screen with RESULT_OK.
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(PreferenceHelper.isPremium());

        // With the counter at 10, a check-in tap must still open the check-in screen; startNext
        // fails if another activity was requested.
        PreferenceHelper.setControlCounter(10);
        click(main, R.id.btnCheckIn);
        startNext(main, CheckInActivity.class);
    }
}
