/*
 * Callback interface for a dialog: positive, negative, other and cancel actions each receive a
 * string name, and one method receives the dialog's EditText.
 */
package com.evvalio.jiagallery.mine;

import android.widget.EditText;

public interface DialogListener {

	void setPositiveAction(String name);

	void setNegativeAction(String name);

	void setOtherAction(String name);

	void setOnCancelAction(String name);

    void setEditTextAction(EditText editText);
}
