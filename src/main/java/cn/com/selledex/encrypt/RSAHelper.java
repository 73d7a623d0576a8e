package cn.com.selledex.encrypt;

import android.util.Base64;

import cn.com.selledex.base.GlobalVariable;
import cn.com.selledex.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption of password blocks with the gateway's public keys, which come from the settings
 * (flm.properties): flm.rsa.key1 for transaction passwords, flm.rsa.key2 for card passwords, each
 * a Base64 X.509 public key.
 */
public class RSAHelper {
    static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** The encrypted block in upper-case hex, "" when the key is missing or unusable. */
    public String EncryptByRSAPublicKey(String data, int keyType) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey("flm.rsa.key" + keyType));
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher.doFinal(data.getBytes("UTF-8"))) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.printError("EncryptByRSAPublicKey: " + e);
            return "";
        }
    }

    static PublicKey publicKey(String setting) throws Exception {
        byte[] der = Base64.decode(GlobalVariable.setting(setting, ""), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
