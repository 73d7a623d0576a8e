/*
 * Appends timestamped text lines to a daily file through one process-wide writer. open creates the
 * shared instance and, only when DcConstant.isWriterLog is true and external storage is mounted,
 * opens a file named after the current date under dirPath in append mode. The print methods do
 * nothing until a writer is open, and close drops the writer so the next open creates a new one.
 * All state is static, so every caller shares the same writer and file.
 */
package com.zaldalia.p27.lib.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter
{
	
	private static final String TAG = LogWriter.class.getSimpleName();
	private static Writer mWriter = null;
	private static LogWriter mLogWriter;
	private static SimpleDateFormat df;
	private static SimpleDateFormat dfFileName;
	
	/**
	 * Ignores both arguments; the file is opened in open, not here.
	 */
	private LogWriter(String dirPath, String modeCode)
	{
		mWriter = null;
	}
	
	public static LogWriter open(String dirPath, String modeCode)
	{
		try
		{
			if (mLogWriter == null)
			{
				mLogWriter = new LogWriter(dirPath, modeCode);
			}
			if (!DcConstant.isWriterLog)
			{
				return mLogWriter;
			}
			
			// The writer is opened once; later calls keep the first file, even with a different
			// dirPath or on a later day, until close.
			if (mWriter == null)
			{
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					return mLogWriter;
				}
				
				dfFileName = new SimpleDateFormat("yyyy-MM-dd");
				File dir = new File(dirPath);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
				// For example, dirPath "logs" gives "logs/" plus the date formatted as yyyy-MM-dd
				// plus ".txt".
				String logPcPath = dirPath + "/" + dfFileName.format(new Date()) + ".txt";
				File file = new File(logPcPath);
				// Append mode keeps earlier lines when the same day's file is opened again.
				mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
			}
			// Reached only once a writer exists, so df is set whenever print passes its null
			// check.
			df = new SimpleDateFormat("[yy-MM-dd HH:mm:ss]: ");
			return mLogWriter;
		}
		catch (Throwable t)
		{
			// Any failure, such as an IOException from opening the file, is rethrown unchecked.
			throw sneakyThrow(t);
		}
	}
	
	public void close()
	{
		if (mWriter == null) return;
		try
		{
			mWriter.close();
			// Cleared only after a successful close; if close throws, the old writer stays in
			// place.
			mWriter = null;
		}
		catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}
	
	public void print(String logStr)
	{
		if (mWriter == null) return;
		// Only this overload also echoes the line through DCCharUtils.
		DCCharUtils.showLog(TAG, "logStr::" + logStr);
		try
		{
			mWriter.append(df.format(new Date()) + " ");
			mWriter.append(logStr);
			mWriter.append("\n");
			// Flushing after each line puts it in the file even if close is never called.
			mWriter.flush();
		}
		catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}
	
	public void print(Class<?> cls, String logStr)
	{
		if (mWriter == null) return;
		try
		{
			mWriter.append(df.format(new Date()));
			// The class's simple name follows the timestamp, with a space before the text.
			mWriter.append(cls.getSimpleName() + " ");
			mWriter.append(logStr);
			mWriter.append("\n");
			mWriter.flush();
		}
		catch (Exception e)
		{
			throw sneakyThrow(e);
		}
	}
	
	// Rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Generic erasure removes the cast, so the original throwable, checked or not, propagates
		// unchanged.
		throw (T) thrown;
	}
}
