/*
 * Reacts to a broadcast by asking the receiving context to load its JavaScript when it is a
 * HomeActivity; other contexts are only logged.
 */
package com.evvalio.jiagallery.designcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JSLoadBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("TAG", context.toString());
		if (context instanceof HomeActivity) {
			((HomeActivity) context).loadJS();
		}
	}

}
