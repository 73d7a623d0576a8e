/*
 * Handles the broadcasts AlarmScheduler arms, plus a few other actions, choosing its work by the
 * intent's action string. The notify and notify.repeat actions look up the category's AlarmInfo in
 * ReminderStore and post a notification; the repeat form then cancels and re-arms the next alarm.
 * The huandai actions carry their whole schedule in a string array and post a notification only
 * when the current hour matches, queuing next month's alarm either way. DataStatistics and
 * settimerepeat hand a task to ThreadRunner, and Push returns at once.
 */
package com.fenvetix.cashier.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvetix.cashier.util.CashierUtils;
import com.fenvetix.cashier.util.ExceptionLogger;
import com.fenvetix.cashier.util.ResourceUtil;
import com.fenvetix.cashier.datadefine.AlarmInfo;
import com.fenvetix.cashier.ui.custom.NotificationCreator;
import com.fenvetix.cashier.ui.phone.entrance.MainEntranceActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	public AlarmReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Everything runs inside one try. Any exception, such as a null action, a missing extra or
		// array element, a non-numeric field, or a null AlarmInfo from the store, is logged by
		// ExceptionLogger instead of escaping onReceive.
		try {
			int minute = 0, hour = 0, day = 0;
			String content = null;

			Calendar rightNow = Calendar.getInstance();
			// Read once, before any branch runs. Both huandai branches compare the alarm's hour
			// against this value.
			int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);

			CashierUtils.logDebug("AlarmReceiver onReceive action:"
					+ intent.getAction());
			// Falls back to 0 when the extra is absent. The huandai intents carry no such extra
			// and overwrite this value from their array.
			int categoryId = intent.getIntExtra("categoryID", 0);
			if (intent.getAction().equals("com.fenvetix.cashier.notify.repeat")) {
				AlarmInfo alarm = ReminderStore.getInstance()
						.getAlarmInfo(categoryId);
				NotificationCreator.getInstance().createNotification(context,
						alarm.title,
						ResourceUtil.getResourceId(context, "fenvetix_back_nor"),
						alarm.title, alarm.content);
				// Cancels through cancelAlarm, then arms the next notify.repeat alarm from the
				// stored fields. scheduleRepeatAlarm places it one month past the month
				// resolveMonth chooses.
				AlarmScheduler.getInstance().cancelAlarm(context, categoryId);
				AlarmScheduler.getInstance().scheduleRepeatAlarm(context,
						categoryId, alarm.hour, alarm.minute, alarm.day,
						alarm.repeat, alarm.title);
				return;
			} else if (intent.getAction().equals("com.fenvetix.cashier.notify")) {
				AlarmInfo alarm = ReminderStore.getInstance()
						.getAlarmInfo(categoryId);
				if (!alarm.repeat) {
					NotificationCreator.getInstance().createNotification(
							context,
							alarm.title,
							ResourceUtil.getResourceId(context,
									"fenvetix_back_nor"), alarm.title,
							alarm.content);
				} else {
					NotificationCreator.getInstance().createNotification(
							context,
							alarm.title,
							ResourceUtil.getResourceId(context,
									"fenvetix_back_nor"), alarm.title,
							alarm.content);
				}
				return;
			} else if (intent.getAction().equals("com.fenvetix.cashier.Push")) {
				return;

			} else if (intent.getAction().equals(
					"com.fenvetix.cashier.DataStatistics")) {
				// Upload work is given to StatisticsUploadTask through ThreadRunner rather than
				// being run inside onReceive.
				ThreadRunner.start("upLoadstt", new StatisticsUploadTask(this));
				return;
			}

			if (intent.getAction().equals("com.fenvetix.cashier.huandai")) {
				// The layout matches what scheduleNextMonthAlarm packs: categoryId, hour, minute,
				// day, content. For example, {"3","9","30","15","text"} means category 3 at 09:30
				// on day 15.
				String string[] = intent
						.getStringArrayExtra("content");
				categoryId = Integer.parseInt(string[0]);
				hour = Integer.parseInt(string[1]);
				minute = Integer.parseInt(string[2]);
				day = Integer.parseInt(string[3]);
				content = string[4].toString();

				// For example, scheduled for 9 but delivered at 10: no notification is shown,
				// but next month's alarm is still queued for this category.
				if (hour != currentHour) {
					AlarmScheduler.getInstance().scheduleNextMonthAlarm(context,
							categoryId, hour, minute, day, content);
					return;
				}

				NotificationCreator.getInstance().createNotification(context,
						MainEntranceActivity.class, "PayDesk",
						ResourceUtil.getResourceId(context, "fenvetix_back_nor"),
						"PayDesk", content, 0);


				// Cancelling first drops the PendingIntent that just fired. getBroadcast inside
				// scheduleNextMonthAlarm then builds a fresh one with the same action and request
				// code for next month.
				AlarmScheduler.getInstance().cancelHuandaiAlarm(context,
						categoryId);

				AlarmScheduler.getInstance().scheduleNextMonthAlarm(context,
						categoryId, hour, minute, day, content);
				return;
			} else if (intent.getAction().equals(
					"com.fenvetix.cashier.huandai.repeat")) {
				String string[] = intent
						.getStringArrayExtra("content");
				categoryId = Integer.parseInt(string[0]);
				hour = Integer.parseInt(string[1]);
				minute = Integer.parseInt(string[2]);
				day = Integer.parseInt(string[3]);
				content = string[4].toString();

				// Same handling as the huandai action. This is the action scheduleNextMonthAlarm
				// arms, so every monthly firing after the first arrives here.
				if (hour != currentHour) {
					AlarmScheduler.getInstance().scheduleNextMonthAlarm(context,
							categoryId, hour, minute, day, content);
					return;
				}

				NotificationCreator.getInstance().createNotification(context,
						MainEntranceActivity.class, "PayDesk",
						ResourceUtil.getResourceId(context, "fenvetix_back_nor"),
						"PayDesk", content, 0);


				AlarmScheduler.getInstance().cancelHuandaiAlarm(context,
						categoryId);

				AlarmScheduler.getInstance().scheduleNextMonthAlarm(context,
						categoryId, hour, minute, day, content);
				return;
			} else if (intent.getAction().equals(
					"com.fenvetix.cashier.settimerepeat")) {
				// Like DataStatistics, the work is passed to a task via ThreadRunner under its own
				// thread name.
				ThreadRunner.start("PushMessageThread", new PushMessageTask(this));
				return;
			}

		} catch (Exception e) {
			new ExceptionLogger().log(e);
		}
	}
}
