// Stand-in for the maker's password encoder: MD5 of "password{salt}" as lower-case hex.
package com.dradavo.encode;

import java.security.MessageDigest;

public class Md5PasswordEncoder {
    /**
     * Joins the password and salt into one text, hashes its UTF-8 bytes with MD5 and returns the
     * 16 digest bytes as 32 lower-case hex characters.
     */
    public String encodePassword(String rawPass, Object salt) {
        String merged = rawPass == null ? "" : rawPass;
        // A null salt and a salt whose text is empty add no braces, so ("pw", null) and ("pw", "")
        // both hash "pw"; a null password with salt "s" hashes "{s}".
        if (salt != null && !"".equals(salt.toString())) {
            merged = merged + "{" + salt + "}";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(merged.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes byte -1 print as "ff", and %02x pads 0x0a to "0a", so each byte
                // gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
