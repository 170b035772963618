package app.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class UrlHasher {
    /**
     * The SHA-1 sum of the URL in 40 lowercase hex digits, used as a cache file name.
     */
    public static String hash(String url) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA1").digest(url.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is formatted unsigned with its leading zero, e.g. -1 as ff and
                // 10 as 0a, so 20 bytes give 40 digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
