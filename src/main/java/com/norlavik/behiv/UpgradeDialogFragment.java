/*
 * Shows a dialog with no title and one upgrade button. Its text and action depend on whether
 * MainActivity's bp is set, Google Play services are available and bp reports subscription update
 * support. When all three hold, the button subscribes to the plan named by iap_id at its listed
 * monthly price; otherwise it shows a store-unavailable text and does nothing when tapped.
 * onCreateDialog drops the title before the view is added.
 */
package com.norlavik.behiv;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.anjlab.android.iab.v3.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class UpgradeDialogFragment  extends DialogFragment {

    Button upgradeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upgrade_dialog, container, false);

        upgradeButton = (Button) view.findViewById(R.id.upgrade_button);

        try {
            // The && order skips the later checks when bp is null. The cast needs a MainActivity
            // host; any other host throws, and the catch below turns that into the unavailable
            // text.
            Boolean updatePossible = ((MainActivity)getActivity()).bp != null && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS && ((MainActivity) getActivity()).bp.isSubscriptionUpdateSupported();
            if (updatePossible) {
                SkuDetails purchaseDetails = ((MainActivity) getActivity()).bp.getSubscriptionListingDetails(getString(R.string.iap_id));
                // E.g. a priceText of X gives "Get plus for X/mo".
                upgradeButton.setText("Get plus for " + purchaseDetails.priceText + "/mo");
                upgradeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        purchaseSubscription();
                    }
                });
            } else {
                upgradeButton.setText(R.string.upgradedialog_storeunavailable);
            }
        } catch (Exception ex) {
            // Any failure, such as a missing listing, shows the unavailable text and sets no click
            // handler.
            upgradeButton.setText(R.string.upgradedialog_storeunavailable);
        }

        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    /**
     * Reached only after the availability checks passed.
     */
    private void purchaseSubscription() {
        ((MainActivity)getActivity()).bp.subscribe(getActivity(), getString(R.string.iap_id));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the dialog gets its content, so it happens here rather
        // than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
