/*
 * Broadcast receiver whose onReceive ignores every intent it is given, so delivering one does
 * nothing.
 */
package com.dh.bluelock.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MsgBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
