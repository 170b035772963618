/*
 * Chooses a list form by argument count: the shared empty list, a singleton list, or an
 * unmodifiable view.
 */
package app.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class CollectionUtils {
    public static List emptyList() {
        return Collections.emptyList();
    }

    public static <T> List<T> listOfOne(T t) {
        return Collections.singletonList(t);
    }

    /**
     * For two or more elements the list wraps the passed array, so later writes to that array show
     * through the list.
     */
    public static <T> List<T> listOf(T... tArr) {
        int length = tArr.length;
        if (length == 0) {
            return emptyList();
        } else if (length != 1) {
            return Collections.unmodifiableList(Arrays.asList(tArr));
        } else {
            return listOfOne(tArr[0]);
        }
    }
}
