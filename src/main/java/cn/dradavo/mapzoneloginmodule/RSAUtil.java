// Stand-in for the sign-in module's RSA helper that LoginInfo uses to keep the password encrypted.
package cn.dradavo.mapzoneloginmodule;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {
    public static RSAPublicKey generateRSAPublicKey(byte[] modulus, byte[] publicExponent) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The signum 1 reads both byte arrays as unsigned, so a leading byte of 0x80 or more does
        // not make the modulus or exponent negative.
        return (RSAPublicKey) keyFactory.generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, publicExponent)));
    }

    public static byte[] encrypt(RSAPublicKey key, byte[] data) throws Exception {
        // With PKCS#1 v1.5 padding, the data can be at most the key length in bytes minus 11; for
        // example, 245 bytes for a 2048-bit key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff gives a value from 0 to 255, so each byte becomes exactly two
            // lowercase hex digits; for example, -1 becomes "ff", and an empty array gives "".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
