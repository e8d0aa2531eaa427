/*
 * Builds one lazily created scheduler that, given a context, looks up the alarm service and
 * registers a receiver for the alarm action on the application context. When that broadcast
 * arrives, the receiver calls UpdateChecker.scheduleUpdate with the receiving context.
 */
package com.obrivio.impl.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obrivio.impl.AdConstants;
import com.obrivio.impl.net.UpdateChecker;

public final class AlarmScheduler {
	public static final String alarmAction = AdConstants.ALARM_ACTION;
	
	
	public static AlarmScheduler instance = null;

	public PendingIntent pendingIntent;
	public AlarmManager alarmManager;
	public BroadcastReceiver alarmReceiver;
	public Context appContext;
	
	/**
	 * Synchronized, so concurrent first calls create one instance; a null context still creates
	 * and caches an instance with no receiver, and later calls return that same instance.
	 */
	public static synchronized AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmScheduler(context);
		}
		return instance;
	}
	
	private AlarmScheduler(Context context) {
		if (context != null) {
			this.appContext = context.getApplicationContext();
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmReceiver = new BroadcastReceiver(){
				@Override
				public final void onReceive(Context ctx, Intent i){
					String action = i.getAction();
					if(alarmAction.equals(action)){
						UpdateChecker.scheduleUpdate(ctx);
					}
				}
			};
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction(alarmAction);
			// Registered on the application context, so the receiver is tied to the process rather
			// than to the component whose context was passed.
			appContext.registerReceiver(alarmReceiver, intentfilter);
		}
	}
}
