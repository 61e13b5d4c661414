/*
 * Encodes the password 123456 with the FS_SALT string through Md5PasswordEncoder and prints the
 * result after a label.
 */
package com.test;

import com.dradavo.encode.Md5PasswordEncoder;

public class Test {
    static String FS_SALT = "YOUR_SALT_HERE";
    public static void main(String[] args) {
        String res = "123456";
        Md5PasswordEncoder md5Encoder = new Md5PasswordEncoder();
        String pwd = md5Encoder.encodePassword(res,FS_SALT);
        System.out.println("加密后：" + pwd);
    }
}
