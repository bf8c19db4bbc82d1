package com.evvalio.jiagallery.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.evvalio.jiagallery.R;

public class DialogUtils {

    /**
     * A dialog with a confirm and a cancel button.
     *
     * @param titleRes   0 for no title
     * @param messageRes the message
     */
    public static AlertDialog twoButtonShow(Context context, int titleRes, int messageRes,
                                            OnClickListener positive, OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(messageRes);
        builder.setPositiveButton(R.string.confirm, positive);
        builder.setNegativeButton(R.string.cancel, negative);
        return builder.show();
    }
}
