/*
 * Keeps one AlarmInfo per category id in a single process-wide map reached through getInstance.
 * getAlarmInfo creates and stores an entry, with its categoryId set, the first time a category is
 * asked for, so later calls return that same object.
 */
package com.fenvetix.cashier.net;

import com.fenvetix.cashier.datadefine.AlarmInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The reminders by category, kept while the process lives.
 */
public class ReminderStore {
    private static final ReminderStore instance = new ReminderStore();
    private final Map<Integer, AlarmInfo> alarms = new HashMap<Integer, AlarmInfo>();

    public static ReminderStore getInstance() {
        return instance;
    }

    public synchronized AlarmInfo getAlarmInfo(int categoryId) {
        AlarmInfo alarm = alarms.get(categoryId);
        if (alarm == null) {
            alarm = new AlarmInfo();
            alarm.categoryId = categoryId;
            alarms.put(categoryId, alarm);
        }
        return alarm;
    }
}
