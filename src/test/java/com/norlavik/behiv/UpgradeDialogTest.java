/*
 * Checks the upgrade dialog's button text and purchase request, with and without Google Play
 * billing. The first test starts with nothing bound, so the button shows the store-unavailable
 * string. The second binds a test billing service through Robolectric's bind-service shadow and
 * installs a Play services package before start. The dialog then reads the price from
 * getSkuDetails and, on click, asks getBuyIntent for the subscription.
 */
package com.norlavik.behiv;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Button;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UpgradeDialogTest extends AppTest {

    /**
     * Shows a new dialog under the tag the app also uses, then returns its upgrade button once
     * pending work has run.
     */
    private Button showUpgradeButton() {
        new UpgradeDialogFragment().show(activity.getSupportFragmentManager(), "upgrade_dialog");
        idle();
        return (Button) tagged("upgrade_dialog").getView().findViewById(R.id.upgrade_button);
    }

    @Test
    public void withoutPlayBillingTheStoreIsUnavailable() {
        start();
        assertEquals(activity.getString(R.string.upgradedialog_storeunavailable), showUpgradeButton().getText().toString());
    }

    /** Google Play's billing service as this test answers it: the subscription costs $4.99. */
    private final List<String> buyIntentsAskedFor = new ArrayList<>();

    /**
     * Answers the calls the dialog makes with billing supported, a one-item price list and a buy
     * intent; the other methods return 0, an empty Bundle or null.
     */
    private final IInAppBillingService.Stub billing = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing API's OK response code.
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle details = new Bundle();
            // Echoes the first requested product id, so the price matches whatever id the app asks
            // for.
            String sku = skus.getStringArrayList("ITEM_ID_LIST").get(0);
            // price_amount_micros 4990000 is 4.99 in millionths, matching the $4.99 price string.
            details.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList("{\"productId\":\"" + sku
                    + "\",\"type\":\"subs\",\"title\":\"Plus\",\"description\":\"\",\"price\":\"$4.99\",\"price_currency_code\":\"USD\",\"price_amount_micros\":4990000}")));
            return details;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Recorded as type:sku, so the test can check exactly which single request was made.
            buyIntentsAskedFor.add(type + ":" + sku);
            Bundle buy = new Bundle();
            // A PendingIntent under BUY_INTENT gives the dialog something to launch on purchase.
            buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return buy;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            return new Bundle();
        }

        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 0;
        }

        public int stub(int apiVersion, String packageName, String type) {
            return 0;
        }

        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku, String type, String payload) {
            return null;
        }

        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) {
            return null;
        }

        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) {
            return null;
        }

        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) {
            return 0;
        }
    };

    @Test
    public void withPlayBillingTheButtonShowsThePriceAndSubscribes() {
        // A bind to the Play Store billing action in that package now returns this billing stub.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // Installing a package named com.google.android.gms makes Play services appear present on
        // the device.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        start();

        Button upgrade = showUpgradeButton();
        // The dialog turns the $4.99 price into a monthly button label.
        assertEquals("Get plus for $4.99/mo", upgrade.getText().toString());

        upgrade.performClick();
        // The click requested one buy intent, of type subs, for the app's iap_id product.
        assertEquals(Arrays.asList("subs:" + activity.getString(R.string.iap_id)), buyIntentsAskedFor);
    }
}
