/*
 * Builds and parses frames laid out as 55 AA, type, packet index, a 2-byte little-endian length, a
 * command/sequence byte, payload, an XOR checksum, then CC 33. The length field counts payload
 * plus checksum, so a whole frame is 9 + length bytes. buildRequest and buildResponse produce
 * frames. parseResponse and parseRequest scan a received buffer, return 0 (ok), 1 (error) or 2
 * (incomplete), and leave extracted bytes in repData, which getResponse returns. repData is shared
 * by both parse methods and is not cleared on every path.
 */
package com.fenvetix.protocol2;

import com.fenvetix.protocol.util.CodecUtil;
import com.fenvetix.protocol.util.Logger;

/**
 * 报文编/解码器
 */
public class PacketCodec {

	private static Logger logger = Logger.getInstance();

	public PacketCodec() {

	}

	/**
	 * 解析应答帧
	 * 
	 * @return 返回0 代表接收解析应答帧完成，可以获得相关返回数据，返回1代表接收发生错误; 返回2：代表未接收完成，需要继续接收
	 */
	public int parseResponse(byte[] responseBuf) {
		String msg = CodecUtil.toHexString(responseBuf);
		logger.log("handleProtocol", "解析报文:" + msg);

		int sPacketIndex = 0;
		int dataLength = 1;

		int n = 0;
		// A buffer with no 55 AA pair returns 1 at its last byte. 0xAA is masked because Java
		// bytes are signed and it would read as -86.
		for (; n < responseBuf.length; n++) {
			if (n + 1 >= responseBuf.length)
				return 1;
			if (0x55 == responseBuf[n]
					&& 0xAA == (0x00ff & responseBuf[n + 1])) {
				if (n + 5 >= responseBuf.length)
					return 1;
				// Length is little-endian at offsets 4 and 5, so 04 00 gives 4.
				dataLength = (0x0000ff00 & (responseBuf[n + 5] << 8))
						| (0x000000ff & responseBuf[n + 4]);// 数据帧数据域长，依据返回的报文结构是2个字节小端，解析的时候要注意
				logger.log("handleProtocol", "报文长度" + dataLength);
				// 9 + length + n is where the frame ends; the offset n counts, so bytes before the
				// header count toward 400.
				if (9 + dataLength + n > 400) // 超过最大长度值
					return 1;
				else if ((9 + dataLength + n) > responseBuf.length) // 数据接收未完成
				{
					// A short buffer that already ends in CC 33 is parsed anyway; otherwise 2 asks
					// the caller to receive more.
					if (0xcc == (0x00ff & responseBuf[responseBuf.length - 2])
							&& 0x33 == responseBuf[responseBuf.length - 1])
						break;
					else
						return 2;
				} else
					break;
			}
		}
		logger.log("handleprotocol", "起始符的位置" + n + "," + dataLength + "包长度"
				+ responseBuf.length);
		if (n + 6 >= responseBuf.length)
			return 1;
		// Checksum seed is the XOR of type, index, both length bytes and byte 6; payload bytes are
		// folded in below.
		byte validate = (byte) (responseBuf[n + 2] ^ responseBuf[n + 3]
				^ responseBuf[n + 4] ^ responseBuf[n + 5] ^ responseBuf[n + 6]);
		logger.log(
				"handleprotocol",
				responseBuf[n + 2] + "," + responseBuf[n + 3] + ","
						+ responseBuf[n + 4] + "," + responseBuf[n + 5] + ","
						+ responseBuf[n + 6]);
		if (0x41 == responseBuf[n + 2]) // 包类型0x41应答报文
		{
			logger.log("handleprotocol", "包类型ox41");
			// n now points at the payload: length-1 parameter bytes, then the checksum, then CC
			// 33.
			n += 7;
			if (n + dataLength + 1 >= responseBuf.length) {
				logger.log("handleprotocol", "终止符不对");
				return 1;
			}
			if (0x00cc == (0x00ff & responseBuf[n + dataLength])
					&& 0x33 == responseBuf[n + dataLength + 1]) {
				// E.g. 55 AA 41 03 03 00 07 A1 A2 ck CC 33 has length 3, yields repData {A1, A2}
				// and needs ck = 41^03^03^00^07^A1^A2. With length 1 (checksum only) nothing is
				// copied and repData is left as it was.
				if (dataLength > 1) {
					logger.log("handleprotocol", "有应答参数");
					int param_len = dataLength - 1;

					sPacketIndex = 0;
					repData = new byte[param_len];
					while (sPacketIndex < param_len) {
						repData[sPacketIndex] = responseBuf[sPacketIndex + n];
						validate ^= responseBuf[sPacketIndex + n];
						sPacketIndex++;
					}
				}
				if (validate != responseBuf[n + dataLength - 1]) {
					logger.log("handleprotocol", validate
							+ "校验和不对"
							+ responseBuf[n + dataLength - 1]);

					repData = null;
					return 1;
				} else
					logger.log("handleprotocol", "正确应答");
				return 0;
			} else {
				logger.log(
						"handleprotocol",
						(0x00ff & responseBuf[n + dataLength]) + ","
								+ (n + dataLength) + "终止符不对"
								+ (n + dataLength + 1) + ","
								+ responseBuf[n + dataLength + 1]);

				return 1;
			}
		} else if (0x45 == responseBuf[n + 2]) // 包类型0x45错误报文
		{
			// Error frames have a fixed layout, ignoring the length field: byte 6 is the original
			// command, byte 7 the error code, byte 8 the checksum, and CC 33 sits at 9 and 10.
			logger.log("handleprotocol", "包类型0x45");
			if (n + 10 >= responseBuf.length) {
				logger.log("handleprotocol", "终止符不对");
				return 1;
			}
			if (0x00cc == (0x00ff & responseBuf[n + 9])
					&& 0x33 == responseBuf[n + 9 + 1]) {
				validate = (byte) (responseBuf[n + 7] ^ validate);
				if (validate != responseBuf[n + 7 + 1]) {
					logger.log("handleprotocol", "校验码不对");

					repData = null;
					return 1;
				} else {
					// A well-formed error frame still returns 1, with repData holding {original
					// command, error code}.
					repData = new byte[2];
					repData[0] = responseBuf[n + 6];// 原命令
					repData[1] = responseBuf[n + 7];// 错误码

					logger.log("handleprotocol", "错误应答");
					return 1;
				}
			} else {
				logger.log("handleprotocol", "终止符不对");
				return 1;
			}
		}
		// Any other packet type is an error.
		return 1;
	}

