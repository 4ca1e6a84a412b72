/*
 * Schedules and cancels a repeating, inexact alarm that starts AppLockService through a
 * PendingIntent. Both methods build an equal intent with request code 0, so the PendingIntent that
 * cancelAlarm looks up matches the one scheduleAlarm registered.
 */
package com.telsavan.applocker.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telsavan.applocker.service.AppLockService;

import java.util.Calendar;

public class AlarmFunctions {

	public static final int INTERVAL = 2 * 1000; // 2sec

	public static void scheduleAlarm(Context context, long firstStartAfter, long period) {

		Intent alarmIntent = new Intent(context, AppLockService.class);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this intent and request code,
		// so scheduling again replaces the previous alarm rather than adding a second one.
		PendingIntent pendingIntentAlarmService = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.setTimeInMillis(System.currentTimeMillis());
		// The cast binds before the division, so firstStartAfter is cast to int first and then
		// divided; only whole seconds count, e.g. 2500 ms adds 2 seconds.
		wakeUpTime.add(Calendar.SECOND, (int) firstStartAfter / 1000);

		// RTC uses wall-clock time and does not wake the device; period is in milliseconds, and
		// the system may shift firings to batch them.
		mgr.setInexactRepeating(AlarmManager.RTC, wakeUpTime.getTimeInMillis(), period, pendingIntentAlarmService);

	}

	public static void cancelAlarm(Context context) {

		Intent alarmIntent = new Intent(context, AppLockService.class);
		PendingIntent pendingIntentAlarmService = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pendingIntentAlarmService);

	}

}
