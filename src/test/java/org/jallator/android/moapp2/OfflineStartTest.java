/*
 * Checks that the main activity, started with no server listening, shows a dialog asking for an
 * internet connection only after more than five seconds, and that the dialog cannot be cancelled.
 * The server is stopped before the class runs and started again afterwards.
 */
package org.jallator.android.moapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;

import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {
    @BeforeClass
    public static void noServer() {
        TestServer.stop();
    }

    @AfterClass
    public static void serverAgain() {
        TestServer.get();
    }

    @Test
    public void withoutAConfigurationIn7SecondsTheInternetDialogShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long start = System.currentTimeMillis();
        // the dialog on this app's activity (an earlier test's app cannot show one here)
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == activity, 10000);
        // The dialog must appear later than five seconds after the start, while the await allows
        // up to ten, so a dialog shown at once would fail here.
        assertTrue(System.currentTimeMillis() - start > 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Für die Nutzung der App wird eine Internetverbindung benötigt.", shadowOf(dialog).getMessage().toString());
        // A dialog that is not cancelable cannot be dismissed with back or by touching outside it.
        assertEquals(false, shadowOf(dialog).isCancelable());
    }
}
