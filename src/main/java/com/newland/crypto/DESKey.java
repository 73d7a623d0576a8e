package com.newland.crypto;

/**
 * DESKey分量
 * 
 *
 */
public final class DESKey
{
	/**
	 * 密钥长度
	 * 
	 * 长度为8 或 16
	 */
	private int								keyLength;

	/**
	 * 3DES 密钥A分量
	 */
	private byte[]							partA;

	/**
	 * 3DES 密钥B分量
	 */
	private byte[]							partB;
	/**
	 * 3DES 密钥C分量
	 */
	private byte[]							partC;

	/**
	 * 使用16进制字符串构造密钥
	 * 
	 * @param key
	 */
	public DESKey(String key)
	{
		setKey(ByteUtil.hex2Bin(key));
	}

	/**
	 * 使用字节数组构造密钥
	 * 
	 * @param key
	 */
	public DESKey(byte[] key)
	{
		setKey(key);
	}

	/**
	 * 使用密钥两个分量构造3DES密钥
	 * 
	 * @param partA
	 * @param partB
	 */
	public DESKey(byte[] partA, byte[] partB)
	{
		setKey(partA, partB);
	}

	/**
	 * 返回密钥
	 * 
	 * @return
	 */
	public byte[] getKey()
	{
		if (this.keyLength == 8)
		{
			return this.partA;
		}
		else if (this.keyLength == 16)
		{
			byte[] key = new byte[16];
			System.arraycopy(partA, 0, key, 0, 8);
			System.arraycopy(partB, 0, key, 8, 8);
			return key;
		}
		else
		{
			return null;
		}
	}

	/**
	 * @return the keyLength
	 */
	public int getKeyLength()
	{
		return keyLength;
	}

	/**
	 * @return the partA
	 */
	public byte[] getPartA()
	{
		return partA;
	}

	/**
	 * @return the partB
	 */
	public byte[] getPartB()
	{
		return partB;

	}

	/**
	 * @return the partC
	 */
	public byte[] getPartC()
	{
		return partC;
	}

	/**
	 * 根据16进制字符串设置密钥
	 * 
	 * @param key
	 */
	public void setKey(String key)
	{
		setKey(ByteUtil.hex2Bin(key));
	}

	/**
	 * 设置密钥
	 * 
	 * @param key
	 */
	public void setKey(byte[] key)
	{
		if (key.length == 8)
		{
			partA = key;
			partB = key;
			partC = key;
			this.keyLength = 8;
		}
		else if (key.length == 16)
		{
			partA = new byte[8];
			partB = new byte[8];
			System.arraycopy(key, 0, partA, 0, 8);
			System.arraycopy(key, 8, partB, 0, 8);

			partC = partA;
			this.keyLength = 16;
		}
		else
		{
			throw new RuntimeException("Invalid Key Length");
		}
	}

	/**
	 * 设置密钥
	 * 
	 * @param partA
	 * @param partB
	 */
	public void setKey(byte[] partA, byte[] partB)
	{
		if (partA.length != 8 || partB.length != 8)
		{
			throw new RuntimeException("Error Key Length");
		}
		this.partA = partA;
		this.partB = partB;
		this.partC = partA;
		this.keyLength = 16;
	}

	/**
	 * @param keyLength
	 *            the keyLength to set
	 */
	public void setKeyLength(int keyLength)
	{
		this.keyLength = keyLength;
	}

	/**
	 * @param partA
	 *            the partA to set
	 */
	public void setPartA(byte[] partA)
	{
		this.partA = partA;
	}

	/**
	 * @param partB
	 *            the partB to set
	 */
	public void setPartB(byte[] partB)
	{
		this.partB = partB;
	}

	/**
	 * @param partC
	 *            the partC to set
	 */
	public void setPartC(byte[] partC)
	{
		this.partC = partC;
	}

}
