/*
 * Shows the email sign-up form. The back button pops this screen off the back stack. The Register
 * button builds a QBUser from the two text fields and sends QBUsers.signUp asynchronously. On
 * success the screen pops itself and shows an alert asking the user to log in; on failure it stays
 * and shows the message carried by the error. No checks run on the input here, so empty fields go
 * to the server as they are.
 */
package com.norlavik.behiv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class EmailRegisterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_email_register, container, false);

        ImageButton backButton = (ImageButton) view.findViewById(R.id.back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns to whatever screen sits below this one on the back stack; with an empty
                // back stack the pop has nothing to undo.
                getFragmentManager().popBackStack();
            }
        });

        final TextView emailField = (TextView) view.findViewById(R.id.registerEmail);
        final TextView passwordField = (TextView) view.findViewById(R.id.registerPassword);

        Button registerButton = (Button) view.findViewById(R.id.registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                QBUser user = new QBUser();
                // Both fields are read when Register is clicked, not when the listener is built,
                // so the latest text is what gets sent.
                user.setEmail(emailField.getText().toString());
                user.setPassword(passwordField.getText().toString());

                QBUsers.signUp(user).performAsync(new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser qbUser, Bundle bundle) {

                        // Back to the login screen, which tells the user to log in
                        FragmentManager fragmentManager = getFragmentManager();
                        // The manager is held in a local so that the alert below goes to the same
                        // manager that performed the pop.
                        fragmentManager.popBackStack();

                        AlertDialogFragment alert = new AlertDialogFragment();
                        alert.setCancelable(true);
                        alert.setTitle("Account Created");
                        alert.setMessage("Your account has been created, please log in.");
                        alert.addNeutralButton("Dismiss", null);
                        // The alert goes on the manager rather than inside this screen, so it
                        // appears over the screen that the pop reveals.
                        alert.show(fragmentManager, "email_register_dialog");
                    }

                    @Override
                    public void onError(QBResponseException e) {

                        Log.d("SparkerDebug", "Error registering user");

                        AlertDialogFragment alert = new AlertDialogFragment();
                        alert.setCancelable(true);
                        alert.setTitle(getString(R.string.alert_errortitle));
                        // The exception's localized message becomes the dialog body, so the user
                        // sees what the sign-up call reported.
                        alert.setMessage(e.getLocalizedMessage());
                        alert.addNeutralButton("Dismiss", null);
                        alert.show(getFragmentManager(), "email_register_error_dialog");
                    }
                });
            }
        });

        return view;
    }
}
