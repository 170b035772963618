package util;

import java.nio.charset.Charset;

public abstract class StringUtils {
    /**
     * The text that the bytes encode in the named charset.
     */
    public static String decodeString(byte[] bytes, String charset) {
        // Throws on an unknown charset name; malformed bytes are replaced rather than thrown.
        return new String(bytes, Charset.forName(charset));
    }
}
