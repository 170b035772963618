package app.util;

import android.util.Base64;

public abstract class Base64Utils {

    public static String encodeBase64(final byte[] array) {
        if (array == null) {
            return null;
        }
        // URL-safe, without padding and without line wraps; a null input gives null.
        return Base64.encodeToString(array, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

}