	/**
	 * 解析请求帧
	 * 
	 * @return 0成功；1错误; 2待接收帧数据
	 */
	public int parseRequest(byte[] requestBuf, byte minPacketType,
			byte minPacketIndex) {
		String msg = CodecUtil.toHexString(requestBuf);
		logger.log("handleProtocol", "解析请求报文:" + msg);

		// Uses the same header scan and length limits as parseResponse; packetHeadIndex records
		// where the header starts.
		int packetHeadIndex = 0;
		int dataLength = 0;// 数据长度

		for (int n = 0; n < requestBuf.length; n++) {
			if (n + 1 >= requestBuf.length)
				return 1;
			if (85 == requestBuf[n] && 170 == (0x00ff & requestBuf[n + 1])) {
				if (n + 5 >= requestBuf.length)
					return 1;
				dataLength = (0x0000ff00 & (requestBuf[n + 5] << 8))
						| (0x000000ff & requestBuf[n + 4]);// 数据帧数据域长，依据返回的报文结构是2个字节小端，解析的时候要注意
				packetHeadIndex = n;

				if (9 + dataLength + n > 400) // 超过最大长度值
					return 1;
				else if ((9 + dataLength + n) > requestBuf.length) // 数据接收未完成
				{
					if (0xcc == (0x00ff & requestBuf[requestBuf.length - 2])
							&& 0x33 == requestBuf[requestBuf.length - 1])
						break;
					else
						return 2;
				} else
					break;
			}
		}

		if (packetHeadIndex + 6 >= requestBuf.length)
			return 1;

		// Rejections put a code in repData[1] and leave repData[0] at 0: 0x01 for a type other
		// than 0x51, 0x03 for a low packet index, 0x04 for a command mismatch and 0x02 for a bad
		// checksum. Terminator failures return 1 without touching repData.
		if (0x51 != requestBuf[packetHeadIndex + 2]) // 包类型不对
		{
			logger.log("handleprotocol", "包类型不正确");
			repData = new byte[2];
			repData[1] = 0x01;
			return 1;
		}

		// 包序号小于上一个包号，报错
		if ((0x00ff & requestBuf[packetHeadIndex + 3]) < (0x00ff & minPacketIndex)) {
			logger.log("handleprotocol", "包序号重复");
			repData = new byte[2];
			repData[1] = 0x03;
			return 1;
		}

		// minPacketType is the command byte the caller expects at offset 6.
		if (minPacketType != requestBuf[packetHeadIndex + 6]) {
			logger.log("handleprotocol", "指令不可识别");
			repData = new byte[2];
			repData[1] = 0x04;
			return 1;
		}

		byte validate = (byte) (requestBuf[packetHeadIndex + 2]
				^ requestBuf[packetHeadIndex + 3]
				^ requestBuf[packetHeadIndex + 4]
				^ requestBuf[packetHeadIndex + 5] ^ requestBuf[packetHeadIndex + 6]);

		// 校验终止符
		if (packetHeadIndex + 7 + dataLength + 1 >= requestBuf.length) {
			logger.log("handleprotocol", "终止符不正确");
			return 1;
		}
		if ((0x00cc == (0x00ff & requestBuf[packetHeadIndex + 7 + dataLength]))
				&& (0x33 == requestBuf[packetHeadIndex + 7 + dataLength + 1])) {
			// Only length-1 payload bytes are XORed; the last one is the checksum itself.
			for (int n = 0; n < (dataLength - 1); n++) {
				validate ^= requestBuf[packetHeadIndex + 7 + n];
			}

			if (validate != requestBuf[packetHeadIndex + 7 + dataLength - 1]) {
				logger.log("handleprotocol", (0x00ff & validate)
						+ "," + (dataLength)
						+ "校验和不对说明数据有错"
						+ (0x00ff & requestBuf[packetHeadIndex + 7 + dataLength - 1]));
				repData = new byte[2];
				repData[1] = 0x02;
				return 1;
			}
		} else {
			logger.log("handleprotocol", "终止符不正确");
			return 1;
		}

		if (dataLength > 1) // 有下级包数据
		{
			// repData is minPacketType followed by length bytes from offset 7, so it ends with the
			// checksum byte; length 3 gives 4 bytes. Length 1 returns 0 with repData unchanged.
			repData = new byte[dataLength + 1];
			repData[0] = minPacketType;
			for (int n = 0; n < dataLength; n++) {
				repData[n + 1] = requestBuf[n + packetHeadIndex + 7];
			}
		}
		return 0;
	}

