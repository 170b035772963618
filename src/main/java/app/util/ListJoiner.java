package app.util;

import android.text.TextUtils;

public abstract class ListJoiner {
    /**
     * Joins the items with the separator, for example "a,b"; no items give "".
     */
    public static String join(Iterable<String> items, String separator) {
        // A null item is joined as the text "null".
        return TextUtils.join(separator, items);
    }
}
