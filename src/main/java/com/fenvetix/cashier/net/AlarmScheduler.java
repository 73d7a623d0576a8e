/*
 * Computes trigger times for reminder alarms and arms or cancels them as RTC_WAKEUP broadcasts to
 * AlarmReceiver. The notify and notify.repeat actions carry a categoryID extra and are timed
 * through resolveYear and resolveMonth. The huandai.repeat action carries a five-string array and
 * always targets the same day of the following month. Each PendingIntent is keyed by action plus
 * category id as request code, so one alarm per action and category is live, and setting it again
 * replaces the earlier trigger.
 */
package com.fenvetix.cashier.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.util.CashierUtils;
import com.fenvetix.cashier.util.ExceptionLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {

	/**
	 * Created on the first getInstance call. The class keeps no other state.
	 */
	private static AlarmScheduler instance = null;

	private AlarmScheduler() {

	}

	/**
	 * The condition reduces to month != DECEMBER, so 1 is added to resolveYear's result only when
	 * resolveMonth gives December.
	 */
	private int getAlarmYear(int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		int month = resolveMonth(day, hour, minute);
		if (month == Calendar.JANUARY
				|| month != Calendar.DECEMBER) {
			return resolveYear(day, hour, minute);
		} else {
			return resolveYear(day, hour, minute) + 1;
		}
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static AlarmScheduler getInstance() {

		if (instance == null) {
			instance = new AlarmScheduler();
		}
		return instance;
	}

	/**
	 * Returns one month after resolveMonth, with DECEMBER wrapping to JANUARY. Example: on March
	 * 10 with day 20, resolveMonth gives 2 and this returns 3 (April); with day 5 it returns 4
	 * (May).
	 */
	private int getAlarmMonth(int day, int hour, int minute) {
    	int month = resolveMonth(day, hour, minute);
    	if (month == Calendar.DECEMBER) {
    		return Calendar.JANUARY;
    	} else {
    		return ++month;
    	}
	}

	/**
	 * Parses a formatted string built from the current YEAR and MONTH field values plus the given
	 * day, hour and minute, with seconds at zero. On ParseException it logs the error and returns
	 * a Calendar holding the current moment.
	 */
	private Calendar buildCalendar(int day, int hour, int minute) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		String hourStr = CashierUtils.padTwoDigits(hour);
		String minStr = CashierUtils.padTwoDigits(minute);
		String formateStr = year + "-" + month + "-"+day+ " "+ hourStr + ":" + minStr + ":00";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = sdf.parse(formateStr);
			calendar.setTime(date);
		} catch (ParseException e) {
			new ExceptionLogger().log(e);
		}
		return calendar;
	}

	/**
	 * Builds both sides with buildCalendar, so they share its year and month and differ only in
	 * day, hour and minute. The result is negative when the target is earlier than now, zero
	 * within the same minute, and positive when later.
	 */
	private int compareToNow(int day, int hour, int minute) {
		Calendar calendar1 = buildCalendar(day, hour, minute);
		Calendar rightNow = buildCalendar(Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH), Calendar.getInstance().get(
				Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
				Calendar.MINUTE));

		return calendar1.compareTo(rightNow);
	}

	/**
	 * Returns next year only when the target is already past and the current month is December;
	 * every other case, an exact match included, returns the current year. Example: on December 20
	 * with day 5, compareToNow is negative, so the result is next year.
	 */
	private int resolveYear(int day, int hour, int minute) {
		int yearFlag = compareToNow(day, hour, minute);
		if (yearFlag != 0) {
			if (yearFlag < 0) {
				if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
					return (Calendar.getInstance().get(Calendar.YEAR) + 1);
				}
			} else if (yearFlag <= 0) {
				return 0;
			}
		}

		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Returns a zero-based month. A past target gives the following month, with DECEMBER wrapping
	 * to JANUARY; an equal or later target keeps the current month. Example: on March 10 (MONTH
	 * 2), day 5 gives 3 and day 20 gives 2.
	 */
	private int resolveMonth(int day, int hour, int minute) {
		int yearFlag = compareToNow(day, hour, minute);
		if (yearFlag != 0) {
			if (yearFlag < 0) {
				if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
					return Calendar.JANUARY;
				} else {
					return (Calendar.getInstance().get(Calendar.MONTH) + 1);
				}
			} else if (yearFlag <= 0) {
				return 0;
			}
		}

		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/**
	 * Cancels the PendingIntent matching AlarmReceiver, the notify action and categoryId as
	 * request code; extras play no part in that match. With flags 0, getBroadcast creates a
	 * matching intent if none exists, so the call also works when nothing is armed.
	 */
	public void cancelAlarm(Context context, int categoryId) {
		Intent intent = new Intent(context, AlarmReceiver.class);

		intent.setAction("com.fenvetix.cashier.notify");
		PendingIntent alarmId = PendingIntent.getBroadcast(context, categoryId,
				intent, 0);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(alarmId);
	}

	/**
	 * Arms a huandai.repeat alarm on the given day and time of the month after the current one,
	 * whether or not this month's slot has passed. Example: called in December with day 15, it
	 * fires on January 15 of the next year.
	 */
	public void scheduleNextMonthAlarm(Context context, int categoryId,
			int hour, int minute, int day, String content) {

		String[] alarmInfo = new String[5];

		int year = 0, month = 0;

		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			// December rolls the year forward so that the January set below lands in the next
			// year.
			if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
				year = Calendar.getInstance().get(Calendar.YEAR) + 1;
			} else {
				year = Calendar.getInstance().get(Calendar.YEAR);
			}

			if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
				month = Calendar.JANUARY;
			} else {
				month = Calendar.getInstance().get(Calendar.MONTH) + 1;
			}

			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			// Calendar is lenient by default, so a day beyond the target month's length rolls into
			// the month after.
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			Intent i = new Intent(context, AlarmReceiver.class);
			i.setAction("com.fenvetix.cashier.huandai.repeat");

			// This order is the one AlarmReceiver parses, and day and hour are read back from here
			// on each firing.
			alarmInfo[0] = String.valueOf(categoryId);
			alarmInfo[1] = String.valueOf(hour);
			alarmInfo[2] = String.valueOf(minute);
			alarmInfo[3] = String.valueOf(day);
			alarmInfo[4] = content;

			i.putExtra("content", alarmInfo);
			// Action plus request code identify the PendingIntent. FLAG_UPDATE_CURRENT makes a
			// live match take the new extras.
			PendingIntent alarmid = PendingIntent.getBroadcast(context,
					categoryId, i, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmid);

		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendRepeatAlarm", e.getMessage());
			new ExceptionLogger().log(e);
		}
	}

	/**
	 * Arms a single alarm at the given day and time: this month if the slot is still ahead,
	 * otherwise next month, moving to next year after December. The action records the repeat flag
	 * so AlarmReceiver knows whether to re-arm, and only categoryID travels as data.
	 */
	public void scheduleAlarm(Context context, int alarmId, int hour, int minute,int day, boolean repeat, String content) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, resolveYear(day, hour, minute));
			calendar.set(Calendar.MONTH, resolveMonth(day, hour, minute));
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			Intent i = new Intent(context, AlarmReceiver.class);
			i.setAction(repeat ? "com.fenvetix.cashier.notify.repeat" :"com.fenvetix.cashier.notify");

			i.putExtra("categoryID", alarmId);
			// Flags 0 reuse any existing matching PendingIntent as it stands. Its categoryID extra
			// always equals the request code, so the value stays correct.
			PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, alarmId, i, 0);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);
		} catch (Exception e) {
			if (AppConfig.debugEnabled)
				Log.e("AlarmServerceManager.sendAlarm", e.getMessage());
			new ExceptionLogger().log(e);
		}
	}

	/**
	 * Matches the PendingIntent that scheduleNextMonthAlarm arms: the huandai.repeat action and this
	 * request code.
	 */
	public void cancelHuandaiAlarm(Context context, int type) {
		Intent intent = new Intent(context, AlarmReceiver.class);

		intent.setAction("com.fenvetix.cashier.huandai.repeat");
		PendingIntent alarmId = PendingIntent.getBroadcast(context, type,
				intent, 0);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(alarmId);
	}

	/**
	 * Arms the next notify.repeat alarm one month beyond the month resolveMonth picks, using
	 * getAlarmYear and getAlarmMonth. AlarmReceiver calls this after each repeat notification to
	 * keep the chain going.
	 */
	public void scheduleRepeatAlarm(Context context, int type, int hour,
			int minute, int day, boolean repeat, String content) {

		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());


			calendar.set(Calendar.YEAR, getAlarmYear(day, hour, minute));
			calendar.set(Calendar.MONTH, getAlarmMonth(day, hour, minute));
			calendar.set(Calendar.DAY_OF_MONTH, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			Intent i = new Intent(context, AlarmReceiver.class);
			i.setAction("com.fenvetix.cashier.notify.repeat");


			i.putExtra("categoryID", type);
			PendingIntent alarmid = PendingIntent.getBroadcast(context, type, i, 0);
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					alarmid);

		} catch (Exception e) {
			Log.e("AlarmServerceManager.sendRepeatAlarm", e.getMessage());
			new ExceptionLogger().log(e);
		}
	}
}
