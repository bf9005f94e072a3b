/*
 * Shows a custom alert with an optional title, message and up to two buttons, built from the
 * alert_dialog layout rather than the platform dialog's own frame. The caller sets the texts and
 * listeners through the setters before the fragment is shown. onCreateView then reads those fields
 * once to decide which views to show, and wires each button to run its listener and then dismiss.
 * The texts survive activity recreation through the saved-state bundle.
 */
package com.norlavik.behiv;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialogFragment extends DialogFragment {

    private TextView titleTV, messageTV;
    private Button neutralButton, positiveButton;
    private View buttonDivider;
    /**
     * When false, onCreateView clears the window's dim-behind flag, so the screen under the dialog
     * keeps its full brightness. It has to be set before the view is created to take effect.
     */
    public boolean dims = true;
    /**
     * A null text means this code never makes that view visible; setting a text is what makes a
     * title, message or button appear.
     */
    private String title = null, message, neutralButtonTitle, positiveButtonTitle;
    /**
     * Listeners are optional: a button with a title but no listener still dismisses the dialog
     * when tapped.
     */
    private View.OnClickListener neutralClick, positiveClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment rebuilt after the activity is recreated gets its text back; the listeners
        // can't be saved, so its buttons then only dismiss.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            neutralButtonTitle = savedInstanceState.getString("neutralButtonTitle");
            positiveButtonTitle = savedInstanceState.getString("positiveButtonTitle");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null texts are stored as null and restored as null, so parts that were not shown before
        // recreation are not shown after it either.
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putString("neutralButtonTitle", neutralButtonTitle);
        outState.putString("positiveButtonTitle", positiveButtonTitle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.alert_dialog, container, false);
        // A transparent window background lets the inflated layout draw its own shape instead of
        // sitting on the default dialog panel.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!dims) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        titleTV = (TextView)rootView.findViewById(R.id.title_text_view);
        if (title != null) {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        }
        messageTV = (TextView)rootView.findViewById(R.id.message_text_view);
        if (message != null) {
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(message);
        }
        neutralButton = (Button)rootView.findViewById(R.id.neutral_button);
        if (neutralButtonTitle != null) {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralButtonTitle);
            // The listener receives the button field rather than the clicked view argument. The
            // dialog is dismissed after the listener returns, whether or not a listener was set.
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (neutralClick != null) {
                        neutralClick.onClick(neutralButton);
                    }

                    dismiss();
                }
            });
        }
        buttonDivider = rootView.findViewById(R.id.button_divider);
        positiveButton = (Button)rootView.findViewById(R.id.positive_button);
        if (positiveButtonTitle != null) {
            // The divider is made visible only when both buttons have titles. With a single button
            // it keeps whatever visibility the layout gives it.
            if (neutralButtonTitle != null) {
                buttonDivider.setVisibility(View.VISIBLE);
            }
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveButtonTitle);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveClick != null) {
                        positiveClick.onClick(positiveButton);
                    }

                    dismiss();
                }
            });
        }
        return rootView;
    }

    /**
     * Must be called before the view is created; onCreateView reads the text only once, so later
     * calls don't change a dialog that is already showing.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String msg) {
        message = msg;
    }

    /**
     * A null title keeps the button from being shown, even when a listener is passed.
     */
    public void addNeutralButton(String title, View.OnClickListener onClickListener) {
        neutralButtonTitle = title;
        neutralClick = onClickListener;
    }

    public void addPositiveButton(String title, View.OnClickListener onClickListener) {
        positiveButtonTitle = title;
        positiveClick = onClickListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
