package com.evvalio.jiagallery.mine;

import android.widget.EditText;

public class ShowDialogListener implements DialogListener{
	
	
	public void setsubStationAction(String _s) {

	}

	@Override
	public void setPositiveAction(String _s) {

	};

	@Override
	public void setOnCancelAction(String _s) {

	};

	@Override
	public void setEditTextAction(EditText et) {

	}

	@Override
	public void setOtherAction(String _s) {

	}
	
	@Override
	public void setNegativeAction(String _s) {
		
	}
	
}
