/*
 * Runs the framed link to the device over a DataTransmit. Outgoing data is wrapped with a start
 * byte, two instruction bytes, a sequence number, a CRC16 and an end byte, and one scheduled
 * thread keeps reading and unwrapping incoming frames. A received heartbeat (type 0xE0, id 0x00)
 * starts the connection-lost callback. A frame whose type and id match the request arqSendReceive
 * is waiting for is stored in the shared notice, and other frames go on new threads to listeners
 * registered for their type. The locks, the notice, its pending flag and the sequence counter are
 * static, so all instances share them.
 */
package android.witsi.arqII;

import static android.witsi.arqII.ArqConverts.ProgramSleep;
import static android.witsi.arqII.ArqConverts.Uint8;
import static android.witsi.arqII.ArqConverts.bcd2Dec;
import static android.witsi.arqII.ArqConverts.bytesToHexString;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ArqService {

	
	
	private static Object syn = new Object();// 发送加锁，使发送接收成功匹配
	
	private static RecvNotice notice = new RecvNotice();// 通知类
	private static boolean noticePending = false;// true only while a request waits for its reply

	private static Object synSend = new Object();// 发送帧线程加锁，保证收发匹配
	private static Object synRecv = new Object();// 接收帧线程加锁，保证收发匹配
	private final String TAG = "ArqService";// 定义打印Log时使用

	/**
	 * Sequence byte of each outgoing frame. addFrameSequence keeps it in 1..255, and the receiver
	 * task overwrites it with the sequence of a frame handed to a listener.
	 */
	private static int frame_sequence = 1;
	private int tmp_frame_sequence;
	
	/**
	 * Room for the type, id, two length bytes and up to FRAME_DATALEN_MAX data bytes: 0x400 + 4 =
	 * 1028 bytes.
	 */
	private final int MAX_CORE_FRAME_LEN = ArqServerFunction.FRAME_DATALEN_MAX + 4;
    private final byte[ ] arqBuf = new byte[ MAX_CORE_FRAME_LEN ];//定义接收帧的缓存
	
    private final RemoteCallbackList<ArqReceiverListener> mListeners // RPC
            = new RemoteCallbackList<ArqReceiverListener>();


	private DataTransmit mDataTransmit = null; // PDA与设备建立的连接提供的接口 
	
	private ConnectionLostListener mConnectionLostListener = null;

	private ScheduledThreadPoolExecutor stpe;
	private Runnable mTask;

    /**
     * The receiver task starts only when a DataTransmit is given: first after 5 ms, then 10 ms
     * after each run ends. Without one, sending and receiving return -1000.
     */
    public ArqService(DataTransmit dt)
    {
    	
    	if (null == syn) {// 该处用于加锁，在外部不能实例化对象时，由类自行实例化
			syn = new Object();
		}
		if (null == notice) {
			notice = new RecvNotice();
		}
		if (null == synSend) {
			synSend = new Object();
		}
		if (null == synRecv) {
			synRecv = new Object();
		}
		
    	mDataTransmit = dt;

    	// 初始化，构造函数根据用户传入的采集类，启动接收线程
    	if (mDataTransmit != null) {
    		stpe = new ScheduledThreadPoolExecutor(1); 
			mTask = (Runnable) stpe.scheduleWithFixedDelay (
					arqReceiverTask, 5, 10,
					TimeUnit.MILLISECONDS);
    	}
    }

    public ArqService(DataTransmit dt,ConnectionLostListener mConnectionLostListener)
    {
    	
    	if (null == syn) {// 该处用于加锁，在外部不能实例化对象时，由类自行实例化
			syn = new Object();
		}
		if (null == notice) {
			notice = new RecvNotice();
		}
		if (null == synSend) {
			synSend = new Object();
		}
		if (null == synRecv) {
			synRecv = new Object();
		}
		
    	mDataTransmit = dt;
    	this.mConnectionLostListener = mConnectionLostListener;
    	
    	// 初始化，构造函数根据用户传入的采集类，启动接收线程
    	if (mDataTransmit != null) {
    		stpe = new ScheduledThreadPoolExecutor(1); 
			mTask = (Runnable) stpe.scheduleWithFixedDelay (
					arqReceiverTask, 5, 10,
					TimeUnit.MILLISECONDS);
    	}
    }
    
    public void OnFinishService() {
    	if (stpe == null) {
    		return;
    	}
    	stpe.remove(mTask);
    	stpe.shutdownNow();
    }
    
    public void registerListener(ArqReceiverListener callback, int arqId) {
    	Log.i(TAG, "register call back.");
        if (callback != null) {
            synchronized (mListeners) {
                mListeners.register(callback, arqId);
            }
        }
    }

    public void unregisterListener(ArqReceiverListener callback) {
    	Log.i(TAG, "unregister call back.");
        if (callback != null) {
            synchronized (mListeners) {
                mListeners.unregister(callback);
            }
        }
    }
    
    /**
     * Wraps from 255 back to 1, so the sequence never becomes 0.
     */
    private void addFrameSequence() {
    	frame_sequence++;
		if (frame_sequence > 255) {
			frame_sequence = 1;
		}
    }
    
    /**
     * Layout: FSTX, FINSTRU1, FINSTRU2, sequence, then the type, id, two length bytes and data
     * from databuf, then the CRC low byte, high byte and FEND. Only length + 4 bytes of databuf
     * are copied, so a longer array is trimmed.
     */
    private byte[] packetframe(byte[] databuf) {
    	ByteArrayOutputStream sendBuff= new ByteArrayOutputStream();
		
		sendBuff.write(FSTX);
		sendBuff.write(FINSTRU1);
		sendBuff.write(FINSTRU2);
		sendBuff.write(frame_sequence);
		sendBuff.write(databuf, 0, (int)bcd2Dec(databuf, 2, 2) + 4);
		//计算CRC
		int crc = CRC16.crc16((short)0,sendBuff.toByteArray(), 1,sendBuff.toByteArray().length-1);
		crc &= 0xFFFF;
		
		sendBuff.write((char)(crc&0xFF));
		sendBuff.write((char)((crc>>8)&0xFF));

		sendBuff.write(FEND);
		return sendBuff.toByteArray();
	}
    
    /**
     * Serialized on synSend, with a 10 ms pause before each write; callers treat the DataTransmit
     * result as success only when it is 0.
     */
    public int arqSendFrame(byte[] sendbuf)
    {
    	if(mDataTransmit == null){
			Log.e(TAG, "mDataTransmit == null");
			return -1000; 
		}
    	Log.i(TAG, "arqSendFrame 1");
    	synchronized (synSend) {
    		Log.i(TAG, "arqSendFrame 2");
       		ProgramSleep(10);
    		return mDataTransmit._arq_send_frame(packetframe(sendbuf));
       	}
	}
    
    private final int FSTX = 0x02;	//帧头
    private final int FINSTRU1 = 0x81;
    private final int FINSTRU2 = 0x01;
	private final int FEND = 0x03;	//帧尾
    private ByteArrayOutputStream RecvBuff = new ByteArrayOutputStream();
    private ByteArrayOutputStream tmpBuff = new ByteArrayOutputStream();

	/**
	 * Polls the link every 50 ms until timeout runs out, appends new bytes to RecvBuff and feeds
	 * them byte by byte through states. These are: 0 start byte, 1 the two instruction bytes in
	 * either order, 2 sequence plus type and id, 3 two length bytes, 4 data, 5 CRC, 6 end byte. On
	 * a complete frame it copies the type, id, length and data into buffer and returns their
	 * count. For 8 data bytes, tmpBuff holds 18 bytes and 12 are returned. Returns -1 when nothing
	 * is buffered or time runs out.
	 */
	private int receiveframe(byte[] buffer, int timeout) {
		int count = 0;
		int index = 0;
		int datalength = 0;
		byte[] tmp1;
		int status = 0;
		int crc = 0;
		
		while(timeout > 0) {
			timeout -= 50;
			ProgramSleep(50);
			
			tmp1 = mDataTransmit._arq_receive_frame();
			if (tmp1 != null) {
				RecvBuff.write(tmp1, 0, tmp1.length);
			}
			// index is kept across polls, so each pass resumes at the first unparsed byte of the
			// growing copy.
			byte buf[] = RecvBuff.toByteArray();
			if(buf == null || buf.length == 0)
			{
				return -1;
			}
			while(true)
			{
				if(buf.length <= index)
					break;
				switch (status) {
				case 0: {
					if (Uint8(buf[index++]) == FSTX) {
						status++;
						tmpBuff.reset();
						tmpBuff.write(FSTX);
						count = 0;
					}
					break;
				}
				case 1: {//验证FINSTRU
					tmpBuff.write(Uint8(buf[index++]));
					count++;
					if (count == 1) {
						if (Uint8(buf[index - 1]) != FINSTRU2
								&& Uint8(buf[index - 1]) != FINSTRU1) {
							Log.i(TAG, "tmpBuf[pos - 1] = " + String.format("%02x", buf[index-1]));
							// A stray start byte is stepped back over so that the next pass treats
							// it as the start of a new frame.
							if (Uint8(buf[index - 1]) == FSTX) {
								index--;
								status = 0;
								count = 0;
								break;
							}
							count = 0;
							status = 0;
						} 						
					} else if (count == 2) {
						if (!(Uint8(buf[index - 1]) == FINSTRU2
								&& Uint8(buf[index - 2]) == FINSTRU1)
								&& !(Uint8(buf[index - 2]) == FINSTRU2
										&& Uint8(buf[index - 1]) == FINSTRU1)) {
							Log.i(TAG, "tmpBuf[pos - 1] = " + String.format("%02x", buf[index-1]));
							Log.i(TAG, "tmpBuf[pos - 2] = " + String.format("%02x", buf[index-2]));
							if(Uint8(buf[index - 1]) == FSTX)
								index--;
							count = 0;
							status = 0;
						} else {
							status++;
							count = 0;
						}
					}
					break;
				}
				case 2: {//验证FCOUNT
					tmpBuff.write(Uint8(buf[index++]));
					count++;
					if (count == 1)
						tmp_frame_sequence = buf[index - 1]& 0x00FF;
					if (count == 3) {
						status++;
						count = 0;
					}
					break;
				}
				case 3: {//读取数据长度
					tmpBuff.write(Uint8(buf[index++]));
					count++;
					if (count == 2) {
						status++;
						datalength = (int) bcd2Dec(buf, index - 2, 2);
						count = 0;
						// Lengths that would not fit in buffer after its 4 header bytes are
						// dropped; with arqBuf, this caps data at 1024 bytes.
						if (datalength < 0 || datalength > buffer.length - 4) {
							Log.e(TAG, "frame data length " + datalength + " exceeds buffer");
							status = 0;
						}
					}
					break;
				}
				case 4: {//读取数据
					// With a zero length no byte is read, and the CRC is computed at once.
					if (datalength != 0) {
						tmpBuff.write( Uint8(buf[index]));
						index++;
						count++;
					}
					if (count == datalength) {
						status++;
						crc = CRC16.crc16((short)0,tmpBuff.toByteArray(), 1,
								tmpBuff.toByteArray().length -1);
						crc &= 0xFFFF;
						count = 0;

					}
					break;
				}
				case 5: {//验证CRC
					tmpBuff.write(Uint8(buf[index++]));
					count++;
					if (count == 2) {
						status++;
						// The CRC arrives low byte first, matching packetframe.
						int ch = (Uint8(buf[index - 1]) << 8)
								+ Uint8(buf[index - 2]);
						if (ch != crc) {
							status = 0;
							count = 0;
						} else {
							count = 0;
						}
					}
					break;
				}
				case 6: {//验证帧尾
					if (Uint8(buf[index++]) == FEND) {
						byte[] headBuff = tmpBuff.toByteArray();
						// headBuff without its 4 leading bytes and its 2 trailing CRC bytes is the
						// type, id, length and data.
						if (headBuff.length < 6 || headBuff.length - 6 > buffer.length) {
							status = 0;
							break;
						}
						// 跳过 FSTX + FINSTRU1 + FINSTRU2 + FCOUNT
						System.arraycopy(headBuff, 4, buffer, 0, headBuff.length - 6 );
						// Bytes after the end of this frame stay in RecvBuff for the next call.
						RecvBuff.reset();
						if(buf.length > index){
							RecvBuff.write(buf,index,buf.length-index);
						}
						return headBuff.length-6;
					}
					status = 0;
					break;
				}
				default:
					break;
				}
			}
		}
		
		//超时,判断是否需要将解析了一部分的数据保存起来
		RecvBuff.reset();
		if(status != 0){
			try {
				RecvBuff.write(tmpBuff.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Serialized on synRecv so that only one reader parses RecvBuff at a time.
	 */
	private int arqReceiveFrame(byte[ ] arqbuf, int bufLen, int timeoutMs) {
        if(mDataTransmit == null){
			Log.e(TAG, "mDataTransmit == null");
			return -1000; 
		}
		synchronized (synRecv) {
			return receiveframe(arqbuf, timeoutMs);
		}
	}
	
	private Runnable arqReceiverTask = new Runnable() 
    {
    	//这里用定时器来实现了接收数据
		public void run() 
		{	
			// Each run waits up to 500 ms; -1 means no frame and is not logged.
			int ret = arqReceiveFrame(arqBuf, arqBuf.length, 500);
			if(ret != 0 && ret != -1)
				Log.i(TAG, "receive frame . ret = " + ret);
			if (ret >= 0) {
				Log.w(TAG, "receive frame  = "+ bytesToHexString(arqBuf, 0, ret));
				// check the (arqbuf : type: byte[2]
				int cmdType = arqBuf[0] & 0x00FF;
				int cmdId = arqBuf[1] & 0x00FF;
				// data len: byte[2]
				int datalen = (int)bcd2Dec(new byte[]{arqBuf[2], arqBuf[3]},2) + 4;
				byte []srvbuf = new byte[datalen];
				for (int i = 0; i < datalen; i++) {
					srvbuf[i] = arqBuf[i];
				}
				
				// for dog feed...
				// 心跳指令 断开连接
				if (cmdType == 0xE0 && cmdId == 0x00) {
					// 在新线程中发送断开连接通知
					new HelpThread().start();
					return ;
				}
				// There is data that had been received until now.
				synchronized (notice) {
					Log.w(TAG, "cmdType = " + cmdType + "  cmdId = " + cmdId);
					Log.w(TAG, "notice.getType() = " + notice.getType() + "  notice.getId() = " + notice.getId());
					// A matching frame counts as a reply only while arqSendReceive is waiting;
					// otherwise it falls through to the listeners.
					if(noticePending && notice.getType() == cmdType && notice.getId() == cmdId) {
						notice.putArrayBytes(srvbuf);
						notice.setRecvFlag(true);
						Log.w(TAG, "notice.getRecvFlag() = " + notice.getRecvFlag());
						return ;
					}
				}
				
				
			// notify all subject observer.
				int i, N;
				synchronized (mListeners) {
					N = mListeners.beginBroadcast();
					for (i = 0; i < N; i++) {
						// The cookie is the type given at registration, compared with the frame's
						// unsigned type byte.
						int id = (Integer) mListeners.getBroadcastCookie(i);
						if (id == cmdType) {
							Log.w(TAG, "cmdType = " + cmdType + "  id = " + id);
							//将tmp_frame_sequence赋值给frame_sequence
				        	frame_sequence = tmp_frame_sequence;
				        
							// Each callback runs on its own thread, so the receiver task and the
							// mListeners lock are not held while the listener works.
							new CallBackThread(mListeners.getBroadcastItem(i),
									new ArqMessage(cmdType * 256 + cmdId,
											srvbuf)).start();
						}
					}
					mListeners.finishBroadcast();
				}
			}
		}
    };
    
	private class HelpThread extends Thread{
		@Override
		public void run() {
			if ( mConnectionLostListener != null ) { mConnectionLostListener.onConnectionLost(); }
		}
	}
    
	private class CallBackThread extends Thread {
		private ArqReceiverListener cb = null;
		private ArqMessage msg = null;
		
		public CallBackThread(ArqReceiverListener cb, ArqMessage msg){
			this.cb = cb;
			this.msg = msg;
		}
		@Override
		public void run() {
			try {

				// A RemoteException from the listener is caught and ignored, so this thread ends
				// quietly.
				cb.actionPerformed(msg);
				
			} catch (RemoteException e) {
				
			}
		}

	}

	/**
	 * Sends sendBuf and waits, polling every 5 ms, for a frame with the same type and id as
	 * sendBuf[0] and sendBuf[1]. On success, the reply is copied into sendBuf over the request and
	 * 0 is returned. A send failure returns its code, and a timeout or interrupt returns -3. With
	 * contTmo 1000, there are at most 200 polls.
	 */
	public int arqSendReceive(byte[] sendBuf, int sendLen, int contTmo) {
		synchronized (syn) {// 保证发送接收只有一组一组的才能匹配上
			synchronized (notice) {
				//// 将要发送的指令类型和功能号，存入t,i中
				notice.setTypeAndId(sendBuf[0], sendBuf[1]);
				notice.setRecvFlag(false);//初始化该标志位为false，表示未收到返回数据
				noticePending = true;
				Log.e(TAG, "setRecvFlag (false) ");
			}

			addFrameSequence();
			int ret = arqSendFrame(sendBuf);//调用发送函数，将包括心跳包在内的数据发给下位机
			if (ret != 0) {
				Log.e(TAG, "Send frame failed. ret = " + ret);
				synchronized (notice) {
					noticePending = false;
				}
				return ret;
			}

			Log.e(TAG, "arqSendReceive. start timeout = " + contTmo);
			int timeout = contTmo;
			// A do-while, so even a timeout of 0 polls once before giving up.
			do {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Log.d(TAG, "Waiting didnt work!!");
					e.printStackTrace();
					Thread.currentThread().interrupt();
					timeout = 0;
					break;
				}

				synchronized (notice) {
					if (notice.getRecvFlag()) {
						Log.e(TAG, "arqSendReceive. get timeout = " + timeout);
						notice.readArrayBytes(sendBuf); // 收到该消息即跳出，不需要后面的while 循环
						break;
					}
				}

				timeout -= 5;
			} while (timeout > 0);

			// A reply seen on the last poll breaks out with timeout still positive, so it counts
			// as success.
			if (timeout <= 0) {
				Log.e(TAG, "arqSendReceive. end timeout = " + timeout);
				ret = -3; // ARQ_RECV_ERROR;
			}
			// Cleared on every exit after sending, so later frames with this type and id go to the
			// listeners.
			synchronized (notice) {
				noticePending = false;
			}

			return ret;
		}

	}
}
