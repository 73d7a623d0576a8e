/*
 * Derives DUKPT keys from a key serial number (KSN). calculateIPEK builds the initial 16-byte key
 * from a 16-byte base key and the KSN with its counter bits cleared. calculateDerivedKeyByIPEK
 * reads the 21-bit counter from the last KSN bytes and walks it from the top bit down; for each
 * set bit it turns the current key into the next one using a masked variant.
 * calculateDerivedKeyByBDK chains the two.
 */
package com.newland.crypto;

/**
 * DUKPT 国际标准数据加解密实现
 *
 */
public class DUKPT
{
	/**
	 * XOR mask that forms the key variant; it is parsed from hex once at class load and used by
	 * both derivation methods.
	 */
	private static byte[] KEY_VARIANT_MASK = ByteUtil.hex2Bin(
			"C0C0C0C000000000C0C0C0C000000000");

	/**
	 * 计算DUKPT 派生密钥
	 * 
	 * @param ksn
	 * @param ibdk
	 * @return
	 */
	public static byte[] calculateDerivedKeyByBDK(byte[] ksn, byte[] ibdk)
	{
		return calculateDerivedKeyByIPEK(ksn, calculateIPEK(ksn, ibdk));
	}

	/**
	 * 计算DUKPT 派生密钥
	 * 
	 * @param ksn
	 * @param ipek
	 * @return
	 */
	public static byte[] calculateDerivedKeyByIPEK(byte[] ksn, byte[] ipek)
	{
		byte[] sn = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		byte[] sequenceCounter = { 0x00, 0x00, 0x00 };
		// Starts at the top bit of the 21-bit counter; shiftRight moves it down one bit per pass
		// until it is zero, giving 21 passes.
		byte[] shiftreg = { (byte) 0x10, 0x00, 0x00 };

		byte[] key = new byte[8];
		byte[] key_r = new byte[8];
		// Cloned so the in-place updates below leave the caller's array unchanged.
		ipek = ipek.clone();

		// 复制序列号
		System.arraycopy(ksn, ksn.length - 8, sn, 0, 8);
		// 将序列号的最后21位置0，得到基本密钥标识SN
		sn[7] &= 0x00;
		sn[6] &= 0x00;
		sn[5] &= 0xE0;
		// 计数器
		sequenceCounter[2] = ksn[ksn.length - 1];
		sequenceCounter[1] = ksn[ksn.length - 2];
		// The counter is the low 21 bits of the KSN: the low 5 bits of the third-last byte plus
		// the last two bytes.
		sequenceCounter[0] = (byte) (ksn[ksn.length - 3] & 0x1F);

		// 按移位寄存器的每个位（字节）
		while (shiftreg[0] != 0x00 || shiftreg[1] != 0x00
				|| shiftreg[2] != 0x00)
		{
			// 计数器与移位寄存器当前位相与
			byte[] andResult = { (byte) (sequenceCounter[0] & shiftreg[0]),
					(byte) (sequenceCounter[1] & shiftreg[1]),
					(byte) (sequenceCounter[2] & shiftreg[2]) };
			// Only set counter bits trigger a key step, and sn gains bits cumulatively. Example:
			// counter 5 (binary 101) gives two steps, with sn's low bits set to 4 and then to 5.
			if (andResult[0] != 0x00 || andResult[1] != 0x00
					|| andResult[2] != 0x00)
			{
				// 设置SN中的相应位
				sn[5] |= shiftreg[0];
				sn[6] |= shiftreg[1];
				sn[7] |= shiftreg[2];
				for (int i = 0; i < 8; i++)
				{
					// sn异或IPEK的右子密钥，DES算法加密
					key[i] = (byte) (sn[i] ^ ipek[i + 8]);
				}
				// Encrypts with the left 8 bytes of the current key (offset 0).
				key = DESUtil.DESEncrypt(ipek, 0, key);
				// 用DES结果异或IPEK的右子密钥，得到右子密钥的密钥
				for (int i = 0; i < 8; i++)
				{
					key[i] ^= ipek[i + 8];
				}
				// 变异IPEK
				for (int i = 0; i < 16; i++)
				{
					// The mask is applied in place, so the next encryption uses the masked left
					// half; both halves are then overwritten.
					ipek[i] ^= KEY_VARIANT_MASK[i];
				}
				// sn异或变异IPEK的右密钥，DES加密
				for (int i = 0; i < 8; i++)
				{
					key_r[i] = (byte) (sn[i] ^ ipek[i + 8]);
				}
				key_r = DESUtil.DESEncrypt(ipek, 0, key_r);
				// 用DES结果异或IPEK的右子密钥，得到左子密钥的密钥
				for (int i = 0; i < 8; i++)
				{
					key_r[i] ^= ipek[i + 8];
				}
				// 合并左右子密钥，形成分组密码算法的密钥
				System.arraycopy(key_r, 0, ipek, 0, 8);
				System.arraycopy(key, 0, ipek, 8, 8);

			}
			// 右移一位
			ByteUtil.shiftRight(shiftreg, 1);
		}

		// With a zero counter no step runs, and a copy of the IPEK is returned unchanged.
		return ipek;
	}

	/**
	 * 计算DUKPT初始 PIN加密密钥
	 * 
	 * @param ksn
	 * @param ibdk
	 * @return
	 */
	public static byte[] calculateIPEK(byte[] ksn, byte[] ibdk)
	{

		// Accepts a 7-byte prefix or a longer KSN, but only the first 8 bytes are read.
		if (ksn == null || ksn.length < 7)
		{
			throw new IllegalArgumentException("KSN error");
		}
		byte[] left;
		byte[] right = new byte[16];
		byte[] _ksn = new byte[8];
		if (ksn.length == 7)
		{
			System.arraycopy(ksn, 0, _ksn, 0, 7);
			// A 7-byte KSN gets 0xE0 as its eighth byte; longer ones keep only the top 3 bits of
			// that byte, which clears the counter bits there.
			_ksn[7] = (byte) 0xE0;
		}
		else
		{
			System.arraycopy(ksn, 0, _ksn, 0, 8);
			_ksn[7] &= 0xE0;
		}
		// ibdk must be 16 bytes: DESKey would also accept 8, but the XOR loop reads indexes 0 to
		// 15.
		left = DESUtil.tripleDESEncrypt(new DESKey(ibdk), _ksn);
		for (int i = 0; i < 16; i++)
		{
			right[i] = (byte) (ibdk[i] ^ KEY_VARIANT_MASK[i]);
		}
		right = DESUtil.tripleDESEncrypt(new DESKey(right), _ksn);
		// Each 8-byte result becomes one half of the 16-byte IPEK, left first.
		DESKey key = new DESKey(left, right);
		return key.getKey();
	}

}
