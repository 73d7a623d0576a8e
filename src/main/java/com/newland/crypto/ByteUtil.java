/*
 * Static helpers that Base64-decode text, parse hex leniently (hex2Bin) or strictly (toBytes),
 * format bytes as hex, print bytes to standard output, and shift a byte array in place by bits.
 * The static block fills the Base64 decode table at class load, before any method can run, and
 * base64Decode relies on it to skip characters outside the alphabet. The shift methods treat the
 * array as one bit string with carries between neighbouring bytes.
 */
package com.newland.crypto;

/**
 * 字节数组工具类
 * 
 *
 */
public final class ByteUtil
{
	/**
	 * 字符串的解码表
	 */
	private static byte[]		BASE64_DECODE_TABLE	= new byte[256];

	/**
	 * 字符串的编码表
	 */
	private static char[]		BASE64_ALPHABET		= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
															.toCharArray();
	/**
	 * 16进制字符表
	 */
	private static char[]		HEX_DIGITS					= {'0', '1',
			'2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
			'F'};

	/**
	 * 初始化解码表
	 */
	static
	{
		// Every entry starts at -1, meaning not in the alphabet; '=' is never assigned, so padding
		// is skipped like whitespace.
		for (int i = 0; i < 256; i++)
		{
			BASE64_DECODE_TABLE[i] = -1;
		}
		for (int i = 'A'; i <= 'Z'; i++)
		{
			BASE64_DECODE_TABLE[i] = (byte) (i - 'A');
		}
		for (int i = 'a'; i <= 'z'; i++)
		{
			BASE64_DECODE_TABLE[i] = (byte) (26 + i - 'a');
		}
		for (int i = '0'; i <= '9'; i++)
		{
			BASE64_DECODE_TABLE[i] = (byte) (52 + i - '0');
		}
		BASE64_DECODE_TABLE['+'] = 62;
		BASE64_DECODE_TABLE['/'] = 63;
	}

	/**
	 * Base64解码
	 * 
	 * @param data
	 * @return
	 */
	static byte[] base64Decode(String data)
	{
		return base64Decode(data.toCharArray());
	}

	/**
	 * Base64解码
	 * 
	 * @param data
	 * @return
	 */
	static byte[] base64Decode(char[] data)
	{
		int len = data.length;
		for (int i = 0; i < data.length; i++)
		{
			// The > 255 test must come first, since the table has only 256 entries; such
			// characters are not counted toward the output length.
			if (data[i] > 255 || BASE64_DECODE_TABLE[data[i]] < 0)
			{
				--len;
			}
		}

		// Each 4 valid chars give 3 bytes, a leftover 3 gives 2 and a leftover 2 gives 1. Example:
		// "TWE=" has 3 valid chars, so 0*3 + 2 = 2 bytes; a leftover 1 adds nothing.
		int ndatalen = (len / 4) * 3;
		if (len % 4 == 3)
		{
			ndatalen += 2;
		}
		if (len % 4 == 2)
		{
			++ndatalen;
		}

		byte[] out = new byte[ndatalen];

		int nbits = 0;
		int buffer = 0;
		int nextin = 0;
		int nextout = 0;

		while (nextin < data.length)
		{
			byte sx;
			if (data[nextin] > 255)
			{
				sx = -1;
			}
			else
			{
				sx = BASE64_DECODE_TABLE[data[nextin]];
			}

			if (sx >= 0)
			{
				// Adds 6 bits per char, and once 8 or more are pending, emits the top 8 and keeps
				// the rest in the low nbits. Only those low bits are read later, so bits pushed
				// out of the top of buffer don't matter.
				buffer <<= 6;
				nbits += 6;
				buffer = buffer | sx;
				if (nbits >= 8)
				{
					nbits -= 8;
					out[nextout] = (byte) ((buffer >> nbits) & 0xff);
					nextout++;
				}
			}

			++nextin;
		}

		// A mismatch between the counted and written lengths throws Error, not an Exception.
		if (nextout != out.length)
		{
			throw new Error("Miscalculated data length (wrote " + nextout
					+ " instead of " + out.length + ")");
		}

		return out;
	}

