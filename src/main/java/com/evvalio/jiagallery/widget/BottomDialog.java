/*
 * The Builder collects the message, button labels and listeners. create() inflates the
 * bottom-dialog layout into a dialog with a custom theme and window animation, and wires each
 * button to call its listener with the dialog and the matching button constant. The constructor is
 * private, so create() is the only way to get an instance; it does not show the dialog, and button
 * taps do not close it unless the listener does.
 */
package com.evvalio.jiagallery.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvalio.jiagallery.R;

/**
 * 从屏幕底部弹出的对话框：一行提示文字，确定（可不设）与取消按钮
 */
public class BottomDialog extends Dialog {

    private BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        /**
         * String resource ids, 0 until set; the positive label is used only when a positive
         * listener exists.
         */
        private int positiveButtonText;
        private int negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current state, which the caller must
         * then show.
         */
        public BottomDialog create() {
            final BottomDialog dialog = new BottomDialog(context, R.style.customerDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_layout_bottom, null);
            dialog.setContentView(layout);
            // The window exists right after construction, so the animation is set before the
            // dialog is shown.
            dialog.getWindow().setWindowAnimations(R.style.AnimBottom_popu);

            ((TextView) layout.findViewById(R.id.message)).setText(message);

            Button positive = (Button) layout.findViewById(R.id.positiveButton);
            // The positive button is shown only when a listener was given; a label alone does not
            // display it.
            if (positiveButtonClickListener != null) {
                positive.setText(positiveButtonText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the dialog itself so the listener can dismiss it.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                positive.setVisibility(View.GONE);
            }

            Button negative = (Button) layout.findViewById(R.id.negativeButton);
            // The negative button is always visible and uses the label id given to
            // setNegativeButton.
            negative.setText(negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }
    }
}
