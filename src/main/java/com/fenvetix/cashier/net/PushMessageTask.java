/*
 * Runnable that AlarmReceiver's settimerepeat branch hands to ThreadRunner. It keeps a reference
 * to the receiver that created it.
 */
package com.fenvetix.cashier.net;

class PushMessageTask implements Runnable {

	final AlarmReceiver receiver;

	PushMessageTask(AlarmReceiver receiver) {
		this.receiver = receiver;
    }

    @Override
    public void run() {

    }
}
