/*
 * Shows a paywall dialog for a one-time Pro purchase, built from an inflated layout whose title,
 * body, top message, upgrade button and restore link depend on whether app.purchases reports the
 * user as unlimited. onCreate caches the application before onCreateDialog reads its features and
 * purchase state. The caller sets upgradeReason, and sets paymentManager when the user is not
 * unlimited, before the dialog is built. The upgrade button looks up product details through
 * paymentManager and starts the billing flow on tap, logging each launch result. Dismissal sets a
 * flag and forwards the event to the host activity if it listens for dismissals.
 */
package app.monetization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.zalvonex.bible.R;
import com.zalvonex.main.BaseActivity;
import com.zalvonex.main.MainApplication;

import java.util.Arrays;
import java.util.List;

/** Paywall dialog offering the one-time Pro upgrade and purchase restore. */
public class PaywallDialogFragment extends DialogFragment {
    /**
     * Becomes true once the dialog is dismissed and is never reset here, so callers can poll it to
     * learn the paywall has closed.
     */
    public boolean dismissed = false;

    public BaseActivity activity;
    /**
     * Chooses the top banner text; it is read and cleared on each onCreateDialog, so it must be
     * set before the dialog is shown.
     */
    public String upgradeReason = "";
    /**
     * Used only when the user is not unlimited: it supplies the product ID feature, the product
     * details and the billing client used to launch the purchase.
     */
    public BillingManager paymentManager;
    public MainApplication app;

