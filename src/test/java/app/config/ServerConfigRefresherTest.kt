package app.config

import app.di.PreferenceSettings
import config.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.jallator.android.moapp2.MoAppApplication
import org.jallator.android.moapp2.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ServerConfigRefresherTest {
    // one thread, so a collector runs only once the download that woke it has let go of its lock
    // (on more threads it may run sooner, and the sync it asks for is dropped)
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val refresher = ServerConfigRefresher(scope,
        ServerConfigurationRemoteDataSource(scope, Dispatchers.IO, RuntimeEnvironment.getApplication()))

    // this refresher's own URL, apart from the one the app downloads at its start
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.get()
        }
    }

    /**
     * Only this refresher's downloads since the given count of all requests. The app's own
     * start-up download uses another query, so it is never counted.
     */
    private fun downloads(since: Int) =
        TestServer.get().requests().drop(since).filter { it.path == "/tabsettings.json?refresher" }

    /**
     * Waits for the app's own configuration first, so its download lands before the count. Then it
     * points the setting at this refresher's URL and returns the request count from before the
     * start.
     */
    private fun started(): Int {
        val app = RuntimeEnvironment.getApplication() as MoAppApplication
        TestServer.await({ app.tabSettings.configFlow.replayCache.isNotEmpty() }, 5000)
        PreferenceSettings.putSetting(app, "com.jallator.android.moapp2.TABSETTINGS_URL", TestServer.BASE + "tabsettings.json?refresher")
        val since = TestServer.get().requests().size
        refresher.start()
        emittedAfter(null)
        return since
    }

    // the download holds its lock until just after it has emitted; a sync before that is dropped
    private fun emittedAfter(former: AppSettings?) {
        TestServer.await({ refresher.configFlow.replayCache.firstOrNull().let { it != null && it !== former } }, 5000)
        // An empty block on the single thread returns only after the tasks queued before it, such
        // as the woken collector, have run.
        runBlocking(dispatcher) {}
    }

    @Test
    fun resetDownloadsAgainAndClearCacheStartsAfresh() {
        val since = started()
        val first = refresher.configFlow.replayCache[0]
        refresher.reset()
        TestServer.await({ downloads(since).size == 2 }, 5000)
        emittedAfter(first)
        // The second download sends the date of the configuration it already holds.
        assertTrue(downloads(since)[1].headers.containsKey("moapp-current-conf-date"))

        // reset(true) clears the cache, so the next download asks as a first one.
        refresher.reset(true)
        TestServer.await({ downloads(since).size == 3 }, 5000)
        assertEquals("1", downloads(since)[2].headers["moapp-first-conf"])
        scope.cancel()
    }

    @Test
    fun refreshIfStaleOnlyAfterMaxAge() {
        val since = started()
        refresher.refreshIfStale(300)
        // The wait leaves a download time to arrive before the count asserts there was none.
        Thread.sleep(300)
        assertEquals(1, downloads(since).size)
        // A max age of 0 makes even the fresh configuration stale.
        refresher.refreshIfStale(0)
        TestServer.await({ downloads(since).size == 2 }, 5000)
        scope.cancel()
    }

    @Test
    fun aScheduledRefreshDownloadsAgainWhileTheConfigurationIsStale() {
        val since = started()
        refresher.scheduleRefresh(refresher.configFlow.replayCache[0].lastChanged + 1)
        refresher.reset()
        // At least 3: the start, the reset, and at least one scheduled refresh.
        TestServer.await({ downloads(since).size >= 3 }, 5000)
        scope.cancel()
    }
}
