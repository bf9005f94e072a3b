// Stand-in for KProgressHUD (com.kaopiz): a small dialog with a spinner or a progress bar and a label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    /**
     * Only two styles here; the library also has PIE_DETERMINATE and ANNULAR_DETERMINATE.
     */
    public enum Style {
        SPIN_INDETERMINATE, BAR_DETERMINATE
    }

    private final Dialog dialog;
    private final LinearLayout box;
    private final TextView labelView;
    private ProgressBar progressBar;
    private boolean autoDismiss = true;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        progressBar = new ProgressBar(context);
        labelView = new TextView(context);
        box.addView(progressBar);
        box.addView(labelView);
        dialog.setContentView(box);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        if (style == Style.BAR_DETERMINATE) {
            box.removeView(progressBar);
            progressBar = new ProgressBar(box.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            box.addView(progressBar, 0);
        }
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelView.setText(label);
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        return this;
    }

    /**
     * On by default: the HUD closes when the progress reaches the maximum.
     */
    public KProgressHUD setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        if (autoDismiss && progress >= progressBar.getMax()) {
            dismiss();
        }
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