	/**
	 * 获取解析到的数据
	 */
	public byte[] getResponse() {
		// Returns whatever the parse methods last stored: null before any was stored, an error
		// pair, or data from an earlier call.
		return repData;
	}

	private byte[] repData;

	/**
	 * 组应答帧
	 */
	public byte[] buildResponse(byte packetIndex, byte seqNumber, byte typeValue,
			byte error, byte[] dataBuf) {
		byte[] data = null;
		int sPacketIndex, dataLength;

		// Error frames are always 11 bytes with the error code at index 7, and dataBuf is ignored.
		// sPacketIndex 1 makes the length field 2 (error byte plus checksum), and seqNumber fills
		// byte 6, which parseResponse reads as the original command.
		if (0x45 == typeValue) {
			data = new byte[11];
			sPacketIndex = 0x01;
			dataLength = 0;
			data[data.length - 4] = error;

		} else {
			if (dataBuf != null && dataBuf.length > 0) {
				dataLength = dataBuf.length;
			} else {
				dataLength = 0;
			}
			// A normal frame is 10 + payload bytes, with the payload at index 7; a null or empty
			// dataBuf gives a 10-byte frame whose length field is 1.
			data = new byte[10 + dataLength];

			sPacketIndex = 0x00;
			if (dataBuf != null)
				System.arraycopy(dataBuf, 0, data, 7, dataLength);
		}

		data[0] = (byte) 0x55;
		data[1] = (byte) 0xAA;
		data[2] = typeValue; // 包标识
		data[3] = packetIndex; // 包序号

		data[4] = (byte) ((sPacketIndex + dataLength + 1) & 0xff);// 长度低字节
		data[5] = (byte) (((sPacketIndex + dataLength + 1) >> 8) & 0xff);// 长度高字节

		data[6] = seqNumber;

		data[data.length - 3] = 0;
		// The checksum XORs every byte from index 2 up to just before itself, the span the parse
		// methods verify.
		for (sPacketIndex = 2; sPacketIndex < (data.length - 3); sPacketIndex++) {
			data[data.length - 3] ^= data[sPacketIndex];
		}
		data[data.length - 2] = (byte) 0xcc;
		data[data.length - 1] = (byte) 0x33;

		return data;
	}

