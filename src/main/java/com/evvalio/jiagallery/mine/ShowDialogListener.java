/*
 * Implements DialogListener with every callback left empty, plus an extra empty
 * setsubStationAction, so callers can override only the actions they need.
 */
package com.evvalio.jiagallery.mine;

import android.widget.EditText;

public class ShowDialogListener implements DialogListener{
	
	
	public void setsubStationAction(String name) {

	}

	@Override
	public void setPositiveAction(String name) {

	}

	@Override
	public void setOnCancelAction(String name) {

	}

	@Override
	public void setEditTextAction(EditText et) {

	}

	@Override
	public void setOtherAction(String name) {

	}
	
	@Override
	public void setNegativeAction(String name) {
		
	}
	
}
