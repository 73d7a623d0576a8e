package cn.com.selledex.encrypt;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * The gateway's message encryption with its public key (setting flm.publicKey, Base64 X.509).
 * A request is encrypted with the public key; the gateway answers with blocks it encrypted with
 * its private key, which the public key opens. Both travel as the envelope {"encryptData": Base64}.
 */
public class PublicKeySecurityUtil {
    private static final String FIELD = "encryptData";

    /**
     * Encrypts text in blocks of (key length - 11) bytes. With asJson the result is the envelope,
     * otherwise the bare Base64.
     */
    public static String encript(String text, boolean asJson) throws Exception {
        PublicKey key = RSAHelper.publicKey("flm.publicKey");
        Cipher cipher = Cipher.getInstance(RSAHelper.TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String data = Base64.encodeToString(blocks(cipher, text.getBytes("UTF-8"), keyBytes(key) - 11), Base64.NO_WRAP);
        return asJson ? new JSONObject().put(FIELD, data).toString() : data;
    }

    /** Opens the gateway's envelope and returns the text it carries. */
    public static String decript(String envelope) throws Exception {
        PublicKey key = RSAHelper.publicKey("flm.publicKey");
        Cipher cipher = Cipher.getInstance(RSAHelper.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.decode(new JSONObject(envelope).getString(FIELD), Base64.NO_WRAP);
        return new String(blocks(cipher, data, keyBytes(key)), "UTF-8");
    }

    private static byte[] blocks(Cipher cipher, byte[] data, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += size) {
            out.write(cipher.doFinal(data, off, Math.min(size, data.length - off)));
        }
        return out.toByteArray();
    }

    private static int keyBytes(PublicKey key) {
        return (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
    }
}