	/**
	 * 组请求帧
	 * 
	 * @param packetIndex
	 *            包序号
	 * @param seqNumber
	 *            域序号
	 * @param requestBuf
	 *            请求内容
	 */
	public byte[] buildRequest(byte packetIndex, byte seqNumber, byte[] requestBuf) {
		byte[] data;
		int sPacketIndex, dataLength;

		// Logs the packet index together with CodecUtil.sequence.
		logger.log("handleprotocol", packetIndex + "包长度" + CodecUtil.sequence);
		if (requestBuf != null && requestBuf.length > 0) {
			dataLength = requestBuf.length;
		} else {
			dataLength = 0;
		}
		data = new byte[10 + dataLength];

		data[0] = (byte) 0x55;
		data[1] = (byte) 0xAA;
		data[2] = (byte) 0x51; // 包标识
		data[3] = packetIndex; // 包序号

		data[4] = (byte) ((dataLength + 1) & 0xff);// 长度低字节
		data[5] = (byte) (((dataLength + 1) >> 8) & 0xff);// 长度高字节

		data[6] = seqNumber;

		// The checksum accumulates bytes 2..6 and then each payload byte as it is copied. Index
		// 01, sequence 10 and payload {05} give 55 AA 51 01 02 00 10 05 47 CC 33, since
		// 51^01^02^00^10^05 = 47.
		data[data.length - 3] = 0;
		for (sPacketIndex = 2; sPacketIndex < 6; sPacketIndex++) {
			data[data.length - 3] ^= data[sPacketIndex];
		}
		data[data.length - 3] ^= data[6];
		if (null != requestBuf && dataLength > 0) {
			for (sPacketIndex = 0; sPacketIndex < requestBuf.length; sPacketIndex++) {
				data[sPacketIndex + 7] = requestBuf[sPacketIndex];
				data[data.length - 3] ^= requestBuf[sPacketIndex];
			}
		}

		data[data.length - 2] = (byte) 0xcc;
		data[data.length - 1] = (byte) 0x33;

		String msg = CodecUtil.toHexString(data);
		logger.log("handleProtocol", "请求报文:" + msg);
		return data;
	}

}
