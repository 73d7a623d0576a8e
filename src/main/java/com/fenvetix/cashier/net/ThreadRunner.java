/*
 * Starts the given task at once on a new thread that carries the given name.
 */
package com.fenvetix.cashier.net;

public class ThreadRunner {
    public static void start(String name, Runnable task) {
        new Thread(task, name).start();
    }
}
