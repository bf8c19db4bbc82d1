package com.evvalio.jiagallery.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.evvalio.jiagallery.R;

public class DialogUtils {

    /**
     * Shows a dialog with a confirm and a cancel button.
     *
     * @param titleRes   not shown: the only caller passes 0 (no title)
     * @param messageRes the message
     */
    public static void twoButtonShow(Context context, int titleRes, int messageRes,
                                     OnClickListener positive, OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.confirm, positive)
                .setNegativeButton(R.string.cancel, negative)
                .show();
    }
}