	/**
	 * 将十六进制字符串转化为二进制数
	 * 
	 * 如果字符串不是合法的十六进制字符串 不合格的字符按0处理
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] hex2Bin(String s)
	{
		// Each char gives one nibble, high nibble first, and an odd count pads the last byte with
		// zero: "ABC" gives {0xAB, 0xC0}.
		byte[] bs = s.getBytes();
		byte[] result = new byte[(bs.length + 1) / 2];

		for (int i = 0; i < bs.length; ++i)
		{
			// Non-ASCII bytes become positive here but still fall through to 0.
			int number = Math.abs(bs[i]);
			if (number >= '0' && number <= '9')
			{
				number -= '0';
			}
			else if (number >= 'A' && number <= 'F')
			{
				number -= 'A';
				number += 10;
			}
			else if (number >= 'a' && number <= 'f')
			{
				number -= 'a';
				number += 10;
			}
			else
			{
				number = 0;
			}
			number = number & 0xf;
			// The OR works because the new array starts zeroed.
			result[i / 2] |= (i % 2 == 0) ? (byte) (number << 4)
					: (byte) number;
		}

		return result;
	}

	/**
	 * 控制台打印字节数据(二进制)
	 * 
	 * @param msg
	 * @param bs
	 */
	public static void printBytesBin(String msg, byte[] bs)
	{

		System.out.println(msg);
		for (int j = 0; j < bs.length; j++)
		{
			// The mask walks from the top bit down, so each byte prints as 8 digits with the most
			// significant bit first.
			int mask = 0x80;
			int b = bs[j];
			for (int i = 0; i < 8; i++)
			{
				String v;
				if ((b & mask) != 0)
				{
					v = "1";
				}
				else
				{
					v = "0";
				}
				System.out.print(v);
				mask = mask >>> 1;
			}
		}
		System.out.println();
	}

	/**
	 * 控制台打印字节数据(十六进制)
	 * 
	 * @param msg
	 * @param bs
	 */
	public static void printBytesHex(String msg, byte[] bs)
	{
		System.out.println(msg);
		for (int j = 0; j < bs.length; j++)
		{
			byte b = bs[j];
			// %02X prints a byte's unsigned value, so -1 shows as FF.
			System.out.printf("%02X", b);
		}
		System.out.println();
	}

	/**
	 * 向左移位
	 * 
	 * @param bs
	 * @param n
	 */
	public static void shiftLeft(byte[] bs, int n)
	{
		byte temp = 0;

		for (int i = 0; i < bs.length; i++)
		{
			// The top n bits of byte i carry into the low bits of byte i+1, and the carry out of
			// the last byte is dropped. Example: {0x80, 0x01} shifted by 1 becomes {0x00, 0x03}.
			byte left = (byte) ((bs[i] & 0xFF) >>> (8 - n));

			bs[i] <<= n;
			bs[i] |= temp;

			temp = left;
		}
	}

	/**
	 * 向右移位
	 * 
	 * @param bs
	 * @param n
	 */
	public static void shiftRight(byte[] bs, int n)
	{
		int temp = 0;
		int left;
		for (int i = 0; i < bs.length; i++)
		{
			// The low n bits of byte i carry into the high bits of byte i+1, so index 0 is the
			// most significant byte. Example: {0x01, 0x00} shifted by 1 becomes {0x00, 0x80}.
			left = bs[i] & 0xFF;
			bs[i] = (byte) (((left >>> n) | temp) & 0xFF);

			temp = ((left << (8 - n)) & 0xFF);
		}
	}

	/**
	 * 将十六进制字符串转换成byte数组
	 * 
	 * @param s
	 *            十六进制字符串
	 * @return 字节数组
	 */
	public static final byte[] toBytes(String s)
	{
		// Two chars make each byte; an odd trailing char is ignored, and a non-hex pair makes
		// parseInt throw NumberFormatException.
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2),
					16);
		}
		return bytes;
	}

	/**
	 * 将byte数组转换成十六进制字符串
	 * 
	 * @param b
	 *            字节数组
	 * @return 十六进制字符串
	 */
	public static String toHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++)
		{
			// The masks stop sign extension, so -1 maps to "FF"; output is always uppercase.
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
