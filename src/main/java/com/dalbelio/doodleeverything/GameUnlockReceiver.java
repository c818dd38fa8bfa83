package com.dalbelio.doodleeverything;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notes that the game comes back after the device was locked, so its resources need a reload.
 */
public class GameUnlockReceiver extends BroadcastReceiver {
	public static boolean IS_NEED_RELOAD = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		IS_NEED_RELOAD = true;
	}
}
