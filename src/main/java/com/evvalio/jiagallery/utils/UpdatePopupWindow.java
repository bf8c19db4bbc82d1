/*
 * Builds a full-screen popup over a dimmed backdrop whose confirm button runs a listener the
 * caller passes in. The cancel button, or a touch released above the menu panel, closes it. All
 * wiring happens in the constructor, so callers only construct it and then call show with any view
 * in the target window.
 */
package com.evvalio.jiagallery.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvalio.jiagallery.R;

public class UpdatePopupWindow extends PopupWindow implements OnClickListener{
    private View mMenuView;

	public UpdatePopupWindow(Context context, String info, boolean update,OnClickListener mOnClickListener) {
		super(context);
        mMenuView = View.inflate(context, R.layout.popupwindow_update, null);
        TextView mInfo=(TextView)mMenuView.findViewById(R.id.info);
        TextView mCancel=(TextView)mMenuView.findViewById(R.id.cancel);
        TextView mDone=(TextView)mMenuView.findViewById(R.id.done);
        // Only when update is true are the info text, the update label and a visible cancel button
        // applied. Otherwise the layout's own defaults stay and info is ignored.
        if (update) {
        	mInfo.setText(info);
        	mDone.setText(R.string.update);
        	mCancel.setVisibility(View.VISIBLE);
		}
        mCancel.setOnClickListener(this);
        // Confirm goes to the caller's listener, so closing the popup after confirm is up to that
        // listener.
        mDone.setOnClickListener(mOnClickListener);
        setContentView(mMenuView);                
        setWidth(LayoutParams.MATCH_PARENT);                
        setHeight(LayoutParams.MATCH_PARENT);                
        setFocusable(true);                
        setAnimationStyle(R.style.AnimBottom_popu);   
        // The ARGB color's alpha of 0xb0 gives a semi-transparent black that dims everything
        // around the menu.
        ColorDrawable dw = new ColorDrawable(0xb0000000);                
        setBackgroundDrawable(dw);                
        // Dismiss when the touch is released above the menu area
        mMenuView.setOnTouchListener(new OnTouchListener() {                    
            public boolean onTouch(View v, MotionEvent event) {                                    
                // The menu's top is read at each touch, after layout has placed it. For example,
                // with menuTop 900, a release at y 400 dismisses, while one at y 1000 does not.
                int menuTop = mMenuView.findViewById(R.id.layout_menu).getTop();                                    
                int y=(int) event.getY();                                    
                if(event.getAction()==MotionEvent.ACTION_UP){                                            
                    if(y<menuTop){                                                    
                        dismiss();                                            
                    }                                    
                }                                    
                    // Returning true for every action, including ACTION_DOWN, keeps the gesture
                    // coming so ACTION_UP is delivered.
                    return true;                            
            }                    
        });
	}

	@Override
	public void onClick(View v) {
		// Bound only to the cancel button.
		dismiss();
	}
	
	public void show(View view){
		// Centered with no offset, and with match-parent size the popup fills the anchor view's
		// window.
		showAtLocation(view, Gravity.CENTER, 0, 0);
	}

}
