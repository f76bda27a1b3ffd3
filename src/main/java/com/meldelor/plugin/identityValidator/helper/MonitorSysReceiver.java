/*
 * Broadcast receiver that prints a console line on each broadcast delivered to it, then compares
 * the intent action with the package-added and package-removed actions.
 */
package com.meldelor.plugin.identityValidator.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MonitorSysReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		   System.out.println("接收到广播");
	        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {//应用安装
	        }
	        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { //应用卸载
	        }
	}

}
