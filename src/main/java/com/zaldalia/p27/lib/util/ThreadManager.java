/*
 * Runs one Run task on a private single-thread executor and blocks for its result, with an
 * optional timeout in milliseconds. The executor is shut down and cleared after the first onRun,
 * so each instance serves one call, and a second onRun throws NullPointerException at execute.
 * cancel interrupts the running task from another thread.
 */
package com.zaldalia.p27.lib.util;

import com.zaldalia.p27.lib.inter.Run;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadManager
{
	private ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Volatile so that cancel, called from another thread, sees the task set by onRun.
	 */
	private volatile FutureTask receiveFuture;
	private String TAG = ThreadManager.class.getSimpleName();
	
	public <T> T onRun(final Run<T> runnable, int outTime)
	{
		// 使用接口回调方式
		receiveFuture = new FutureTask(new Callable<T>()
		{
			public T call()
			{
				return runnable.run();
			}
		});
		receiveExecutor.execute(receiveFuture);
		try
		{
			T t = null;
			DCCharUtils.showLogD(TAG, "outTime-------"+outTime);
			// An outTime of 0 waits with no limit; 5000 waits up to five seconds.
			if (outTime != 0)
			{
				// 获取数据，并超时设置
				t = (T) receiveFuture.get(outTime, TimeUnit.MILLISECONDS);
			}
			else
			{
				t = (T) receiveFuture.get();
			}
			return t;
		}
		catch (InterruptedException e)
		{
			// The task is cancelled and the caller's interrupt flag is restored; onRun then
			// returns null.
			receiveFuture.cancel(true);
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException e)
		{
			// An exception thrown by the task is dropped, and onRun returns null.
			receiveFuture.cancel(true);
		}
		catch (TimeoutException e)
		{
			// The task is interrupted before the TimeoutException is rethrown unchecked.
			receiveFuture.cancel(true);
			// the timeout reaches the caller undeclared
			throw ThreadManager.<RuntimeException>sneakyThrow(e);
		}
		finally
		{
			// The finally block runs on every path, including a successful return.
			receiveExecutor.shutdown();
			receiveExecutor = null;
			System.gc();
		}
		return null;
	}
	
	public void cancel()
	{
		if (receiveFuture != null)
		{
			receiveFuture.cancel(true);
		}
	}
	
	/**
	 * The cast to E is erased, so the throwable leaves as-is while the compiler treats it as
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E
	{
		throw (E) thrown;
	}
}
