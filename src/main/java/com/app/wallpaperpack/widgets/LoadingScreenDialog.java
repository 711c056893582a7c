/*
 * Builds a non-cancelable, untitled dialog in code: a 96 dp square image showing a
 * TmeCustomIndicator drawable, above a text message, in a centered vertical layout with 24 dp
 * padding. The constructor is private, so callers go through show, which shows the dialog and then
 * starts the indicator; dismiss stops the indicator before closing.
 */
package com.app.wallpaperpack.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wallpaperpack.utils.AppUtils;

/**
 * Loading dialog: the animated TmeCustomIndicator above a message.
 */
public class LoadingScreenDialog extends Dialog {

    /**
     * One indicator per dialog, started in show and stopped in dismiss, so its animation runs only
     * while the dialog is up.
     */
    private final TmeCustomIndicator indicator = new TmeCustomIndicator();

    private LoadingScreenDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        int padding = AppUtils.dpToPixels(context, 24);
        int size = AppUtils.dpToPixels(context, 96);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        ImageView image = new ImageView(context);
        image.setImageDrawable(indicator);
        layout.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
    }

    public static LoadingScreenDialog show(Context context, String message) {
        LoadingScreenDialog dialog = new LoadingScreenDialog(context, message);
        dialog.show();
        dialog.indicator.start();
        return dialog;
    }

    @Override
    public void dismiss() {
        indicator.stop();
        super.dismiss();
    }
}
