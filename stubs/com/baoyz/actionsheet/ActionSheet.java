// Stand-in for ActionSheet (com.baoyz.actionsheet): a column of buttons in a dialog, shown as a
// support fragment under its tag.
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A DialogFragment here, unlike the library's ActionSheet, which is a plain support Fragment that
 * slides its panel up over the activity's content.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * These settings are plain fields set by the Builder, not the fragment arguments the library
     * keeps them in.
     */
    private String cancelButtonTitle;
    private String[] otherButtonTitles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private boolean isCancel = true;

    /**
     * The context is ignored in this stub, while the library's Builder keeps it.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    /**
     * The other buttons in order, then the cancel button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i <= otherButtonTitles.length; i++) {
            final int index = i;
            Button button = new Button(getContext());
            button.setText(i < otherButtonTitles.length ? otherButtonTitles[i] : cancelButtonTitle);
            button.setOnClickListener(view -> {
                if (index < otherButtonTitles.length) {
                    isCancel = false;
                    listener.onOtherButtonClick(this, index);
                }
                dismiss();
            });
            buttons.addView(button);
        }
        return buttons;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {

        private final FragmentManager fragmentManager;
        private final ActionSheet actionSheet = new ActionSheet();
        private String tag = "actionSheet";

        private Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            actionSheet.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            actionSheet.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            actionSheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            actionSheet.listener = listener;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ActionSheet show() {
            actionSheet.show(fragmentManager, tag);
            return actionSheet;
        }
    }
}
