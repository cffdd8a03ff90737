/*
 * Hashes a string with MD5 and hands the digest bytes to DigestEncoder for the returned text.
 */
package cysalio;

import java.security.MessageDigest;

final public class Md5Util {

    /**
     * md5计算<br>
     *
     * @param str 输入字符串
     * @return MD5结果字符串
     */
    public static String md5(String str) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. A null str throws here, and the method
            // then returns null.
            algorithm.update(str.getBytes());
            return DigestEncoder.encode(algorithm.digest());
        } catch (Exception e) {
        }
        return null;
    }
}
