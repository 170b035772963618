/*
 * Builds a platform ChooserAction.Builder from an icon, label and PendingIntent, for custom
 * share-sheet actions.
 */
package app.upload;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.service.chooser.ChooserAction;

public abstract class ChooserActionFactory {
    public static ChooserAction.Builder createAction(Icon icon, CharSequence name, PendingIntent intent) {
        return new ChooserAction.Builder(icon, name, intent);
    }
}
