// Stand-in for the SDK's repackaged commons-codec: hands on to commons-codec from Maven Central.
package org.apaches.commons.codec.digest;

public class DigestUtils {
    public static String md5Hex(String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(data);
    }
}
