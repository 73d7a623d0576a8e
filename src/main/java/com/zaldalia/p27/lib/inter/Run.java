package com.zaldalia.p27.lib.inter;

/**
 * A task with a result, run by ThreadManager.onRun under a timeout.
 */
public interface Run<T> {
	T run();
}
