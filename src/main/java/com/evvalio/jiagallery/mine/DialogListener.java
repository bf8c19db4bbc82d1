package com.evvalio.jiagallery.mine;

import android.widget.EditText;

public interface DialogListener {

	public abstract void setPositiveAction(String name);

	public abstract void setNegativeAction(String name);

	public abstract void setOtherAction(String name);

	public abstract void setOnCancelAction(String name);

    public abstract void setEditTextAction(EditText editText);
}
