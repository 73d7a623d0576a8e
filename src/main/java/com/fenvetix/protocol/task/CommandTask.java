/*
 * Runs one card-reader command on a worker thread and reports the outcome to a Handler. Each run
 * waits until the shared static ready flag is true, then advances the shared CodecUtil sequence
 * number. It then calls the CodecUtil routine that matches the command code and posts the result
 * and CodecUtil.responseData, usually under a message code equal to the command.
 */
package com.fenvetix.protocol.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvetix.protocol.ProtocolSession;
import com.fenvetix.protocol.util.CodecUtil;

/**
 * CommandTask类负责命令请求行为
 */
public class CommandTask implements Runnable {

	private int command;
	/**
	 * Shared by all tasks; run() stays blocked until some other code sets it to true.
	 */
	public static boolean ready = false;
	private byte[] payload;
	private Handler handler;

	public CommandTask(int command, byte[] payload, Handler handler) {
		this.command = command;
		this.payload = payload;
		this.handler = handler;
	}

	public void run() {
		synchronized (this) {
			// Polls every 20 ms instead of relying on notify; the synchronized block is there
			// because wait() requires holding the monitor.
			while (!ready) {
				try {
					wait(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Every run, even one with an unknown command, consumes a sequence number; after 255 the
		// next value is 1.
		CodecUtil.sequence++;
		if (CodecUtil.sequence > 255) {
			CodecUtil.sequence = 1;
		}

		Message msg = new Message();
		Bundle bundle = new Bundle();

		// Results travel in msg.obj as a Bundle, keyed booValue or strValue plus bArrayValue.
		switch (command) {
		case 4:
			boolean value = CodecUtil.readIcCard(CodecUtil.sequence);
			byte[] byteArray = CodecUtil.responseData;
			msg.what = 4;
			bundle.putBoolean("booValue", value);
			bundle.putByteArray("bArrayValue", byteArray);
			msg.obj = bundle;
			handler.sendMessage(msg);
			return;
		case 7:
			CodecUtil.stopCardSearch(CodecUtil.sequence);
			handler.sendEmptyMessage(7);
			return;
		case 129:
			// A null payload posts nothing; only payload[0] is passed as the argument.
			if (payload != null) {
				value = CodecUtil.verifyPin(payload[0], CodecUtil.sequence);
				byteArray = CodecUtil.responseData;
				msg.what = 129;
				bundle.putBoolean("booValue", value);
				bundle.putByteArray("bArrayValue", byteArray);
				msg.obj = bundle;
				handler.sendMessage(msg);
				return;
			}
			return;
		case 130:
			// 先把当前线程通知给处理器
			Message m = new Message();
			// Message 10 hands the worker thread to the handler before the read starts.
			m.what = 10;
			m.obj = Thread.currentThread();
			handler.sendMessage(m);

			String strValue = CodecUtil.readElectronicTicketCard(CodecUtil.sequence);
			byteArray = CodecUtil.responseData;
			msg.what = 130;
			bundle.putString("strValue", strValue);
			bundle.putByteArray("bArrayValue", byteArray);
			msg.obj = bundle;
			handler.sendMessage(msg);
			return;
		case 5:
			// 先把当前线程通知给处理器
			m = new Message();
			m.what = 10;
			m.obj = Thread.currentThread();
			handler.sendMessage(m);

			value = CodecUtil.readMagneticCard(CodecUtil.sequence);
			byteArray = CodecUtil.responseData;
			// The result is dropped when no ProtocolSession is current.
			if (ProtocolSession.current != null) {

				msg = new Message();
				msg.what = 5;
				bundle.putBoolean("booValue", value);
				bundle.putByteArray("bArrayValue", byteArray);
				msg.obj = bundle;
				handler.sendMessage(msg);
			}
			break;
		case 6:
			strValue = CodecUtil.readMagneticCardEx(CodecUtil.sequence);
			byteArray = CodecUtil.responseData;
			msg.what = 6;
			bundle.putString("strValue", strValue);
			bundle.putByteArray("bArrayValue", byteArray);
			msg.obj = bundle;
			handler.sendMessage(msg);
			return;
		default:
			break;
		}
	}

}
