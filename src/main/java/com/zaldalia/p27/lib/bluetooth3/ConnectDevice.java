/*
 * Manages one Bluetooth link held in the blueCom field. Each connectDevice call closes any live
 * link and opens a new one. sendData splits a payload into packets of up to 200 bytes and then
 * waits for a reply, while the other methods report on or end the link. isConnecion is refreshed
 * from blueCom.isConnect() at the start of most methods rather than kept from earlier calls. Small
 * static helpers check for digits and XOR a checksum.
 */
package com.zaldalia.p27.lib.bluetooth3;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.util.DCCharUtils;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ConnectDevice extends Thread
{
	private final static String TAG = "ConnectDevice";
	private BlueCom blueCom = new BlueCom();
	private boolean isConnecion = false;
	/**
	 * Holds the latest reply; sendData replaces this initial buffer with whatever array
	 * ReceiveData_StopFlg returns.
	 */
	private byte[] jieshou = new byte[5000];
	public void connectDevice(String address,	Context mainContext,long delayTimeBond) {
		// A live link is closed before blueCom is swapped, otherwise the old socket would stay
		// open with no reference left to close it.
		isConnecion = blueCom.isConnect();
		if (isConnecion) {
			DCCharUtils.showLogD(TAG, "connectDevice is connection begfore");
			blueCom.closeConn();// 關閉所有socket连接
			DCCharUtils.showLogD(TAG, "connectDevice is connection after");
		}
		DCCharUtils.showLogD(TAG,"connectDevice::"+"new BlueCom");
		blueCom = new BlueCom(address,mainContext);
		isConnecion = blueCom.createConn(delayTimeBond);// 进入連接此peer
	}

	public void connectDevice(String address,posReceived posrReceived,long delayTimeBond){
		isConnecion = blueCom.isConnect();
		if (isConnecion) {
			DCCharUtils.showLogD(TAG, "connectDevice is connection begfore");
			blueCom.closeConn();// 關閉所有socket连接
			DCCharUtils.showLogD(TAG, "connectDevice is connection after");
		}
		// Same flow as the Context overload, but the new BlueCom gets a posReceived callback
		// instead.
		blueCom = new BlueCom(address,posrReceived);
		isConnecion = blueCom.createConn(delayTimeBond);// 进入連接此peer
	}

	/*****
	 * 发送数据
	 * @param orderStr 要发送的数据
	 */
	public byte[] sendData(byte[] orderStr, int hangshu) {
		isConnecion = blueCom.isConnect();
		if (isConnecion) {
			if(orderStr == null)
				return null;
			
			DCCharUtils.showLogD(TAG, "orderStr::" + DCCharUtils.showResult16Str(orderStr) );
			int length = orderStr.length;
			byte[] orderStrPacket1;
			int offset = 0;
			int c=0;
			// 分包发送，每包最多200字节
			while(length > offset)
			{
				int endL = (length - offset)>=200? 200 : (length - offset);
				orderStrPacket1 = new byte[endL];
				DCCharUtils.showLogD(TAG,"offset::"+ offset + " endL::" + endL + " orderStrPacket1::" + orderStrPacket1.length);
				System.arraycopy(orderStr, offset, orderStrPacket1, 0, endL);
				DCCharUtils.showLogD(TAG, DCCharUtils.showResult16Str(orderStrPacket1));
				c = blueCom.SendData(orderStrPacket1, hangshu);
				
				if(c>0){
					offset += 200;
					DCCharUtils.showLogD(TAG,"c::"+ c);
				}
				else
					break;
			}
			
			// The reply is awaited even when no packet went out, such as for an empty payload, but
			// null is then returned because c stays 0.
			jieshou = blueCom.ReceiveData_StopFlg();
			if ((c>0)&&(jieshou !=null)) {
				DCCharUtils.showLogD(TAG,"jieshou::"+ DCCharUtils.showResult16Str(jieshou));
				return jieshou;
			} else {
				return null;
			}
		}
		return null;
	}
	public void sendData_cancleTrans(byte[] orderStr, int hangshu) {
		isConnecion = blueCom.isConnect();
		if (isConnecion) {
			if(orderStr == null)
				return ;
			
			DCCharUtils.showLogD(TAG, "orderStr::" + DCCharUtils.showResult16Str(orderStr) );
			int length = orderStr.length;
			byte[] orderStrPacket1;
			byte[] orderStrPacket2;
			int offset = 0;
			int c=0;
			// At most two writes happen and no reply is read: 450 bytes go out as 200 then 250.
			if(length > 200)	//长度超过200时，先发送前200字节
			{
				int endL = 200;
				orderStrPacket1 = new byte[endL];
				System.arraycopy(orderStr, offset, orderStrPacket1, 0, endL);
				c = blueCom.SendData(orderStrPacket1, hangshu);
				DCCharUtils.showLogD(TAG,"c::"+ c);
				offset = 200;
			}
			
			orderStrPacket2 = new byte[length - offset];
			System.arraycopy(orderStr, offset, orderStrPacket2, 0, length - offset);
			c += blueCom.SendData(orderStrPacket2, hangshu);
			DCCharUtils.showLogD(TAG,"c::"+ c);
						
		}
		return ;
	}
	public boolean isDeviceConnected() {
		isConnecion = blueCom.isConnect();
		return isConnecion;
	}

	public boolean disconnectDevice() {
		DCCharUtils.showLogD(TAG, "disconnectDevice before");
		// The pending reply wait is stopped before the socket is closed; the method always returns
		// false.
		blueCom.killReceiveData_StopFlg();
		blueCom.closeConn();
		DCCharUtils.showLogD(TAG, "disconnectDevice after");
		isConnecion = false;
		return isConnecion;
	}
	
	public int getConnectState() {
		return blueCom.getState();
	}

	/**
	 * Big-endian: {0x01, 0x02} gives 0x0102 = 258, an empty array gives 0, and past four bytes the
	 * leading bytes shift out.
	 */
	public int ByteToInt1(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int n = 0;
		for (int i = 0; i < b.length; i++) {
			n <<= 8;
			temp = b[i] & mask;
			n |= temp;
		}
		return n;
	}
	
	

	/**
	 * An empty string returns false; otherwise the result is true only if every character is an
	 * ASCII digit 0-9.
	 */
	public static boolean isNumeric(String str) {
		
		if(!"".equals(str)){
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str).matches();
		}else{
			return false;
		}
		
	}

	/**
	 * XOR of all bytes, so {0x01, 0x03} gives 0x02 and an empty array gives 0.
	 */
	static byte LRC(byte[] bytBuffer) {
		byte bytLRC = 0;
		for (int i = 0; i < bytBuffer.length; i++) {
			bytLRC ^= bytBuffer[i];
		}
		return bytLRC;
	}
	
	/**
	 * Returns a snapshot of name, address and signal strength, or null when not connected.
	 */
	public DcBleDevice getConnDevice()
	{
		if (blueCom.isConnect())
		{
			return new DcBleDevice(blueCom.getBlueName(),blueCom.getBlueAddress(),blueCom.getBlueRssi());
		}else return null;
	}

}