    // Fragment creation: cache the hosting activity and the application
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = (BaseActivity) getActivity();
        this.app = (MainApplication) activity.getApplicationContext();
    }

    // Builds the paywall dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).create();
        dialog.setMessage(null);
        View personalizedPaywallCustomLayout = null;

        LayoutInflater inflater = mLayoutInflater;
        // Falls back to asking the fragment for an inflater when none is cached yet.
        if (inflater == null) inflater = onGetLayoutInflater(null);
        personalizedPaywallCustomLayout = inflater.inflate(R.layout.paywall_fragment, null);
        View paywall = personalizedPaywallCustomLayout.findViewById(R.id.paywall_fragment_main);

        ImageView buttonClose = (ImageView) personalizedPaywallCustomLayout.findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView topMessage = personalizedPaywallCustomLayout.findViewById(R.id.paywall_top_message);
        TextView paywallTitle = personalizedPaywallCustomLayout.findViewById(R.id.paywall_title);

        if (app.purchases.isUnlimited())
            paywallTitle.setText("Pro Upgrade Done");

        TextView paywallText = personalizedPaywallCustomLayout.findViewById(R.id.paywall_body);
        // Built as HTML, so each <br/> becomes a line break while the trailing newlines are
        // treated as plain whitespace; the first line includes the app's NAME feature.
        String paywallBody = "☆ UNLIMITED " + app.getFeature("NAME") + " <br/>\n" +
                "☆ UNLIMITED Saves & Shares<br/>\n" +
                "☆ Curated Topics<br/>\n" +
                "☆ Ad-free";

        Spanned spanned = Html.fromHtml(paywallBody);
        paywallText.setText(spanned);

        String topMessageStr = null;
        // Works on a copy so the field can be cleared at once, leaving the reason to apply to this
        // one dialog; a later showing without a new reason gets no top message.
        String tmpUpgradeReason = upgradeReason;
        if (tmpUpgradeReason != null && tmpUpgradeReason != "") {
            upgradeReason = ""; //Reset Upgrade Reason - important
            if (tmpUpgradeReason == "GallerySwipe")
                topMessageStr = "<- Swipe to Browse ->";
            else if (tmpUpgradeReason == "Throttle")
                topMessageStr = "Saves & Shares\n" + app.getIntFeature("FEATURE.KeepImageLimit") + " Daily Limit Reached";
            else if (tmpUpgradeReason == "Ads")
                topMessageStr = "No More Ads!";
            else if (tmpUpgradeReason == "UpgradeDone")
                topMessageStr = "Thank you for upgrading!";
            else if (tmpUpgradeReason == "SubscriptionExpired")
                topMessageStr = "Subscription Expired";
            else if (tmpUpgradeReason == "CategoryLimit")
                topMessageStr = null;
            else if (tmpUpgradeReason == "Topics")
                topMessageStr = "Unlock Topics!";
        }

        if (topMessageStr != null && topMessageStr != "") {
            topMessage.setVisibility(View.VISIBLE);
            topMessage.setText(topMessageStr);
        } else {
            // GONE rather than INVISIBLE, so an empty banner takes no layout space.
            topMessage.setVisibility(View.GONE);
            topMessage.setText("");
        }

        // Shadows the field with the current host, which is what the billing flow is launched
        // from.
        final Activity activity = getActivity();
        Button buttonUpgrade = personalizedPaywallCustomLayout.findViewById(R.id.paywall_button_upgrade);

        // Stays null when the user is unlimited, when no product ID is configured, or when the
        // manager has no details for it; the null case yields the error label below.
        ProductDetails tmpSelectedDetails = null;
        if (app.purchases.isUnlimited()) {
            paywallTitle.setText("Pro Upgrade Done");
            buttonUpgrade.setText("Done");

            buttonUpgrade.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            //User has not purchased the product
            String productID = paymentManager.app.getFeature("PAYMENTS.Once.ProductID");
            if (productID == null)
                productID = "";

            if (productID.equals("")) {
                paymentManager.app.logEvent("WARN/Payments/getUnlimited/None/PAYMENTS.Once.ProductID");
            } else {
                tmpSelectedDetails = paymentManager.getProductDetails(productID);
            }

            // The listener needs an effectively final copy to capture the looked-up details.
            final ProductDetails finalTmpSelectedDetails = tmpSelectedDetails;
            buttonUpgrade.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (finalTmpSelectedDetails == null) {
                        //No Products - nothing to purchase
                        return;
                    }

                    // Launch the Google Play purchase flow for the one-time product
                    BillingFlowParams.ProductDetailsParams productDetailsParams =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(finalTmpSelectedDetails)
                                    .build();
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            Arrays.asList(productDetailsParams);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
                    // The result only reports whether the purchase screen could be launched; the
                    // purchase outcome itself is not handled in this listener.
                    BillingResult billingResult =
                            paymentManager.billingClient.launchBillingFlow(activity, billingFlowParams);

                    app.logEvent("ACTION/Payments/paymentPurchaseTry/" + finalTmpSelectedDetails.getProductId());
                    // On success both the OK event and the numeric code event are logged.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        app.logEvent("ACTION/Payments/paymentPurchaseTryLaunchStatus/OK");
                    }
                    // This event always fires with the numeric code, so a user cancel logs just
                    // ".../1" while a successful launch logs both "/OK" and "/0".
                    app.logEvent("ACTION/Payments/paymentPurchaseTryLaunchStatus/" + billingResult.getResponseCode());

                    // Anything other than OK or user cancel is a launch error
                    int responseCode = billingResult.getResponseCode();
                    // Any other code turns the button into an error label, and the dialog stays
                    // open so another tap retries.
                    if (responseCode != BillingClient.BillingResponseCode.OK && responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                        app.logEvent("ACTION/Payments/paymentPurchaseTryLaunchStatus/ERROR/" + billingResult.getResponseCode());
                        app.logEvent("WARN/Payments/paymentPurchaseTryLaunchStatus/ERROR/" + billingResult.getResponseCode());
                        buttonUpgrade.setText("Purchase Error\nPlease Try Later");
                    }
                }
            });

            if (tmpSelectedDetails == null) {
                //No Products
                app.logEvent("ACTION/Payments/NoProducts/UpgradeErrorAlert");
                app.logEvent("WARN/Payments/NoProducts/UpgradeErrorAlert");
                // With no details the button's listener returns at once, so this label is the only
                // feedback a tap gives.
                buttonUpgrade.setText("Upgrades Error\nPlease Restart App");
            } else {
                // The label uses the store's formatted price for the one-time offer rather than a
                // hard-coded amount.
                buttonUpgrade.setText("Purchase " + tmpSelectedDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
            }
        }

        TextView paywallRestore = personalizedPaywallCustomLayout.findViewById(R.id.paywall_restore);
        if (app.purchases.isUnlimited()) {
            // Restoring makes no sense once the user is already unlimited, so the link is hidden.
            paywallRestore.setVisibility(View.GONE);
        } else {
            paywallRestore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // If the purchases object is missing, the tap only logs failure events and
                    // nothing is restored.
                    if (app.purchases != null) {
                        app.logEvent("ACTION/Payments/RestoreStarted");
                        app.purchases.restorePurchases();
                    }
                    else {
                        app.logEvent("ACTION/Payments/RestoreFailed/NoPaymentManager");
                        app.logEvent("WARN/Payments/RestoreFailed/NoPaymentManager");
                    }
                }
            });
        }

        dialog.setView(paywall);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

        super.onDismiss(dialog);

        // Set before notifying the activity, so a listener that checks the flag already sees true.
        dismissed = true; //Paywall Dismissed - Inform Activity
        Activity activity = getActivity();
        // The host is told only if it implements OnDismissListener, and receives the same dialog
        // instance.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
