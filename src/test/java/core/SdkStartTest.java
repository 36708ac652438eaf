/*
 * Tests the SDK as it is started by the UserApp that the manifest names, running against the stub
 * server. The server is started once for the class and its online config is seeded before the SDK
 * starts. The config turns on reporting of network requests for the remotecfg and userlogin tags
 * and enables dbt performance records. Each test waits until that config has synced before relying
 * on it. One test checks which URLs the Volley request interceptor matches and that a failing
 * request goes up as statistics on background, and the other checks what DbtReporter records in
 * PerformanceLogger.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.dbt.DbtReporter;
import app.onlineconfig.RemoteConfig;
import app.onlineconfig.SdkRun;

import com.android.volley.Request;
import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkHelper;
import com.common.common.utils.PerformanceLogger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ConfigEndpoints;
import stubserver.StatEndpoints;
import stubserver.StubServer;

/** The Application named in the manifest starts the SDK against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
        ConfigEndpoints.reset();
        StatEndpoints.reset();
        // The tags choose which hosts' requests are reported, so that requests to the remotecfg
        // host are candidates for interception.
        ConfigEndpoints.params.put("isReportNetworkRequest", "true");
        ConfigEndpoints.params.put("networkRequestReportTags", "remotecfg,userlogin");
        ConfigEndpoints.params.put("enable_dbt_performance", "1");
    }

    @After
    public void stop() throws Exception {
        SdkRun.stop();
    }

    @Test
    public void applicationFromManifestInitialisesSdkAndItsRequestInterceptor() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UserApp);
        // The running application and the one UserAppHelper holds must be the same object, which
        // shows the manifest's UserApp initialised the helper.
        assertSame(UserApp.curApp(), UserAppHelper.getApplication());
        // the start synced the online config from the server the setting points at
        SdkRun.await(() -> RemoteConfig.getBoolean("isReportNetworkRequest", false));

        RequestIntercepter interceptor = VolleySingleton.getIntercepter();
        assertNotNull(interceptor);
        String cfg = NetworkHelper.getInstance().getHost("remotecfg");
        // Only the config-fetch path on the config host is intercepted. The next three lines check
        // that another path on the same host, the old event host and a foreign host are not.
        assertTrue(interceptor.isRequestOnIntercept(cfg + "/DbtRemoteConfig/getParameter/obtain"));
        assertFalse(interceptor.isRequestOnIntercept(cfg + "/appUpgrade/check"));
        assertFalse(interceptor.isRequestOnIntercept(NetworkHelper.getInstance().getHost("oldevent") + "/EventStatSeqRTServ/report.do"));
        assertFalse(interceptor.isRequestOnIntercept("http://elsewhere.invalid/x"));

        // a request through the SDK's queue is reported (start, result) and goes up on background
        RequestFuture<String> f = RequestFuture.newFuture();
        VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue()
                .add(new StringRequest(Request.Method.GET, cfg + "/no/such/page", f, f));
        // The failure comes out of the future as an ExecutionException within ten seconds.
        assertThrows(ExecutionException.class, () -> f.get(10, TimeUnit.SECONDS));
        // Stopping the only activity sends the app to the background, which makes the recorded
        // network events go up.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        SdkRun.await(() -> StatEndpoints.accepted.toString().contains("code_fail"));
        String sent = StatEndpoints.accepted.toString();
        // The uploaded report names the network_request event, the failed path and its start step,
        // as well as the code_fail result the await looked for.
        assertTrue(sent.contains("network_request") && sent.contains("no/such/page") && sent.contains("start"));
    }

    @Test
    public void dbtReporterRecordsWhenOnlineConfigEnablesIt() throws Exception {
        // DbtReporter records only once the config has enabled it, so the test waits for the
        // synced value first.
        SdkRun.await(() -> "1".equals(RemoteConfig.getConfig("enable_dbt_performance")));
        DbtReporter.reportStart(DbtReporter.startTotalEvent);
        DbtReporter.reportPostFirst(DbtReporter.postFirstEvent);
        // The start-total event is recorded with the value 0, and the post-first event only needs
        // to be present.
        assertEquals(Long.valueOf(0), PerformanceLogger.getInstance().getRecords().get(DbtReporter.startTotalEvent));
        assertTrue(PerformanceLogger.getInstance().getRecords().containsKey(DbtReporter.postFirstEvent));
    }
}
