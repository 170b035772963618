package org.jallator.android.moapp2;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * Not a test: the README's start command. Starts the server stand-in on stubs/content and the app
 * as Android starts it, then prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Screens.startMain waits for the first page to load, so the title, drawer, page URL and the
     * headers of that load are all in place before anything is printed.
     */
    @Test
    public void start() {
        MainActivity activity = Screens.startMain();
        System.out.println("== Main screen");
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.titleText)).getText());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.navList)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            // An entry whose view has a text1 child is printed as a list item; any other entry is
            // cast to a TextView itself and printed as a drawer heading.
            TextView text = drawer.getView(i, null, null).findViewById(android.R.id.text1);
            TextView title = text != null ? text : (TextView) drawer.getView(i, null, null);
            System.out.println((text != null ? "  - " : "Drawer: ") + title.getText());
        }
        System.out.println("Page: " + Screens.loadedUrl(activity));
        // A TreeMap sorts the header names, so the printout order does not depend on the map the
        // shadow returns.
        Map<String, String> headers = new TreeMap<>(shadowOf(Screens.webView(activity)).getLastAdditionalHttpHeaders());
        headers.forEach((name, value) -> System.out.println("  " + name + ": " + value));
        // Stopping clears TestServer's instance, so a later get starts a new server.
        TestServer.stop();
    }
}
