/*
 * Signs a user in by email and password with QuickBlox, connects them to chat and saves the
 * credentials in shared preferences. It then loads or creates their profile custom object and
 * hands over to the swipe screen. The steps run as a chain of async callbacks: signInUser, then
 * chat login, then loadUserProfile. After sign-in, a failure at any step goes to logoutAndCancel,
 * which ends the session and shows an error. The login button shows loginProgressHUD, and the
 * callback that ends the chain hides it. The screen also offers registration and a password reset
 * email, and it hides the banner ad while it is shown.
 */
package com.norlavik.behiv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.QBCustomObjects;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

public class EmailLoginFragment extends Fragment {

    /**
     * Created on each login tap and hidden by hideProgressHUD at the end of any login path.
     */
    private KProgressHUD loginProgressHUD;
    /**
     * Set in onAttach(Activity) and used to present the swipe screen once the profile is ready.
     */
    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_email_login, container, false);

        // The ad view lives in the activity's layout, not this fragment's, and is made visible
        // again once a profile loads.
        AdView mAdView = (AdView) getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(AdView.GONE);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getFragmentManager().popBackStack();
            }
        });

        final TextView emailField = (TextView) view.findViewById(R.id.loginEmail);
        final TextView passwordField = (TextView) view.findViewById(R.id.loginPassword);

        Button loginButton = (Button) view.findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateForm()) {

                    loginProgressHUD = KProgressHUD.create(getActivity())
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .show();

                    signInUser(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });

        Button registerButton = (Button) view.findViewById(R.id.registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EmailRegisterFragment fragment = new EmailRegisterFragment();

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Replace whatever is in the layout container with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.layout, fragment);
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });


        Button forgottenPasswordButton = (Button) view.findViewById(R.id.forgottenPasswordButton);

        forgottenPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty email field shows an error and sends nothing; any other text goes to
                // the reset request as typed.
                if (emailField.getText().length() == 0) {

                    AlertDialogFragment alert = new AlertDialogFragment();
                    alert.setCancelable(true);
                    alert.setTitle(getString(R.string.alert_errortitle));
                    alert.setMessage("Please enter your email address to get a password reminder.");
                    alert.addNeutralButton("Dismiss", null);
                    alert.show(getFragmentManager(), "email_register_error_dialog");
                } else {

                    QBUsers.resetPassword(emailField.getText().toString()).performAsync(new QBEntityCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid, Bundle bundle) {

                            AlertDialogFragment alert = new AlertDialogFragment();
                            alert.setCancelable(true);
                            alert.setTitle("Reminder Sent");
                            alert.setMessage("A password reminder has been sent to your registered email address.");
                            alert.addNeutralButton("Dismiss", null);
                            alert.show(getFragmentManager(), "email_register_error_dialog");
                        }

                        @Override
                        public void onError(QBResponseException e) {

                            // The server's own error text is shown to the user.
                            AlertDialogFragment alert = SparkerSingleton.getInstance().alertWithError(getActivity(), e.getLocalizedMessage());
                            alert.show(getFragmentManager(), "email_register_error_dialog");
                        }
                    });
                }
            }
        });

        return view;
    }

    private boolean validateForm() {

        return true;
    }

    /**
     * First step of the login chain. The HUD from the login button stays up until a later step or
     * an error ends it.
     */
    private void signInUser(final String email, final String password) {

        QBUsers.signInByEmail(email, password).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {

                // The password is set on the returned user before it goes to chat login, so chat
                // gets the same credentials.
                qbUser.setPassword(password);

                // Connect to chat

                QBChatService.getInstance().login(qbUser, new QBEntityCallback() {

                    @Override
                    public void onSuccess(Object result, Bundle params) {

                        // Credentials are saved only after both sign-in and chat login succeed;
                        // commit writes them synchronously.
                        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("SparkerSettings", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editPrefs = prefs.edit();
                        editPrefs.putString("email", email);
                        editPrefs.putString("password", password);
                        editPrefs.commit();

                        loadUserProfile(qbUser);
                    }

                    @Override
                    public void onError(QBResponseException errors) {

                        // Sign-in worked but chat did not, so the session is ended and the HUD
                        // hidden there.
                        logoutAndCancel();

                        Log.d("SparkerDebug", "Error logging user in to chat");
                    }
                });
            }

            @Override
            public void onError(QBResponseException e) {

                // No session or chat was set up yet, so the HUD is hidden and the server's message
                // is shown directly.
                hideProgressHUD();

                Log.d("SparkerDebug", "Error logging user in");

                AlertDialogFragment alert = new AlertDialogFragment();
                alert.setCancelable(true);
                alert.setTitle(getString(R.string.alert_errortitle));
                alert.setMessage(e.getLocalizedMessage());
                alert.addNeutralButton("Dismiss", null);
                alert.show(getFragmentManager(), "email_register_error_dialog");
            }
        });
    }

    /**
     * Queries the profile class for objects whose user_id equals the user's ID. The first match
     * becomes the current profile, and an empty result creates a new profile object instead.
     */
    private void loadUserProfile(final QBUser user) {

        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.eq("user_id", user.getId());

        QBCustomObjects.getObjects("profile", requestBuilder).performAsync(new QBEntityCallback<ArrayList<QBCustomObject>>() {
            @Override
            public void onSuccess(ArrayList<QBCustomObject> qbCustomObjects, Bundle bundle) {

                final MainActivity main = (MainActivity) EmailLoginFragment.this.getActivity();

                AdView mAdView = (AdView) main.findViewById(R.id.adView);
                mAdView.setVisibility(AdView.VISIBLE);

                final InterstitialAd mInterstitialAd = new InterstitialAd(main);
                mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");


                // Create ad request.
                AdRequest adRequest = new AdRequest.Builder().build();

                // Begin loading your interstitial.
                mInterstitialAd.loadAd(adRequest);

                // The interstitial is shown as soon as it loads; closing it or a failed load needs
                // no action.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        mInterstitialAd.show();
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {

                    }
                });

                // If several profiles match, only the first is used.
                if (qbCustomObjects.size() > 0) {

                    SparkerSingleton.getInstance().currentUserProfile = new UserProfile(qbCustomObjects.get(0));

                    EmailLoginFragment.this.hideProgressHUD();

                    mActivity.presentSwipeScreen();
                }
                else {

                    // No profile so create one

                    QBCustomObject customObject = new QBCustomObject();
                    // The new object carries only its class name and is wrapped in a UserProfile
                    // as the server returns it.
                    customObject.setClassName("profile");

                    QBCustomObjects.createObject(customObject).performAsync(new QBEntityCallback<QBCustomObject>() {

                        @Override
                        public void onSuccess(QBCustomObject qbCustomObject, Bundle bundle) {

                            // A null object from the server is handled like an error.
                            if (qbCustomObject == null) {

                                EmailLoginFragment.this.logoutAndCancel();
                            }
                            else {

                                qbCustomObject.setClassName("profile");

                                SparkerSingleton.getInstance().currentUserProfile = new UserProfile(qbCustomObject);

                                EmailLoginFragment.this.hideProgressHUD();

                                mActivity.presentSwipeScreen();
                            }
                        }

                        @Override
                        public void onError(QBResponseException e) {

                            EmailLoginFragment.this.logoutAndCancel();
                        }
                    });
                }
            }

            @Override
            public void onError(QBResponseException e) {

                EmailLoginFragment.this.logoutAndCancel();
            }
        });
    }

    /**
     * Ends the server session without waiting for its result, logs out of chat, hides the HUD and
     * shows a retry message. Chat logout errors are only logged, because the user may never have
     * reached chat.
     */
    private void logoutAndCancel() {

        // Delete session

        QBAuth.deleteSession().performAsync(null);

        // Logout of chat service.

        try {

            QBChatService.getInstance().logout();
        }
        catch (Exception e) {

            Log.d("SparkerDebug", "Error logging out of chatservice");
        }

        EmailLoginFragment.this.hideProgressHUD();

        AlertDialogFragment alert = SparkerSingleton.getInstance().alertWithError(getActivity(), "There was an error logging you in, please try again.");
        alert.show(getFragmentManager(), "email_register_error_dialog");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, since this cast throws ClassCastException for any other
        // activity.
        mActivity = (MainActivity)activity;
    }

    private void hideProgressHUD() {

        // The null check covers calls made before any HUD was created, and isShowing keeps a HUD
        // from being dismissed twice.
        if (loginProgressHUD != null && loginProgressHUD.isShowing()) {

            loginProgressHUD.dismiss();
        }
    }
}
