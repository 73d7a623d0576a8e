package com.newland.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA工具类
 * 
 *
 */
public final class RSAUtil
{

	/**
	 * 解密
	 * 
	 * @param cypher
	 *            密文
	 * @param key
	 *            key
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] decrypt(byte[] cypher, Key key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(cypher);
	}

	/**
	 * 加密
	 * 
	 * @param plain
	 *            明文
	 * @param key
	 *            key
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static byte[] encrypt(byte[] plain, Key key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(plain);
	}

	/**
	 * 使用私钥字符串来初始化出一个私钥对象
	 * 
	 * @param privateKey
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PrivateKey getPrivateKey(String privateKey)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		try {
			byte[] privateKeyBytes = ByteUtil.base64Decode(privateKey);
			KeyFactory fac = KeyFactory.getInstance("RSA");
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					privateKeyBytes);
			PrivateKey key = fac.generatePrivate(keySpec);
			return key;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 使用公钥字符串来初始化出一个公钥对象
	 * 
	 * @param publicKey
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey getPublicKey(String publicKey) {
		try {
			byte[] publicKeyBytes = ByteUtil.base64Decode(publicKey);

			KeyFactory fac = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
			PublicKey pubKey = fac.generatePublic(keySpec);
			return pubKey;
		} catch (Throwable e) {
			throw RSAUtil.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * 签名
	 * 
	 * @param data
	 * @param privateKey
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 */
	public static byte[] sign(byte[] data, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			SignatureException {
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}

	/**
	 * 验证数字签名
	 * 
	 * @param data
	 * @param signed
	 * @param key
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws SignatureException
	 */
	public static boolean verifySign(byte[] data, byte[] signed, PublicKey key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			SignatureException {
		if (data == null || signed == null || key == null) {
			return false;
		}
		Signature signature = Signature.getInstance("MD5withRSA");
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(signed);
	}

	/**
	 * 不声明受检异常而原样抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
