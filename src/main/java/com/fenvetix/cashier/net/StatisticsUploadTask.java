/*
 * Runnable that AlarmReceiver's DataStatistics branch hands to ThreadRunner. It keeps a reference
 * to the receiver that created it.
 */
package com.fenvetix.cashier.net;

class StatisticsUploadTask implements Runnable {

	final AlarmReceiver receiver;

	StatisticsUploadTask(AlarmReceiver receiver) {
		this.receiver = receiver;
    }

    @Override
    public void run() {

    }
}
