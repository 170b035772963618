/*
 * Drives the main screen through Robolectric against the local test server. One test checks the
 * title, the toolbar colour, the navigation drawer entries and the first page's load with its
 * request headers. The other opens a drawer entry and returns with the back button. Both start the
 * activity through Screens.startMain and wait on asynchronous results with TestServer.await, which
 * takes a condition and a time limit in milliseconds.
 */
package org.jallator.android.moapp2.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.jallator.android.moapp2.R;
import org.jallator.android.moapp2.Screens;
import org.jallator.android.moapp2.TestServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void showsTheConfigurationAndItsFirstPage() {
        MainActivity activity = Screens.startMain();

        assertEquals("Demo-App", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        // The toolbar background must be a ColorDrawable for this cast, and its colour is compared
        // with the int that Color.parseColor returns.
        assertEquals(Color.parseColor("#BBDEFB"),
                ((ColorDrawable) activity.findViewById(R.id.mainToolbar).getBackground()).getColor());
        ListAdapter drawer = ((android.widget.ListView) activity.findViewById(R.id.navList)).getAdapter();
        // two sections, three items, the disclaimer
        assertEquals(6, drawer.getCount());
        assertEquals("Entdecken", ((TextView) drawer.getView(0, null, null).findViewById(R.id.sectionTitle)).getText());
        View item = drawer.getView(1, null, null);
        assertEquals("Start", ((TextView) item.findViewById(android.R.id.text1)).getText());
        // The drawer item's icon arrives later than its text, so the test polls for up to 5000 ms
        // until the ImageView holds a drawable.
        TestServer.await(() -> ((ImageView) item.findViewById(android.R.id.icon)).getDrawable() != null, 5000);
        assertEquals(activity.getString(R.string.disclaimer), ((TextView) drawer.getView(5, null, null)).getText());

        assertEquals(TestServer.BASE + "index.html", Screens.loadedUrl(activity));
        // Robolectric's WebView shadow records the extra headers passed with the last load, which
        // is how the service id and the configuration date header are read; the date is only
        // checked for presence.
        Map<String, String> headers = shadowOf(Screens.webView(activity)).getLastAdditionalHttpHeaders();
        assertEquals("demo", headers.get("Moapp-Service-Id"));
        assertNotNull(headers.get("Moapp-Current-Conf-Date"));
    }

    @Test
    public void aDrawerItemOpensItsPageAndBackReturns() {
        MainActivity activity = Screens.startMain();
        android.widget.ListView drawer = activity.findViewById(R.id.navList);

        // Setting the bar to 100 first means the later check for 0 shows the new load reset it,
        // rather than that it never moved.
        activity.setLoadProgress(100);
        // Position 2 is the entry after Start; the click alone starts the load, so the test waits
        // for second.html to become the loaded URL.
        drawer.performItemClick(null, 2, 0);
        TestServer.await(() -> (TestServer.BASE + "second.html").equals(Screens.loadedUrl(activity)), 5000);
        // the new load's progress starts from 0
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.mainProgressBar)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backButton).getVisibility());

        activity.findViewById(R.id.backButton).performClick();
        TestServer.await(() -> (TestServer.BASE + "index.html").equals(Screens.loadedUrl(activity)), 5000);
        // After returning to index.html the fragment back stack holds no entries.
        assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
