/*
 * Single DES and two-key triple DES built on the JCE "DES/ECB/NoPadding" cipher, plus CBC
 * wrappers. The DES methods take an 8-byte key slice at an offset. The triple-DES methods take a
 * DESKey and run three single-DES passes with parts A, B and C, so their input must be a multiple
 * of 8 bytes. The CBC methods split data into 8-byte blocks, chain them starting from a zero
 * vector and call the ECB triple-DES method once per block. Cipher failures are printed and
 * rethrown as IllegalStateException.
 */
package com.newland.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES&3DES工具类
 * 
 *
 */
public final class DESUtil
{

	/**
	 * 使用DES算法解密
	 * 
	 * @param key
	 *            数组中的8个字节
	 * @param k
	 *            密钥起始下标
	 * @param cypher
	 *            密文
	 * @return
	 */
	public static byte[] DESDecrypt(byte[] key, int k, byte[] cypher)
	{
		byte[] ret = null;

		try
		{
			byte[] k1 = new byte[8];
			// Copies exactly 8 bytes starting at k, so key needs at least k+8 bytes or arraycopy
			// throws.
			System.arraycopy(key, k, k1, 0, 8);
			SecretKeySpec secretKey = new SecretKeySpec(k1, "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// With NoPadding, a length that is not a multiple of 8 makes doFinal throw, and the
			// catch below wraps that failure.
			ret = cipher.doFinal(cypher);

			return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Rethrowing unchecked spares callers any checked-exception handling.
			throw new IllegalStateException(e);
		}

	}

	/**
	 * 使用DES算法加密
	 * 
	 * @param key
	 *            数组中的8个字节
	 * @param k
	 *            密钥起始下标
	 * @param plain
	 *            明文
	 * @return
	 */
	public static byte[] DESEncrypt(byte[] key, int k, byte[] plain)
	{
		byte[] ret = null;

		try
		{
			byte[] k1 = new byte[8];
			System.arraycopy(key, k, k1, 0, 8);
			SecretKeySpec secretKey = new SecretKeySpec(k1, "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			ret = cipher.doFinal(plain);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		return ret;
	}

	/**
	 * 使用3DES算法解密
	 * 
	 * @param key
	 * @param cypher
	 *            密文
	 * @return
	 */
	public static byte[] tripleDESDecrypt(DESKey key, byte[] cypher)
	{
		byte[] ret = null;

		try
		{
			SecretKeySpec secretKeyA = new SecretKeySpec(key.getPartA(), "DES");
			SecretKeySpec secretKeyB = new SecretKeySpec(key.getPartB(), "DES");
			SecretKeySpec secretKeyC = new SecretKeySpec(key.getPartC(), "DES");

			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			// step1
			cipher.init(Cipher.DECRYPT_MODE, secretKeyA);
			// Decrypt-A, encrypt-B, decrypt-C undoes tripleDESEncrypt because every DESKey
			// constructor sets C equal to A. With an 8-byte key all three parts are the same,
			// which reduces to single DES.
			ret = cipher.doFinal(cypher);
			// step2
			cipher.init(Cipher.ENCRYPT_MODE, secretKeyB);
			ret = cipher.doFinal(ret);
			// step3
			cipher.init(Cipher.DECRYPT_MODE, secretKeyC);
			ret = cipher.doFinal(ret);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		return ret;
	}

	/**
	 * 使用3DES算法按CBC方式解密
	 * 
	 * @param cypher
	 *            密文
	 * @return
	 */
	public static byte[] tripleDESDecryptCBC(DESKey key, byte[] cypher)
	{
		byte[] l = new byte[8];
		byte[] b = new byte[8];
		// n rounds down, so only whole blocks are decrypted, and the idx check never fails. ret
		// keeps the full input length, so any trailing partial-block bytes stay zero.
		int n = cypher.length / 8;
		byte[] ret = new byte[cypher.length];
		byte[] m;
		int idx = 0;
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				if (idx < cypher.length)
				{
					b[j] = cypher[idx++];
				}
				else
				{
					b[j] = 0;
				}
			}

			m = DESUtil.tripleDESDecrypt(key, b);
			for (int j = 0; j < 8; j++)
			{
				// Plain = decrypted block XOR previous ciphertext block. l starts zeroed and is
				// then set to a copy of the current ciphertext, since b is overwritten on the next
				// pass.
				ret[i * 8 + j] = (byte) (m[j] ^ l[j]);
				l[j] = b[j];
			}
		}
		return ret;
	}

	/**
	 * 使用3DES算法加密
	 * 
	 * @param key
	 * @param plain
	 * @return
	 */
	public static byte[] tripleDESEncrypt(DESKey key, byte[] plain)
	{
		byte[] ret = null;

		try
		{
			// use des algorithm to encrypt
			SecretKeySpec secretKeyA = new SecretKeySpec(key.getPartA(), "DES");
			SecretKeySpec secretKeyB = new SecretKeySpec(key.getPartB(), "DES");
			SecretKeySpec secretKeyC = new SecretKeySpec(key.getPartC(), "DES");

			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");

			// step1
			cipher.init(Cipher.ENCRYPT_MODE, secretKeyA);
			ret = cipher.doFinal(plain);
			// step2
			cipher.init(Cipher.DECRYPT_MODE, secretKeyB);
			ret = cipher.doFinal(ret);
			// step3
			cipher.init(Cipher.ENCRYPT_MODE, secretKeyC);
			ret = cipher.doFinal(ret);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		return ret;
	}

	/**
	 * 使用3DES算法按CBC方式加密
	 * 
	 * @param plain
	 *            明文
	 * @return
	 */
	public static byte[] tripleDESEncryptCBC(DESKey key, byte[] plain)
	{
		byte[] l = new byte[8];
		byte[] b = new byte[8];
		// Rounds up to whole blocks: 10 bytes give n = 2 and a 16-byte result whose last 6
		// plaintext bytes are 0x00.
		int n = (plain.length + 7) / 8;
		byte[] ret = new byte[n * 8];
		int idx = 0;
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				if (idx < plain.length)
				{
					b[j] = plain[idx++];
				}
				else
				{
					/**
					 * 长度不够8的整数倍时以0x00 来补齐
					 */
					b[j] = 0;
				}
				// XOR with the previous ciphertext block, which is all zero for the first block,
				// happens before encryption.
				b[j] = (byte) (b[j] ^ l[j]);
			}
			// l now holds this block's ciphertext, which chains into the next block.
			l = DESUtil.tripleDESEncrypt(key, b);
			for (int j = 0; j < 8; j++)
			{
				ret[i * 8 + j] = l[j];
			}
		}
		return ret;
	}

}
