/*
 * Wraps a Dialog with a custom style and a progress layout that a tap outside cannot close. Show
 * and dismiss check isShowing first, so repeated calls do nothing.
 */
package com.evvalio.jiagallery.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evvalio.jiagallery.R;

public class ProgressDialog {

    private Dialog mDialog;

    public ProgressDialog(Context context) {
        mDialog = new Dialog(context, R.style.customerDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        if (!isShowing()) {
            mDialog.show();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dissmiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

}
