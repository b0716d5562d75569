/*
 * Offers the premium upgrade two ways: an in-app purchase through the billing library, or a typed
 * activation code checked against one computed from the stored device GUID. onCreate wires the two
 * buttons and builds the billing client. onResume then opens the connection under a wait
 * indicator, and once setup finishes the activity consumes completed purchases and fetches the
 * product details, caching them and showing the price on the upgrade button. Purchase results
 * arrive in onPurchasesUpdated, and both a matched purchase and an accepted code end in
 * ActivateAndExit, which sets the premium preference and finishes with RESULT_OK.
 */
package com.velvitor.visitorloge_book;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velvitor.visitorloge_book.UI.ProgressIndicator;
import com.velvitor.visitorloge_book.Util.AppUtils;
import com.velvitor.visitorloge_book.Util.NetworkUtils;
import com.velvitor.visitorloge_book.Util.PreferenceHelper;
import com.velvitor.visitorloge_book.Util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the connection-state listener and the purchase-update listener, so
 * billing callbacks land in this activity's own methods.
 */
public class PremiumActivity extends AppCompatActivity implements BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Product id used for both details queries and for matching purchases in onPurchasesUpdated.
     */
    private static final String PREMIUM_SKU = "vleb_premium";
    private Button btnUpgrade;
    /**
     * Holds the activation-code dialog so its inner button listeners can dismiss it; it is
     * replaced each time the prompt opens.
     */
    private Dialog dialog;

    /**
     * Wait indicator shown while connecting; whoever dismisses it also nulls it, so the null
     * checks elsewhere stay accurate.
     */
    private ProgressIndicator ProgDiag;

    private BillingClient billingClient;
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 60L * 1000L;
    /**
     * Current retry delay, starting at one second and capped at sixty.
     */
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
    /**
     * Bound to the main looper, so reconnect attempts run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cached product details from GetSkuDetail; while null, purchaseItem queries the details
     * itself before launching the flow.
     */
    private SkuDetails skuDetails = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        btnUpgrade = findViewById(R.id.btnUpgrade);
        Button btnActivate = findViewById(R.id.btnActivate);
        // Made visible at runtime, whatever visibility the layout gives it.
        btnActivate.setVisibility(View.VISIBLE);


        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection the purchase is not started at all; the user only gets the
                // no-connectivity alert.
                if (!NetworkUtils.isNetworkConnected(getBaseContext())) {
                    AppUtils.ShowSimpleAlert(
                            PremiumActivity.this,
                            getString(R.string.title_no_connectivity),
                            getString(R.string.label_no_connectivity),
                            getString(R.string.label_button_ok)
                    );
                    return;
                }

                purchaseItem();
            }
        });

        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptForActivationCode();
            }
        });

        // The billing library requires pending purchases to be enabled before build; pending
        // purchases are later skipped because onPurchasesUpdated accepts only the PURCHASED state.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    @Override
    public void onBillingServiceDisconnected() {
        //Reconnect was unsuccessful, retry after a delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                billingClient.startConnection(PremiumActivity.this);
                //Increase time to wait
                reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
            }
        }, reconnectMilliseconds);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Both calls run whatever the result code is; if setup failed, their callbacks simply
        // receive non-OK results.
        CheckPurchases();
        GetSkuDetail();
    }

    private void PromptForActivationCode() {
        // Builds a non-cancellable dialog, so it can only be closed through its own Cancel or
        // Activate buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.title_activation_code)
                .setView(R.layout.dialog_activation_code)
                .setCancelable(false);

        dialog = builder.create();
        // The dialog is shown before the lookups below because its custom layout views are not
        // available to findViewById until then.
        dialog.show();
        EditText txtActivationCode = dialog.findViewById(R.id.txtActivationCode);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnActivate = dialog.findViewById(R.id.btnActivate);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.hideSoftKeyboard(PremiumActivity.this, v);

                // Input is trimmed but not case-folded, so a lowercase code fails the comparison
                // below.
                String activationCode = txtActivationCode.getText().toString().trim();
                if (activationCode.length() == 0) {
                    AppUtils.ShowSimpleAlert(
                            PremiumActivity.this,
                            null,
                            getString(R.string.label_activation_code_required),
                            getString(R.string.label_button_ok)
                    );
                } else {
                    // The GUID string must encode to at least ten bytes in the platform charset;
                    // shorter input throws on the index reads below.
                    String deviceId = PreferenceHelper.getDeviceGuid();
                    byte[] deviceIdBytesAr = deviceId.getBytes();

                    // Only the length matters here: all ten bytes of this buffer are overwritten
                    // by the lines that follow.
                    byte[] activationCodeSourceTmpAr = "0000000000".getBytes();
                    // Interleaves GUID bytes 5,0,6,1,7,2,8,3,9,4 into slots 0 to 9, flipping bit
                    // 1, 2 or 3 in rotation; for example a GUID byte 0x41 flipped at bit 2 becomes
                    // 0x45.
                    activationCodeSourceTmpAr[0] = toggleBit(deviceIdBytesAr[5], 1);
                    activationCodeSourceTmpAr[1] = toggleBit(deviceIdBytesAr[0], 2);
                    activationCodeSourceTmpAr[2] = toggleBit(deviceIdBytesAr[6], 3);
                    activationCodeSourceTmpAr[3] = toggleBit(deviceIdBytesAr[1], 1);
                    activationCodeSourceTmpAr[4] = toggleBit(deviceIdBytesAr[7], 2);
                    activationCodeSourceTmpAr[5] = toggleBit(deviceIdBytesAr[2], 3);
                    activationCodeSourceTmpAr[6] = toggleBit(deviceIdBytesAr[8], 1);
                    activationCodeSourceTmpAr[7] = toggleBit(deviceIdBytesAr[3], 2);
                    activationCodeSourceTmpAr[8] = toggleBit(deviceIdBytesAr[9], 3);
                    activationCodeSourceTmpAr[9] = toggleBit(deviceIdBytesAr[4], 1);

                    // Ten bytes give 16 Base64 characters, plus a line break under DEFAULT; only
                    // the first ten are kept and uppercased, so a valid code is exactly ten
                    // characters.
                    String calcedActivationCode = Base64.encodeToString(activationCodeSourceTmpAr, Base64.DEFAULT);
                    calcedActivationCode = calcedActivationCode.substring(0, 10).toUpperCase();

                    if (!activationCode.equals(calcedActivationCode)) {
                        AppUtils.ShowSimpleAlert(
                                PremiumActivity.this,
                                null,
                                getString(R.string.label_activation_code_invalid),
                                getString(R.string.label_button_ok)
                        );
                    } else {

                        // The input dialog closes first, so the non-cancellable confirmation is
                        // the only dialog left on screen.
                        dialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(PremiumActivity.this);
                        builder.setMessage(getString(R.string.label_activation_code_accepted))
                                .setTitle(getString(R.string.title_activation_code_accepted))
                                .setCancelable(false)
                                .setNeutralButton(getString(R.string.label_button_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Activation happens only after the user acknowledges the
                                        // confirmation.
                                        ActivateAndExit();
                                    }
                                });

                        builder.create().show();

                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * Flips one bit by XOR with a shifted mask; toggleBit(0x30, 1) gives 0x30 ^ 0x02 = 0x32, and
     * applying it twice restores the input.
     */
    private Byte toggleBit(Byte data, Integer position) {
        return (byte) (data ^ (1 << position));
    }

    /**
     * The premium flag is written before finishing, so the caller that receives RESULT_OK can read
     * it at once.
     */
    private void ActivateAndExit() {
        PreferenceHelper.setPremium(true);

        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    private void purchaseItem() {
        // With details already cached by GetSkuDetail, the purchase flow launches directly.
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams);
        } else {
            //Billing item not detected.
            List<String> skuList = new ArrayList<>();
            // Same single-product INAPP query as GetSkuDetail.
            skuList.add(PREMIUM_SKU);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {

                            // A non-OK result or an empty list ends here silently, with no alert
                            // and no flow.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    // This local shadows the field, so the fetched details are not
                                    // cached and the next click queries again.
                                    SkuDetails skuDetails = skuDetailsList.get(0);
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails).build();

                                    billingClient.launchBillingFlow(PremiumActivity.this, billingFlowParams);
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Called once billing setup finishes; its callback is also what dismisses the wait indicator
     * opened in onResume.
     */
    private void GetSkuDetail() {
        //Lets get our price to display
        List<String> skuList = new ArrayList<>();
        skuList.add(PREMIUM_SKU);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // Dismissed before the result code is checked, so a failed query still
                        // clears the wait indicator.
                        if (ProgDiag != null) {
                            ProgDiag.dismiss();
                            ProgDiag = null;
                        }
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                // Caching here lets purchaseItem skip its own query on later
                                // clicks.
                                skuDetails = skuDetailsList.get(0);
                                // The format string receives the price and then the currency code
                                // as its two arguments.
                                btnUpgrade.setText(
                                        getString(R.string.label_button_upgrade_with_price,
                                                skuDetails.getPrice(),
                                                skuDetails.getPriceCurrencyCode()));

                            }
                        }

                    }
                });
    }


    /**
     * Receives every purchase result, including cancellations and errors, and turns each response
     * code into one alert or into activation.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // Holds the first purchase in the PURCHASED state containing the premium product; pending
        // or unrelated purchases are passed over.
        Purchase oOne = null;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // getSkus can list several products per purchase, so membership is checked instead
                // of equality.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(PREMIUM_SKU)) {
                    oOne = purchase;
                    break;
                }
            }
        }
        // Cleared before any alert, so no wait indicator sits over the result dialogs.
        if (ProgDiag != null) {
            ProgDiag.dismiss();
            ProgDiag = null;
        }

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                try {
                    // An OK result without a matching completed purchase, for instance one that is
                    // still pending, is reported as a parse error and nothing is activated.
                    if (oOne == null) {
                        AppUtils.ShowSimpleAlert(
                                PremiumActivity.this,
                                getString(R.string.title_purchase_error),
                                getString(R.string.label_purchase_error_parse),
                                getString(R.string.label_button_ok)
                        );
                        break;
                    }

                    String purchaseToken = oOne.getPurchaseToken();

                    // The flag is set before the consume call, which is asynchronous and whose
                    // result is ignored.
                    PreferenceHelper.setPremium(true);

                    // Consuming the purchase lets the same product be bought again later.
                    consumePurchaseItem(purchaseToken);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PremiumActivity.this);
                    builder.setMessage(getString(R.string.label_purchase_accepted))
                            .setTitle(getString(R.string.title_purchase_accepted))
                            .setCancelable(false)
                            .setNeutralButton(getString(R.string.label_button_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    ActivateAndExit();
                                }
                            });

                    builder.create().show();

                } catch (Exception e) {
                    AppUtils.ShowSimpleAlert(
                            PremiumActivity.this,
                            getString(R.string.title_purchase_error),
                            getString(R.string.label_purchase_error_parse),
                            getString(R.string.label_button_ok)
                    );
                }
                break;
            // Each of the following cases maps one billing response code to its own title and
            // message pair; nothing here activates or retries.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_feature_not_supported),
                        getString(R.string.label_purchase_error_feature_not_supported),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_cancelled),
                        getString(R.string.label_purchase_cancelled),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_02),
                        getString(R.string.label_purchase_error_02),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_03),
                        getString(R.string.label_purchase_error_03),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_04),
                        getString(R.string.label_purchase_error_04),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_05),
                        getString(R.string.label_purchase_error_05),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.ERROR:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_06),
                        getString(R.string.label_purchase_error_06),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_07),
                        getString(R.string.label_purchase_error_07),
                        getString(R.string.label_button_ok)
                );

                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_08),
                        getString(R.string.label_purchase_error_08),
                        getString(R.string.label_button_ok)
                );
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_service_disconnected),
                        getString(R.string.label_purchase_error_service_disconnected),
                        getString(R.string.label_button_ok)
                );
                break;
            case -3:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_service_timeout),
                        getString(R.string.label_purchase_error_service_timeout),
                        getString(R.string.label_button_ok)
                );
                break;
            // Any code not listed above gets the generic unknown-error alert.
            default:
                AppUtils.ShowSimpleAlert(
                        PremiumActivity.this,
                        getString(R.string.title_purchase_error_uknown),
                        getString(R.string.label_purchase_error_uknown),
                        getString(R.string.label_button_ok)
                );
                break;
        }

    }

    /**
     * Starts an asynchronous consume for the given token; the listener below is empty, so success
     * and failure look the same to callers.
     */
    public void consumePurchaseItem(String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A leftover indicator from an earlier resume is cleared first, so at most one is ever
        // open.
        if (ProgDiag != null) {
            ProgDiag.dismiss();
            ProgDiag = null;
        }
        // Reconnects only from CLOSED or DISCONNECTED, so returning to a connected or
        // still-connecting activity shows no indicator and starts nothing.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED ||
                billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            ProgDiag = new ProgressIndicator(PremiumActivity.this);
            ProgDiag.setTitle(null);
            ProgDiag.setMessage(getResources().getString(R.string.label_wait));
            ProgDiag.setCancelable(false);
            ProgDiag.show();
            // Setup success leads to onBillingSetupFinished, and a lost connection leads to
            // onBillingServiceDisconnected and its delayed retries.
            billingClient.startConnection(PremiumActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on pause so the indicator does not outlive the visible activity; onResume
        // reopens it if still disconnected.
        if (ProgDiag != null) {
            ProgDiag.dismiss();
            ProgDiag = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection together with the activity.
        billingClient.endConnection();
    }

    /**
     * Consumes every completed INAPP purchase, whichever product it holds, without changing the
     * premium flag; onBillingSetupFinished runs it on each successful connection.
     */
    private void CheckPurchases() {
        //Check if we already own the item
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        //Consume any already completed purchases
                        consumePurchaseItem(purchase.getPurchaseToken());
                    }
                }
            }
        });
    }

}
