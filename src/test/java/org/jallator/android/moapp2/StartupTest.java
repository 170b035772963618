package org.jallator.android.moapp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import config.AppSettings;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Test
    public void downloadsTheTabSettingsWithTheMoappHeaders() {
        MoAppApplication app = (MoAppApplication) RuntimeEnvironment.getApplication();
        List<AppSettings> held = app.getTabSettings().getConfigFlow().getReplayCache();
        // The cache list taken before the wait is checked along with a fresh read on each round,
        // so the wait ends whether the list is filled in place or replaced.
        TestServer.await(() -> !held.isEmpty() || !app.getTabSettings().getConfigFlow().getReplayCache().isEmpty(), 5000);

        AppSettings settings = app.getTabSettings().getConfigFlow().getReplayCache().get(0);
        assertEquals("Demo-App", settings.productName);
        assertEquals(2, settings.sections.size());
        // Since count zero takes every recorded request, and only the last one to this path is
        // checked, so earlier downloads recorded by the same server do not matter.
        List<ContentServer.Request> requests = TestServer.requestsTo("/tabsettings.json", 0);
        ContentServer.Request request = requests.get(requests.size() - 1);
        assertEquals("demo", request.headers.get("moapp-service-id"));
        assertEquals("1", request.headers.get("moapp-first-conf"));
        assertEquals("android", request.headers.get("moapp-type"));
        assertEquals("1.0 c0ffee1", request.headers.get("moapp-build-version"));
        assertNotNull(request.headers.get("moapp-screen-width"));
        // the check gives up after 7 seconds without a configuration; this one has one
        long end = System.currentTimeMillis() + 7500;
        // The wait runs until the 7.5 seconds set in end have passed, with nine as the limit, and
        // idles the main looper each round so that the delayed check can run.
        TestServer.await(() -> System.currentTimeMillis() > end, 9000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
