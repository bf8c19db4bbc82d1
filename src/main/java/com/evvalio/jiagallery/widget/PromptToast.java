/*
 * Shows short, centered messages in a custom layout: the constructor inflates that layout once
 * with the application context and builds one Toast around it, and each setText call changes the
 * view's text and shows the same Toast again.
 */
package com.evvalio.jiagallery.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalio.jiagallery.JiaApplication;
import com.evvalio.jiagallery.R;

public class PromptToast {
    private Toast mToast;
    private TextView mTextView;

    public PromptToast(){
        View view  = View.inflate(JiaApplication.getInstance(), R.layout.layout_custom_toast,null);
        mTextView = (TextView)view.findViewById(R.id.tv_toast);
        mToast = new Toast(JiaApplication.getInstance());

        mToast.setGravity(Gravity.CENTER, 0, 0);

        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(view);

    }
    public void setText(String message){
        mTextView.setText(message);
        mToast.show();
    }
}
