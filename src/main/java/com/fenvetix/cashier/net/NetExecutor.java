package com.fenvetix.cashier.net;

/**
 * Runs a network task off the UI thread.
 */
public class NetExecutor {
    public static void execute(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
